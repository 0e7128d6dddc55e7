/*
 * Keeps the running Application in a static field and, at process start, sets the URL base, the
 * shared Volley queue and the image loader before any screen uses them.
 */
package com.cyvalix;

import android.app.Application;
import android.content.SharedPreferences;

import com.cyvalix.activity.R;
import com.cyvalix.http.RequestManager;
import com.cyvalix.utils.UrlConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * 应用的公共设置（保存 web 地址）
	 */
	public static SharedPreferences getShare() {
		return instance.getSharedPreferences("share", MODE_PRIVATE);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before getInstance or getShare is called, since getShare dereferences this
		// field.
		instance = this;
		// Seeds both the lookup and the data base address with the same value until setServerIp
		// replaces the data one.
		UrlConstants.setLookupServer(getString(R.string.lookup_server));
		RequestManager.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
