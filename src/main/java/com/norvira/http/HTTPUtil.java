/*
 * Fetches a URL with a plain HTTP GET and returns the body as UTF-8 text. getJSONData throws on
 * failure, and visitURL2 wraps it and turns any failure into an empty string.
 */
package com.norvira.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * GET requests to the content server.
 */
public class HTTPUtil {

	private static final int TIMEOUT = 10000;// 连接和读取超时（毫秒）

	/**
	 * 返回页面内容（UTF-8），不看状态码；请求失败或超时时抛出异常。
	 */
	@SuppressWarnings("deprecation")
	public static String getJSONData(CharSequence url)
			throws ClientProtocolException, IOException {
		// A new client is made for every call, so no connection state is kept between requests;
		// the finally block shuts its connection manager down even when reading the body throws.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpResponse response = client.execute(new HttpGet(url.toString()));
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 返回页面内容；任何失败都返回""。
	 */
	public String visitURL2(String url) {
		try {
			return getJSONData(url);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get the same empty string for a failed request and for an empty page.
			return "";
		}
	}
}
