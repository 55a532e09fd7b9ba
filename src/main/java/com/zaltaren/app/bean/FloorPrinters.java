/*
 * Parses XML text into printer records that hold an id, a name and an IP. parse walks the
 * pull-parser events in order. A "printer" start tag opens a fresh record, and the id, ip and name
 * child tags fill it only while a record is open. The matching end tag then appends the record to
 * the result list and clears it. Tag names match case-insensitively, and any other tag is ignored.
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

public class FloorPrinters {
	private int id;
	private String printerName;
	private String printerIp;

	public int getId() {
		return id;
	}

	public void setId(int srcId) {
		id = srcId;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String prName) {
		printerName = prName;
	}

	public String getPrinterIp() {
		return printerIp;
	}

	public void setPrinterIp(String prIp) {
		printerIp = prIp;
	}

	public static List<FloorPrinters> parse(String xmlStr) throws IOException,
			AppException {
		List<FloorPrinters> prList = new ArrayList<FloorPrinters>();
		FloorPrinters pr = null;
		// The string is encoded as UTF-8 here and decoded with the same charset at setInput, so
		// non-ASCII names survive. A null xmlStr fails at this call, before the parser exists.
		InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// getName is null for text and document events, but it is only dereferenced inside
				// the START_TAG and END_TAG cases, where it is set.
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("printer")) {
						pr = new FloorPrinters();
					} else if (pr != null) {
						if (tag.equalsIgnoreCase("id")) {
							// nextText reads the element's text and leaves the parser on that
							// element's end tag. The loop's next() then skips past it, so child
							// end tags never reach the END_TAG case. The 0 is handed to
							// StringUtils.toInt as the default.
							pr.setId(StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("ip")) {
							pr.setPrinterIp(parser.nextText());
						} else if (tag.equalsIgnoreCase("name")) {
							pr.setPrinterName(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The null check skips a closing printer tag when no record is open.
					if (tag.equalsIgnoreCase("printer") && pr != null) {
						prList.add(pr);
						pr = null;
					}
					break;

				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			// Parse errors leave as AppException, so callers see one exception type for malformed
			// XML. The finally block still closes the stream.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return prList;
	}
}
