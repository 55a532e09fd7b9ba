/*
 * Holds one menu food entry and parses an XML string into a list of them, one per food element.
 * Only the id is converted to int, while image, price, unit, is_sellout and is_order stay raw text
 * that callers interpret themselves. The static parse walks pull-parser events, fills the current
 * entry from its child tags and appends it when the food element closes.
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

public class MenuListData{
	
	private int id;
	/**
	 * img is filled from the image tag, and isSellOut and isOrder keep the unconverted text of
	 * is_sellout and is_order; all stay null when their tags are absent.
	 */
	private String name, img,price,unit,isSellOut,isOrder;
	
	public String getIsOrder() {
		return isOrder;
	}
	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
	}
	public String getIsSellOut() {
		return isSellOut;
	}
	public void setIsSellOut(String isSellOut) {
		this.isSellOut = isSellOut;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * Example: <food><id>12</id><name>Tea</name><is_sellout>1</is_sellout></food> gives one entry
	 * with id 12, name "Tea", isSellOut "1", and null image, price, unit and isOrder. A null
	 * string throws NullPointerException, and parser errors come back as AppException.
	 */
	public static List<MenuListData> parse(String xml)throws IOException, AppException {
		 List<MenuListData> menuList = new ArrayList<MenuListData>();
         MenuListData foodInfo = null;

        InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String tag = parser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase("food")) {
                        	foodInfo = new MenuListData();
                        } else if (foodInfo != null) {
                            if (tag.equalsIgnoreCase("id")) {
                            	foodInfo.setId(StringUtils.toInt(parser.nextText(), 0));
                            }else if(tag.equalsIgnoreCase("name")){
                            	foodInfo.setName(parser.nextText());
                            }else if(tag.equalsIgnoreCase("image")){
                            	foodInfo.setImg(parser.nextText());
                            }else if(tag.equalsIgnoreCase("price")){
                            	foodInfo.setPrice(parser.nextText());
                            }else if(tag.equalsIgnoreCase("unit")){
                            	foodInfo.setUnit(parser.nextText());
                            }else if(tag.equalsIgnoreCase("is_sellout")){
                            	foodInfo.setIsSellOut(parser.nextText());
                            }else if(tag.equalsIgnoreCase("is_order")){
                            	foodInfo.setIsOrder(parser.nextText());
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("food") && foodInfo != null) {
                        	menuList.add(foodInfo);
                        	foodInfo = null;
                        }
                        break;
                }

                // After a nextText call, this moves beyond the child's end tag.
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            throw AppException.xml(e);
        } finally {
            // Runs on success and on failure, so the stream is closed even when AppException is
            // thrown.
            inputStream.close();
        }
 
        return menuList;
	}
}
