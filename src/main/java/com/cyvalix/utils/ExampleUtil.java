/*
 * Static helpers for push setup: a blank-string test, a tag and alias character check, and a
 * network check.
 */
package com.cyvalix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送相关的小工具
 */
public class ExampleUtil {

	private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty, e.g. "  ".
		return s == null || s.trim().length() == 0;
	}

	// 校验 Tag Alias：只能是数字、英文字母、中文和 _@!#$&*+=.|
	public static boolean isValidTagAndAlias(String s) {
		// The + needs at least one character, so an empty string fails.
		return TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// No active network gives null, reported as not connected.
		return info != null && info.isConnected();
	}
}
