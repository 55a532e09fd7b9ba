/*
 * Parses one food item's detail XML into three parts: base data, price options and cooking
 * methods. A single integer, xmlTag_level, records which section the parser is in, and that level
 * decides which object the child tags such as id, name and price fill. Price entries are closed by
 * "data" end tags, and method entries by "method" end tags. The lists are attached to the result
 * only when their section's end tag appears.
 */
package com.zaltaren.app.bean;

import android.util.Xml;

import com.zaltaren.app.AppException;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.util.PicUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FoodItemAllData {
	private List<FoodItemBaseData> foodItemBaseDataList;
	private List<FoodItemPrice> foodItemPriceList;
	private List<FoodItemMethod> foodItemMethodList;

	public List<FoodItemBaseData> getFoodItemBaseDataList() {
		return foodItemBaseDataList;
	}

	public void setFoodItemBaseDataList(
			List<FoodItemBaseData> foodItemBaseDataList) {
		this.foodItemBaseDataList = foodItemBaseDataList;
	}

	public List<FoodItemPrice> getFoodItemPriceList() {
		return foodItemPriceList;
	}

	public void setFoodItemPriceList(List<FoodItemPrice> foodItemPriceList) {
		this.foodItemPriceList = foodItemPriceList;
	}

	public List<FoodItemMethod> getFoodItemMethodList() {
		return foodItemMethodList;
	}

	public void setFoodItemMethodList(
			List<FoodItemMethod> foodItemMethodList) {
		this.foodItemMethodList = foodItemMethodList;
	}

	public static FoodItemAllData parse(String xmlStr) throws IOException,
			AppException {
		FoodItemAllData foodData = new FoodItemAllData();
		// These three objects are reused across the whole parse. The price and method objects are
		// replaced after each completed entry, but baseDataItem is never replaced.
		FoodItemBaseData baseDataItem = new FoodItemBaseData();
		FoodItemPrice priceDataItem = new FoodItemPrice();
		FoodItemMethod methodDataItem = new FoodItemMethod();
		List<FoodItemBaseData> listFoodBaseData = new ArrayList<FoodItemBaseData>();
		List<FoodItemPrice> listFoodPriceData = new ArrayList<FoodItemPrice>();
		List<FoodItemMethod> listFoodMethodData = new ArrayList<FoodItemMethod>();
		InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		// 0 = base_data, 1 = price_data, 2 = methods
		int xmlTag_level = 0;
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String tag = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("base_data")) {
						xmlTag_level = 0;
					} else if (tag.equalsIgnoreCase("price_data")) {
						xmlTag_level = 1;
					} else if (tag.equalsIgnoreCase("methods")) {
						xmlTag_level = 2;
					} else if(xmlTag_level == 2){
						if (tag.equalsIgnoreCase("id")) {
							methodDataItem.setId(StringUtils.toInt(parser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase("name")) {
							methodDataItem.setName(parser.nextText());
						} else if (tag.equalsIgnoreCase("price")) {
							methodDataItem.setPrice(parser.nextText());
						} else if (tag.equalsIgnoreCase("model")) {
							methodDataItem.setModel(StringUtils.toInt(parser.nextText(),0));
						} 
					}
					// These checks are separate ifs rather than else branches. The level-0 and
					// level-1 blocks also run on the section tags themselves, where they match
					// nothing.
					if (xmlTag_level == 0) {
						if (tag.equalsIgnoreCase("name")) {
							baseDataItem.setFoodName(parser.nextText());
						} else if (tag.equalsIgnoreCase("image")) {
							baseDataItem.setBigImage(parser.nextText());
							// The image text is passed to getBitmap exactly as read, with no
							// directory prefix added here.
							baseDataItem.setImgBitmap(PicUtil
									.getBitmap(baseDataItem
											.getBigImage()));
						} else if (tag.equalsIgnoreCase("price")) {
							baseDataItem.setMinPirice(parser.nextText());
						} else if (tag.equalsIgnoreCase("unit")) {
							baseDataItem.setMinUnit(parser.nextText());
						}else if(tag.equalsIgnoreCase("limit_num")){
							baseDataItem.setLimitNum(parser.nextText());
						}

					}
					if (xmlTag_level == 1) {
						if (tag.equalsIgnoreCase("id")) {
							priceDataItem.setId(StringUtils.toInt(parser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase("price")) {
							priceDataItem.setPrice(parser.nextText());
						} else if (tag.equalsIgnoreCase("unit")) {
							priceDataItem.setUnitName(parser.nextText());
						} else if (tag.equalsIgnoreCase("if_min")) {
							// if_min is stored as an int, with 0 passed to StringUtils.toInt as
							// the default.
							priceDataItem.setIfMin((StringUtils.toInt(parser.nextText(),0)));
						}
					}

					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("base_data")
							&& baseDataItem != null) {
						listFoodBaseData.add(baseDataItem);
						// A list is set on foodData only when its section closes. If the
						// base_data, price_data or methods end tag never appears, the matching
						// getter returns null instead of an empty list.
						foodData.setFoodItemBaseDataList(listFoodBaseData);

					}
					// Example: price_data containing <data><id>3</id><price>12</price></data> adds
					// one FoodItemPrice with id 3 and price "12". A fresh object is then created
					// for the next data entry.
					if (tag.equalsIgnoreCase("data") && priceDataItem != null) {
						listFoodPriceData.add(priceDataItem);
						priceDataItem = new FoodItemPrice();

					}
					if(tag.equalsIgnoreCase("price_data") && listFoodPriceData != null){
						foodData.setFoodItemPriceList(listFoodPriceData);
					}
					// Each method end tag commits the current method and starts a new one. Fields
					// not present in a method element keep their defaults.
					if(tag.equalsIgnoreCase("method") && methodDataItem != null){
						listFoodMethodData.add(methodDataItem);
						methodDataItem = new FoodItemMethod();
					}
					if(tag.equalsIgnoreCase("methods") && listFoodMethodData != null){
						foodData.setFoodItemMethodList(listFoodMethodData);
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
		return foodData;
	}
}
