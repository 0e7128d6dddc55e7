/*
 * Shows a paged list of saved items for one favorites folder, with pull-to-refresh, load-more and
 * delete on long press. initView first fetches the folder list and takes the first folder's id
 * into theid, then loads page 1 of that folder. A "BRFACT" broadcast switches theid and reloads
 * page 1. Refresh and reload replace listmap_item and the adapter, while load-more appends to the
 * current list. Every request that gets code "-100" calls LoginRequest with its own code, and
 * mHandler maps that code back to the same request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.adapter.HomeFacAdapter;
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
public class FacListActivity extends BaseActivity implements XListView.IXListViewListener{

	XListView listview;
	Dialog progressDialog;
	List<Map<String, Object>> leftlistdatas;
	HomeFacAdapter adapter;
	LinearLayout liness;
	/**
	 * Sent as favoriteId. It stays "" until the folder list or a broadcast supplies an id.
	 */
	String theid="";
	List<Map<String, Object>> listmap_item;
	List<Map<String, Object>> facjialistdatas;

	/**
	 * One-based page sent with every item request. Full reloads reset it to 1 and onLoadMore
	 * raises it before asking.
	 */
	int page = 1;
	/**
	 * initView sets this to 1 so the onResume right after it skips a second request. onResume then
	 * clears it, so every later resume reloads page 1.
	 */
	int firsttag=0;//首次进入时onResume不再重复请求网络
	
	private BroadcastReceiver br_fact = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			theid=arg1.getExtras().getString("id");
			page = 1;
			getNewsListSerch(0);
		}
	};
	
	/**
	 * The what values match the codes passed to LoginRequest: 0 folder list, 1 first item load, 2
	 * page-1 reload, 3 load more.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getFacJiaList();
				break;

			case 1:
				getNewsList();
				break;
				
			case 2:
				page = 1;
				getNewsListSerch(0);
				break;
				
			case 3:
				// Page is left as it is here, so the retry asks for the page onLoadMore already
				// advanced to.
				getLoadMoreNewsList(1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initView() {
		if (progressDialog == null)
			progressDialog = Utils.createLoadingDialog(FacListActivity.this);
		initListView();
		liness=(LinearLayout)findViewById(R.id.liness);
		liness.setVisibility(View.GONE);
		// Starts with an empty list so the view has an adapter before any data arrives.
		listmap_item=new ArrayList<Map<String,Object>>();
		adapter=new HomeFacAdapter(FacListActivity.this, listmap_item);
		listview.setAdapter(adapter);
		// The item list is only requested from this callback once a folder exists.
		getFacJiaList();
		firsttag=1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(firsttag!=1){
			page=1;
			getNewsListSerch(0);
		}
		firsttag=0;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.home3);
		// Registered here and unregistered in onDestroy, so the pair stays balanced over the
		// activity's life.
		registerReceiver(br_fact, new IntentFilter("BRFACT"));

	}
	
//	------------------------------------------------------------
	/**
	 * 获取收藏夹列表
	 */
	public void getFacJiaList(){
		progressDialog.show();
		String url = UrlConstants.getFacJiaListData();
		Map<String, String> params = new HashMap<String, String>();
		new HttpRequest(getApplicationContext()) {
			
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					LoginRequest(0,mHandler);
				} else if (code.equals("0")) {
					facjialistdatas = (List<Map<String, Object>>) (mapdata.get("data")); //拿到业务数据
					// A missing or empty folder list leaves theid unchanged and requests no items.
					// Otherwise the first folder is chosen.
					if (facjialistdatas!=null&&facjialistdatas.size()>0) {
						theid=facjialistdatas.get(0).get("id").toString();
						getNewsList();
					}
				}
			}
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				Toast.makeText(FacListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);
		
	}
	
	/**
	 * 获得收藏列表
	 */
	public void getNewsList(){
		progressDialog.show();
		String url = UrlConstants.getFacListData();
		Map<String, String> params = new HashMap<String, String>();
		params.put("favoriteId", theid);
		params.put("page", page + "");
		new HttpRequest(getApplicationContext()) {
			
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					LoginRequest(1,mHandler);
				} else if (code.equals("0")) {
					// Replaces the list and builds a new adapter, so earlier pages are dropped.
					// The listeners read the field listmap_item, so they always see the latest
					// list.
					listmap_item = (List<Map<String, Object>>) ((Map<String, Object>) mapdata.get("data")).get("content");
					adapter=new HomeFacAdapter(FacListActivity.this, listmap_item);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							try {
								Intent intent=new Intent(FacListActivity.this, NewsContentActivity.class);
								// Position minus one is the row index. Any exception, such as a
								// position outside the list, is caught and the click does nothing.
								intent.putExtra("id", listmap_item.get(arg2-1).get("id").toString());
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
					listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// 列表有头部，位置需减一
							int index = arg2 - 1;
							if (index >= 0 && index < listmap_item.size()) {
								showDeleteDialog(listmap_item.get(index).get("id").toString());
							}
							return true;
						}
					});
				}
			}
			
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				Toast.makeText(FacListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);
	}
	
	/**
	 * 刷新 或 搜索
	 * @param flag 0刷新数据 1下拉刷新
	 */
	public void getNewsListSerch(final int flag){
		// Flag 1 is the pull-refresh path and shows no loading dialog. Its callbacks call onLoad
		// instead to stop the refresh indicator.
		if (flag==1) {
		}else{
			progressDialog.show();
		}
		String url = UrlConstants.getFacListData();
		Map<String, String> params = new HashMap<String, String>();
		params.put("favoriteId", theid);
		params.put("page", page + "");
		new HttpRequest(getApplicationContext()) {
			
			@Override
			public void onResponse(String result) {
				// onLoad runs before parsing, so the pull indicator stops whatever code comes
				// back.
				if (flag==1) {
					onLoad();
					showToast(FacListActivity.this, "刷新成功");
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					LoginRequest(2,mHandler);
				} else if (code.equals("0")) {
					listmap_item = (List<Map<String, Object>>) ((Map<String, Object>) mapdata.get("data")).get("content");
					adapter=new HomeFacAdapter(FacListActivity.this, listmap_item);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							try {
								Intent intent=new Intent(FacListActivity.this, NewsContentActivity.class);
								intent.putExtra("id", listmap_item.get(arg2-1).get("id").toString());
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
					listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// 列表有头部，位置需减一
							int index = arg2 - 1;
							if (index >= 0 && index < listmap_item.size()) {
								showDeleteDialog(listmap_item.get(index).get("id").toString());
							}
							return true;
						}
					});
				}
			}
			
			@Override
			public void onErrorResponse() {
				if (flag==1) {
					onLoad();
				}
				progressDialog.dismiss();
				Toast.makeText(FacListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);
	}
	
	/**
	 * Appends the page given by page to listmap_item, then notifies the current adapter, which was
	 * built from that list. onLoadMore passes flag 1, so no dialog is shown on that path.
	 */
	public void getLoadMoreNewsList(final int flag){
		if (flag==1) {
		}else{
			progressDialog.show();
		}
		String url = UrlConstants.getFacListData();
		Map<String, String> params = new HashMap<String, String>();
		params.put("favoriteId", theid);
		params.put("page", page + "");
		new HttpRequest(getApplicationContext()) {
			
			@Override
			public void onResponse(String result) {
				if (flag==1) {
					showToast(FacListActivity.this, "加载成功");
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					LoginRequest(3,mHandler);
				} else if (code.equals("0")) {
					List<Map<String, Object>>  newlistmap = (List<Map<String, Object>>) ((Map<String, Object>) mapdata.get("data")).get("content");
					// Example: 10 rows are shown and page 2 returns 10 more, so the list grows to
					// 20 and the view keeps its scroll.
					for (int i = 0; i < newlistmap.size(); i++) {
						listmap_item.add(newlistmap.get(i));
					}
					adapter.notifyDataSetChanged();
					onLoad();
                	// An empty page keeps the page counter and only shows a toast, after onLoad
                	// above has already stopped the footer.
                	if (newlistmap.size()==0) {
						showToast(FacListActivity.this, "暂无数据");	
						onLoad();
					}
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							try {
								Intent intent=new Intent(FacListActivity.this, NewsContentActivity.class);
								intent.putExtra("id", listmap_item.get(arg2-1).get("id").toString());
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
					listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// 列表有头部，位置需减一
							int index = arg2 - 1;
							if (index >= 0 && index < listmap_item.size()) {
								showDeleteDialog(listmap_item.get(index).get("id").toString());
							}
							return true;
						}
					});
				}else{
					// A code other than "0" or "-100" undoes the increment from onLoadMore. For
					// example, a failed page 2 sets page back to 1, so the next load-more asks for
					// 2 again. A "-100" answer keeps the page for the handler retry.
					page--;
					onLoad();
				}
			}
			
			@Override
			public void onErrorResponse() {
				Toast.makeText(FacListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				// Network failure rolls the page back the same way and stops the footer.
				page--;
				onLoad();
			}
		}.post(url, params);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog so it does not outlive the activity, then drops the
		// broadcast registration made in initLayout.
		progressDialog.dismiss();
		unregisterReceiver(br_fact);

	}

	/**
	 * Asks for confirmation before deleting. The confirm button closes the dialog first and then
	 * sends the delete for the given item id; cancel only closes it.
	 */
	public void showDeleteDialog(final String ids) {
		final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
		View vv = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dailog_02, null);
		TextView title=(TextView)vv.findViewById(R.id.title);
		TextView message=(TextView)vv.findViewById(R.id.message);
		title.setText("温馨提示");
		message.setText("确定要删除吗？删除之后无法恢复");
		Button determine=(Button)vv.findViewById(R.id.determine);
		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
				DeleteRequest(ids);
			}
		});
		Button cancel = (Button) vv.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		});
		dialogs.setContentView(vv);
		dialogs.show();
	}
	
	/**
	 * Sends the item id as infoId with an empty favoriteId. On code "0" it reloads page 1 of the
	 * current folder, and any other code only shows a failure toast.
	 */
	public void DeleteRequest(String ids){
		progressDialog.show();
		String url = UrlConstants.deleteFacArt();
		Map<String, String> params = new HashMap<String, String>();
		params.put("infoId", ids);
		params.put("favoriteId", "");
		new HttpRequest(getApplicationContext()) {
			
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				// Parsed with the activity's own parseJsonMap rather than Utils, and only the code
				// field is read.
				Map<String, Object> map = FacListActivity.this.parseJsonMap(result);
				if (map.get("code").toString().equals("0")) {
					showToast(FacListActivity.this, "删除成功");
					page = 1;
					getNewsListSerch(0);
				}else {
					showToast(FacListActivity.this, "删除失败");
				}
			}
			
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(FacListActivity.this, "服务器异常");
			}
		}.post(url, params);
	}
	
//	-----------------------------------------------------------
	
	private void initListView() {
		// Enables pull refresh, load more and auto load, with this activity as listener, so the
		// view calls onRefresh and onLoadMore.
		listview = (XListView) findViewById(R.id.homelistview);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setAutoLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setRefreshTime(getTime());
	}

	private String getTime() {
		// Month-day hour:minute stamp shown as the last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	@Override
	public void onRefresh() {
		// A pull resets to page 1 and reloads through the flag-1 path, which replaces the whole
		// list.
		page=1;
		getNewsListSerch(1);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so the request asks for the next page; a
		// failed request takes it back.
		page++;
		getLoadMoreNewsList(1);
	}
	
	/**
	 * Stops both indicators and stamps the time. Each pull and load callback calls this so the
	 * view can start another action.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}

}
