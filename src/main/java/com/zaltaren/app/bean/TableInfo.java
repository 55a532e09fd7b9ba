/*
 * Holds one dining table's state as read from an XML reply, and parse turns a whole reply into a
 * list of these records. parse walks the pull parser's events in order. A "table" start tag opens
 * a new current record, and child start tags fill its fields by tag name. The matching "table" end
 * tag appends the record to the list and clears it. Child tags that arrive with no open table
 * record are skipped.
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

public class TableInfo 
{
	private int id;
	private String tabName;
	/**
	 * Filled from the status tag through StringUtils.toInt with 0 as the fallback argument;
	 * isBuffet and id are read the same way.
	 */
	private int status;
	private String openTime;	
	private String totalMoney;
	private String peopleNum;
	private String tradeNo;
	private int isBuffet;
	/**
	 * Filled from the crad_money tag, not from a tag that carries this field's name.
	 */
	private String postCardMoney;
	public String getPostCardMoney() {
		return postCardMoney;
	}
	public void setPostCardMoney(String postCardMoney) {
		this.postCardMoney = postCardMoney;
	}
	public int getIsBuffet() {
		return isBuffet;
	}
	public void setIsBuffet(int isBuffet) {
		this.isBuffet = isBuffet;
	}
	public String getTradeNo() {
		return tradeNo;
	}
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	public String getPeopleNum() {
		return peopleNum;
	}
	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTabName() {
		return tabName;
	}
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getOpenTime() {
		return openTime;
	}
	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}
	public String getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
	
	
	
	/**
	 * xmlStr must not be null, because getBytes is called on it before the try block. A reply with
	 * no table elements gives an empty list. Parser errors are rethrown wrapped by
	 * AppException.xml.
	 */
	public static List<TableInfo> parse(String xmlStr) throws IOException, AppException 
	{
		List<TableInfo> tabInfoList = new ArrayList<TableInfo>();
		TableInfo tabInfo = null;
		
		InputStream stream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			parser.setInput(stream, "UTF-8");

			for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) 
			{
				// getName is null for text events, but it is only read in the START_TAG and
				// END_TAG branches, where the parser sets it.
				String name = parser.getName();
				switch(event)
				{
					case XmlPullParser.START_TAG:
					{
						// A second "table" start tag before the first one closes replaces the
						// current record, so the unfinished one is never added.
						if(name.equalsIgnoreCase("table"))
						{
							tabInfo = new TableInfo();
						}
						if(tabInfo == null)
						{
							// continue still runs the loop's update, parser.next(), so the parse
							// moves on to the next event.
							continue;
						}
						else
						{
							if(name.equalsIgnoreCase("id"))
							{
								// nextText reads the text and moves to the child's own end tag, so
								// that end tag is passed over by the next call to parser.next()
								// and never reaches the END_TAG case.
								tabInfo.setId(StringUtils.toInt(parser.nextText(),0));
							}
							else if(name.equalsIgnoreCase("name"))
							{
								tabInfo.setTabName(parser.nextText());
							}
							else if(name.equalsIgnoreCase("status"))
							{
								tabInfo.setStatus(StringUtils.toInt(parser.nextText(), 0));
							}
							else if(name.equalsIgnoreCase("open_time"))
							{
								tabInfo.setOpenTime(parser.nextText());
							}
							else if(name.equalsIgnoreCase("total_money"))
							{
								tabInfo.setTotalMoney(parser.nextText());
							}
							else if(name.equalsIgnoreCase("people_num"))
							{
								tabInfo.setPeopleNum(parser.nextText());
							}
							else if(name.equalsIgnoreCase("trade_no"))
							{
								tabInfo.setTradeNo(parser.nextText());
							}
							else if(name.equalsIgnoreCase("crad_money"))
							{
								tabInfo.setPostCardMoney(parser.nextText());
							}
							else if(name.equalsIgnoreCase("is_buffet"))
							{
								tabInfo.setIsBuffet(StringUtils.toInt(parser.nextText(), 0));
							}
						}
					}
					break;
					case XmlPullParser.END_TAG:
					{						 
						// The null check ignores a closing "table" tag that has no open record, so
						// nothing null is added.
						if(name.equalsIgnoreCase("table") && tabInfo != null)
						{
							tabInfoList.add(tabInfo);
							tabInfo = null;
						}
					}
					break;
				}
			}
			
		} 
		catch (XmlPullParserException e) 
		{
			throw AppException.xml(e);
		} 
		finally
		{
			// This runs on success and on failure, so the byte stream is closed even when parsing
			// throws.
			stream.close();
		}
		
		return tabInfoList;	
	}

}
