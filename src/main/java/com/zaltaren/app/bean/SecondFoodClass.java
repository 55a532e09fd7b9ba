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

    public static List<SecondFoodClass> parse(String in) throws IOException, AppException {
        List<SecondFoodClass> messageList = new ArrayList<SecondFoodClass>();
        SecondFoodClass messsage1 = null;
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
                            messsage1 = new SecondFoodClass();
                        } else if (messsage1 != null) {
                            if (tag.equalsIgnoreCase("id")) {
                                messsage1.setId(StringUtils.toInt(parser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("name")) {
                                messsage1.setClassName(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("class") && messsage1 != null) {
                            messageList.add(messsage1);
                            messsage1 =null;
                        }
                        break;
                }
                evtType=parser.next();
            }
        } catch (XmlPullParserException e) {
            throw AppException.xml(e);
        } finally {
            inStream.close();
        }
        return messageList;
    }
}
