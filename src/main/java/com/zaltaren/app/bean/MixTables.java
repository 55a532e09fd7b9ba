/*
 * Holds a table's id and table name as strings, and builds a list of them from an XML string.
 * parse starts an object at each table start tag and fills id and table_name from the child tags.
 * The object is appended when the table end tag closes it.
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

public class MixTables {
	
	private String id;
	private String tableName;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public static List<MixTables> parse(String mixTableClass) throws IOException, AppException{
		
		List<MixTables> tableList = new ArrayList<MixTables>();
		// Null outside a table element, which makes any id or table_name tag there be ignored.
		MixTables table = null;
		InputStream is = new ByteArrayInputStream(mixTableClass.getBytes("UTF-8"));
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("table")){
							table = new MixTables();
						}else if(table!=null){
							if(tag.equalsIgnoreCase("id")){
								// The id stays as raw text, so a non-numeric or empty value is
								// stored as is.
								table.setId(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("table_name")){
								table.setTableName(xmlParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// A table is listed only once its closing tag is reached. Resetting to
						// null afterwards stops stray child tags from altering it.
						if(tag.equalsIgnoreCase("table") && table!=null){
							tableList.add(table);
							table = null;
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
		// Empty when the input has no table elements.
		return tableList;
	}

}
