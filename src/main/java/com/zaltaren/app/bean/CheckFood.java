/*
 * Models one self-ordered dish that is still unconfirmed, and turns the server's XML list of such
 * dishes into objects. parse walks the document with a pull parser and opens a new CheckFood at
 * each order start tag. It fills the object from the id, name, num and price children and appends
 * it at the matching end tag.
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
 * 顾客自助点菜(未确认)实体类
 *条目order 编号id 菜名name 数量num 价格price
 */
public class CheckFood {

	private int id;
	private String foodName;
	private String num;
	private String price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public static List<CheckFood> parse(String xml) throws IOException, AppException {
		List<CheckFood> foodList = new ArrayList<CheckFood>();
		CheckFood food = null;
		InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null outside tags, but the value is read only in the START_TAG and
				// END_TAG cases, where it is set.
				String tag = xmlParser.getName();
				switch (evtType) {
					case XmlPullParser.START_TAG:
						if (tag.equalsIgnoreCase("order")) {
							food = new CheckFood();
						} else if (food != null) {
							if (tag.equalsIgnoreCase("id")) {
								food.setId(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("name")) {
								food.setFoodName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("num")) {
								food.setNum(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("price")) {
								food.setPrice(xmlParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Only a closed order is added, and food is reset so that stray children
						// after it do not attach to an object already in the list.
						if (tag.equalsIgnoreCase("order") && food != null) {
							foodList.add(food);
							food = null;
						}
						break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML surfaces as an AppException of type TYPE_XML. IOExceptions pass
			// through unchanged, and the stream is closed in either case.
			throw AppException.xml(e);
		} finally {
			is.close();
		}
		return foodList;
	}

}
