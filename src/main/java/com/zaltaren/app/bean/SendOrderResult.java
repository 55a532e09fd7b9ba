/*
 * Reads the single result record returned after an order is sent. The record holds an error code
 * (1 means success), an error message, a company id and token, an info text and an is_call value.
 * parse creates the object at the Think start tag, and each later field tag writes into it. OK
 * derives success from the code.
 */
package com.zaltaren.app.bean;

import android.util.Xml;

import com.zaltaren.app.AppException;
import com.zaltaren.app.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 结果数据
 *
 */
public class SendOrderResult
{

	private int errorCode;//1为正确，其他为错误
	private String errorMessage;

	private String companyId;
	private String companyTaken;
	/**
	 * Filled from the info element.
	 */
	private String info;
    /**
     * Read from the is_call element as an int; stays 0 when the element is absent.
     */
    private int isCall;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyTaken() {
		return companyTaken;
	}

	public void setCompanyTaken(String companyTaken) {
		this.companyTaken = companyTaken;
	}

	/**
	 * Returns a boxed Boolean that is true only for errorCode 1. A reply without errorCode keeps
	 * the default 0 and reads as failure.
	 */
	public Boolean OK() {
		return errorCode == 1;
	}

	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

    /**
     * Tags match case-insensitively at any depth, and each field tag is tested in turn. A Think
     * element must come before the field elements, since they are set on the object created there.
     * With no Think element the method returns null, and a second Think element starts over with a
     * fresh object. Example:
     * <Think><errorCode>1</errorCode><is_call>1</is_call><info>t</info></Think> gives OK() true,
     * isCall 1 and info t.
     */
    public static SendOrderResult parse(String in) throws IOException, AppException {
        SendOrderResult user = null;
        InputStream inStream =new ByteArrayInputStream(in.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int evtType=parser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if(tag.equalsIgnoreCase("Think")){
                            user = new SendOrderResult();
                        }
                        if (tag.equalsIgnoreCase("errorCode")) {
                            // nextText reads the text and leaves the parser on the end tag, which
                            // next() below passes over; 0 is the conversion default.
                            user.setErrorCode(StringUtils.toInt(parser.nextText(), 0));
                        }
                        if (tag.equalsIgnoreCase("errorMessage")) {
                            user.setErrorMessage(parser.nextText());
                        }
                        if (tag.equalsIgnoreCase("cid")) {
                            user.setCompanyId(parser.nextText());
                        }
                        if (tag.equalsIgnoreCase("taken")) {
                            user.setCompanyTaken(parser.nextText());
                        }
                        if (tag.equalsIgnoreCase("info")) {
                            user.setInfo(parser.nextText());
                        }
                        if (tag.equalsIgnoreCase("is_call")) {
                            user.setIsCall(StringUtils.toInt(parser.nextText(), 0));
                        }
                        break;
                }
                evtType=parser.next();
            }
        }
        catch (XmlPullParserException e) {
            // Parse errors become an AppException, and the finally block closes the stream either
            // way.
            throw AppException.xml(e);
        }
        finally {
            inStream.close();
        }
        return user;
    }

    /**
     * Holds the int read from is_call; parse does not limit it to 0 or 1.
     */
    public int getIsCall() {
        return isCall;
    }

    public void setIsCall(int isCall) {
        this.isCall = isCall;
    }
}
