/*
 * A plain data holder for one markup entry: an integer id, a name, the integers ifAdd and
 * addModel, and the text values addMoney, tips and format. No parsing or validation happens here.
 * Values are stored and returned exactly as set.
 */
package com.zaltaren.app.bean;

public class FoodMarkupItem {

	/**
	 * The getter and setter use this field's spelling, so property-name lookups must use
	 * "MarupID".
	 */
	private int marupID;
	private String markName;
	private int ifAdd;
	/**
	 * addMoney is kept as a string, unlike the integer fields, so any arithmetic requires
	 * converting it first.
	 */
	private String addMoney;
	private int addModel;
	private String tips;
	private String format;

	public int getMarupID() {
		return marupID;
	}

	public void setMarupID(int markupID) {
		marupID = markupID;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public int getIfAdd() {
		return ifAdd;
	}

	public void setIfAdd(int ifAdd) {
		this.ifAdd = ifAdd;
	}

	public String getAddMoney() {
		return addMoney;
	}

	public void setAddMoney(String addMoney) {
		this.addMoney = addMoney;
	}

	public int getAddModel() {
		return addModel;
	}

	public void setAddModel(int addModel) {
		this.addModel = addModel;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
