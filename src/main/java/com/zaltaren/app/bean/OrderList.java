/*
 * Holds one order line with an integer id and eleven text fields, and builds a list of them from
 * an XML string. The text fields include food name, method, count, unit, price and merge flag.
 * parse creates an object at each order start tag and maps twelve child tag names onto the fields.
 * The object is appended at the order end tag.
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

/**
 * 点菜实体类
 *
 */
public class OrderList {
	
	/**
	 * Parsed from the id tag through StringUtils.toInt, with 0 as its second argument. It is the
	 * only non-String field.
	 */
	private int id;
	/**
	 * Set from the is_merge tag as raw text, and no value is interpreted here.
	 */
	private String isMerge;
	private String singleRequire;
	private String status;
	/**
	 * base_food_id and food_id feed two separate fields, and the parser keeps them apart by exact
	 * tag name.
	 */
	private String baseFoodID;
	private String foodID;
	/**
	 * Filled from the tag called name, not food_name.
	 */
	private String foodName;
	/**
	 * Filled from the method tag.
	 */
	private String doMethod;
	private String num;
	private String unit;
	/**
	 * price and plus are stored as text, so no rounding or numeric checks occur while parsing.
	 */
	private String price;
	private String plus;
	
	public String getIsMerge() {
		return isMerge;
	}

	public void setIsMerge(String isMerge) {
		this.isMerge = isMerge;
	}

	public String getSingleRequire() {
		return singleRequire;
	}

	public void setSingleRequire(String singleRequire) {
		this.singleRequire = singleRequire;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBaseFoodID() {
		return baseFoodID;
	}

	public void setBaseFoodID(String baseFoodID) {
		this.baseFoodID = baseFoodID;
	}

	public String getFoodID() {
		return foodID;
	}

	public void setFoodID(String foodID) {
		this.foodID = foodID;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getDoMethod() {
		return doMethod;
	}

	public void setDoMethod(String doMethod) {
		this.doMethod = doMethod;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPlus() {
		return plus;
	}

	public void setPlus(String plus) {
		this.plus = plus;
	}

	/**
	 * Returns orders in document order. Throws AppException wrapping parse errors, and IOException
	 * from encoding or closing. A null argument fails at getBytes.
	 */
	public static List<OrderList> parse(String foodXml) throws IOException, AppException{
		
		List<OrderList> orderList = new ArrayList<OrderList>();
		// Null outside an order element, so child tags there are skipped and a stray tag cannot
		// fill a record.
		OrderList order = null;
		InputStream is = new ByteArrayInputStream(foodXml.getBytes("UTF-8"));
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				// Null for text and document events, and only read inside the two tag branches.
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("order")){
							// A nested order start tag replaces the current object, so the outer
							// one is never added to the list.
							order=new OrderList();
						}else if(order!=null){
							// Matching is case-insensitive, so ID and Id both fill this field. A
							// repeated tag overwrites the earlier value.
							if(tag.equalsIgnoreCase("id")){
								order.setId(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if (tag.equalsIgnoreCase("name")){
								order.setFoodName(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("method")){
								order.setDoMethod(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("num")){
								order.setNum(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("unit")){
								order.setUnit(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("price")){
								order.setPrice(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("plus")){
								order.setPlus(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("food_id")){
								order.setFoodID(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("base_food_id")){
								order.setBaseFoodID(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("status")){
								order.setStatus(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("single_require")){
								order.setSingleRequire(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("is_merge")){
								order.setIsMerge(xmlParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Records are added only at their closing tag, and clearing the reference
						// ensures each object enters the list once.
						if(tag.equalsIgnoreCase("order") && order!=null){
							orderList.add(order);
							order=null;
						}
						break;
				}
				evtType=xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		}finally{
			// Closes the stream whether parsing succeeds or throws.
			is.close();
		}
		return orderList;
	}

}
