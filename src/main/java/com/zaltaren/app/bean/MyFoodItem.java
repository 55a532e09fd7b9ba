/*
 * Holds one food line with an integer id and five text fields, and builds a list of them from an
 * XML string. parse opens an object at each food start tag and fills its fields from the child
 * tags that follow. The object is added to the list at the food end tag, so items appear in
 * document order.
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

public class MyFoodItem {
	
	/**
	 * The only numeric field. It is filled from the id tag through StringUtils.toInt, with 0 as
	 * the second argument.
	 */
	private int id;
	private String foodInfoID;
	private String methodID;
	private String speMethod;
	/**
	 * The count and charge are kept as the XML text, with no numeric conversion.
	 */
	private String num;
	private String addMoney;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFoodInfoID() {
		return foodInfoID;
	}
	public void setFoodInfoID(String foodInfoID) {
		this.foodInfoID = foodInfoID;
	}
	public String getMethodID() {
		return methodID;
	}
	public void setMethodID(String methodID) {
		this.methodID = methodID;
	}
	public String getSpeMethod() {
		return speMethod;
	}
	public void setSpeMethod(String speMethod) {
		this.speMethod = speMethod;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getAddMoney() {
		return addMoney;
	}
	public void setAddMoney(String addMoney) {
		this.addMoney = addMoney;
	}

	public static List<MyFoodItem> parse(String foodXml) throws IOException, AppException{
		
		List<MyFoodItem> foodList = new ArrayList<MyFoodItem>();
		// Non-null only between a food start tag and its end tag. Child tags seen while it is null
		// are skipped.
		MyFoodItem food=null;
		InputStream is = new ByteArrayInputStream(foodXml.getBytes("UTF-8"));
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						// A nested food start tag replaces the current object. The inner one is
						// added at its end tag, and the outer, partly filled one is never added.
						if(tag.equalsIgnoreCase("food")){
							food=new MyFoodItem();
						}else if(food!=null){
							if(tag.equalsIgnoreCase("id")){
								food.setId(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if (tag.equalsIgnoreCase("food_info_id")){
								food.setFoodInfoID(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("method_id")){
								food.setMethodID(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("spe_method")){
								food.setSpeMethod(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("num")){
								food.setNum(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("add_money")){
								food.setAddMoney(xmlParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if(tag.equalsIgnoreCase("food") && food!=null){
							foodList.add(food);
							// Resetting here keeps one food element's fields from leaking into the
							// next record.
							food=null;
						}
						break;
				}
				evtType=xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		}finally{
			is.close();
		}
		// Empty when no food element exists.
		return foodList;
	}

}
