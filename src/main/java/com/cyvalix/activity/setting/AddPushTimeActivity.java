/*
 * Lets the user choose when push notifications may arrive, using two toggle rows, and applies the
 * choice through JPush. initView restores each toggle from counters stored in the "ttime"
 * preferences. The row listeners bump those counters and swap the icon. The add button maps the
 * two on/off states to a JPush push-time window, or, when both are off, to tagging through setTag.
 * setTag posts a tag set to mHandler, which calls setAliasAndTags with mTagsCallback. On a 6002
 * timeout while connected, the callback re-posts the same tags to mHandler after 60 seconds.
 */
package com.cyvalix.activity.setting;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.utils.ExampleUtil;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.SelectPicPopupWindow;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class AddPushTimeActivity extends BaseActivity {
	Button ac_add_date_bt_add;
	ImageButton leftButton;
	SelectPicPopupWindow menuWindow;
	Dialog progressDialog;
	LinearLayout line_dates1, line_date2;
	ImageView ivs1, ivs2;

	/**
	 * Day set passed to every setPushTime call. It is refilled with 0 to 6 on each press of the
	 * add button, and since it is a set, repeated presses never grow it.
	 */
	Set<Integer> thedays = new HashSet<Integer>();
	/**
	 * Only the parity of count1 and count2 matters: odd means selected. initView brings each back
	 * to 0 or 1, and each tap adds one.
	 */
	int count1 = 0;
	int count2 = 0;

	@Override
	public void initView() {
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this);
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		line_dates1 = (LinearLayout) findViewById(R.id.line_dates1);
		line_date2 = (LinearLayout) findViewById(R.id.line_date2);
		ivs1 = (ImageView) findViewById(R.id.ivs1);
		ivs2 = (ImageView) findViewById(R.id.ivs2);
		ac_add_date_bt_add = (Button) findViewById(R.id.ac_add_date_bt_add);
		tv_title.setText("时间设置");
		// Both counters are stored as strings. When a key is missing, the default "0" parses to 0,
		// so a first run shows both rows unselected.
		SharedPreferences share_time = getSharedPreferences("ttime",MODE_PRIVATE);
		String scount1 = share_time.getString("count1", "0");
		String scount2 = share_time.getString("count2", "0");
		int thescount1 = Integer.parseInt(scount1);
		int thescount2 = Integer.parseInt(scount2);
		// A stored value of 3 is odd, so the row shows as selected and count1 becomes 1, keeping
		// the same parity for later taps.
		if (thescount1 % 2 == 1) {
			ivs1.setImageResource(R.drawable.icon_select);
			count1 = 1;
		} else {
			ivs1.setImageResource(R.drawable.icon_noselect);
			count1 = 0;
		}
		if (thescount2 % 2 == 1) {
			ivs2.setImageResource(R.drawable.icon_select);
			count2 = 1;
		} else {
			ivs2.setImageResource(R.drawable.icon_noselect);
			count2 = 0;
		}
		Log.e("当前thescount1**********", thescount1 + "");
		Log.e("当前thescount2**********", thescount2 + "");
		Log.e("当前count1**********", count1 + "");
		Log.e("当前count2**********", count2 + "");

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		line_dates1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the state. From count1 = 1, a tap gives 2, which is even, so the
				// row shows unselected.
				count1++;
				if (count1 % 2 == 1) {
					ivs1.setImageResource(R.drawable.icon_select);
				} else {
					ivs1.setImageResource(R.drawable.icon_noselect);
				}
			}
		});
		line_date2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count2++;
				if (count2 % 2 == 1) {
					ivs2.setImageResource(R.drawable.icon_select);
				} else {
					ivs2.setImageResource(R.drawable.icon_noselect);
				}
			}
		});
		ac_add_date_bt_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				thedays.add(0);
				thedays.add(1);
				thedays.add(2);
				thedays.add(3);
				thedays.add(4);
				thedays.add(5);
				thedays.add(6);
				// All four parity pairs are covered. Both on sets hours 0 to 23, only the first
				// sets 8 to 21, and only the second depends on the current hour. Both off sets no
				// push time at all and only sends the fixed tag.
				if (count1 % 2 == 1 && count2 % 2 == 1) {
					Log.e("全选时间状态***", "0--23");
					JPushInterface.setPushTime(getApplicationContext(),
							thedays, 0, 23);
				} else if (count1 % 2 == 0 && count2 % 2 == 0) {
					setTag("402881e451e2145b0151e225f18e8564");
				} else if (count1 % 2 == 1 && count2 % 2 == 0) {
					JPushInterface.setPushTime(getApplicationContext(),
							thedays, 8, 21);
					Log.e("选中上面***", "8---21");
				} else if (count1 % 2 == 0 && count2 % 2 == 1) {
					// getTime gives the hour as "00" to "23", so "07" parses to 7 and picks the
					// 0–8 window. Hours 9 to 23 pick the 21–23 window, the next part of the night.
					int timeNow = Integer.parseInt(getTime());
					if (timeNow>=9 && timeNow<=23) {
						JPushInterface.setPushTime(getApplicationContext(),
								thedays, 21, 23);
						Log.e("选中下面***", "21---23");
					}else if (timeNow>=0 && timeNow<= 8) {
						JPushInterface.setPushTime(getApplicationContext(),
								thedays, 0, 8);
						Log.e("选中下面***", "0---8");
					}
					
				}
				// The toast, finish() and the preference write run after every branch. finish()
				// only asks the activity to close, so the lines after it still run.
				Toast.makeText(AddPushTimeActivity.this, "设置成功",
						Toast.LENGTH_SHORT).show();
				finish();
				SharedPreferences share_time = getSharedPreferences("ttime",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = share_time.edit();
				// The raw counter values are saved, and initView reduces them to 0 or 1 by parity
				// on the next visit.
				edit.putString("count1", count1+"");
				edit.putString("count2", count2+"");
				edit.commit();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.addpushtime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the current hour in 24-hour form with two digits, "00" to "23", which the add button
	 * parses as an int.
	 */
	private String getTime() {
		return new SimpleDateFormat("HH", Locale.CHINA).format(new java.util.Date());
	}
	private static final String TAG = "JPush";
	/**
	 * Message code under which mHandler calls setAliasAndTags. setTag uses it for the first send
	 * and the 6002 retry uses it again.
	 */
	private static final int MSG_SET_TAGS = 1002;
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
				// 延迟 60 秒后通过 Handler 重新设置 tag
				if (ExampleUtil.isConnected(getApplicationContext())) {
					// The retry posts the same tag set. Each further 6002 while connected starts
					// another round of handler, JPush, callback and handler.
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
	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds the activity.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				// msg.obj is cast back to the Set<String> that setTag or the retry put into the
				// message.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * Splits the tag on commas into an ordered set without duplicates; for example "a,b,a" becomes
	 * [a, b]. If any item fails isValidTagAndAlias, the method returns without posting anything.
	 * An empty tag shows a toast and also returns.
	 */
	private void setTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			Toast.makeText(this, "tag不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// ","隔开的多个 转换成 Set
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}

		// 调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

	}
	/**
	 * Formats today's date with the pattern "yyyy-MM-dd".
	 */
	private String getTimes() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		java.util.Date date = new java.util.Date();
		String time = format.format(date);
		return time;
	}
}
