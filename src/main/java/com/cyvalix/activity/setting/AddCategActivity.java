/*
 * Shows a form for adding or changing one category word or topic word, chosen by the intent extras
 * type and flag, and posts it to the add-subject URL. initView reads the extras, fills the name
 * and sort fields and the scope toggle from them, and wires the buttons. Submit checks that name
 * and sort are not blank before AddRequest runs. AddRequest sends id, name, scope, sort and type,
 * toasts the outcome and closes the screen on code 0. A -100 code goes to LoginRequest with
 * mHandler, whose message 0 calls AddRequest again.
 */
package com.cyvalix.activity.setting;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AddCategActivity extends BaseActivity{

	ImageButton leftButton;
	TextView tv_title;
	LinearLayout line_check1,line_check2;
	ImageView iv_check1,iv_check2;
	Button bt_submit;
	EditText ets_name,ets_px;
	/**
	 * Type "0" picks the category-word titles and any other value the topic-word titles; it is
	 * sent unchanged as the type parameter.
	 */
	String type="0";
	/**
	 * Flag "0" means adding; any other value means changing the entry named by id, and it also
	 * picks the titles and toasts.
	 */
	String flag="0";
	String id="";
	/**
	 * Sent as scope: "0" while the first option is checked and "1" while the second is; the
	 * initial getscope test and both click listeners keep it in step with the check images.
	 */
	String str_Scope="0";
	String getname="";
	String getscope="";
	String getsort="";
	
	/**
	 * AddRequest hands what 0 and this handler to LoginRequest after a -100 reply; a message with
	 * what 0 sends the same form again.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AddRequest();
				break;
			default:
				break;
			}
		}
	};
	Dialog progressDialog;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};
	
	@Override
	public void initLayout() {
		setContentView(R.layout.addcateg);
	}

	@Override
	public void initView() {
		// Each extra is read with getString, and type, flag, id and scope are dereferenced below,
		// so the launching intent must supply them.
		type=getIntent().getExtras().getString("type");
		flag=getIntent().getExtras().getString("flag");
		id=getIntent().getExtras().getString("id");
		getname=getIntent().getExtras().getString("name");
		getscope=getIntent().getExtras().getString("scope");
		getsort=getIntent().getExtras().getString("sort");

		Log.e("type是多少***", type);
		Log.e("flag是多少***", flag);
		Log.e("id是多少***", id);
		
		if (this.progressDialog == null) {
			this.progressDialog = Utils.createLoadingDialog(this);
		}
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		// For example, type "0" with flag "0" shows the add-category title, while type "1" with
		// flag "1" shows the change-topic title.
		if(type.equals("0")){
			if(flag.equals("0")){
				tv_title.setText("添加分类词");
			}else{
				tv_title.setText("修改分类词");
			}
		}else{
			if(flag.equals("0")){
				tv_title.setText("添加专题词");
			}else{
				tv_title.setText("修改专题词");
			}
		}
		
		leftButton=(ImageButton) findViewById(R.id.leftButton);
		line_check1=(LinearLayout) findViewById(R.id.line_check1);
		line_check2=(LinearLayout) findViewById(R.id.line_check2);
		iv_check1=(ImageView) findViewById(R.id.iv_check1);
		iv_check2=(ImageView) findViewById(R.id.iv_check2);
		bt_submit=(Button) findViewById(R.id.bt_submit);
		ets_name=(EditText) findViewById(R.id.ets_name);
		ets_name.setText(getname);
		ets_px=(EditText) findViewById(R.id.ets_px);
		ets_px.setText(getsort);
		
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Any scope other than "0" checks the second option, so scope "1" or "2" both leave
		// str_Scope as "1".
		if(getscope.equals("0")){
			iv_check1.setImageResource(R.drawable.checked);
			iv_check2.setImageResource(R.drawable.unchecked);
			str_Scope="0";
		}else{
			iv_check1.setImageResource(R.drawable.unchecked);
			iv_check2.setImageResource(R.drawable.checked);
			str_Scope="1";
		}
		
		line_check1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				iv_check1.setImageResource(R.drawable.checked);
				iv_check2.setImageResource(R.drawable.unchecked);
				str_Scope="0";
			}
		});
		
		line_check2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				iv_check1.setImageResource(R.drawable.unchecked);
				iv_check2.setImageResource(R.drawable.checked);
				str_Scope="1";
			}
		});
		
		bt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The blank checks use trimmed text, but AddRequest sends the fields exactly as
				// typed.
				if (ets_name.getText().toString().trim().equals("")) {
					showToast(AddCategActivity.this, "名称不能为空");
				} else if (ets_px.getText().toString().trim().equals("")) {
					showToast(AddCategActivity.this, "排序不能为空");
				}else{
					AddRequest();
				}
			}
		});
		
	}

	@Override
	public void initData() {
		
	}

	public void AddRequest() {
		progressDialog.show();
		String url = UrlConstants.getAddSubject();
		Map<String, String> params = new HashMap<String, String>();
		// Adding sends an empty id; changing sends the id extra.
		if(flag.equals("0")){
			params.put("id", "");
		}else{
			params.put("id", id);	
		}
		
		params.put("name", ets_name.getText().toString());
		params.put("scope", str_Scope);
		params.put("sort", ets_px.getText().toString());
		params.put("type", type);
		
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				// The reply's code picks the branch: -100 logs in again, 0 toasts success and
				// closes, and any other code toasts failure and keeps the form open for another
				// try.
				Map mapdata = parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					LoginRequest(0, mHandler);
				}else if(code.equals("0")){
					if(flag.equals("0")){
						showToast(AddCategActivity.this, "添加成功");
					}else{
						showToast(AddCategActivity.this, "修改成功");
					}
					finish();
				}else{
					if(flag.equals("0")){
						showToast(AddCategActivity.this, "添加失败");
					}else{
						showToast(AddCategActivity.this, "修改失败");
					}
					
				}
			}

			@Override
			public void onErrorResponse() {
				// A network error only hides the loading dialog and toasts, so the user can submit
				// again.
				progressDialog.dismiss();
				showToast(AddCategActivity.this, "服务器异常");
			}

		}.post(url, params);

	}
	
	
}
