/*
 * Shows a pull-to-refresh list of items fetched from one server endpoint, filtered by a keyword id
 * and by a channel picked with radio buttons. The keyword id arrives by broadcast, and a second
 * broadcast reloads the list with the current filters. A first-page load replaces the adapter and
 * caches the raw response; load-more appends the next page to the same list. When the server
 * answers code "-100", LoginRequest logs in again with stored credentials and, through mHandler,
 * reruns the request that failed. It also registers the user id as a JPush tag. All requests share
 * the fields page, theid and channelId, so a new filter must reset page to 1 before the request is
 * sent.
 */
package com.cyvalix.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvalix.activity.NewsContentActivity;
import com.cyvalix.activity.R;
import com.cyvalix.adapter.HomeAdapter;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.ExampleUtil;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.pulltoRefresh.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 发现热点主题信息列表
 * 
 * 
 */
public class ThemListFragment extends Fragment implements
		XListView.IXListViewListener, CompoundButton.OnCheckedChangeListener {

	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Message code for mHandler that pushes a tag set to JPush; it lies outside the codes 0 to 2
	 * that mHandler uses for request retries.
	 */
	private static final int MSG_SET_TAGS = 1002;

	View layout;
	XListView listview;

	/**
	 * Rows behind the current adapter and the item click handlers; first-page loads replace it and
	 * load-more appends to it.
	 */
	List<Map<String, Object>> listmap_item;

	HomeAdapter adapter;

	private RadioButton rbHome, rbAround, rbRecommend, rbComplaints, rbTieba;

	TextView docAll;

	/**
	 * Channel filter sent as "channel"; the empty string is what radio_home selects.
	 */
	String channelId = "";

	List<Map<String, Object>> leftlistdatas;
	/**
	 * Keyword id sent as "keywordId"; it stays empty until a BRTHEM broadcast supplies one.
	 */
	String theid = "";

	/**
	 * One-based page sent with every request; new queries reset it to 1, onLoadMore raises it, and
	 * a failed load-more lowers it again.
	 */
	int page = 1;

	private BroadcastReceiver br_them = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			// Takes the new keyword id from the "id" extra and restarts from the first page under
			// the current channel.
			theid = intent.getExtras().getString("id");
			page = 1;
			getNewsListSerch();

		}

	};

	private BroadcastReceiver br_themadapter = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			// Reloads page 1 with the current keyword and channel, without changing either filter.
			page = 1;
			getNewsListSerch();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated first because initListView and every findViewById below read from layout.
		layout = inflater.inflate(R.layout.home3, container, false);

		/** 注册广播 */
		getActivity().registerReceiver(br_them, new IntentFilter("BRTHEM"));

		// Both receivers are unregistered in onDestroyView, so registration and removal must stay
		// paired in this view lifecycle.
		getActivity().registerReceiver(br_themadapter,
				new IntentFilter("BRTHEM2"));

		initListView();

		docAll = (TextView) layout.findViewById(R.id.docAll);

		rbHome = (RadioButton) layout.findViewById(R.id.radio_home);
		rbAround = (RadioButton) layout.findViewById(R.id.radio_around);
		rbRecommend = (RadioButton) layout.findViewById(R.id.radio_recommend);
		rbComplaints = (RadioButton) layout.findViewById(R.id.radio_complaints);
		rbTieba = (RadioButton) layout.findViewById(R.id.radio_tieba);

		rbHome.setOnCheckedChangeListener(this);
		rbAround.setOnCheckedChangeListener(this);
		rbRecommend.setOnCheckedChangeListener(this);
		rbComplaints.setOnCheckedChangeListener(this);
		rbTieba.setOnCheckedChangeListener(this);

		// 获取网络信息列表----------------------------------------------------------------
		listmap_item = new ArrayList<Map<String, Object>>();
		// Starts with an empty adapter so the list has one before the cache or network data
		// arrives; each successful first-page load replaces it.
		adapter = new HomeAdapter(getActivity(), channelId, listmap_item);
		listview.setAdapter(adapter);

		// Cached data is shown first, and the network request after it overwrites it; flag 0 makes
		// that request show the refresh header itself.
		getCacheData();

		getNewsList(0);

		return layout;
	}

	/**
	 * 获取信息列表
	 * 
	 * @param flag
	 *            flag为1下拉刷新
	 */
	public void getNewsList(final int flag) {
		// Flag 1 means the user pulled to refresh, so the header is already visible; onLoad later
		// resets the pull state and refresh time.
		if (flag != 1) {
			listview.autoRefresh2();
		}
		String url = UrlConstants.getInfoList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("keywordId", theid);
		params.put("channel", channelId);
		params.put("dur", "");
		params.put("sentiment", "");
		params.put("text", "");
		params.put("page", page + "");
		params.put("type", "1");

		new HttpRequest(
				getActivity().getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				if (getActivity() == null) {
					return;
				}

				// The raw response is cached before parsing, error codes included, so getCacheData
				// replays exactly the last first-page answer.
				Utils.setCacheData(getActivity(), result,
						"ThemListFragment");

				if (flag == 1) {
					onLoad();
				}
				listview.stopRefresh2();

				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();

				// Session expired: log in again, and on success mHandler message 0 calls
				// getNewsList(0) once more.
				if ("-100".equals(code)) {

					LoginRequest(0, mHandler);

				} else if (code.equals("0")) {

					// Page-1 data replaces the whole list, and a fresh adapter is bound to it so
					// later load-more appends land in this list.
					listmap_item = (List<Map<String, Object>>) mapdata
							.get("data");

					adapter = new HomeAdapter(getActivity(), channelId,
							listmap_item);
					listview.setAdapter(adapter);

					// item 点击事件
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								Intent intent = new Intent(getActivity(),
										NewsContentActivity.class);
								// The tapped position is shifted down by one to index
								// listmap_item, so position 0 maps to no row; an out-of-range
								// index or a missing id lands in the empty catch and the tap does
								// nothing.
								intent.putExtra("id", listmap_item
										.get(position - 1).get("id").toString());
								startActivity(intent);
							} catch (Exception e) {

							}

						}
					});

				}

			}

			@Override
			public void onErrorResponse() {
				if (getActivity() == null) {
					return;
				}

				if (flag == 1) {
					onLoad();
				}
				listview.stopRefresh2();
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT)
						.show();

			}

		}.post(url, params);
	}

	/**
	 * Same request as getNewsList, used after a filter change; it always shows the refresh header
	 * and retries after re-login with mHandler code 1.
	 */
	public void getNewsListSerch() {
		listview.autoRefresh2();
		String url = UrlConstants.getInfoList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("keywordId", theid);
		params.put("channel", channelId);
		params.put("dur", "");
		params.put("sentiment", "");
		params.put("text", "");
		params.put("page", page + "");
		params.put("type", "1");

		Log.e("***theid****", theid + "");
		Log.e("***channelId****", channelId + "");

		new HttpRequest(
				getActivity().getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				if (getActivity() == null) {
					return;
				}

				Utils.setCacheData(getActivity(), result,
						"ThemListFragment");

				listview.stopRefresh2();

				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();

				if ("-100".equals(code)) {

					LoginRequest(1, mHandler);

				} else if (code.equals("0")) {

					listmap_item = (List<Map<String, Object>>) mapdata
							.get("data");

					adapter = new HomeAdapter(getActivity(), channelId,
							listmap_item);
					listview.setAdapter(adapter);

					// item 点击事件
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								Intent intent = new Intent(getActivity(),
										NewsContentActivity.class);
								intent.putExtra("id", listmap_item
										.get(position - 1).get("id").toString());
								startActivity(intent);
							} catch (Exception e) {

							}

						}
					});

				}

			}

			@Override
			public void onErrorResponse() {
				if (getActivity() == null) {
					return;
				}

				listview.stopRefresh2();
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT)
						.show();

			}

		}.post(url, params);
	}

	/**
	 * Fetches the page already advanced by onLoadMore and appends it; unlike the first-page
	 * loaders it does not write the cache, and it retries after re-login with code 2.
	 */
	public void getLoadMoreNewsList(final int flag) {
		if (flag != 1) {
			listview.autoRefresh2();
		}
		String url = UrlConstants.getInfoList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("keywordId", theid);
		params.put("channel", channelId);
		params.put("dur", "");
		params.put("sentiment", "");
		params.put("text", "");
		params.put("page", page + "");
		params.put("type", "1");

		new HttpRequest(
				getActivity().getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				if (getActivity() == null) {
					return;
				}

				if (flag == 1) {
					Utils.showToast(getActivity(), "加载成功");
				}
				listview.stopRefresh2();

				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();

				if ("-100".equals(code)) {

					LoginRequest(2, mHandler);

				} else if (code.equals("0")) {

					List<Map<String, Object>> mapdatas = (List<Map<String, Object>>) mapdata
							.get("data");

					// Appends into the list the adapter already holds, so notifyDataSetChanged is
					// enough to show the new rows.
					for (int i = 0; i < mapdatas.size(); i++) {
						listmap_item.add(mapdatas.get(i));
					}

					adapter.notifyDataSetChanged();

					onLoad();

					// An empty page only shows a toast; page keeps its raised value.
					if (mapdatas.size() == 0) {
						Utils.showToast(getActivity(), "暂无数据");
					}

					// item 点击事件
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								Intent intent = new Intent(getActivity(),
										NewsContentActivity.class);
								intent.putExtra("id", listmap_item
										.get(position - 1).get("id").toString());
								startActivity(intent);
							} catch (Exception e) {

							}
						}
					});

				} else {
					// Any other code still stops the load-more footer so the list can be pulled
					// again.
					onLoad();
				}

			}

			@Override
			public void onErrorResponse() {
				if (getActivity() == null) {
					return;
				}

				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT)
						.show();
				onLoad();
				// Undoes the increment from onLoadMore so the next attempt asks for the same page;
				// for example, if page 3 fails, page drops back to 2, and the next load-more
				// requests 3 again.
				page--;

			}

		}.post(url, params);
	}

	public void onDestroyView() {

		super.onDestroyView();

		// Receivers go here because they were registered in onCreateView.
		getActivity().unregisterReceiver(br_them);
		getActivity().unregisterReceiver(br_themadapter);

	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also reaches this listener; only the newly checked button starts a
		// reload.
		if (isChecked) {
			switch (buttonView.getId()) {

			// Each button sets its channel code and resets page to 1, so the reload below starts
			// from the first page.
			case R.id.radio_home:
				page = 1;
				channelId = "";
				break;
			case R.id.radio_around:
				page = 1;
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

			// 获取网络信息列表----------------------------------------------------------------
			getNewsListSerch();
		}
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		listview = (XListView) layout.findViewById(R.id.homelistview);

		// 设置上拉和下拉是否可用
		listview.setPullRefreshEnable(true);
		// Pulling down calls onRefresh, and pulling up, or reaching the end with auto-load on,
		// calls onLoadMore.
		listview.setPullLoadEnable(true);

		// 设置加载更多是否自动加载数据
		listview.setAutoLoadEnable(true);

		// 设置监听事件
		listview.setXListViewListener(this);

		// 设置刷新时间
		listview.setRefreshTime(getTime());
	}

	/**
	 * Label for the refresh header in month-day hour:minute form, taken from the device clock.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@Override
	public void onRefresh() {
		// A pull reloads from page 1; flag 1 leaves the header to the pull gesture.
		page = 1;
		getNewsList(1);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; getLoadMoreNewsList lowers it again if the
		// request fails.
		page++;
		getLoadMoreNewsList(1);
	}

	/**
	 * Stops both the header and footer spinners and stamps the current time as the last refresh.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}

	/**
	 * Logs in again with the username and password stored in "login" preferences, then sends flag
	 * to handler. mHandler maps 0, 1 and 2 to getNewsList(0), getNewsListSerch and
	 * getLoadMoreNewsList(1). A failed login only shows a toast and does not retry.
	 */
	public void LoginRequest(final int flag, final Handler handler) {

		String url = UrlConstants.getLoginUrl();

		SharedPreferences share = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", share.getString("username", ""));
		params.put("password", share.getString("password", ""));
		new HttpRequest(
				getActivity().getApplicationContext()) {

			@Override
			public void onResponse(String result) {

				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				// String.valueOf turns a missing code into "null", which matches no branch and
				// falls through to the toast.
				String code = String.valueOf(mapdata.get("code"));

				String msg = "";

				// msg is optional; when it is absent the toast text stays empty.
				try {
					msg = mapdata.get("msg").toString();
				} catch (Exception e) {
				}

				if (code.equals("0")) {

					Map<String, Object> mapdatas = (Map<String, Object>) mapdata
							.get("data");

					SharedPreferences share = getActivity()
							.getSharedPreferences("login", Context.MODE_PRIVATE);

					SharedPreferences.Editor edit = share.edit();
					edit.putString("id", mapdatas.get("id").toString());

					// Registers the user id as the push tag set; setTag splits it on commas.
					setTag(mapdatas.get("id").toString());

					edit.putString("role", mapdatas.get("role").toString());
					edit.putString("startDate", mapdatas.get("startDate")
							.toString());
					edit.putString("endDate", mapdatas.get("endDate")
							.toString());
					edit.putString("desc", mapdatas.get("desc")
							.toString());
					edit.putString("status", mapdatas.get("status").toString());
					edit.putString("name", mapdatas.get("name").toString());

					// commit writes synchronously, so the profile fields are stored before the
					// retry message is sent.
					edit.commit();
					handler.sendEmptyMessage(flag);
				} else if (code.equals("2")) {
					Utils.showToast(getActivity(), msg);
				} else {
					Utils.showToast(getActivity(), msg);
				}

			}

			@Override
			public void onErrorResponse() {
				Utils.showToast(getActivity(), "服务器异常");
			}

		}.post(url, params);

	}

	// 设置操作标签---------------------------------------------------------------------
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				break;

			// Timeout, per the comment below: the same tags are resent after 60 seconds, but only
			// if the device reports a connection at that moment.
			case 6002:
				// 超时, 有网络时60秒后重试
				if (ExampleUtil.isConnected(getActivity()
						.getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
			}
		}

	};

	/**
	 * Splits tagstr on commas and validates each piece; one invalid piece aborts the whole set.
	 * LinkedHashSet drops duplicates and keeps order, so "7,7,9" becomes {7, 9}.
	 */
	private void setTag(String tagstr) {

		if (!TextUtils.isEmpty(tagstr)) {
			String[] sArray = tagstr.split(",");
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray) {
				if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
					Toast.makeText(getActivity(), "格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				tagSet.add(sTagItme);
			}
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
		} else {
			Toast.makeText(getActivity(), "tag不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs login retries and tag sets on the thread that created the fragment. Tag messages may
	 * arrive 60 seconds late, so the getActivity() check skips them once the fragment is detached.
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
				getNewsListSerch();
				break;
			case 2:
				getLoadMoreNewsList(1);
				break;
			case MSG_SET_TAGS:
				if (getActivity() != null) {
					// The alias is passed as null and only the tag set is given; mTagsCallback
					// receives the result.
					JPushInterface.setAliasAndTags(getActivity()
							.getApplicationContext(), null, (Set<String>) msg.obj,
							mTagsCallback);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Replays the last cached first-page response so the list has content before the network
	 * answers; an empty string is treated as no cache.
	 */
	public void getCacheData() {

		String result = Utils.getCacheData(getActivity(),
				"ThemListFragment");
		if (!result.equals("")) {
			Map<String, Object> mapdata = Utils.parseJsonMap(result);
			String code = mapdata.get("code").toString();

			if ("-100".equals(code)) {

				// A cached "-100" also triggers re-login, whose retry runs getNewsList(0), the
				// same request onCreateView sends next.
				LoginRequest(0, mHandler);

			} else if (code.equals("0")) {

				listmap_item = (List<Map<String, Object>>) mapdata
						.get("data");

				adapter = new HomeAdapter(getActivity(), channelId,
						listmap_item);
				listview.setAdapter(adapter);

				// item 点击事件
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							Intent intent = new Intent(getActivity(),
									NewsContentActivity.class);
							intent.putExtra(
									"id",
									listmap_item.get(position - 1).get("id")
											.toString());
							startActivity(intent);
						} catch (Exception e) {

						}

					}
				});

			} 
		}
	}

}
