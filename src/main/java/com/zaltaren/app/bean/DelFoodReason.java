/*
 * Holds one reason for taking a dish back and reads a list of them from XML. Each data element
 * yields one object, filled from its id and reason children and added when the element closes.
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
 * 退菜原因实体类
 *条目data 编号id 名称reason
 */
public class DelFoodReason {

	private int id;
	private String reason;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public static List<DelFoodReason> parse(String in) throws IOException, AppException {
		List<DelFoodReason> list = new ArrayList<DelFoodReason>();
		DelFoodReason item = null;
		InputStream is = new ByteArrayInputStream(in.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (evtType) {
					case XmlPullParser.START_TAG:
						if (tag.equalsIgnoreCase("data")) {
							item = new DelFoodReason();
						} else if (item != null) {
							if (tag.equalsIgnoreCase("id")) {
								// A non-integer or empty id is stored as 0 instead of failing the
								// whole parse.
								item.setId(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("reason")) {
								item.setReason(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// The null check skips a data end tag that has no matching start.
						// Resetting item keeps later tags from changing an object already in the
						// list.
						if (tag.equalsIgnoreCase("data") && item != null) {
							list.add(item);
							item = null;
						}
						break;
				}
				evtType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Pull-parser errors are wrapped with AppException.xml, so callers catch a single type
			// for bad XML.
			throw AppException.xml(e);
		} finally {
			is.close();
		}
		return list;
	}

}
