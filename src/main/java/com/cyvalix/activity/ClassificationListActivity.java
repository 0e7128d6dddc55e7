/*
 * Shows a paged list of items fetched from one info-list endpoint and opens a detail screen when a
 * row is tapped. getNewsList, getNewsListSerch and getLoadMoreNewsList all post the same
 * parameters built from the shared fields theid, channelId and page. The first two replace
 * listmap_item and the adapter, and the third appends to listmap_item. Bottom radio buttons, two
 * broadcasts, pull-to-refresh and load-more change those fields and pick which method runs. A
 * response code of "-100" calls LoginRequest with a number that mHandler maps back to the same
 * request.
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

/**
 * 列表的主页面
 */
@SuppressLint("ResourceAsColor")
public class ClassificationListActivity extends BaseActivity implements XListView.IXListViewListener,CompoundButton.OnCheckedChangeListener{
	HomeAdapter adapter;
	Dialog progressDialog;
	List<Map<String, Object>> leftlistdatas;
	/**
	 * Rows on screen; whole loads assign a new list here, load-more appends to it, and every click
	 * handler reads it.
	 */
	List<Map<String, Object>> listmap_item;
	/**
	 * Sent as "channel"; starts empty and is set only by the bottom radio buttons.
	 */
	String channelId = "";
	/**
	 * Sent as "keywordId"; set only from the "id" extra of a "BRCLASSI" broadcast.
	 */
	String theid = "";
	XListView listview;
	 private RadioButton rbHome,rbAround,rbRecommend,rbComplaints,rbTieba;//五个底部菜单的按钮
	TextView docAll;//头部的查询按钮

	/**
	 * One-based page sent with every request; refresh, channel changes and both broadcasts reset
	 * it to 1, and load-more raises it.
	 */
	int page = 1;
	
	@Override
	public void initView() {
			// Created once, then shown and dismissed by every request and by onDestroy.
			if (progressDialog == null) {
				progressDialog = Utils.createLoadingDialog(ClassificationListActivity.this);
			}
			initListView();
			docAll = (TextView) findViewById(R.id.docAll);
		 rbHome=(RadioButton)findViewById(R.id.radio_home);
	     rbAround=(RadioButton)findViewById(R.id.radio_around);
		 rbRecommend=(RadioButton)findViewById(R.id.radio_recommend);
		 rbComplaints=(RadioButton)findViewById(R.id.radio_complaints);
		 rbTieba=(RadioButton)findViewById(R.id.radio_tieba);
		 
		 rbHome.setOnCheckedChangeListener(this);
		 rbAround.setOnCheckedChangeListener(this);
		 rbRecommend.setOnCheckedChangeListener(this);
		 rbComplaints.setOnCheckedChangeListener(this);
		 rbTieba.setOnCheckedChangeListener(this);
		 
			// An empty list and adapter are attached so the list has an adapter before the first
			// response arrives.
			listmap_item = new ArrayList<Map<String, Object>>();
			adapter = new HomeAdapter(ClassificationListActivity.this,channelId,listmap_item);
			listview.setAdapter(adapter);
			// Any flag other than 1 shows the loading dialog.
			getNewsList(0);
	}


	@Override
	public void initData() {
		
	}
	
	@Override
	public void initLayout() {
		setContentView(R.layout.home3);
		// Both receivers stay registered until onDestroy, and each restarts the search at page 1.
		registerReceiver(br_classi, new IntentFilter("BRCLASSI"));
		registerReceiver(br_classiadapter, new IntentFilter("BRCLASSI2"));
	}
//领取通知
	private BroadcastReceiver br_classi = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast must carry extras with an "id" string, or getExtras() returns null
			// here.
			theid = intent.getExtras().getString("id");
			page = 1;
			getNewsListSerch();
		}
	};
	//非登陆状态时重新登录后，重新请求
		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what matches the number passed to LoginRequest: 0 reloads, 1 searches again, 2
				// repeats load-more for the current page.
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
					default:break;
				}
				
			}
		};
		private BroadcastReceiver br_classiadapter = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				page=1;
				getNewsListSerch();
			}
		};
	//初次加载
	public void getNewsList(final int flag){
		// Only onRefresh passes 1, and then no dialog is shown because the list's own pull-down
		// refresh is running.
		if(flag!=1){
				progressDialog.show();
			}		String url = UrlConstants.getInfoList();
			Map<String, String> params = new HashMap<String, String>();
			params.put("keywordId", theid);
			params.put("channel", channelId);
			params.put("dur", "");
			params.put("sentiment", "");
			params.put("text", "");
			params.put("page", page+"");
			new HttpRequest(this.getApplicationContext()){
				@Override
				public void onResponse(String result) {
					progressDialog.dismiss();
					// Only a refresh stops the list's refresh and load-more animations and shows a
					// toast; a flag-0 load leaves them as they are.
					if(flag == 1){
						onLoad();
						showToast(ClassificationListActivity.this, "刷新成功");
					}
					Map<String, Object> mapdata = Utils.parseJsonMap(result);
					String code = mapdata.get("code").toString();
					if ("-100".equals(code)) {
						// After login, mHandler case 0 calls getNewsList(0), which shows the
						// dialog.
						LoginRequest(0,mHandler);
					}else if(code.equals("0")){
						// A new list object comes back, so a new adapter is built and the click
						// listener below is set again to read it.
						listmap_item = (List<Map<String, Object>>) mapdata.get("data");
						adapter = new HomeAdapter(ClassificationListActivity.this,channelId,listmap_item);
						listview.setAdapter(adapter);
						//跳转到详情页面
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								try {
									Intent intent = new Intent(ClassificationListActivity.this, NewsContentActivity.class);
									// The row index is position minus one, so tapping position 1
									// opens listmap_item index 0. Any exception, such as a row
									// without "id", is caught and ignored.
									intent.putExtra("id", listmap_item.get(position-1).get("id").toString());
									startActivity(intent);
								} catch (Exception e) {
									
								}
							}
						});
						
					}	
				}
				@Override
				public void onErrorResponse() {
					progressDialog.dismiss();
					onLoad();
					Toast.makeText(ClassificationListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}}.post(url, params);
	}
	//点击查询的时候跳转到这里
		public void getNewsListSerch(){
			 // Unlike the other two loaders, this always shows the dialog.
			 progressDialog.show();
				String url = UrlConstants.getInfoList();
				Map<String, String> params = new HashMap<String, String>();
				params.put("keywordId", theid);
				params.put("channel", channelId);
				params.put("dur", "");
				params.put("sentiment", "");
				params.put("text", "");
				params.put("page", page+"");
				
				Log.e("***theid****",theid+"");
				Log.e("***channelId****",channelId+"");
				
				new HttpRequest(this.getApplicationContext()){
					@Override
					public void onResponse(String result) {
						progressDialog.dismiss();
						Map<String, Object> mapdata = Utils.parseJsonMap(result);
						String code = mapdata.get("code").toString();
						if ("-100".equals(code)) {
							// After login, mHandler case 1 runs this search again with the current
							// fields.
							LoginRequest(1,mHandler);
						}else if(code.equals("0")){
							
							listmap_item = (List<Map<String, Object>>) mapdata.get("data");
								adapter = new HomeAdapter(ClassificationListActivity.this,channelId,listmap_item);
								listview.setAdapter(adapter);
								//跳转到详情页面
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
										try {
											Intent intent = new Intent(ClassificationListActivity.this, NewsContentActivity.class);
											intent.putExtra("id", listmap_item.get(position-1).get("id").toString());
											startActivity(intent);
										} catch (Exception e) {
											
										}
									}
								});
						}	
					}
					@Override
					public void onErrorResponse() {
						progressDialog.dismiss();
						Toast.makeText(ClassificationListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
					}}.post(url, params);
		}
			//一上滑就加在数据
			public void getLoadMoreNewsList(final int flag){
				// Both shown callers, onLoadMore and mHandler case 2, pass 1, so the dialog is
				// skipped.
				if(flag!=1){
						progressDialog.show();
					}		
					String url = UrlConstants.getInfoList();
					Map<String, String> params = new HashMap<String, String>();
					params.put("keywordId", theid);
					params.put("channel", channelId);
					params.put("dur", "");
					params.put("sentiment", "");
					params.put("text", "");
					params.put("page", page+"");
					
					new HttpRequest(this.getApplicationContext()){
						@Override
						public void onResponse(String result) {
							// The toast is shown before the response code is checked.
							if(flag == 1){
								showToast(ClassificationListActivity.this, "加载成功");
							}
							progressDialog.dismiss();
							Map<String, Object> mapdata = Utils.parseJsonMap(result);
							String code = mapdata.get("code").toString();
							if ("-100".equals(code)) {
								LoginRequest(2,mHandler);
							}else if(code.equals("0")){
								// Rows are appended rather than replaced, so a first page of 10
								// rows and a second page of 10 give 20 rows, and
								// notifyDataSetChanged redraws the existing adapter.
								List<Map<String, Object>>mapdatas = ((List<Map<String, Object>>) mapdata.get("data"));
								for (int i = 0; i < mapdatas.size(); i++) {
									listmap_item.add(mapdatas.get(i));
								}
								adapter.notifyDataSetChanged();
								onLoad();
								// An empty page leaves the list unchanged and only shows a toast.
								if(mapdatas.size() == 0){
									showToast(ClassificationListActivity.this, "暂无数据");
								}
								//跳转到详情页面
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
										try {
											Intent intent = new Intent(ClassificationListActivity.this, NewsContentActivity.class);
											intent.putExtra("id", listmap_item.get(position-1).get("id").toString());
											startActivity(intent);
										} catch (Exception e) {
											
										}
									}
								});
								
							}else{
								// Any other code stops the animations, but page keeps its raised
								// value.
								onLoad();
							}
						}
						@Override
						public void onErrorResponse() {
							Toast.makeText(ClassificationListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							// Load-more errors also stop the footer, and the failed page is asked
							// for again next time.
							page--;
							onLoad();
						}}.post(url, params);
			}
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The dialog is dismissed before the activity goes so it does not outlive its window,
			// and both receivers registered in initLayout are removed.
			progressDialog.dismiss();
			unregisterReceiver(br_classi);
			unregisterReceiver(br_classiadapter);
		}
		//底部菜单栏的点击事件
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    // Checking one button also unchecks the previous one, which calls this listener with
		    // false, so only the newly checked button starts a search.
		    if(isChecked){
		        switch (buttonView.getId()) {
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

		        default:
		            break;
		        }
		        // This runs for any checked button, including ids that reach default and leave
		        // channelId unchanged.
		        getNewsListSerch();
		    }
		}
		//列表相关的方法
		private void initListView() {       
		        listview = (XListView) findViewById(R.id.homelistview);
		        listview.setPullRefreshEnable(true);
		        listview.setPullLoadEnable(true);
		        // With auto-load on, the list can call onLoadMore by itself as well as when pulled
		        // up.
		        listview.setAutoLoadEnable(true);
		        listview.setXListViewListener(this);
		        // Stamps the current time as the last refresh time, and onLoad updates it after
		        // each response.
		        listview.setRefreshTime(getTime());
		}
		//时间
		private String getTime() {
	        // The pattern gives month-day hour:minute, with no year or seconds.
	        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
	                .format(new Date());
		}

	   //下拉刷新调用方法

		@Override
		public void onRefresh() {
			// A refresh always starts again from page 1 with the current keyword and channel.
			page = 1;
			getNewsList(1);
		}

	  //上拉加载的方法

		@Override
		public void onLoadMore() {
			// page is raised before the request so the next page is fetched; a network error
			// takes it back.
			page++;
			getLoadMoreNewsList(1);
		}
		//刷新停止的方法
		private void onLoad() {
	        // Both animations are stopped because onLoad runs after both refresh and load-more
	        // responses.
	        listview.stopRefresh();
	        listview.stopLoadMore();
	        listview.setRefreshTime(getTime());
	    }
}
