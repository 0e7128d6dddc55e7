/*
 * Login screen built on BaseActivity's hooks: initLayout sets the layout, and initView wires the
 * inputs, the clear buttons and a remember toggle, and prefills saved values from the "logins"
 * preferences. Submitting runs two requests in a chain: getHostRequest posts the service code,
 * stores the returned web value and may switch the server host, then LoginRequest posts the
 * credentials. On success the profile and credentials go to "login", the remembered fields are
 * saved to or cleared from "logins", the main screen opens and this activity finishes.
 * progressDialog is shown before each request and dismissed in both callbacks, and setTag,
 * mHandler and mTagsCallback register JPush tags with logging.
 */
package com.cyvalix;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvalix.activity.R;
import com.cyvalix.activity.fragment.MainActivityTest;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.ExampleUtil;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity {
	
	
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Same value as BaseActivity's constant, but that one is private and serves a separate
	 * handler; this one drives mHandler below.
	 */
	private static final int MSG_SET_TAGS = 1002;
	/**
	 * Log tag for every JPush message this class writes.
	 */
	private static final String TAG = "JPush";
	
	@Override
    public void initView() {
        
        // The loading dialog is created only once and then reused by both requests.
        if(progressDialog == null){
        	progressDialog = Utils.createLoadingDialog(this);
		}
        
        login_submit = (Button) findViewById(R.id.login_submit);
        set_look = (ImageView) findViewById(R.id.set_look);
        TextView tv1=(TextView)findViewById(R.id.tv1);
        TextView tv2=(TextView)findViewById(R.id.tv2);
        // The font must exist in assets or createFromAsset throws, and initView stops there.
        Typeface tf3 = Typeface.createFromAsset(getAssets(), "manhua.ttf");
        tv1.setTypeface(tf3);
        tv2.setTypeface(tf3);
        
    
        
       iv_select=(ImageView)findViewById(R.id.iv_select);
        
        // Parity of count drives the remember toggle: odd means selected, even means cleared, so a
        // saved start at 1 goes to 2 and unselected after one tap.
        iv_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				count++;
				if(count%2==1){
					iv_select.setImageResource(R.drawable.icon_select);		
					
				}else{
					iv_select.setImageResource(R.drawable.icon_noselect);
				}
				
			}
		});
        
        iv_gb3=(ImageView)findViewById(R.id.iv_gb3);
        set_phone_clear=(ImageView)findViewById(R.id.set_phone_clear);
        
        et_code=(EditText)findViewById(R.id.et_code);
        et_username=(EditText)findViewById(R.id.et_username);
        et_pwd=(EditText)findViewById(R.id.et_pwd);
        
        // "-1" marks a missing key; only the saved password (str3) decides whether str1 (code),
        // str2 (username) and str3 are prefilled and the toggle starts selected.
        SharedPreferences shares = getSharedPreferences(
				"logins", MODE_PRIVATE);
        String savedPassword = shares.getString("str3",
				"-1");
        String savedUsername = shares.getString("str2",
				"-1");
        String savedCode = shares.getString("str1",
				"-1");
   
        if(savedPassword.equals("-1")){
        	iv_select.setImageResource(R.drawable.icon_noselect);
        	count = 0;
        }else{
        	count =1;
        	iv_select.setImageResource(R.drawable.icon_select);
        	et_code.setText(savedCode);
    		et_username.setText(savedUsername);
    		et_pwd.setText(savedPassword);
        	
        }
        
        // Fields are checked in order code, username, password; only the first blank one is
        // reported, and the emptiness test uses trimmed text while the requests send the untrimmed
        // text.
        login_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (et_code.getText().toString().trim().equals("")) {
					showToast(LoginActivity.this, "服务码不能为空");
				}else if (et_username.getText().toString().trim().equals("")) {
					showToast(LoginActivity.this, "用户名不能为空");
				}else if (et_pwd.getText().toString().trim().equals("")) {
					showToast(LoginActivity.this, "密码不能为空");
				}else{
					getHostRequest();
				}
				  
			}
		});
        
        // These three listeners clear the code, username and password fields respectively.
        set_phone_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				et_code.setText("");			
			}
		});
        
        set_look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				et_username.setText("");			
			}
		});
        
        iv_gb3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				et_pwd.setText("");			
			}
		});
       
    }
	
	
	@Override
	public void initData() {

	}
	

	@Override
	public void initLayout() {
		// Runs before initView, so its findViewById calls resolve against this layout.
		setContentView(R.layout.fragment_more_login);
	}
	
	
	/**
	 * Shared between the toggle listener and LoginRequest, which reads its parity to decide
	 * whether to remember the fields.
	 */
	int count=0;
	Button login_submit;
	ImageView set_look;
	ImageView iv_select;
	ImageView iv_gb3;
	EditText et_code;
	EditText et_username;
	EditText et_pwd;
	ImageView set_phone_clear;
	Dialog progressDialog;
	/**
	 * First step of login: resolves the server for the entered service code, and only on code "0"
	 * moves on to LoginRequest.
	 */
	public void getHostRequest() {
		progressDialog.show();
		String url = UrlConstants.getHost();
	
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", et_code.getText().toString());

		new HttpRequest(
				this.getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = parseJsonMap(result);
				// A missing code becomes "null" and is handled as a failure.
				String code = String.valueOf(mapdata.get("code"));
				if (code.equals("0")) {
					Map<String, Object> mapnew = (Map<String, Object>) mapdata.get("data");
					String server_host = mapnew.get("host").toString();
					SharedPreferences shared = BaseApplication.getInstance()
							.getShare();
					// The web value goes into BaseApplication's shared preferences, separate from
					// this activity's "login" and "logins" files.
					shared.edit().putString("web", mapnew.get("web").toString())
							.commit();
					// An empty host keeps the current server; LoginRequest runs after setServerIp,
					// so the login URL it reads comes after any host change.
					if (!server_host.equals("")) {
						UrlConstants.setServerIp(server_host);
					}
					
					LoginRequest();

				} else {
					// This fallback stays when msg is missing, because toString on null throws
					// into the catch.
					String strmsg = "邀请码不存在";
					try {
						strmsg =  mapdata.get("msg").toString();
					} catch (Exception e) {
						strmsg = "邀请码不存在";
					}

					showToast(LoginActivity.this,strmsg);
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(LoginActivity.this,"服务器异常");
			}
		}.post(url, params);

	}

	/**
	 * Second step: posts the typed credentials; unlike BaseActivity's LoginRequest it also saves
	 * them and then leaves the screen instead of signalling a handler.
	 */
	public void LoginRequest() {
		progressDialog.show();
		String url = UrlConstants.getLoginUrl();
	
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", et_username.getText().toString());
		params.put("password", et_pwd.getText().toString());

		new HttpRequest(
				this.getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = parseJsonMap(result);
				// String.valueOf keeps a missing code from throwing; it becomes "null" and only
				// shows msg.
				String code = String.valueOf(mapdata.get("code"));
				String msg = "";
				try {
					msg =  mapdata.get("msg").toString();
				} catch (Exception e) {
					
				}
				if (code.equals("0")) {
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
					// Saving the typed credentials here is what lets BaseActivity.LoginRequest log
					// in again later without this screen.
					edit.putString("username", et_username.getText().toString());
					edit.putString("password", et_pwd.getText().toString());
					
					edit.commit();
					
					Intent intent = new Intent(LoginActivity.this,MainActivityTest.class);
					startActivity(intent);
					// With count odd, the code, username and password go into "logins" as str1 to
					// str3, which initView reads back; with count even the whole file is cleared,
					// so the next start shows empty fields and the toggle off.
					if(count%2==1){
						iv_select.setImageResource(R.drawable.icon_select);
						SharedPreferences shares = getSharedPreferences(
								"logins", MODE_PRIVATE);
						SharedPreferences.Editor editer = shares.edit();
						editer.putString("str1", et_code.getText().toString());
						editer.putString("str2", et_username.getText().toString());
						editer.putString("str3", et_pwd.getText().toString());
						editer.commit();		
						
					}else{
						SharedPreferences shares = getSharedPreferences(
								"logins", MODE_PRIVATE);
						shares.edit().clear().commit();
					}
					// The main screen is started first, then this one finishes, so going back from
					// the main screen does not return to login.
					finish();

						
				} else if (code.equals("2")) {

					showToast(LoginActivity.this,msg);
				} else {

					showToast(LoginActivity.this,msg);
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(LoginActivity.this,"服务器异常");
			}
		}.post(url, params);

	}

	/**
	 * Turns a comma list into an ordered, duplicate-free set, for example "7,x,7" gives {7, x};
	 * any invalid item shows a toast and cancels the whole set, and empty input only toasts.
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
	
	/**
	 * Code 0 logs success, 6002 resends the same tags after 60000 ms only while connected and
	 * otherwise logs no network, and any other code is logged as an error.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);

				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);

				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	/**
	 * Runs on the UI thread's looper; MSG_SET_TAGS sends the set from msg.obj to JPush with a null
	 * alias, and any other what is just logged.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};


}
