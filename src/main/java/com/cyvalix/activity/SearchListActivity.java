/*
 * Shows search results for the keyword id and text that come in the launching intent's extras, in
 * a pull-to-refresh XListView. initView reads those extras, creates the loading dialog and an
 * empty list, then fetches the first page. Pull-to-refresh resets page to 1 and replaces both
 * listmap_item and the adapter. Load-more advances page and appends to the current listmap_item.
 * The fields page, listmap_item and adapter are shared by both paths, and each tap on a row opens
 * NewsContentActivity with that row's "id".
 */
package com.cyvalix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
public class SearchListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	int page = 1;
	XListView listview;
	Dialog progressDialog;
	TextView tv_title;
	ImageButton leftButton;
	String theid, text;
	List<Map<String, Object>> listmap_item;
	HomeAdapter adapter;
	List<Map<String, Object>> leftlistdatas;
	

	@Override
	public void initView() {
		// getExtras() must hold "id" and "text"; they stay fixed for this screen and are sent with
		// every request.
		theid = getIntent().getExtras().getString("id");
		text = getIntent().getExtras().getString("text");
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this);
		}
		initListView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);

		tv_title.setText("搜索结果");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list starts empty, so the screen shows an empty list until the first reply arrives.
		listmap_item = new ArrayList();
		adapter = new HomeAdapter(this, "", listmap_item);
		listview.setAdapter(adapter);
		
		// flag 0 marks a first load: the dialog is shown and no pull animation is stopped.
		getNewsList(0);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.searchlist);
	}

	/**
	 * flag 1 marks a pull-to-refresh: no dialog is shown, and a reply of any kind stops the pull
	 * animation through onLoad. Any other flag shows the dialog. The current page is sent, so
	 * callers set page first.
	 */
	public void getNewsList(final int flag) {
		if(flag!=1){
			progressDialog.show();
		}
		String url = UrlConstants.getInfoList();

		Map<String, String> params = new HashMap<String, String>();
		params.put("keywordId", theid);
		params.put("channel", "");
		params.put("dur", "");
		params.put("sentiment", "");
		params.put("text", text);
		params.put("page", page + "");

		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				// The refresh toast appears for any reply, before its code is checked.
				if(flag == 1){
					onLoad();
					showToast(SearchListActivity.this, "刷新成功");
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				// Only code "0" changes the list; any other code keeps the current rows on screen.
				if (mapdata.get("code").toString().equals("0")) {
					// Replaces listmap_item rather than appending, so a later load-more appends to
					// this new list.
					listmap_item = (List) mapdata
							.get("data");
					adapter = new HomeAdapter(SearchListActivity.this, "", listmap_item);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										Intent in = new Intent(
												SearchListActivity.this,
												NewsContentActivity.class);
										// The list view's position is taken as one ahead of the
										// listmap_item index, so position 1 opens item 0. Any
										// failure here is swallowed, and the tap then does
										// nothing.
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
			public void onErrorResponse(){
				if(flag == 1){
					onLoad();
				}
				progressDialog.dismiss();
				Toast.makeText(SearchListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);

	}
	
	/**
	 * Appends the page number already held in page, since onLoadMore advances it first. page stays
	 * advanced unless the request fails with a network error.
	 */
	public void getLoadMoreNewsList() {
		String url = UrlConstants.getInfoList();

		Map<String, String> params = new HashMap<String, String>();
		params.put("keywordId", theid);
		params.put("channel", "");
		params.put("dur", "");
		params.put("sentiment", "");
		params.put("text", text);
		params.put("page", page + "");

		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				showToast(SearchListActivity.this,"加载成功");
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				if (mapdata.get("code").toString().equals("0")) {
					List<Map<String, Object>> mapdatas = (List) mapdata
							.get("data");
					// Each new row is added to listmap_item, and the current adapter is then told
					// to redraw.
					for(int i=0;i<mapdatas.size();i++){
						listmap_item.add(mapdatas.get(i));
					}
					adapter.notifyDataSetChanged();

					onLoad();
					// An empty page still ends the load and keeps page advanced; the toast only
					// reports that no rows came back.
					if(mapdatas.size() == 0){
						showToast(SearchListActivity.this,"暂无数据");
					}
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										Intent in = new Intent(
												SearchListActivity.this,
												NewsContentActivity.class);
										in.putExtra("id", listmap_item.get(
												position - 1).get("id")
												.toString());
										startActivity(in);
									} catch (Exception e) {
									}
								}
							});
				}else{
					onLoad();
				}
			}
			@Override
			public void onErrorResponse(){
				Toast.makeText(SearchListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page again: page 2 becomes 3 before the request, a failure sets it back to 2,
				// and the retry sends 3.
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

	private void initListView() {
		listview =  (XListView) findViewById(R.id.homelistview);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setAutoLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setRefreshTime(getTime());
	}
	
	/**
	 * Formats the current time as month-day hour:minute for the list's last-refresh label.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}
	
	public void onRefresh() {
			// The reset must come before the call, since getNewsList sends whatever page holds.
			page = 1;
			getNewsList(1);
	}

	public void onLoadMore() {
	 page++;
	 getLoadMoreNewsList();
	}
	
	/**
	 * Stops both the refresh and the load-more animations, whichever one is running, and stamps
	 * the refresh time.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}
}
