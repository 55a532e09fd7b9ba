/*
 * Lenient conversions and encoders. Number parsing never throws and falls back to a default
 * instead, and the Base64 helpers return null for null or undecodable input.
 */
package com.zaltaren.app.common;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	public static int toInt(String str, int defValue) {
		try {
			// The input is trimmed first, so " 12 " gives 12. Null, "1.5" or an out-of-range value
			// land in the catch and give defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		return toInt(obj.toString(), 0);
	}

	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj.trim());
		} catch (Exception e) {
		}
		// A 0 returned here cannot be told apart from a parsed "0".
		return 0;
	}

	public static float toFloat(String obj) {
		try {
			return Float.parseFloat(obj.trim());
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 设备编号，用于验证PAD
	 */
	public static String getDevID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getBASE64(String s) {
		if (s == null) {
			return null;
		}
		try {
			// NO_WRAP keeps the result on one line with no trailing newline.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String getFromBASE64(String s) {
		if (s == null) {
			return null;
		}
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
