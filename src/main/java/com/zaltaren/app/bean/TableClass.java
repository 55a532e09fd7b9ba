/*
 * Parses an XML string into table categories, one per cls element, each with an int id and a name.
 * parse tracks one open entry and sets its fields from the id and name children. It adds the entry
 * to the list at the cls end tag.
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
 * 台位类别实体类
 *类目Cls----cls 名称name
 */
public class TableClass
{

	private int id;
	/**
	 * Filled from the name element of a cls block.
	 */
	private String tabClsName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTabClsName() {
		return tabClsName;
	}
	public void setTabClsName(String tabClsName) {
		this.tabClsName = tabClsName;
	}

    /**
     * Names match case-insensitively, and id or name tags outside a cls element are skipped.
     * Example: <cls><id>5</id><name>t</name></cls> gives one entry with id 5 and name t. Input
     * without cls elements gives an empty list.
     */
    public static List<TableClass> parse(String in) throws IOException, AppException {
        List<TableClass> tabClassList = new ArrayList<TableClass>();
        TableClass table1 = null;
        // Encoding and parser input both use UTF-8, so the text round-trips; a null input throws
        // NullPointerException here.
        InputStream inStream =new ByteArrayInputStream(in.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int evtType=parser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if(tag.equalsIgnoreCase("cls")){
                            table1 = new TableClass();
                        } else if (table1 != null) {
                            if (tag.equalsIgnoreCase("id")) {
                                // 0 is passed as the conversion default. nextText leaves the
                                // parser on the id end tag, which next() then passes.
                                table1.setId(StringUtils.toInt(parser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("name")) {
                                table1.setTabClsName(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("cls") && table1 != null) {
                            tabClassList.add(table1);
                            // Reset so later tags cannot change the category already added.
                            table1 = null;
                        }
                        break;
                }
                evtType=parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors are rethrown through AppException.xml, and the finally block closes the
            // stream either way.
            throw AppException.xml(e);
        } finally {
            inStream.close();
        }
        return tabClassList;
    }

}
