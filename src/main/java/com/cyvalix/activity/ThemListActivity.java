/*
 * Lists items for the current keyword id and channel in a pull-to-refresh XListView, with five
 * radio buttons that pick the channel. Two broadcasts, "BRTHEM" and "BRTHEM2", trigger reloads.
 * Every fetch posts the same parameter set: sentiment and type fixed at "1", plus theid, channelId
 * and page. First-page fetches replace listmap_item and the adapter, while load-more appends. A
 * reply code of "-100" calls LoginRequest with 0, 1 or 2 and mHandler, and mHandler maps that
 * number back to the fetch to rerun. Channel changes, broadcasts and refreshes all reset page to
 * 1. The receivers registered in initLayout are unregistered in onDestroy.
 */
package com.cyvalix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.adapter.HomeAdapter;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.pulltoRefresh.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class ThemListActivity extends BaseActivity implements
		XListView.IXListViewListener, CompoundButton.OnCheckedChangeListener {
	int page = 1;
	XListView listview;
	Dialog progressDialog;
	/**
	 * Both start empty, so the first fetch sends an empty keyword id and channel until a broadcast
	 * or radio button sets them.
	 */
	String channelId = "", theid = "";
	TextView docAll;
	List<Map<String, Object>> listmap_item;
	HomeAdapter adapter;
	List<Map<String, Object>> leftlistdatas;
	private RadioButton rbHome;
	private RadioButton rbAround;
	private RadioButton rbRecommend;
	private RadioButton rbComplaints;
	private RadioButton rbTieba;

	/**
	 * Takes a new keyword id from the "id" extra and reloads page 1 of the current channel,
	 * showing the dialog.
	 */
	private BroadcastReceiver br_them = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				theid = intent.getExtras().getString("id");
			page = 1;
			getNewsListSerch();
		}
	};
	/**
	 * Reloads page 1 with the existing keyword id and channel, reading nothing from the intent.
	 */
	private BroadcastReceiver br_themadapter = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			page = 1;
			getNewsListSerch();
		}
	};

	// Retries the request identified by msg.what after a re-login
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Each case reruns a fetch with the page value it had: 0 is the first load, 1 a
			// channel or broadcast reload, 2 a load-more. A load-more retry keeps page advanced
			// because a "-100" reply does not roll it back.
			switch (msg.what) {
			case 0:
				getNewsList(0);
				break;
			case 1:
				getNewsListSerch();
				break;
			case 2:
				getLoadMoreNewsList(1);
				break;
			}
		}
	};

	@Override
	public void initView() {
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this);
		}
		initListView();
		docAll = (TextView) findViewById(R.id.docAll);
		rbHome = (RadioButton) findViewById(R.id.radio_home);
		rbAround = (RadioButton) findViewById(R.id.radio_around);
		rbRecommend = (RadioButton) findViewById(R.id.radio_recommend);
		rbComplaints = (RadioButton) findViewById(R.id.radio_complaints);
		rbTieba = (RadioButton) findViewById(R.id.radio_tieba);
		rbHome.setOnCheckedChangeListener(this);
		rbAround.setOnCheckedChangeListener(this);
		rbRecommend.setOnCheckedChangeListener(this);
		rbComplaints.setOnCheckedChangeListener(this);
		rbTieba.setOnCheckedChangeListener(this);

		listmap_item = new ArrayList();
		adapter = new HomeAdapter(this, channelId, listmap_item);
		listview.setAdapter(adapter);
		// type 0 shows the dialog, unlike a pull-to-refresh.
		getNewsList(0);

	}

	@Override
	public void initData() {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.home3);
		// Registering here pairs with the unregister calls in onDestroy; a receiver left
		// registered after this activity ends would keep calling into it.
		registerReceiver(br_them, new IntentFilter("BRTHEM"));
		registerReceiver(br_themadapter, new IntentFilter("BRTHEM2"));
	}

	/**
	 * type 1 marks a pull-to-refresh: no dialog is shown, and any reply stops the pull animation.
	 * Any other type shows the dialog.
	 */
	public void getNewsList(final int type) {
		if(type!=1){
			progressDialog.show();
		}
		String url = UrlConstants.getInfoList();

		Map<String, String> params = new HashMap<String, String>();
		params.put("keywordId", theid);
		params.put("channel", channelId);
		params.put("dur", "");
		params.put("sentiment", "1");
		params.put("text", "");
		params.put("page", page + "");
		params.put("type", "1");

		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				if(type == 1){
					onLoad();
					showToast(ThemListActivity.this, "刷新成功");
				}
				progressDialog.dismiss();

				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				// "-100" sends this request to LoginRequest with key 0, and mHandler reruns
				// getNewsList(0) with the dialog. Codes other than "-100" and "0" leave the list
				// unchanged.
				if ("-100".equals(code)) {
					LoginRequest(0, mHandler);
				} else if (code.equals("0")) {
					listmap_item = (List) mapdata
							.get("data");
					adapter = new HomeAdapter(ThemListActivity.this,
							channelId, listmap_item);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										Intent in = new Intent(
												ThemListActivity.this,
												NewsContentActivity.class);
										// The list view's position is taken as one ahead of the
										// listmap_item index. Exceptions are swallowed, so a bad
										// row just does nothing.
										in.putExtra("id", listmap_item.get(
												position - 1).get("id")
												.toString());
										startActivity(in);
									} catch (Exception e) {
									}
								}

							});
				}
			}

			@Override
			public void onErrorResponse() {
				if(type == 1){
					onLoad();
				}
				progressDialog.dismiss();
				Toast.makeText(ThemListActivity.this, "服务器异常",
						Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);

	}

	/**
	 * Used for channel switches and broadcasts: it always shows the dialog and never calls onLoad,
	 * because no pull gesture is in progress.
	 */
	public void getNewsListSerch() {
		progressDialog.show();
		String url = UrlConstants.getInfoList();

		Map<String, String> params = new HashMap<String, String>();
		params.put("keywordId", theid);
		params.put("channel", channelId);
		params.put("dur", "");
		params.put("sentiment", "1");
		params.put("text", "");
		params.put("page", page + "");
		params.put("type", "1");
		Log.e("***theid****", theid + "");
		Log.e("***channelId****", channelId + "");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				// Key 1 makes mHandler rerun this same method after the re-login.
				if ("-100".equals(code)) {
					LoginRequest(1, mHandler);
				} else if (code.equals("0")) {
					listmap_item = (List) mapdata
							.get("data");
					adapter = new HomeAdapter(ThemListActivity.this,
							channelId, listmap_item);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										Intent in = new Intent(
												ThemListActivity.this,
												NewsContentActivity.class);
										in.putExtra("id", listmap_item.get(
												position - 1).get("id")
												.toString());
										startActivity(in);
									} catch (Exception e) {
									}
								}

							});
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				Toast.makeText(ThemListActivity.this, "服务器异常",
						Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);

	}

	/**
	 * onLoadMore and the mHandler retry both pass type 1, so no dialog is shown on either path.
	 */
	public void getLoadMoreNewsList(final int type) {
		if(type!=1){
			progressDialog.show();
		}
		String url = UrlConstants.getInfoList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("keywordId", theid);
		params.put("channel", channelId);	
		params.put("dur", "");
		params.put("sentiment", "1");
		params.put("text", "");
		params.put("page", page + "");
		params.put("type", "1");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				// The success toast appears for any reply, including a "-100" reply.
				if(type == 1){
					showToast(ThemListActivity.this, "加载成功");
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					// For a "-100" reply, onLoad is not called here; the load-more indicator stays
					// until the retry replies.
					LoginRequest(2, mHandler);
				} else if (code.equals("0")) {
					List<Map<String, Object>> mapdatas = (List) mapdata
							.get("data");
					// Appends into listmap_item, the list that the most recent first-page fetch
					// placed in the adapter, then asks the current adapter to redraw.
					for (int i = 0; i < mapdatas.size(); i++) {
						listmap_item.add(mapdatas.get(i));
					}
					adapter.notifyDataSetChanged();

					onLoad();
					if (mapdatas.size() == 0) {
						showToast(ThemListActivity.this, "暂无数据");
					}
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										Intent in = new Intent(
												ThemListActivity.this,
												NewsContentActivity.class);
										in.putExtra("id", listmap_item.get(
												position - 1).get("id")
												.toString());
										startActivity(in);
									} catch (Exception e) {
									}
								}

							});
				} else {
					onLoad();
				}
			}

			@Override
			public void onErrorResponse() {
				Toast.makeText(ThemListActivity.this, "服务器异常",
						Toast.LENGTH_SHORT).show();
				// Rolls back the increment from onLoadMore, so the next load-more asks for the
				// same page again.
				page--;
				onLoad();
			}
		}.post(url, params);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
		unregisterReceiver(br_them);
		unregisterReceiver(br_themadapter);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so a button being cleared triggers no reload. An
		// unrecognised id leaves page and channelId as they were but still reloads.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_home:
				page = 1;
				channelId = "";
				break;
			case R.id.radio_around:
				page = 1;
				// Channel codes by button: home "", around "1", recommend "5", complaints "2",
				// tieba "3".
				channelId = "1";
				break;
			case R.id.radio_recommend:
				page = 1;
				channelId = "5";
				break;
			case R.id.radio_complaints:
				page = 1;
				channelId = "2";
				break;
			case R.id.radio_tieba:
				page = 1;
				channelId = "3";
				break;
			}
			getNewsListSerch();
		}
	}

	private void initListView() {
		listview = (XListView) findViewById(R.id.homelistview);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setAutoLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setRefreshTime(getTime());
	}

	/**
	 * Month-day hour:minute text for the last-refresh label; Locale.CHINA fixes how the digits are
	 * formatted.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	public void onRefresh() {
		// The reset must come before the call, since getNewsList sends the current page.
		page = 1;
		getNewsList(1);
	}

	public void onLoadMore() {
		// page advances before the request and is rolled back on a network error, not on a -100
		// reply.
		page++;
		getLoadMoreNewsList(1);
	}

	/**
	 * Stops both pull animations and stamps the refresh time, so either the refresh path or the
	 * load-more path can call it.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}

}
