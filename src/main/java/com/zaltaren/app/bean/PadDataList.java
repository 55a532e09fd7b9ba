/*
 * Turns an XML string into a list of PadDataList entries, one per pad element, each holding an id,
 * a number and a name. parse walks the document with a pull parser and keeps at most one entry
 * open at a time. It fills that entry from child elements and adds it to the list when its pad
 * element closes.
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
 * pad提示数据列表实体类
 *
 */
public class PadDataList
{

	private String padName;//提示语
	/**
	 * Filled from the number element's text; stays null when that element is absent.
	 */
	private String padNo;

	private int id;

	public String getPadName() {
		return padName;
	}
	public void setPadName(String padName) {
		this.padName = padName;
	}
	public String getPadNo() {
		return padNo;
	}
	public void setPadNo(String padNo) {
		this.padNo = padNo;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

    /**
     * Tag names match case-insensitively, and id, number or name elements outside a pad element
     * are ignored. Example: <pad><id>7</id><number>A2</number></pad> yields one entry with id 7,
     * number A2 and a null name. Input with no pad elements yields an empty list.
     */
    public static List<PadDataList> parse(String in) throws IOException, AppException {
        List<PadDataList> padList = new ArrayList<PadDataList>();
        PadDataList pad = null;
        // The string is encoded as UTF-8 and the parser is told UTF-8, so the text round-trips; a
        // null input throws NullPointerException here.
        InputStream inStream =new ByteArrayInputStream(in.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int evtType=parser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if(tag.equalsIgnoreCase("pad")){
                            // A second pad start tag before the first closes replaces the open
                            // entry, which is then lost.
                            pad = new PadDataList();
                        } else if (pad != null) {
                            if (tag.equalsIgnoreCase("id")) {
                                // 0 is passed as the conversion default. nextText leaves the
                                // parser on this element's end tag, which the next() at the loop's
                                // end steps past.
                                pad.setId(StringUtils.toInt(parser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("number")) {
                                pad.setPadNo(parser.nextText());
                            } else if (tag.equalsIgnoreCase("name")) {
                                pad.setPadName(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("pad") && pad != null) {
                            padList.add(pad);
                            // Clearing the entry keeps stray child tags from writing into one
                            // already in the list.
                            pad =null;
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
        return padList;
    }
}
