/*
 * Keeps the logged-in staff member, the permission flags the server granted and the table now
 * being served, for as long as the process lives. loginSystem sets all the staff fields in one
 * call, while the table fields are set one at a time through setters. Nothing here is saved, so a
 * new process starts with nulls and zeros. onCreate installs the handler that any thread without
 * its own handler falls back to.
 */
package com.zaltaren.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltaren.app.common.StringUtils;

/**
 * 全局应用程序类：保存登陆员工及当前台号的状态
 */
public class AppContext extends Application {
	private int loginUid;
	private String staff;
	private String dutyNo;
	/**
	 * Each flag holds whatever StringUtils.toInt made of its field, so a missing or non-numeric
	 * value reads as 0.
	 */
	private int isAllowDiscount, isAllowDelete, isAllowModiNum, isAllowSellout, isAllowChangePrice;

	private int currentTab;
	private String tableName, peopleNum, tableStatus, tradeNo;
	private boolean showListTpye;

	@Override
	public void onCreate() {
		super.onCreate();
		// Installing it here covers crashes from the first activity on; getAppExceptionHandler
		// builds a new handler instance on each call.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available; a null result means there is no
		// active network at all.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 登陆：info为服务器返回的 uid###姓名###打折###删菜###改数量###沽清###改价 权限
	 */
	public void loginSystem(String info, String dutyNo) {
		// info needs at least seven fields, or indexing throws ArrayIndexOutOfBoundsException
		// partway and leaves the earlier fields already changed. For example,
		// "3###Lee###0###1###0###0###1" gives uid 3, delete flag 1 and change-price flag 1.
		String[] m = info.split("###");
		this.loginUid = StringUtils.toInt(m[0]);
		this.staff = m[1];
		this.isAllowDiscount = StringUtils.toInt(m[2]);
		this.isAllowDelete = StringUtils.toInt(m[3]);
		this.isAllowModiNum = StringUtils.toInt(m[4]);
		this.isAllowSellout = StringUtils.toInt(m[5]);
		this.isAllowChangePrice = StringUtils.toInt(m[6]);
		this.dutyNo = dutyNo;
	}

	public int getLoginUid() {
		return loginUid;
	}

	public String getStaff() {
		return staff;
	}

	public String getDutyNo() {
		return dutyNo;
	}

	public int getIsAllowDiscount() {
		return isAllowDiscount;
	}

	public int getIsAllowDelete() {
		return isAllowDelete;
	}

	public int getIsAllowModiNum() {
		return isAllowModiNum;
	}

	public int getIsAllowSellout() {
		return isAllowSellout;
	}

	public int getIsAllowChangePrice() {
		return isAllowChangePrice;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getTableStatus() {
		return tableStatus;
	}

	public void setTableStatus(String tableStatus) {
		this.tableStatus = tableStatus;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public boolean getShowListTpye() {
		return showListTpye;
	}

	public void setShowListTpye(boolean showListTpye) {
		this.showListTpye = showListTpye;
	}
}
