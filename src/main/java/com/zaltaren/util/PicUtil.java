/*
 * Downloads an image over HTTP and decodes it to a Bitmap. It returns null when the fetch fails or
 * when the bytes are not a decodable image.
 */
package com.zaltaren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：从网络读取菜式图片
 */
public class PicUtil {
	/**
	 * 读取该地址的图片，失败时返回null
	 */
	public static Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Uses the same 10 s connect and 20 s read limits as HttpUtil's normal requests.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
