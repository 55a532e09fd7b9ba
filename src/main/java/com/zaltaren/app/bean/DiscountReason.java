/*
 * Describes one discount reason and builds the list of them from the server's XML: one object per
 * data element, taken from its id and name children, in document order.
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
 * 打折原因实体类
 *条目data 编号id 名称name
 */
public class DiscountReason {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static List<DiscountReason> parse(String in) throws IOException, AppException {
		List<DiscountReason> list = new ArrayList<DiscountReason>();
		DiscountReason item = null;
		// The text is encoded to UTF-8 bytes and parsed with the same charset, so Chinese names
		// come through intact.
		InputStream is = new ByteArrayInputStream(in.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (evtType) {
					case XmlPullParser.START_TAG:
						// A data start tag discards any unfinished item and begins a new one.
						if (tag.equalsIgnoreCase("data")) {
							item = new DiscountReason();
						} else if (item != null) {
							if (tag.equalsIgnoreCase("id")) {
								// id falls back to 0 when its text is not an integer.
								item.setId(StringUtils.toInt(parser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("name")) {
								item.setName(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (tag.equalsIgnoreCase("data") && item != null) {
							list.add(item);
							item = null;
						}
						break;
				}
				evtType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closing the in-memory stream happens even when parsing throws.
			is.close();
		}
		return list;
	}

}
