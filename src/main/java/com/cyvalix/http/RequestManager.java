/*
 * Holds the app-wide Volley queue: init builds it once with a disk cache in a "volley" folder
 * under the cache directory and starts it, and addRequest tags and enqueues requests.
 */
package com.cyvalix.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 应用唯一的 Volley 请求队列
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	/**
	 * Synchronized and run only once, so calls from BaseApplication and every post share one
	 * queue.
	 */
	public static synchronized void init(Context context) {
		if (mRequestQueue == null) {
			File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
			mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		// Requires init to have run first.
		mRequestQueue.add(request);
	}
}
