/*
 * Extracts the text of each item's name child from an XML string into a list of strings, in
 * document order. The class has no state, and parse tracks the current item in a local variable.
 */
package com.zaltaren.app.bean;

import android.util.Xml;

import com.zaltaren.app.AppException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MixProject {
	
	public static List<String> parse(String mixInfo) throws IOException, AppException{
		
		List<String> mixProjectList = new ArrayList<String>();
		String name = null;
		InputStream is = new ByteArrayInputStream(mixInfo.getBytes("UTF-8"));
		XmlPullParser xmlParser=Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("item")){
							// An empty string marks that parsing is inside an item. If the item
							// has no name child, that empty string is what gets added at the end
							// tag.
							name = new String();
						}else if(name!=null && tag.equalsIgnoreCase("name")){
							// If an item holds several name elements, the last one's text is kept.
							name=xmlParser.nextText();
							System.out.println("=====name========"+name);
						}
						break;
					case XmlPullParser.END_TAG:
						// A name tag outside any item leaves name null, so nothing is added for
						// it.
						if(tag.equalsIgnoreCase("item") && name!=null){
							mixProjectList.add(name);
							name=null;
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
		return mixProjectList;
	}

}
