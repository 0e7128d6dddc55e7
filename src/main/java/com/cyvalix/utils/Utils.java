/*
 * Shared helpers for screens: a loading dialog built in code, a lenient JSON-to-map parser,
 * keyword names from the cached "allkey" reply, toasts, and string caching in the "cache"
 * preferences.
 */
package com.cyvalix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

	/**
	 * 加载中的对话框
	 */
	public static Dialog createLoadingDialog(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Raw pixels, not dp, so the padding looks smaller on dense screens.
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Cancelable, so back can hide it while a request runs; the request's callbacks still call
		// dismiss.
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		return dialog;
	}

	public static Map<String,Object> parseJsonMap(String jsonStr){  
	    
	    Map<String,Object> map;  
	    //最外层解析  
	    try{
	    	 // Malformed text falls back to an empty map instead of throwing.
	    	 map = JSON.parseObject(jsonStr, new TypeReference<Map<String,Object>>(){}); 	
						
	    }catch(Exception e){
	    	 map = new HashMap<String,Object>();  
	    	 
	    }
	   
	    return map;  
	}

	/**
	 * 缓存的分类词（allkey/result）里所有关键词的名称，用于标红
	 */
	public static List<String> parseAllKey(Context context) {
		List<String> keys = new ArrayList<String>();
		String result = context.getSharedPreferences("allkey", Context.MODE_PRIVATE).getString("result", "");
		// An empty cache skips parsing; data that is missing or not a list also gives the empty
		// list.
		Object data = result.equals("") ? null : parseJsonMap(result).get("data");
		if (!(data instanceof List)) {
			return keys;
		}
		// Groups [{keywordList:[{name:"a"},{name:""}]}, {}] give ["a"]: the group without
		// keywordList is skipped, and so is the empty name.
		for (Map<String, Object> group : (List<Map<String, Object>>) data) {
			List<Map<String, Object>> keywordList = (List<Map<String, Object>>) group.get("keywordList");
			if (keywordList == null) {
				continue;
			}
			for (Map<String, Object> keyword : keywordList) {
				Object name = keyword.get("name");
				if (name != null && !name.toString().equals("")) {
					keys.add(name.toString());
				}
			}
		}
		return keys;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void setCacheData(Context context, String data, String key) {
		// commit writes synchronously, so getCacheData sees the value at once.
		getCache(context).edit().putString(key, data).commit();
	}

	public static String getCacheData(Context context, String key) {
		// A missing key reads as an empty string.
		return getCache(context).getString(key, "");
	}

	private static SharedPreferences getCache(Context context) {
		return context.getSharedPreferences("cache", Context.MODE_PRIVATE);
	}
}
