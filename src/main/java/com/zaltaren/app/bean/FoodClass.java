/*
 * Converts XML text into a list of top-level food class records, each with an integer id and a
 * name. Records are opened by a food_class start tag, filled from its id and name children, and
 * collected at its end tag. The result is an independent list of FoodClass objects, even though
 * the markup matches FoodChildClass.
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

public class FoodClass {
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

	/**
	 * Parses the same food_class layout as FoodChildClass, storing the name as the class name.
	 */
	public static List<FoodClass> parse(String xmlStr) throws IOException,
			AppException {
		// The method starts with an empty list, so a document with no food_class elements yields
		// an empty result rather than null.
		List<FoodClass> foodClassList = new ArrayList<FoodClass>();
		FoodClass foodClass = null;
		InputStream inputStream = new ByteArrayInputStream(
				xmlStr.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Only a food_class start tag creates an object. Tags seen before it, even
					// ones named id or name, are ignored because foodClass is still null.
					if (tag.equalsIgnoreCase("food_class")) {
						foodClass = new FoodClass();
					} else if (foodClass != null) {
						if (tag.equalsIgnoreCase("id")) {
							// nextText consumes the text and the closing id tag, so that end tag
							// is not revisited by the switch.
							foodClass.setId(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("name")) {
							foodClass.setClassName(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Clearing foodClass after adding it ensures each element yields exactly one
					// list entry.
					if (tag.equalsIgnoreCase("food_class") && foodClass != null) {
						foodClassList.add(foodClass);
						foodClass = null;
					}
					break;

				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The byte stream is closed whether parsing finishes or throws.
			inputStream.close();
		}

		return foodClassList;
	}
}
