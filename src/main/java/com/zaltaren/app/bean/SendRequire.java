/*
 * Converts an XML string into a list of send requirements, one per data element, each with an int
 * id and a name. parse opens an entry at every data start tag and fills it from the id and name
 * children. It appends the entry when data closes.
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
 * 发送要求实体类
 *条目data 编号id 名称name
 */
public class SendRequire
{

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

    /**
     * Names match case-insensitively, and id or name tags outside a data element are ignored.
     * Example: <data><id>2</id><name>x</name></data> gives one entry with id 2 and name x. A
     * document with no data elements gives an empty list.
     */
    public static List<SendRequire> parse(String in) throws IOException, AppException {
        List<SendRequire> requireList = new ArrayList<SendRequire>();
        SendRequire require = null;
        InputStream inStream =new ByteArrayInputStream(in.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int evtType=parser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if(tag.equalsIgnoreCase("data")){
                            // A nested data start tag replaces the open entry, which is then lost.
                            require = new SendRequire();
                        } else if (require != null) {
                            if (tag.equalsIgnoreCase("id")) {
                                // 0 is passed as the conversion default. nextText leaves the
                                // parser on the id end tag for next() to skip.
                                require.setId(StringUtils.toInt(parser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("name")) {
                                require.setName(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("data") && require != null) {
                            requireList.add(require);
                            // Clearing after adding stops stray tags from editing the stored
                            // entry.
                            require =null;
                        }
                        break;
                }
                evtType=parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors are rethrown through AppException.xml, and the finally block still
            // closes the stream.
            throw AppException.xml(e);
        } finally {
            inStream.close();
        }
        return requireList;
    }

}
