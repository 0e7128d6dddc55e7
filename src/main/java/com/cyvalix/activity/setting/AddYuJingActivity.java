/*
 * Form that adds a warning entry: a name, a word, any of six channel toggles and one of two
 * sentiment choices, posted to UrlConstants.addYujing(). Each channel RadioButton is toggled by
 * the parity of its own counter, so a second tap can uncheck it. rbqb and rbfm exclude each other,
 * but both may be off. The submit button checks that the name and word are not empty, rebuilds
 * listchannel and sentimentType from the checked buttons, then calls AddRequest. A response code
 * of "-100" hands mHandler to LoginRequest, and mHandler reruns AddRequest when it receives what
 * 0.
 */
package com.cyvalix.activity.setting;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.CleanableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddYuJingActivity extends BaseActivity {
	Dialog progressDialog;
	ImageButton leftButton;
	TextView tv_title;
	CleanableEditText ac_add_address_et_username;
	RadioButton rb1,rb2,rb3,rb5,rb6,rb7;
	RadioButton rbqb,rbfm;
	CleanableEditText ac_add_address_et_ciyu;
	Button bt_addztc;
	/**
	 * flag1 to flag7 drive the channel buttons with the matching numbers. flag8 drives rbqb and
	 * flag9 drives rbfm; odd means checked.
	 */
	int flag1 = 0;
	int flag2 = 0;
	int flag3 = 0;
	int flag5 = 0;
	int flag6 = 0;
	int flag7 = 0;
	int flag8 = 0;
	int flag9 = 0;
	/**
	 * Set on submit: "0" when rbqb is checked, "-1" when rbfm is checked.
	 */
	String sentimentType="";
	/**
	 * Channel ids in the fixed order 1, 2, 3, 5, 6, 7, rebuilt on each submit.
	 */
	List<String> listchannel = new ArrayList<>();
	@Override
	public void initView() {
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this);
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加预警");

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		ac_add_address_et_username = (CleanableEditText) findViewById(R.id.ac_add_address_et_username);
		ac_add_address_et_ciyu = (CleanableEditText) findViewById(R.id.ac_add_address_et_ciyu);
		
		bt_addztc = (Button) findViewById(R.id.bt_addztc);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		rb5 = (RadioButton) findViewById(R.id.rb5);
		rb6 = (RadioButton) findViewById(R.id.rb6);
		rb7 = (RadioButton) findViewById(R.id.rb7);
		rbqb = (RadioButton) findViewById(R.id.rbqb);
		rbfm = (RadioButton) findViewById(R.id.rbfm);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rbqb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking rbqb unchecks rbfm and resets flag9 to 0. The next rbfm tap then makes
				// flag9 1, which is odd, so rbfm becomes checked right away.
				flag8++;
				if (flag8%2==1) {
					rbqb.setChecked(true);
					rbfm.setChecked(false);
					flag9=0;
				}else{
					rbqb.setChecked(false);
				}
			}
		});
		rbfm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag9++;
				if (flag9%2==1) {
					rbfm.setChecked(true);
					rbqb.setChecked(false);
					flag8=0;
				}else{
					rbfm.setChecked(false);
				}
			}
		});
		
		rb1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A RadioButton stays checked when tapped again, so the counter decides the state
				// instead. Two taps give flag1 = 2, which is even, and rb1 is unchecked.
				flag1++;
				if (flag1%2==1) {
					rb1.setChecked(true);
				}else{
					rb1.setChecked(false);
				}
			}
		});
		
		rb2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag2++;
				if (flag2%2==1) {
					rb2.setChecked(true);
				}else{
					rb2.setChecked(false);
				}
			}
		});
		rb3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag3++;
				if (flag3%2==1) {
					rb3.setChecked(true);
				}else{
					rb3.setChecked(false);
				}
			}
		});
		rb5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag5++;
				if (flag5%2==1) {
					rb5.setChecked(true);
				}else{
					rb5.setChecked(false);
				}
			}
		});
		rb6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag6++;
				if (flag6%2==1) {
					rb6.setChecked(true);
				}else{
					rb6.setChecked(false);
				}
			}
		});
		rb7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag7++;
				if (flag7%2==1) {
					rb7.setChecked(true);
				}else{
					rb7.setChecked(false);
				}
			}
		});

		bt_addztc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming is only used for this check. AddRequest sends the text untrimmed.
				if (ac_add_address_et_username.getText().toString().trim()
						.equals("")) {
					Toast.makeText(AddYuJingActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
				}else if (ac_add_address_et_ciyu.getText().toString().trim()
						.equals("")) {
					Toast.makeText(AddYuJingActivity.this, "词语不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// Cleared first, so a second submit after a failure does not repeat any ids.
					listchannel.clear();
					if (rb1.isChecked()) {
						listchannel.add("1");
					}
					if (rb2.isChecked()) {
						listchannel.add("2");
					}
					if (rb3.isChecked()) {
						listchannel.add("3");
					}
					if (rb5.isChecked()) {
						listchannel.add("5");
					}
					if (rb6.isChecked()) {
						listchannel.add("6");
					}
					if (rb7.isChecked()) {
						listchannel.add("7");
					}
					// sentimentType is reset here too, so it is "" when neither button is checked.
					sentimentType = "";
					if (rbqb.isChecked()) {
						sentimentType = "0";
					}
					if (rbfm.isChecked()) {
						sentimentType = "-1";
					}
					AddRequest();
				}
				
				
		}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.addyujing);
	}
	
	/**
	 * Shows the loading dialog before posting. Both the response and the error callbacks dismiss
	 * it.
	 */
	public void AddRequest(){
		progressDialog.show();
		String url = UrlConstants.addYujing();
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", ac_add_address_et_username.getText().toString());
		params.put("word", ac_add_address_et_ciyu.getText().toString());
		params.put("sentimentType", sentimentType);
		if (listchannel.size() != 0) {
			String channels = "";
			// Joins the ids with a trailing comma and then drops it, so ["1", "3"] becomes "1,3,"
			// and then "1,3".
			for (int i = 0; i < listchannel.size(); i++) {
				channels += listchannel.get(i)+",";
			}
			try {
				channels = channels.substring(0, channels.length()-1);
			} catch (Exception e) {
			}
			params.put("channels", channels);
			Log.e("参数是多少***", channels+"");
		}else{
			// With no channels checked, the parameter is still sent, as an empty value.
			params.put("channels", "");
		}
		
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				// Reads "code" from the parsed JSON. "0" closes the form, "-100" goes to
				// LoginRequest, and any other code leaves the form open so the user can submit
				// again.
				String code = parseJsonMap(result).get("code").toString();
				if ("-100".equals(code)) {
					LoginRequest(0, mHandler);
				} else if (code.equals("0")) {
					showToast(AddYuJingActivity.this, "添加成功");
					finish();
				} else {
					showToast(AddYuJingActivity.this, "添加失败");
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(AddYuJingActivity.this, "服务器异常");

			}
		}.post(url, params);
	}
	/**
	 * On what 0 it calls AddRequest again, which reads the form fields afresh at that moment.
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
		};
	};
}
