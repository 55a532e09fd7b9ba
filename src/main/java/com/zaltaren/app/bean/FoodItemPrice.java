/*
 * Turns an XML string into a list of price entries, one per data element, each holding an integer
 * id and if_min value plus a text price and unit. The static parse method walks pull-parser
 * events: it creates an entry at each opening data tag, fills it from the matching child tags and
 * appends it at the closing data tag, while the accessors carry those values to callers.
 */
package com.zaltaren.app.bean;

import android.util.Xml;

import com.zaltaren.app.AppException;
import com.zaltaren.app.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FoodItemPrice {
	/**
	 * Both default to 0 when the matching tag is missing from a data element.
	 */
	private int id,ifMin;
	private String unitName,price;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	public int getIfMin() {
		return ifMin;
	}
	public void setIfMin(int ifMin) {
		this.ifMin = ifMin;
	}
	/**
	 * A null string throws NullPointerException at getBytes, and malformed XML or a child holding
	 * nested elements surfaces as AppException. For example,
	 * <data><id>3</id><price>12.5</price></data> yields one entry with id 3, price "12.5",
	 * unitName null and ifMin 0.
	 */
	public static List<FoodItemPrice> parse(String xml)throws IOException, AppException {
		 List<FoodItemPrice> priceUnitList = new ArrayList<FoodItemPrice>();
		 FoodItemPrice priceUnit = null;

       InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
       XmlPullParser parser = Xml.newPullParser();
       try {
           parser.setInput(inputStream, "UTF-8");

           int eventType = parser.getEventType();
           while (eventType != XmlPullParser.END_DOCUMENT) {

               // The name is null for text events, but it is only read inside the tag cases, where
               // it is always set.
               String tag = parser.getName();

               switch (eventType) {

                   case XmlPullParser.START_TAG:
                       if (tag.equalsIgnoreCase("data")) {
                       	priceUnit = new FoodItemPrice();
                       } else if (priceUnit != null) {
                           if (tag.equalsIgnoreCase("id")) {
                           	priceUnit.setId(StringUtils.toInt(parser.nextText(), 0));
                           }else if(tag.equalsIgnoreCase("price")){
                        	priceUnit.setPrice(parser.nextText());
                           }else if(tag.equalsIgnoreCase("unit")){
                        	priceUnit.setUnitName(parser.nextText());
                           }else if(tag.equalsIgnoreCase("if_min")){
                        	   priceUnit.setIfMin(StringUtils.toInt(parser.nextText(), 0));
                           }
                       }

                       break;

                   case XmlPullParser.END_TAG:
                       // The null check keeps an unmatched closing tag from adding anything, and
                       // an entry whose closing tag never arrives is never added.
                       if (tag.equalsIgnoreCase("data") && priceUnit != null) {
                    	   priceUnitList.add(priceUnit);
                    	   priceUnit = null;
                       }
                       break;
               }

               eventType = parser.next();
           }

       } catch (XmlPullParserException e) {
           throw AppException.xml(e);
       } finally {
           inputStream.close();
       }
       return priceUnitList;
	}
	
}
