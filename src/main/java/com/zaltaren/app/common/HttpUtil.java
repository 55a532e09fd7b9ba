/*
 * Sends GET or form-encoded POST requests and returns the reply body as a UTF-8 string. All three
 * public request methods go through request, which chooses POST whenever a parameter map is given;
 * they differ only in read timeout. A status other than 200 is raised as an AppException of type
 * TYPE_HTTP.
 */
package com.zaltaren.app.common;

import com.zaltaren.app.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求工具类：返回服务器应答的正文
 */
public class HttpUtil {
	/**
	 * Values are in milliseconds: 10 s to connect, 20 s to read a normal reply and 60 s for print
	 * calls.
	 */
	private final static int TIMEOUT_CONNECTION = 10000;
	private final static int TIMEOUT_SOCKET = 20000;
	private final static int TIMEOUT_PRINT = 60000;

	public static String getRequest(String url) throws IOException, AppException {
		return request(url, null, TIMEOUT_SOCKET);
	}

	public static String postRequest(String url, Map<String, String> params)
			throws IOException, AppException {
		return request(url, params, TIMEOUT_SOCKET);
	}

	/**
	 * 打印类请求：后台要等打印机出单，读超时更长
	 */
	public static String postPrintRequest(String url, Map<String, String> params)
			throws IOException, AppException {
		return request(url, params, TIMEOUT_PRINT);
	}

	private static String request(String url, Map<String, String> params, int timeout)
			throws IOException, AppException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(timeout);
		// A non-null map, even an empty one, makes the request a POST; null leaves the default
		// GET.
		if (params != null) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Both keys and values are URL-encoded, so {name: "a b", note: null} becomes
				// name=a+b&note=.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
		}
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw AppException.http(new IOException("HTTP " + code + " " + url));
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 用户输入作为地址中的一段：保留字符（/、#、?等）也转义，空格为%20
	 */
	public static String encodeSegment(String s) throws IOException {
		// URLEncoder writes a space as + and a literal + as %2B, so only spaces change here; "a
		// b/c" becomes a%20b%2Fc.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	/**
	 * 地址中的中文和空格等按UTF-8转义
	 */
	private static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII, including '%', '/' and '?', is kept, so already-escaped text and
			// the URL's structure pass through. Space, control and non-ASCII characters are
			// escaped; for example, 中 becomes %E4%B8%AD.
			if (c > 0x20 && c < 0x7f) {
				sb.append(c);
			} else if (Character.isHighSurrogate(c) && i + 1 < url.length()) {
				// A surrogate pair is encoded as one code point; encoding the halves separately
				// would not produce its four-byte UTF-8 form.
				sb.append(URLEncoder.encode(url.substring(i, i + 2), "UTF-8"));
				i++;
			} else {
				sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			}
		}
		return sb.toString();
	}
}
