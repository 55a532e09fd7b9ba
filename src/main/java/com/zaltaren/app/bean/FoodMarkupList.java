/*
 * Converts an XML string into FoodMarkupItem objects, one per item element; the class holds no
 * state and only offers the static parse. Parsing tracks a single item in progress, which a start
 * tag creates, the known child tags fill and the end tag commits to the list, so items come back
 * in document order.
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
 * 标签bean
 */
public class FoodMarkupList {

	
	/**
	 * Returns an empty list when the document has no item elements. A null argument fails at
	 * getBytes with NullPointerException, and pull-parser errors are rethrown through
	 * AppException.xml.
	 */
	public static List<FoodMarkupItem> parse(String xml)throws IOException, AppException {
		 List<FoodMarkupItem> itemList = new ArrayList<FoodMarkupItem>();
		 FoodMarkupItem item = null;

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
                        	item = new FoodMarkupItem();
                        } else if (item != null) {
                            if (tag.equalsIgnoreCase("id")) {
                            	// nextText leaves the parser on this child's end tag, so the
                            	// following next call moves past it and the end-tag case never
                            	// sees it.
                            	item.setMarupID(StringUtils.toInt(parser.nextText(), 0));
                            }else if(tag.equalsIgnoreCase("name")){
                            	item.setMarkName(parser.nextText());
                            }else if(tag.equalsIgnoreCase("if_add")){
                            	item.setIfAdd(StringUtils.toInt(parser.nextText(), 0));
                            }else if(tag.equalsIgnoreCase("add_money")){
                            	item.setAddMoney(parser.nextText());
                            }else if(tag.equalsIgnoreCase("add_model")){
                            	item.setAddModel(StringUtils.toInt(parser.nextText(), 0));
                            }else if(tag.equalsIgnoreCase("dialog_tips")){
                            	item.setTips(parser.nextText());
                            }else if(tag.equalsIgnoreCase("name_format")){
                            	item.setFormat(parser.nextText());
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:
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
