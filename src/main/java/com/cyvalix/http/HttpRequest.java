/*
 * Wraps one Volley form POST: a subclass implements the two callbacks and calls post, which queues
 * a StringRequest tagged with the context on the shared queue. One static cookie links all
 * requests: each response's Set-Cookie value is stored and sent as Cookie on later requests.
 */
package com.cyvalix.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单 POST 请求：回调在主线程执行，会话 cookie 在请求之间保留
 * （子类都是匿名类，这里不能有与外部类同名的非私有成员）
 */
public abstract class HttpRequest {

	/**
	 * Holds only the name=value part before the first ';'; a later response overwrites it, for
	 * every instance.
	 */
	private static String sessionCookie;

	private final Context ctx;

	public HttpRequest(Context ctx) {
		this.ctx = ctx;
	}

	public abstract void onResponse(String result);

	public abstract void onErrorResponse();

	public void post(String url, final Map<String, String> params) {
		// Makes the queue exist even if BaseApplication.onCreate has not run; once it exists, init
		// does nothing.
		RequestManager.init(ctx);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						HttpRequest.this.onResponse(result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						HttpRequest.this.onErrorResponse();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> form = new HashMap<String, String>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null values are sent as empty strings in the form body.
					form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
				return form;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				if (sessionCookie != null) {
					headers.put("Cookie", sessionCookie);
				}
				return headers;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Compares names case-insensitively; if several keys match, the last one wins.
				for (Map.Entry<String, String> header : response.headers.entrySet()) {
					if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
						sessionCookie = header.getValue().split(";")[0];
					}
				}
				String text;
				try {
					// Always decodes as UTF-8, whatever charset the response declares.
					text = new String(response.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					text = new String(response.data);
				}
				return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// Every POST goes to the network; no reply is served from the disk cache.
		request.setShouldCache(false);
		RequestManager.addRequest(request, ctx);
	}
}
