/*
 * Holds the base section of a food item detail, as filled by FoodItemAllData.parse. Every value is
 * kept as the text read from the XML, except the bitmap loaded from the image name.
 */
package com.zaltaren.app.bean;

import android.graphics.Bitmap;

public class FoodItemBaseData {
	private String foodName;
	private String minPirice;
	private String minUnit;
	private String bigImage;
	/**
	 * Filled from the limit_num tag and kept as a string, so callers must convert it themselves.
	 */
	private String limitNum;
	/**
	 * Set from PicUtil.getBitmap using the bigImage text. It stays null if no image tag was
	 * parsed.
	 */
	private Bitmap imgBitmap;
	
	
	
	public String getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}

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
	
}
