/*
 * Parses an XML list of method elements into FoodItemMethod objects. Each element is first read
 * into a FoodMethod through its setters for id, name, price, the model and the adv_* settings.
 * After parsing finishes, each FoodMethod is copied field by field into a new FoodItemMethod, so
 * the returned list holds no FoodMethod instances. Entries keep document order, and missing int
 * tags leave 0.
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

public class FoodMethod {
	private int id;
	private String name,price;
	private int model;//做法模式
	/**
	 * Set from the adv_open tag; like every int field here, it stays 0 if the tag is absent.
	 */
	private int isOpenAdv;
	/**
	 * Filled from adv_add, adv_tips and adv_plus_text in that order; each stays null when its tag
	 * is missing.
	 */
	private String advAddMoney,advTips,advSpecialText;
	/**
	 * Set from adv_relative_num.
	 */
	private int isAdvRelateNum;

	public int getIsOpenAdv() {
		return isOpenAdv;
	}

	public void setIsOpenAdv(int isOpenAdv) {
		this.isOpenAdv = isOpenAdv;
	}

	public String getAdvAddMoney() {
		return advAddMoney;
	}

	public void setAdvAddMoney(String advAddMoney) {
		this.advAddMoney = advAddMoney;
	}

	public int getIsAdvRelateNum() {
		return isAdvRelateNum;
	}

	public void setIsAdvRelateNum(int isAdvRelateNum) {
		this.isAdvRelateNum = isAdvRelateNum;
	}

	public String getAdvTips() {
		return advTips;
	}

	public void setAdvTips(String advTips) {
		this.advTips = advTips;
	}

	public String getAdvSpecialText() {
		return advSpecialText;
	}

	public void setAdvSpecialText(String advSpecialText) {
		this.advSpecialText = advSpecialText;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	/**
	 * Works in two passes: it pull-parses into FoodMethod objects, then converts them. A null
	 * string throws NullPointerException at getBytes. Parser failures, including a recognised
	 * child that contains nested elements, become AppException through AppException.xml before any
	 * conversion happens.
	 */
	public static List<FoodItemMethod> parse(String xml)throws IOException, AppException {
		 List<FoodMethod> itemList = new ArrayList<FoodMethod>();
		 FoodMethod item = null;

       InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
       XmlPullParser parser = Xml.newPullParser();
       try {
           parser.setInput(inputStream, "UTF-8");
           int eventType = parser.getEventType();
           while (eventType != XmlPullParser.END_DOCUMENT) {

               String tag = parser.getName();
               switch (eventType) {

                   case XmlPullParser.START_TAG:
                       // A method start tag begins a new entry; if one was already open, the
                       // values collected so far are discarded.
                       if (tag.equalsIgnoreCase("method")) {
                       	item = new FoodMethod();
                       } else if (item != null) {
                           if (tag.equalsIgnoreCase("id")) {
                           	item.setId(StringUtils.toInt(parser.nextText(), 0));
                           }else if(tag.equalsIgnoreCase("name")){
                           	item.setName(parser.nextText());
                           }else if(tag.equalsIgnoreCase("price")){
                           	item.setPrice(parser.nextText());
                           }else if(tag.equalsIgnoreCase("model")){
                        	   item.setModel(StringUtils.toInt(parser.nextText(), 0));
                           }else if(tag.equalsIgnoreCase("adv_open")){
                        	   item.setIsOpenAdv(StringUtils.toInt(parser.nextText(), 0));
                           }else if(tag.equalsIgnoreCase("adv_add")){
                        	   item.setAdvAddMoney(parser.nextText());
                           }else if(tag.equalsIgnoreCase("adv_relative_num")){
                        	   item.setIsAdvRelateNum(StringUtils.toInt(parser.nextText(), 0));
                           }else if(tag.equalsIgnoreCase("adv_tips")){
                        	   item.setAdvTips(parser.nextText());
                           }else if(tag.equalsIgnoreCase("adv_plus_text")){
                        	   item.setAdvSpecialText(parser.nextText());
                           }
                       }

                       break;

                   case XmlPullParser.END_TAG:
                       // Only a closing method tag with an open entry commits it, then clears it
                       // so that later stray child tags are ignored.
                       if (tag.equalsIgnoreCase("method") && item != null) {
                           itemList.add(item);
                           item = null;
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
 
       // The copy covers all nine parsed fields, so a field added to FoodMethod and to parse must
       // also be copied here or it is lost. For example, an entry parsed with id 7 and adv_open 1
       // leads to setId(7) and setIsOpenAdv(1) on the new FoodItemMethod.
       List<FoodItemMethod> mList = new ArrayList<FoodItemMethod>();
       for (FoodMethod mItem : itemList) {
    	   FoodItemMethod newItem = new FoodItemMethod();
    	   newItem.setId(mItem.getId());
    	   newItem.setName(mItem.getName());
    	   newItem.setPrice(mItem.getPrice());
    	   newItem.setModel(mItem.getModel());
    	   newItem.setIsOpenAdv(mItem.getIsOpenAdv());
    	   newItem.setAdvAddMoney(mItem.getAdvAddMoney());
    	   newItem.setIsAdvRelateNum(mItem.getIsAdvRelateNum());
    	   newItem.setAdvTips(mItem.getAdvTips());
    	   newItem.setAdvSpecialText(mItem.getAdvSpecialText());
    	   mList.add(newItem);
       }	        
       return mList;
	}
}
