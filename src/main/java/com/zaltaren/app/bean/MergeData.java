/*
 * Holds one record describing a dish to be merged, and fills it from an XML string. parse walks
 * every start tag in the document and copies the text of nine recognised tags into the matching
 * field, wherever those tags sit. Callers then read the values through the getters. Any field
 * whose tag never appears stays null.
 */
package com.zaltaren.app.bean;

import android.util.Xml;

import com.zaltaren.app.AppException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MergeData {
	
	/**
	 * All identifiers are kept as the text read from XML, and no numeric conversion happens here.
	 */
	private String orderID;
	private String foodInfoID;
	private String foodBaseID;
	private String classID;
	private String foodName;
	private String mergeInfo; //要合单的信息
	private String orderMarkup; //要合单名称
	/**
	 * The extra charge is kept as the raw text of the add_money tag, not as a number.
	 */
	private String addMoney;
	private String printPoint; //打印点记录
	
	public String getPrintPoint() {
		return printPoint;
	}

	public void setPrintPoint(String printPoint) {
		this.printPoint = printPoint;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getFoodInfoID() {
		return foodInfoID;
	}

	public void setFoodInfoID(String foodInfoID) {
		this.foodInfoID = foodInfoID;
	}

	public String getFoodBaseID() {
		return foodBaseID;
	}

	public void setFoodBaseID(String foodBaseID) {
		this.foodBaseID = foodBaseID;
	}

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getMergeInfo() {
		return mergeInfo;
	}

	public void setMergeInfo(String mergeInfo) {
		this.mergeInfo = mergeInfo;
	}

	public String getOrderMarkup() {
		return orderMarkup;
	}

	public void setOrderMarkup(String orderMarkup) {
		this.orderMarkup = orderMarkup;
	}

	public String getAddMoney() {
		return addMoney;
	}

	public void setAddMoney(String addMoney) {
		this.addMoney = addMoney;
	}

	/**
	 * Throws IOException if UTF-8 encoding is unavailable or closing fails, and AppException
	 * wrapping any XmlPullParserException. A null argument fails at getBytes before parsing
	 * starts.
	 */
	public static MergeData parse(String mergeDataSet) throws IOException,AppException{
		
		MergeData mergeData = new MergeData();
		InputStream is = new ByteArrayInputStream(mergeDataSet.getBytes("UTF-8"));
		XmlPullParser xmlParser = Xml.newPullParser();
		try{
			xmlParser.setInput(is, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT)
			{	String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						// Tags match case-insensitively and without regard to nesting. If a tag
						// repeats, for example two order_id elements, the later text overwrites
						// the earlier one.
						if(tag.equalsIgnoreCase("order_id")){
							// nextText consumes the element's text and leaves the parser on its
							// END_TAG, which next() then steps past.
							mergeData.setOrderID(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("food_info_id")){
							mergeData.setFoodInfoID(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("base_food_id")){
							mergeData.setFoodBaseID(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("class_id")){
							mergeData.setClassID(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("print_point")){
							mergeData.setPrintPoint(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("food_name")){
							mergeData.setFoodName(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("merge_info")){
							mergeData.setMergeInfo(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("order_markup")){
							mergeData.setOrderMarkup(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("add_money")){
							mergeData.setAddMoney(xmlParser.nextText());
						}
						// Unrecognised tags reach this break and are ignored, and other event
						// types are skipped because the switch has only this case.
						break;
				}
				evtType = xmlParser.next();
			}
		}catch(XmlPullParserException e)
		{
			throw AppException.xml(e);
		}finally{
			// Closes the in-memory stream on every exit path, including when the wrapped exception
			// is thrown.
			is.close();
		}
		return mergeData;
	}

}
