/*
 * Turns XML text into food_class records that hold an integer id and a name. The loop starts a
 * record at each food_class start tag, fills it from id and name child tags, and appends it at the
 * matching end tag. Id and name tags outside an open food_class are ignored.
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

public class FoodChildClass {
	private int id;
	private String className;

	public int getId() {
		return id;
	}

	public void setId(int srcId) {
		id = srcId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String clsName) {
		className = clsName;
	}

	public static List<FoodChildClass> parse(String xmlStr) throws IOException,
			AppException {
		List<FoodChildClass> childClassList = new ArrayList<FoodChildClass>();
		FoodChildClass childClass = null;
		InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A second food_class start before the first closes replaces the open record,
					// so only the later one is kept.
					if (tag.equalsIgnoreCase("food_class")) {
						childClass = new FoodChildClass();
					} else if (childClass != null) {
						if (tag.equalsIgnoreCase("id")) {
							// After nextText, the parser sits on the id element's end tag, so the
							// next loop step moves on to the following sibling.
							childClass.setId(StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("name")) {
							childClass.setClassName(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Adding the record and resetting the variable to null together keep stray
					// child tags between records from writing into a finished entry.
					if (tag.equalsIgnoreCase("food_class") && childClass != null) {
						childClassList.add(childClass);
						childClass = null;
					}
					break;

				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			// Malformed XML surfaces as AppException.xml, and the stream is closed in the finally
			// block either way.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}

		// The list is empty, not null, when the input has no food_class elements.
		return childClassList;
	}

}
