/*
 * Parses a list of food summaries from XML and loads each one's picture while parsing. A "food"
 * start tag opens a record, and name, price, unit and image children fill it. The closing food tag
 * appends the record. For each image tag, the image text is stored and then passed to
 * PicUtil.getBitmap with URLs.FOOD_IMG_DIR prefixed, so the returned objects carry both the file
 * name and the bitmap.
 */
package com.zaltaren.app.bean;

import android.graphics.Bitmap;
import android.util.Xml;

import com.zaltaren.app.AppException;
import com.zaltaren.util.PicUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FoodDetailBase {
	private String foodName;
	/**
	 * The price is kept as the raw text from the price tag, and no numeric conversion happens
	 * here.
	 */
	private String minPirice;
	private String minUnit;
	private String bigImage;
	/**
	 * Filled during parse from the image name. It stays null for foods without an image tag.
	 */
	private Bitmap imgBitmap;
	


	public Bitmap getImgBitmap() {
		return imgBitmap;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getMinPirice() {
		return minPirice;
	}

	public void setMinPirice(String minPirice) {
		this.minPirice = minPirice;
	}

	public String getMinUnit() {
		return minUnit;
	}

	public void setMinUnit(String minUnit) {
		this.minUnit = minUnit;
	}

	public static List<FoodDetailBase> parse(String xmlStr) throws IOException,
			AppException {
		List<FoodDetailBase> foodBase = new ArrayList<FoodDetailBase>();
		FoodDetailBase food = null;

		InputStream inputStream = new ByteArrayInputStream(
				xmlStr.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("food")) {
						food = new FoodDetailBase();
					} else if (food != null) {
						if (tag.equalsIgnoreCase("name")) {
							food.setFoodName(parser.nextText());
						} else if (tag.equalsIgnoreCase("price")) {
							food.setMinPirice(parser.nextText());
						} else if (tag.equalsIgnoreCase("unit")) {
							food.setMinUnit(parser.nextText());
						} else if (tag.equalsIgnoreCase("image")) {
							// The name must be stored first, because the next line builds the
							// bitmap path from getBigImage. For example, image text "a.jpg" is
							// requested as URLs.FOOD_IMG_DIR + "a.jpg".
							food.setBigImage(parser.nextText());
							// getBitmap runs inside the parse loop once per image tag, so its cost
							// adds to the time parse takes.
							food.setImgBitmap(PicUtil.getBitmap(URLs.FOOD_IMG_DIR+food.getBigImage()));
						}						
					}
					break;
				case XmlPullParser.END_TAG:
					// The null check ignores a closing food tag with no open record.
					if (tag.equalsIgnoreCase("food") && food != null) {
						foodBase.add(food);
						food = null;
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
		return foodBase;
	}
}
