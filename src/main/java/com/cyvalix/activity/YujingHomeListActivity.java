/*
 * Shows a pull-to-refresh list of warning items fetched from one server endpoint and opens a
 * detail screen when an item is tapped. Each resume or pull-down reloads the first set with
 * getNewsList, which replaces the list and adapter; scrolling to the end increments page and
 * getLoadMoreNewsList appends that page's items to the same list. A "-100" response code triggers
 * LoginRequest with mHandler, whose message number picks which request to repeat. The page field
 * is shared by the refresh, load-more and error paths.
 */
package com.cyvalix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalix.BaseActivity;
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

/*
 *  预警信息首页列表
 */
@SuppressLint("ResourceAsColor")
public class YujingHomeListActivity extends BaseActivity implements XListView.IXListViewListener {
	XListView listview;
	HomeAdapter adapter;
	int page = 1;
	Dialog progressDialog;
	List<Map<String, Object>> listmap_item;
	TextView tv_title;
	List<Map<String, Object>> leftlistdatas;
	ImageButton leftButton;
	RelativeLayout rel_title;

	@Override
	public void initView() {
		// The dialog is created once and reused by every request; flag 1 calls skip showing it
		// because the list's own pull indicator is visible then.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this);
		}
		initListView();
		rel_title = (RelativeLayout) findViewById(R.id.rel_title);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		leftButton = (ImageButton) this.findViewById(R.id.leftButton);
		rel_title.setVisibility(View.GONE);
		// An empty list and adapter are attached up front so the list view has an adapter before
		// the first response arrives.
		listmap_item = new ArrayList<Map<String, Object>>();
		adapter = new HomeAdapter(YujingHomeListActivity.this, "", listmap_item);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 发起新闻请求
		page = 1;
		getNewsList(0);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.searchlist);
	}

	public void getNewsList(final int flag) {
		if (flag != 1) {
			progressDialog.show();
		}
		String url = UrlConstants.getHomeYujingList();
		Map<String, String> params = new HashMap<String, String>();
		 new HttpRequest(getApplicationContext()) {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onResponse(String result) {
				// Flag 1 means the call came from a pull-down, so the pull indicator is stopped
				// and a success toast shown; flag 0 relies on the dialog alone.
				if (flag == 1) {
					onLoad();
					showToast(YujingHomeListActivity.this, "刷新成功");
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils
						.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					// The 0 passed here matches case 0 in mHandler, which reruns getNewsList(0).
					LoginRequest(0, mHandler);
				} else if (code.equals("0")) {
					// listmap_item is rebound to the response list and the new adapter wraps that
					// same object, so later appends in getLoadMoreNewsList show up through
					// notifyDataSetChanged.
					listmap_item = (List<Map<String, Object>>) mapdata.get("data");
				
					adapter = new HomeAdapter(YujingHomeListActivity.this, "", listmap_item);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							try {
								Intent intent = new Intent(YujingHomeListActivity.this, NewsContentActivity.class);
								// List positions are offset by one from listmap_item, so position
								// 1 maps to index 0.
								intent.putExtra("id",listmap_item.get(arg2-1).get("id").toString());
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
				}
			}

			@Override
			public void onErrorResponse() {
				if (flag == 1) {
					onLoad();
				}
				Toast.makeText(YujingHomeListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}.post(url, params);
	}

	@SuppressWarnings({ "unchecked" })
	public void getLoadMoreNewsList(final int flag) {
		if (flag != 1) {
			progressDialog.show();
		}
		String url = UrlConstants.getHomeYujingList();
		Map<String, String> params = new HashMap<String, String>();
		// page was already incremented by onLoadMore, so the value sent is the page being
		// requested, e.g. 2 after the first load.
		params.put("page", page + "");
		 new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				if (flag == 1) {
					showToast(YujingHomeListActivity.this, "加载成功");
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils
						.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					// The 1 matches case 1 in mHandler, which reruns getLoadMoreNewsList(1) with
					// the current page.
					LoginRequest(1, mHandler);
				} else if (code.equals("0")) {
					List<Map<String, Object>> mapdatas = (List<Map<String, Object>>) mapdata.get("data");

				
					for (int i = 0; i < mapdatas.size(); i++) {
						listmap_item.add(mapdatas.get(i));
					}
					adapter.notifyDataSetChanged();
					onLoad();
					if (mapdatas.size() == 0) {
						showToast(YujingHomeListActivity.this, "暂无数据");
					}
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							try {
								Intent intent = new Intent(
										YujingHomeListActivity.this,
										NewsContentActivity.class);
								intent.putExtra("id",listmap_item.get(arg2-1).get("id").toString());
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
				} else {
					// Any other code still stops the indicators so the footer does not stay in its
					// loading state.
					onLoad();
				}
			}

			@Override
			public void onErrorResponse() {
				Toast.makeText(YujingHomeListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				// Rolling page back undoes the increment from onLoadMore, so after page 2 fails
				// page is 1 and the next scroll requests 2 again.
				page--;
				onLoad();
			}
		}.post(url, params);
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
	}

	/**
	 * Receives the message after LoginRequest and repeats the request that got "-100": 0 reloads
	 * the first set, 1 repeats load-more.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getNewsList(0);
				break;
			case 1:
				getLoadMoreNewsList(1);
				break;
			}
		}
	};

	private void initListView() {
		listview = (XListView) findViewById(R.id.homelistview);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setAutoLoadEnable(true);
		listview.setXListViewListener(this);
		// The refresh time label uses month-day hour:minute text from getTime.
		listview.setRefreshTime(getTime());
	}

	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@Override
	public void onRefresh() {
		page = 1;
		getNewsList(1);
	}

	@Override
	public void onLoadMore() {
		page++;
		getLoadMoreNewsList(1);
	}

	/**
	 * Both indicators are stopped regardless of which started, so one helper serves refresh and
	 * load-more paths.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}
}
