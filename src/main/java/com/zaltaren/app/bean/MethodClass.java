/*
 * Holds an integer id and a name, and builds a list of such objects from an XML string. parse
 * opens a new object at each method_class start tag and fills id and name from the child tags. The
 * object is appended to the list at the matching end tag.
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

public class MethodClass {
	
	private int id;
	/**
	 * This field backs getName and setName, even though the accessors use a different name.
	 */
	private String classNmae;
	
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
	 * Returns entries in document order, or an empty list when no method_class element is found.
	 */
	public static List<MethodClass> parse(String methodResult) throws IOException, AppException{
		
		List<MethodClass> methodClassList = new ArrayList<MethodClass>();
		// Null between records, so id and name tags outside a method_class element are skipped.
		MethodClass methodClass=null;
		InputStream is = new ByteArrayInputStream(methodResult.getBytes("UTF-8"));
		XmlPullParser xmlParser=Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("method_class")){
							methodClass = new MethodClass();
						}else if(methodClass!=null){
							if(tag.equalsIgnoreCase("id")){
								// Text such as "12" becomes 12 via StringUtils.toInt, which is
								// given 0 as its second argument.
								methodClass.setId(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("name")){
								methodClass.setName(xmlParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if(tag.equalsIgnoreCase("method_class") && methodClass!=null){						
							methodClassList.add(methodClass);
							// Resetting to null closes the record, so later stray id or name tags
							// cannot change an object already in the list.
							methodClass = null;
						}
						break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally{
			is.close();
		}
		return methodClassList;
	}

}
