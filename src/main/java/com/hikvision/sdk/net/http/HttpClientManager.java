package com.hikvision.sdk.net.http;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.nio.charset.StandardCharsets;

/**
 * One asynchronous HTTP client for all SDK calls to the platform.
 */
public class HttpClientManager {
	/**
	 * All callers share this one client, so the timeout and retry settings made in the constructor
	 * hold for every call.
	 */
	private static final HttpClientManager instance = new HttpClientManager();
	private final AsyncHttpClient client = new AsyncHttpClient();

	private HttpClientManager() {
		// Connection and response timeout of 10 000 ms.
		client.setTimeout(10 * 1000);
		// Fail at once when the platform cannot be reached instead of retrying.
		client.setMaxRetriesAndTimeout(0, 0);
	}

	public static HttpClientManager getInstance() {
		return instance;
	}

	/** GET of a URL that already carries its query string. */
	public void get(String url, HttpResponseHandler handler) {
		client.get(url, handler);
	}

	/** POST of form fields. */
	public void post(String url, RequestParams params, HttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	/** POST of a raw XML body (text/xml), the message class in the "MsgClass" header. */
	public void postXml(Context context, String url, int msgClass, String xml, HttpResponseHandler handler) {
		// The header carries the decimal message class, e.g. 3 gives "MsgClass: 3".
		Header[] headers = { new BasicHeader("MsgClass", String.valueOf(msgClass)) };
		StringEntity entity = new StringEntity(xml, "UTF-8");
		client.post(context, url, headers, entity, "text/xml", handler);
	}

	/** Base64 (no line breaks) of the UTF-8 text "msgClass:xml". */
	public String encodeParam(int msgClass, String xml) {
		byte[] bytes = (msgClass + ":" + xml).getBytes(StandardCharsets.UTF_8);
		// NO_WRAP keeps the result on one line so it fits in a URL or header. E.g. 3 and "<a/>"
		// encode the text "3:<a/>".
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
