/*
 * Shows a pull-to-refresh, paged list of saved articles for one category, with article ids sent to
 * the server as "favoriteId". onCreateView first fills the list from a cached response, then asks
 * for the categories; that answer picks a default category and loads page 1. Pull down reloads
 * page 1, scrolling to the end appends the next page, and a "BRFACT" broadcast switches category.
 * The category and list requests pass a "-100" code to LoginRequest, whose mHandler message
 * replays the request after login. The requests share theid, page, listmap_item and adapter, and a
 * long press leads to a delete that reloads page 1.
 */
package com.cyvalix.activity.fragment;

import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvalix.activity.NewsContentActivity;
import com.cyvalix.activity.R;
import com.cyvalix.adapter.HomeFacAdapter;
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

public class FacListFragment extends Fragment implements XListView.IXListViewListener{
	View layout;
	XListView listview;
	HomeFacAdapter adapter;
	LinearLayout liness;
	
	
	/**
	 * Category list from the last successful category response; only its first entry is read, to
	 * choose the default category.
	 */
	List<Map<String, Object>> facjialistdatas;
	List<Map<String, Object>> leftlistdatas;
	/**
	 * Swapped for a fresh list on each page-1 response or cache load, and grown in place by
	 * load-more; the click handlers read whichever list is current when tapped.
	 */
	List<Map<String, Object>> listmap_item;//列表数据
	
	/**
	 * Selected category id sent as "favoriteId"; empty means none chosen yet, which lets the
	 * category response set the default.
	 */
	String theid="";
	/**
	 * One-based page number sent with every list request; onLoadMore raises it before requesting,
	 * and a failed load-more lowers it again.
	 */
	int page=1;
	/**
	 * Stays 1 until the first onCreateView completes, then 0 for any later view creation.
	 */
	int firsttag=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layout=inflater.inflate(R.layout.home3, container,false);
		// Registered on every view creation and unregistered when the view is destroyed.
		getActivity().registerReceiver(br_fact, new IntentFilter("BRFACT"));
		initListView();
		liness=(LinearLayout) layout.findViewById(R.id.liness);
		liness.setVisibility(View.GONE);
		// An empty list and adapter are set first, so the list view has an adapter even when there
		// is no cache.
		listmap_item=new ArrayList<Map<String,Object>>();
		adapter=new HomeFacAdapter(getActivity(), listmap_item);
		listview.setAdapter(adapter);
		// Cached data is shown before any network reply arrives; it may replace the adapter set
		// just above.
		getCacheData();
		
		getFacJiaList();
		// On the first creation firsttag is 1, so only the category request runs and it loads the
		// list itself. When the view is created again, page 1 of the current category is reloaded
		// here, and the category response keeps that category.
		if(this.firsttag!=1){
			this.page=1;
			getNewsListSerch(0);
		}
		this.firsttag=0;
		return layout;
	}
	
	//获取新闻上面的分类信息
	public void getFacJiaList(){
		// The category request is posted with no parameters.
		String url=UrlConstants.getFacJiaListData();
		Map<String, String> params=new HashMap<String, String>();
		
		new HttpRequest(getActivity().getApplicationContext()){
			public void onResponse(String result) {
				// A reply can arrive after the fragment has left its activity; getActivity() is
				// then null and the reply is dropped.
				if(getActivity()==null){
					return;
				}
				//解析数据
				Map<String,Object> mapdata= Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				if("-100".equals(code)){
					// Flag 0 makes mHandler call getFacJiaList again once login succeeds.
					LoginRequest(0, mHandler);
				}else{
					if(code.equals("0")){
						facjialistdatas=(List<Map<String, Object>>) mapdata.get("data");
						// The empty-theid check keeps a category already chosen by broadcast or
						// kept across view recreation.
						if(facjialistdatas!=null&&facjialistdatas.size()>0&&theid.equals("")){
							// The first category is the default selection while none is picked;
							// with no categories no list request is made.
							theid=facjialistdatas.get(0).get("id").toString();
							
							//获取新闻数据
							getNewsList();
						}
					}
				}
			};
			
			public void onErrorResponse(){
				if(getActivity()==null){
					return;
				}
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			};
			
		}.post(url, params);
	}
	
	//获取新闻内容，默认获取第一项新闻内容
	public void getNewsList(){
		// Shows the refresh header while the request runs; stopRefresh2 hides it on both reply
		// paths.
		listview.autoRefresh2();
		String url=UrlConstants.getFacListData();
		Map<String, String> params=new HashMap<String, String>();
		params.put("favoriteId", theid);
		params.put("page", page+"");
		
		new HttpRequest(getActivity().getApplicationContext()){
			public void onResponse(String result) {
				if(getActivity()==null){
					return;
				}
				// The raw reply is cached before parsing, even when its code is not "0", so the
				// next onCreateView shows it.
				Utils.setCacheData(getActivity(), result, "FacListFragment");
				
				listview.stopRefresh2();
				//解析数据
				Map<String,Object> mapdata= Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				if("-100".equals(code)){
					// Flag 1 makes mHandler replay getNewsList after login.
					LoginRequest(1, mHandler);
				}else{
					if(code.equals("0")){
						// Page-1 content replaces the list and adapter instead of being appended.
						listmap_item = (List<Map<String, Object>>) ((Map<String, Object>)mapdata.get("data")).get("content");
						adapter=new HomeFacAdapter(getActivity(), listmap_item);
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								try{
									Intent intent=new Intent(getActivity(),NewsContentActivity.class);
									// Position 0 is the pull-down header, so position 3 maps to
									// item 2; taps on positions outside the list throw and are
									// swallowed by the empty catch.
									intent.putExtra("id", listmap_item.get(position-1).get("id").toString());
									startActivity(intent);
								}catch(Exception e){
									
								}
							}
						});
						listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
									//列表带下拉头，数据下标需减一
									if(position-1>=0&&position-1<listmap_item.size()){
										showDeleteDialog(listmap_item.get(position-1).get("id").toString());
									}
								// Returning true consumes the long press, so the item click does
								// not also fire.
								return true;
							}
						});
					}
				}
			};
			
			public void onErrorResponse(){
				if(getActivity()==null){
					return;
				}
				listview.stopRefresh2();
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			};
			
		}.post(url, params);
	}
	
	/**
	 * Reloads the current page for theid. flag 1 means the call came from a pull gesture whose
	 * header is already shown, so autoRefresh2 is skipped and onLoad closes the gesture; other
	 * values come from broadcast, delete, login replay or view recreation.
	 */
	public void getNewsListSerch(final int flag){
		if(flag!=1){
			listview.autoRefresh2();
		}
		String url=UrlConstants.getFacListData();
		Map<String, String> params=new HashMap<String, String>();
		params.put("favoriteId", theid);
		params.put("page", page+"");
		new HttpRequest(getActivity().getApplicationContext()){
			public void onResponse(String result) {
				if(getActivity()==null){
					return;
				}
				Utils.setCacheData(getActivity(), result, "FacListFragment");
				
				if(flag==1){
					onLoad();
				}
				listview.stopRefresh2();
				//解析数据
				Map<String,Object> mapdata= Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				if("-100".equals(code)){
					// Flag 2 makes mHandler reset page to 1 before replaying this request with
					// flag 0.
					LoginRequest(2, mHandler);
				}else{
					if(code.equals("0")){
						listmap_item = (List<Map<String, Object>>) ((Map<String, Object>)mapdata.get("data")).get("content");
						adapter=new HomeFacAdapter(getActivity(), listmap_item);
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								try{
									Intent intent=new Intent(getActivity(),NewsContentActivity.class);
									intent.putExtra("id", listmap_item.get(position-1).get("id").toString());
									startActivity(intent);
								}catch(Exception e){
									
								}
							}
						});
						listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
									if(position-1>=0&&position-1<listmap_item.size()){
										showDeleteDialog(listmap_item.get(position-1).get("id").toString());
									}
								return true;
							}
						});
					}
				}
			};
			
			public void onErrorResponse(){
				if(getActivity()==null){
					return;
				}
				if(flag==1){
					onLoad();
				}
				listview.stopRefresh2();
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			};
			
		}.post(url, params);
	}
	
	/**
	 * Appends the next page for theid. Its reply is not cached, so the cache keeps the last full
	 * reply from getNewsList or getNewsListSerch.
	 */
	public void getLoadMoreNewsList(final int flag ){
		if(flag!=1){
			listview.autoRefresh2();
		}
		String url=UrlConstants.getFacListData();
		Map<String, String> params=new HashMap<String, String>();
		params.put("favoriteId", theid);
		params.put("page", page+"");
		
		new HttpRequest(getActivity()){

			@Override
			public void onResponse(String result) {
				if(getActivity()==null){
					return;
				}
				if(flag==1){
					Utils.showToast(getActivity(), "加载成功");
				}
				listview.stopRefresh2();
				//解析数据
				Map<String,Object> mapdata= Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				if("-100".equals(code)){
					// Flag 3 makes mHandler replay the load with flag 1, reusing the page number
					// already raised.
					LoginRequest(3, mHandler);
				}else{
					if(code.equals("0")){
						List<Map<String, Object>>newlistmap=(List<Map<String, Object>>) ((Map<String, Object>)mapdata.get("data")).get("content");
						// New items are added to the end of the current listmap_item, then the
						// existing adapter is notified.
						for(int i=0;i<newlistmap.size();i++){
							listmap_item.add(newlistmap.get(i));
						}
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page gives a "no data" toast; the footer has already been
						// closed by the onLoad call above.
						if(newlistmap.size()==0){
							Utils.showToast(getActivity(), "暂无数据");
							onLoad();
						}
						// The same click handlers are set again so they index the extended list.
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								try{
									Intent intent=new Intent(getActivity(),NewsContentActivity.class);
									intent.putExtra("id", listmap_item.get(position-1).get("id").toString());
									startActivity(intent);
								}catch(Exception e){
									
								}
							}
						});
						listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
									if(position-1>=0&&position-1<listmap_item.size()){
										showDeleteDialog(listmap_item.get(position-1).get("id").toString());
									}
								return true;
							}
						});
					}else{
						// A non-"0" code only closes the header and footer, leaving the list as it
						// was.
						onLoad();
					}
				}
				
			}
			
			public void onErrorResponse(){
				if(getActivity()==null){
					return;
				}
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
				onLoad();
				// Rolls back the increment from onLoadMore: if page 2 fails, page returns to 1 and
				// the next load-more asks for page 2 again.
				page=page-1;
			};
		
		}.post(url, params);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each view creation registers the
		// receiver exactly once.
		getActivity().unregisterReceiver(br_fact);
	}
	
	/**
	 * Takes the new category from the "id" extra, resets to page 1 and reloads the list with its
	 * refresh header shown.
	 */
	private BroadcastReceiver br_fact=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			theid=intent.getExtras().getString("id");
			//刷新新闻
			page=1;
			getNewsListSerch(0);
		}
	};
	
	private static final int MSG_SET_ALIAS = 1001;
    /**
     * Message whose obj is the Set of push tags to register.
     */
    private static final int MSG_SET_TAGS = 1002;

    /**
     * what values 0 to 3 are the LoginRequest flags, and each replays the request that got "-100";
     * MSG_SET_TAGS passes the tag set to JPush with a null alias.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
	            case MSG_SET_TAGS:
	                if(getActivity()!=null)
	                    JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
	                break;
	            case 0:
	            	getFacJiaList();
	            	break;
	            case 1:
	            	getNewsList();
	            	break;
	            case 2:
	            	page=1;
	            	getNewsListSerch(0);
	            	break;
	            case 3:
	            	getLoadMoreNewsList(1);
	            	break;
            }
        }
    };
    
    /**
     * Code 0 does nothing. Code 6002 resends the same tags after 1000 * 60 = 60000 ms, only while
     * a connection exists; any other code only builds a log string.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                break;
            case 6002:
                if (ExampleUtil.isConnected(getActivity().getApplicationContext())) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                }
                break;
            default:
                logs = "Failed with errorCode = " + code;
            }
        }
        
    };

	
	/**
	 * Asks for confirmation. Confirm closes the dialog and then sends DeleteRequest for the given
	 * article id; cancel only closes it.
	 */
	public void showDeleteDialog(final String ids){
		final Dialog dialogs=new Dialog(getActivity(),R.style.flashbuyDialog);
		View vv=LayoutInflater.from(getActivity()).inflate(R.layout.custom_dailog_02, null);
		TextView title=(TextView) vv.findViewById(R.id.title);
		TextView message=(TextView) vv.findViewById(R.id.message);
		title.setText("温馨提示");
		message.setText("确定要删除吗？删除之后无法恢复");
		
		Button determine=(Button) vv.findViewById(R.id.determine);
		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
				DeleteRequest(ids);
			}
		});
		Button cancel=(Button) vv.findViewById(R.id.cancel);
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
	 * Deletes one article by "infoId", sending an empty "favoriteId". On code "0" it reloads page
	 * 1 of the current category; any other code shows a failure toast.
	 */
	public void DeleteRequest(String ids){
		listview.autoRefresh2();
		String url=UrlConstants.deleteFacArt();
		Map<String, String> params=new HashMap<String, String>();
		params.put("infoId", ids);
		params.put("favoriteId", "");
		
		new HttpRequest(getActivity().getApplicationContext()){

			@Override
			public void onResponse(String result) {
				listview.stopRefresh2();
				Map<String,Object> mapdata= Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				
				if(code.equals("0")){
					Utils.showToast(getActivity(), "删除成功");
					// Page 1 is reloaded because removing an item shifts later pages.
					page=1;
					getNewsListSerch(0);
				}else{
					Utils.showToast(getActivity(), "删除失败");
				}
			}
			
			public void onErrorResponse(){
				listview.stopRefresh2();
				Utils.showToast(getActivity(), "服务器异常");
			};
			
		}.post(url, params);
	}
	
	
	//初始化上下拉listview
	private void initListView(){
 		// Pull refresh, pull load and auto load are enabled, and this fragment receives onRefresh
 		// and onLoadMore.
 		listview=(XListView) layout.findViewById(R.id.homelistview);
 		listview.setPullRefreshEnable(true);
 		listview.setPullLoadEnable(true);
 		listview.setAutoLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setRefreshTime(getTime());
	}
	
	/**
	 * Formats the current time as month-day hour:minute for the header's last-refresh label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}
	
	@Override
	public void onRefresh() {
		// A pull-down always restarts from page 1; flag 1 tells getNewsListSerch the gesture
		// header must be closed by onLoad.
		page=1;
		getNewsListSerch(1);
	}
	
	@Override
	public void onLoadMore() {
		// Raised before the request, so from page 1 the request asks for page 2.
		page=page+1;
		getLoadMoreNewsList(1);
	}
	
	/**
	 * Closes both the pull-down header and the load-more footer, and stamps the refresh label with
	 * the current time.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}
	
	/**
	 * Logs in again with the username and password stored in the "login" preferences, using empty
	 * strings when none are stored. On success it stores the returned profile fields, registers
	 * the user id as a push tag and sends flag to handler to replay the request that failed.
	 */
	public void LoginRequest(final int flag,final Handler handler ){
		String url=UrlConstants.getLoginUrl();
		SharedPreferences share=getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		Map<String, String> params=new HashMap<String, String>();
		params.put("username", share.getString("username", ""));
		params.put("password", share.getString("password", ""));
		
		new HttpRequest(getActivity().getApplicationContext()){
			public void onResponse(String result) {
				//解析数据
				Map<String,Object> mapdata= Utils.parseJsonMap(result);
				// String.valueOf turns a missing code into "null" rather than throwing, so the
				// reply falls through to the toast branch.
				String code=String.valueOf(mapdata.get("code"));
				
				String msg="";
				// msg is optional in the reply; when it is absent the toast shows an empty string.
				try{
					msg=mapdata.get("msg").toString();
				}catch(Exception e){
					
				}
				
				if(code.equals("0")){
					Map<String,Object> mapdatas=(Map<String,Object>) mapdata.get("data");
					SharedPreferences share=getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit=share.edit();
					edit.putString("id", mapdatas.get("id").toString());
					// The user id becomes the push tag; setTag splits it on commas.
					setTag(mapdatas.get("id").toString());
					edit.putString("role", mapdatas.get("role").toString());
					edit.putString("startDate", mapdatas.get("startDate").toString());
					edit.putString("endDate", mapdatas.get("endDate").toString());
					edit.putString("desc", mapdatas.get("desc").toString());
					edit.putString("status", mapdatas.get("status").toString());
					edit.putString("name", mapdatas.get("name").toString());
					edit.commit();
					
					// Sent only after commit, so the replayed request runs with the saved profile.
					handler.sendEmptyMessage(flag);
				}else if(code.equals("2")){
					Utils.showToast(getActivity(), msg);
				}else{
					Utils.showToast(getActivity(), msg);
				}
			};
			
			public void onErrorResponse(){
				Utils.showToast(getActivity(), "服务器异常");
			};
			
		}.post(url, params);
	}
	
	//设置极光推送标签
	private void setTag(String tagstr) {
		if (TextUtils.isEmpty(tagstr)) {
			Toast.makeText(getActivity(), "tag不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String[] sArray = tagstr.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				Toast.makeText(getActivity(), "格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
			tagSet.add(sTagItme);
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}
	
	
	/**
	 * Replays the last cached list reply through the same parsing and handlers as a live reply; a
	 * "-100" in the cache starts a login that then calls getNewsList.
	 */
	public void getCacheData(){
		String result=Utils.getCacheData(getActivity(), "FacListFragment");
		// An empty result means nothing is cached, and the list stays empty until a network reply
		// arrives.
		if(!result.equals("")){
			//解析数据
			Map<String,Object> mapdata= Utils.parseJsonMap(result);
			String code=mapdata.get("code").toString();
			if("-100".equals(code)){
				LoginRequest(1, mHandler);
			}else{
				if(code.equals("0")){
					listmap_item = (List<Map<String, Object>>) ((Map<String, Object>)mapdata.get("data")).get("content");
					adapter=new HomeFacAdapter(getActivity(), listmap_item);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try{
								Intent intent=new Intent(getActivity(),NewsContentActivity.class);
								intent.putExtra("id", listmap_item.get(position-1).get("id").toString());
								startActivity(intent);
							}catch(Exception e){
								
							}
						}
					});
					listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent, View view,
								int position, long id) {
								if(position-1>=0&&position-1<listmap_item.size()){
									showDeleteDialog(listmap_item.get(position-1).get("id").toString());
								}
							return true;
						}
					});
				}
			}
		}
	}
}
