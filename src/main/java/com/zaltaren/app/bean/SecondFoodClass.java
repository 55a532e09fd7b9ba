/*
 * Builds a list of second-level food classes from an XML string, each with an int id and a name.
 * parse opens an entry on each class start tag and fills it from the id and name children. It adds
 * the entry when class closes, so only closed class elements produce entries.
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
 * 菜品二级分类实体类
 *
 */
public class SecondFoodClass
{
	private int id;
	/**
	 * Taken from the name element inside a class element.
	 */
	private String className;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}

    /**
     * Names match case-insensitively, and id or name tags outside a class element are ignored.
     * Example: <class><id>4</id><name>n</name></class><class><name>m</name></class> yields two
     * entries, with ids 4 and 0. Input with no class elements yields an empty list.
     */
    public static List<SecondFoodClass> parse(String in) throws IOException, AppException {
        List<SecondFoodClass> classList = new ArrayList<SecondFoodClass>();
        SecondFoodClass foodClass = null;
        InputStream inStream =new ByteArrayInputStream(in.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int evtType=parser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if(tag.equalsIgnoreCase("class")){
                            foodClass = new SecondFoodClass();
                        } else if (foodClass != null) {
                            if (tag.equalsIgnoreCase("id")) {
                                // 0 is passed as the conversion default. nextText leaves the
                                // parser on the id end tag for next() to skip.
                                foodClass.setId(StringUtils.toInt(parser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("name")) {
                                foodClass.setClassName(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("class") && foodClass != null) {
                            classList.add(foodClass);
                            // Reset after adding, so later tags cannot modify the finished entry.
                            foodClass =null;
                        }
                        break;
                }
                evtType=parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors are rethrown through AppException.xml, and the finally block closes the
            // stream on both paths.
            throw AppException.xml(e);
        } finally {
            inStream.close();
        }
        return classList;
    }
}
