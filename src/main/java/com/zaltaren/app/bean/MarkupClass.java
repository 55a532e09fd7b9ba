/*
 * Represents a markup class with an id and a name, and builds lists of them from XML in which each
 * item element supplies id and class_name children. The static parse keeps one item in progress,
 * starts it at an item start tag and appends it at the matching end tag.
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
 * 标签类型
 */
public class MarkupClass{
	private int id;
	/**
	 * Exposed through getName and setName, and filled from the class_name tag.
	 */
	private String classNmae;//类型名
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return classNmae;
	}
	public void setName(String name) {
		this.classNmae = name;
	}
	
	/**
	 * A document without item elements yields an empty list. The id is converted by
	 * StringUtils.toInt with 0 as the default argument, and a null string fails at getBytes.
	 */
	public static List<MarkupClass> parse(String xml)throws IOException, AppException {
		 List<MarkupClass> itemList = new ArrayList<MarkupClass>();
		 MarkupClass item = null;

       InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
       XmlPullParser parser = Xml.newPullParser();
       try {
           parser.setInput(inputStream, "UTF-8");
           int eventType = parser.getEventType();
           while (eventType != XmlPullParser.END_DOCUMENT) {

               String tag = parser.getName();
               switch (eventType) {

                   case XmlPullParser.START_TAG:
                       if (tag.equalsIgnoreCase("item")) {
                       	item = new MarkupClass();
                       } else if (item != null) {
                           if (tag.equalsIgnoreCase("id")) {
                           	item.setId(StringUtils.toInt(parser.nextText(), 0));
                           }else if(tag.equalsIgnoreCase("class_name")){
                           	item.setName(parser.nextText());
                           }
                       }

                       break;

                   case XmlPullParser.END_TAG:
                       // The match ignores case, so ITEM or Item also closes an entry.
                       if (tag.equalsIgnoreCase("item") && item != null) {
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
       return itemList;
	}

}
