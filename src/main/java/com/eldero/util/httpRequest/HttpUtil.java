/*
 * Blocking HTTP helper. request builds a GET or a form POST and reads the whole response as UTF-8
 * text, after escape percent-encodes the characters a URL cannot take raw. getRequest wraps
 * request and turns every exception into null.
 */
package com.eldero.util.httpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求（HttpURLConnection，遵从JVM的代理设置）
 */
public class HttpUtil {

	/**
	 * 同步GET请求，不可在主线程调用
	 * @return 返回的正文，失败时为null
	 */
	public static String getRequest(String url) {
		try {
			return request(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 发送请求：params为null时GET，否则以UTF-8表单POST
	 * @return 返回的正文，HTTP状态不是2xx时为null
	 */
	static String request(String url, Map<String, ?> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		// Connecting may take up to 10 s, and each read up to 20 s, before a
		// SocketTimeoutException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (params != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					Object value = entry.getValue();
					// The map {name: "a b", id: 3} becomes name=a+b&id=3, and a null value is sent
					// as an empty string.
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status outside 200-299 yields null; for example, 404 / 100 is 4.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on every path, including errors thrown while reading.
			conn.disconnect();
		}
	}

	/** 地址中的空格和非ASCII字符按UTF-8转成%XX（如中文用户名） */
	private static String escape(String url) throws IOException {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// A surrogate pair is encoded together, so it forms one four-byte UTF-8 sequence
			// instead of two broken halves.
			if (Character.isHighSurrogate(c) && i + 1 < url.length()) {
				result.append(URLEncoder.encode(url.substring(i, i + 2), "UTF-8"));
				i++;
			} else if (c <= ' ' || c > '~') {
				// URLEncoder writes a space as "+", which is replaced to give %20, and "é" becomes
				// %C3%A9. Printable ASCII, including % and #, passes unchanged, so already-escaped
				// parts stay as they are.
				result.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
