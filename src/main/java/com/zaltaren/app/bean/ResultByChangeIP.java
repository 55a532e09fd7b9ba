/*
 * Parses an XML reply into a list of code-and-message results, one per think element. parse opens
 * an entry at each think start tag and sets its code and msg from the child elements. It adds the
 * entry to the list at the matching end tag.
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
 * 切换IP的结果数据
 *
 */
public class ResultByChangeIP
{

	/**
	 * Read from the code element as an int; stays 0 when the element is absent.
	 */
	private int code;
	private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Names match case-insensitively, so Think also opens an entry. Code or msg elements outside a
     * think element are skipped. Example: <think><code>200</code><msg>ok</msg></think> yields one
     * entry with code 200 and msg ok. A reply with no think elements yields an empty list.
     */
    public static List<ResultByChangeIP> parse(String in) throws IOException, AppException {
        List<ResultByChangeIP> resultList = new ArrayList<ResultByChangeIP>();
        ResultByChangeIP result = null;
        InputStream inStream =new ByteArrayInputStream(in.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int evtType=parser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if(tag.equalsIgnoreCase("think")){
                            result = new ResultByChangeIP();
                        } else if (result != null) {
                            if (tag.equalsIgnoreCase("code")) {
                                // nextText leaves the parser on the code end tag for next() to
                                // pass; 0 is the conversion default.
                                result.setCode(StringUtils.toInt(parser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("msg")) {
                                result.setMsg(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("think") && result != null) {
                            resultList.add(result);
                            // Clearing the entry stops later stray code or msg tags from changing
                            // an item already added.
                            result = null;
                        }
                        break;
                }
                evtType=parser.next();
            }
        }
        catch (XmlPullParserException e) {
            // Parse errors are rethrown through AppException.xml, and the finally block still
            // closes the stream.
            throw AppException.xml(e);
        }
        finally {
            inStream.close();
        }
        return resultList;
    }
}
