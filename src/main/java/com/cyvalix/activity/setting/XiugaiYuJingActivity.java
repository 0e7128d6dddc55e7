/*
 * Edits one saved alert entry. initView fills the name and word fields, six channel toggles and
 * two mutually exclusive sentiment toggles from the intent extras. The submit button then
 * validates the text fields, collects the checked channels into listchannel along with a
 * sentimentType code, and AddRequest posts them together with the entry's id. Each toggle has a
 * click counter, and the counter's parity decides whether the button is shown checked after a
 * click. So a counter must start at 1 for a pre-checked button and at 0 otherwise. At submit time
 * only the buttons' checked states are read, not the counters.
 */
package com.cyvalix.activity.setting;

import android.app.Dialog;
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

public class XiugaiYuJingActivity extends BaseActivity {

	CleanableEditText ac_add_address_et_username;
	CleanableEditText ac_add_address_et_ciyu;

	Button bt_addztc;
	ImageButton leftButton;
	TextView tv_title;

	RadioButton rb1;
	RadioButton rb2;
	RadioButton rb3;
	RadioButton rb5;
	RadioButton rb6;
	RadioButton rb7;
	RadioButton rbqb;
	RadioButton rbfm;

	/**
	 * Click-parity counters, where odd means the matching button is shown checked. flag1 to flag7
	 * pair with rb1 to rb7 by number, flag8 with rbqb and flag9 with rbfm.
	 */
	int flag1 = 0;
	int flag2 = 0;
	int flag3 = 0;
	int flag5 = 0;
	int flag6 = 0;
	int flag7 = 0;
	int flag8 = 0;
	int flag9 = 0;

	List<String> listchannel = new ArrayList<String>();

	String getstrname = "";
	String getstrciyu = "";
	String getstrlist = "";

	/**
	 * The saved value is the sentiment code received from the list screen. sentimentType is the
	 * code chosen here and sent on submit: "0" for rbqb, "-1" for rbfm, "" for neither.
	 */
	String savedSentimentType = "";
	String sentimentType = "";

	@Override
	public void initLayout() {
		setContentView(R.layout.addyujing);
	}

	Dialog progressDialog;

	@Override
	public void initView() {
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(XiugaiYuJingActivity.this);
		}

		// The later contains and equals calls need "list" and "sentimentType" to be present, so
		// the list screen always supplies them, using "" or text when the field is absent.
		getstrname = this.getIntent().getExtras().getString("name");
		getstrciyu = this.getIntent().getExtras().getString("ciyu");
		getstrlist = this.getIntent().getExtras().getString("list");
		savedSentimentType = this.getIntent().getExtras().getString("sentimentType");

		((TextView) findViewById(R.id.tv_title)).setText("修改预警");
		leftButton = (ImageButton) findViewById(R.id.leftButton);

		ac_add_address_et_username = (CleanableEditText) findViewById(R.id.ac_add_address_et_username);
		ac_add_address_et_ciyu = (CleanableEditText) findViewById(R.id.ac_add_address_et_ciyu);

		ac_add_address_et_username.setText(getstrname);
		ac_add_address_et_ciyu.setText(getstrciyu);

		bt_addztc = (Button) findViewById(R.id.bt_addztc);

		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		rb5 = (RadioButton) findViewById(R.id.rb5);
		rb6 = (RadioButton) findViewById(R.id.rb6);
		rb7 = (RadioButton) findViewById(R.id.rb7);

		rbqb = (RadioButton) findViewById(R.id.rbqb);
		rbfm = (RadioButton) findViewById(R.id.rbfm);

		// Pre-checks the toggles named in a comma-separated code list and sets their counters to
		// 1. For "1,5" the loop checks rb1 and rb5 and leaves flag1 = flag5 = 1. Codes other than
		// 1, 2, 3, 5, 6 and 7 are ignored.
		if (getstrlist.contains(",")) {
			String[] strlists = getstrlist.split(",");

			for (int i = 0; i < strlists.length; i++) {
				if (strlists[i].equals("1")) {
					rb1.setChecked(true);
					flag1 = 1;
				}
				if (strlists[i].equals("2")) {
					rb2.setChecked(true);
					flag2 = 1;
				}
				if (strlists[i].equals("3")) {
					rb3.setChecked(true);
					flag3 = 1;
				}
				if (strlists[i].equals("5")) {
					rb5.setChecked(true);
					flag5 = 1;
				}
				if (strlists[i].equals("6")) {
					rb6.setChecked(true);
					flag6 = 1;
				}
				if (strlists[i].equals("7")) {
					rb7.setChecked(true);
					flag7 = 1;
				}
			}
		} else {
			// A single code without commas, such as "3", goes through the same matching once. An
			// empty string checks nothing and leaves every counter at 0.
			if (!getstrlist.equals("")) {
				if (getstrlist.equals("1")) {
					rb1.setChecked(true);
					flag1 = 1;
				}
				if (getstrlist.equals("2")) {
					rb2.setChecked(true);
					flag2 = 1;
				}
				if (getstrlist.equals("3")) {
					rb3.setChecked(true);
					flag3 = 1;
				}
				if (getstrlist.equals("5")) {
					rb5.setChecked(true);
					flag5 = 1;
				}
				if (getstrlist.equals("6")) {
					rb6.setChecked(true);
					flag6 = 1;
				}
				if (getstrlist.equals("7")) {
					rb7.setChecked(true);
					flag7 = 1;
				}
			}
		}

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				XiugaiYuJingActivity.this.finish();
			}
		});

		// Restores the sentiment choice. "0" checks rbqb, "-1" checks rbfm, and any other value,
		// including the text "null" the list screen sends for a missing field, clears both and
		// zeroes both counters.
		if (savedSentimentType.equals("0")) {
			flag8 = 1;
			flag9 = 0;
			rbqb.setChecked(true);
			rbfm.setChecked(false);
		} else if (savedSentimentType.equals("-1")) {
			flag8 = 0;
			flag9 = 1;
			rbqb.setChecked(false);
			rbfm.setChecked(true);
		} else {
			flag8 = 0;
			flag9 = 0;
			rbqb.setChecked(false);
			rbfm.setChecked(false);
		}

		rbqb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clicking rbqb flips its parity. Checking it also unchecks rbfm and resets flag9
				// to 0, so the next rbfm click lands on 1 and checks it. For example, when
				// pre-checked with flag8 = 1, a click makes it 2 and unchecks rbqb.
				flag8 = flag8 + 1;
				if (flag8 % 2 == 1) {
					rbqb.setChecked(true);
					rbfm.setChecked(false);
					flag9 = 0;
				} else {
					rbqb.setChecked(false);
				}

			}
		});

		rbfm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirror of the rbqb handler: checking rbfm clears rbqb and resets flag8, so at
				// most one sentiment button stays checked.
				flag9 = flag9 + 1;
				if (flag9 % 2 == 1) {
					rbfm.setChecked(true);
					rbqb.setChecked(false);
					flag8 = 0;
				} else {
					rbfm.setChecked(false);
				}

			}
		});

		rb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A RadioButton click on its own only checks, so the counter drives the state in
				// both directions. Starting at 0, successive clicks give 1 (checked), 2
				// (unchecked), 3 (checked). The other channel handlers below follow the same
				// pattern with their own counter.
				flag1 = flag1 + 1;
				if (flag1 % 2 == 1) {
					rb1.setChecked(true);
				} else {
					rb1.setChecked(false);
				}

			}
		});

		rb2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag2 = flag2 + 1;
				if (flag2 % 2 == 1) {
					rb2.setChecked(true);
				} else {
					rb2.setChecked(false);
				}

			}
		});

		rb3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag3 = flag3 + 1;
				if (flag3 % 2 == 1) {
					rb3.setChecked(true);
				} else {
					rb3.setChecked(false);
				}

			}
		});

		rb5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag5 = flag5 + 1;
				if (flag5 % 2 == 1) {
					rb5.setChecked(true);
				} else {
					rb5.setChecked(false);
				}

			}
		});

		rb6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag6 = flag6 + 1;
				if (flag6 % 2 == 1) {
					rb6.setChecked(true);
				} else {
					rb6.setChecked(false);
				}

			}
		});

		rb7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag7 = flag7 + 1;
				if (flag7 % 2 == 1) {
					rb7.setChecked(true);
				} else {
					rb7.setChecked(false);
				}

			}
		});

		bt_addztc.setText("修改");

		bt_addztc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both fields are tested after trimming, so whitespace-only input shows a toast
				// and no request is sent.
				if (ac_add_address_et_username.getText().toString().trim().equals("")) {
					Toast.makeText(XiugaiYuJingActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
				} else if (ac_add_address_et_ciyu.getText().toString().trim().equals("")) {
					Toast.makeText(XiugaiYuJingActivity.this, "词语不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// rebuild the channel list from the current selection on every submit
					listchannel.clear();
					// Codes are appended in fixed button order, not click order, so channels
					// always comes out ascending, such as "2,6", even if rb6 was clicked first.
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
					// If neither sentiment button is checked, sentimentType is "", whatever a previous
					// submit set.
					sentimentType = "";
					// rbfm is tested last and would win if both were checked. The click handlers
					// keep at most one of them checked.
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

	public void AddRequest() {
		// The loading dialog shown here is dismissed in both callbacks below.
		progressDialog.show();
		String url = UrlConstants.addYujing();
		Map<String, String> params = new HashMap<String, String>();
		// The field text is sent as typed; the trimming above only guards the empty check.
		params.put("name", ac_add_address_et_username.getText().toString());
		params.put("word", ac_add_address_et_ciyu.getText().toString());
		// The id is read from the intent extras on every call, so the list screen must pass it as
		// a string extra.
		params.put("id", this.getIntent().getExtras().getString("id"));
		params.put("sentimentType", sentimentType);
		// Joins the selected codes: ["1","3","7"] gives "1,3,7". Because the list is non-empty,
		// channels always ends with "," here before the trim. No selection sends channels as "".
		if (listchannel.size() != 0) {

			String channels = "";
			for (int i = 0; i < listchannel.size(); i++) {
				channels = channels + listchannel.get(i) + ",";
			}

			try {
				channels = channels.substring(0, channels.length() - 1);
			} catch (Exception e) {
			}

			params.put("channels", channels);
			Log.e("参数是多少***", channels + "");
		} else {
			params.put("channels", "");
		}

		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				// The response map must contain "code". "0" closes this screen, and
				// YujingListActivity then reloads its list in onResume. Any other code shows a
				// toast and keeps the form open so the user can submit again.
				Map<String, Object> mapdata = parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if (code.equals("0")) {
					showToast(XiugaiYuJingActivity.this, "添加成功");
					XiugaiYuJingActivity.this.finish();
				} else {
					showToast(XiugaiYuJingActivity.this, "添加失败");
				}
			}

			@Override
			public void onErrorResponse() {
				// On a request failure the dialog is dismissed and the form stays filled in for
				// another attempt.
				progressDialog.dismiss();
				showToast(XiugaiYuJingActivity.this, "服务器异常");
			}
		}.post(url, params);
	}
}
