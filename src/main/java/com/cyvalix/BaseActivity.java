/*
 * Abstract base activity: onCreate registers the activity with ActivityCollector, drops the title
 * bar, locks portrait, then runs the subclass hooks initLayout, initView and initData in that
 * order, and onDestroy unregisters it and hides the soft keyboard. LoginRequest logs in again with
 * the credentials kept in the "login" preferences, rewrites the stored profile there, hands the
 * user id to setTag and signals the caller's Handler. setTag, mHandler and mTagsCallback form a
 * loop that registers JPush tags and resends them after a minute on code 6002 while the network is
 * up.
 */
package com.cyvalix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.ActivityCollector;
import com.cyvalix.utils.ExampleUtil;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseActivity extends Activity {
    
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * The message "what" mHandler answers; it carries the tag set in msg.obj.
     */
    private static final int MSG_SET_TAGS = 1002;
    
    /**
     * Called by onCreate in declaration order, so initLayout must set the content view before
     * initView looks up views.
     */
    public abstract void initLayout();
	public abstract void initView();
	public abstract void initData();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // Window features must be requested before setContentView, which is why this runs ahead of
        // initLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initLayout();
        initView();
        initData();
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The content root view supplies the window token the keyboard is hidden from.
		ActivityCollector.removeActivity(this);
		// 隐藏inputmethod方式 参2为隐藏类型 无强制隐藏 默认为隐藏
		this.hideInputKeyboard(findViewById(android.R.id.content));
	}
    /**
	 * short
	 * @param ac		上下文对象
	 * @param str		显示消息体
	 */
	public void showToast(Activity ac, String str){
		Toast.makeText(ac, str, Toast.LENGTH_SHORT).show();		
	}
	
	protected void hideInputKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	protected Activity getActivity(){
		return this;
	}
	
	public	Map<String,Object> parseJsonMap(String jsonStr){  
	    return Utils.parseJsonMap(jsonStr);
	}
	
	/**
	 * Any exception thrown while fastjson parses the text yields a new empty list, so callers can
	 * iterate the result without their own try block.
	 */
	public List<Map<String, Object>> parseJsonList(String jsonStr){
		 List<Map<String,Object>> mapList;
		 try{
			 mapList = JSON.parseObject(jsonStr, 
		    new TypeReference<List<Map<String, Object>>>(){});
		 }catch(Exception e){
			 mapList = new ArrayList<Map<String, Object>>();
		 }
		    
		 return mapList;
	}

	/**
	 * Sends the saved username and password, or empty strings when none are saved; only code "0"
	 * stores the profile and sends an empty message whose what is flag to the handler, and every
	 * other code just shows the server's msg.
	 */
	public void LoginRequest(final int flag, final Handler handler) {

		String url = UrlConstants.getLoginUrl();
		SharedPreferences share = getSharedPreferences("login", MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", share.getString("username", ""));
		params.put("password", share.getString("password", ""));
		new HttpRequest(this.getApplicationContext()) {

			@Override
			public void onResponse(String result) {

				Map<String, Object> mapdata = parseJsonMap(result);
				// String.valueOf turns a missing code into "null", which matches neither "0" nor
				// "2" and lands in the last branch.
				String code = String.valueOf(mapdata.get("code"));
				String msg = "";
				// If msg is absent, toString throws, the exception is swallowed and the toast
				// shows an empty text.
				try {
					msg = mapdata.get("msg").toString();
				} catch (Exception e) {

				}
				if (code.equals("0")) {
					// The data object must hold id, role, startDate, endDate, desc, status and
					// name; setTag is queued before the later keys are read.
					final Map<String, Object> mapdatas = (Map<String, Object>) mapdata
							.get("data");

					SharedPreferences share = getSharedPreferences("login",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = share.edit();
					edit.putString("id", mapdatas.get("id").toString());
					setTag(mapdatas.get("id").toString());
					edit.putString("role", mapdatas.get("role").toString());
					edit.putString("startDate", mapdatas.get("startDate")
							.toString());
					edit.putString("endDate", mapdatas.get("endDate")
							.toString());
					edit.putString("desc", mapdatas.get("desc").toString());
					edit.putString("status", mapdatas.get("status").toString());
					edit.putString("name", mapdatas.get("name").toString());
					
					// commit writes synchronously, so whatever the handler's message triggers
					// already sees the new profile values.
					edit.commit();
					handler.sendEmptyMessage(flag);
				} else if (code.equals("2")) {

					showToast(BaseActivity.this,msg);
				} else {

					showToast(BaseActivity.this,msg);
				}
			}

			@Override
			public void onErrorResponse() {

				showToast(BaseActivity.this,"服务器异常");
			}
		}.post(url, params);

	}
	
	/**
	 * Code 0 does nothing, 6002 resends the same tags after 1000 * 60 = 60000 ms only when a
	 * connection exists, and any other code only builds a log string.
	 */
	private  final TagAliasCallback mTagsCallback = new TagAliasCallback() {
       @Override
       public void gotResult(int code, String alias, Set<String> tags) {
           
           switch (code) {
           case 0:
               
               break;
           case 6002:
               if (ExampleUtil.isConnected(getApplicationContext())) {
                   mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
               }
               break;
           default:
               String logs = "Failed with errorCode = " + code;
           }
          
       }
   };
   
   /**
    * Handler() binds to the looper of the thread building the activity, the UI thread;
    * MSG_SET_TAGS calls JPush with a null alias and the message's tag set, and the result comes
    * back to mTagsCallback.
    */
   private final Handler mHandler = new Handler() {
       @Override
       public void handleMessage(android.os.Message msg) {
           super.handleMessage(msg);
           switch (msg.what) {
           case MSG_SET_TAGS:
              
               JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
               break;
           default:
           }
       }
   };
   
   /**
    * Splits a comma list into an insertion-ordered set, so "12,ab,12" becomes {12, ab}; one
    * invalid item shows a toast and drops the whole set, and an empty string only toasts.
    */
   private void setTag(String tagstr) {
		// 检查 tag 的有效性
		if (!TextUtils.isEmpty(tagstr)) {
			String[] sArray = tagstr.split(",");

			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray) {
				if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
					Toast.makeText(this, "格式不对", Toast.LENGTH_SHORT).show();
					return;
				}
				tagSet.add(sTagItme);
			}
			// 调用JPush API设置Tag
			mHandler.sendMessage(mHandler
					.obtainMessage(MSG_SET_TAGS, tagSet));
		} else {
			Toast.makeText(this, "tag不能为空", Toast.LENGTH_SHORT).show();
		}

	}
}
