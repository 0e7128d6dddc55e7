/*
 * Hosts a five-tab screen whose ViewPager pages and tab labels stay in step, plus a sliding left
 * menu fragment and a right menu whose container line_right is refilled with a list that matches
 * the current tab. Each of clickOne to clickFive selects a page, highlights its label, and then
 * either rebuilds the right list from cached data or fetches it over HTTP; tapping a row closes
 * the menu and broadcasts the row id under an action specific to that tab. When a fetch answers
 * code -100, LoginRequest logs in again with stored credentials, sets a JPush tag from the
 * returned user id and posts the original request's flag to handler so the request is repeated.
 * The activity also toasts pushed messages and quits on a second back press within 800 ms.
 */
package com.cyvalix.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.cyvalix.activity.R;
import com.cyvalix.activity.SearchActivityHome;
import com.cyvalix.adapter.FacJiaAdapter;
import com.cyvalix.adapter.PinnedHeaderExpandableAdapter;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.ExampleUtil;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主界面
 *
 */
public class MainActivityTest extends SlidingFragmentActivity{

	
	// 接受自定义消息
	public static boolean isForeground = false;
	/**
	 * Message code for mHandler; it carries the tag set to pass to JPush, both on the first
	 * attempt and on the delayed retry after a timeout.
	 */
	private static final int MSG_SET_TAGS = 1002;
	/**
	 * Intent extra names; MessageReceiver reads the message and extras values and reuses these
	 * names as labels in its toast.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Log tag shared by every JPush tag-setting log line.
	 */
	private static final String TAG = "JPush";
	/**
	 * Created and registered by registerMessageReceiver during onCreate.
	 */
	private MessageReceiver mMessageReceiver;
	
	
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Index order 0 to 4 matches the labels in listTextView and the cases in onPageSelected, so
	 * page i always belongs to clickOne..clickFive in that order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	TextView tv_yj,tv_fenlei,tv_zt,tv_bg,tv_tj;
	/**
	 * Same index order as mFragments, so initTextColor(i) highlights the label of page i.
	 */
	List<TextView> listTextView=new ArrayList<TextView>();
	/**
	 * Current tab as "1" to "5", set by each clickN; only getCatTotalList reads it, to pass
	 * category data on to the chart list when tab five is waiting for it.
	 */
	String tags="1";

	ImageView rightButtons; //菜单button
	RelativeLayout layout_search_bar;
	
	/**
	 * Container inside the right sliding menu. Every list builder empties it before adding its own
	 * view, so it holds at most one list. clickTwo to clickFive treat a non-empty container as a
	 * reason to fetch again rather than rebuild from cache.
	 */
	LinearLayout line_right;//改变的右侧

	/**
	 * explistview shows getCatTotalList data, explistview2 getZtTotalList data and explistview3
	 * the merged list from getZtTotalList2.
	 */
	PinnedHeaderExpandableListView explistview;
	PinnedHeaderExpandableListView explistview2;
	PinnedHeaderExpandableListView explistview3;

	FacJiaAdapter facadapter;
	/**
	 * Report rows from getFacJiaList; null until the first successful fetch, then used by
	 * clickFour to rebuild without a request.
	 */
	List<Map<String, Object>> facjialistdatas;
	/**
	 * groupData[i] is the "name" of entry i in listdata_fl and childrenData.get(i) is its
	 * "keywordList"; getCatTotalList builds both together, so they have the same length.
	 */
	private String[] groupData;
	private List<List<Map<String, Object>>> childrenData;
	/**
	 * Shared by all three expandable lists. Each build replaces both this field and the only list
	 * in line_right, so the child click listeners, which read the field at click time, get the
	 * adapter of the list on screen.
	 */
	private PinnedHeaderExpandableAdapter adapter;
	
	/**
	 * Same layout as groupData and childrenData, filled by getZtTotalList; groupData3 and
	 * childrenData3 hold exactly two groups built by getZtTotalList2.
	 */
	private String[] groupData2;//专题
	private List<List<Map<String, Object>>> childrenData2;
	private String[] groupData3;//图表
	private List<List<Map<String, Object>>> childrenData3;


	
	private int expandFlag = -1;//控制列表的展开
	private int expandFlag2 = -1;//控制列表的展开

	/**
	 * Raw "data" arrays from the type "0" and type "1" requests. listdata_fl starts out empty,
	 * which is how clickFive tells that categories are not loaded yet; getZtTotalList2 also
	 * overwrites listdata_zt.
	 */
	List<Map<String, Object>> listdata_fl = new ArrayList<Map<String,Object>>();
	List<Map<String, Object>> listdata_zt = new ArrayList<Map<String,Object>>();

	/**
	 * Repeats a request after LoginRequest succeeds. The message's what is the flag that request
	 * passed: 0 runs getCatTotalList, 1 getZtTotalList, 2 getZtTotalList2 and 3 getFacJiaList;
	 * other values do nothing. The handler is created with the activity, so retries run on the
	 * main thread.
	 */
	private final Handler handler = new Handler() {
		 
	      public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case 0://分类
	            	getCatTotalList();
	            break;
	            case 1://专题
	            	getZtTotalList();
	            	break;
	            case 2://图表
	                getZtTotalList2();
	                break;
	            case 3:
	                getFacJiaList();
	                break;
	            }
	      }
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mains2);

		// Runs before initViewPager so that line_right, which every clickN uses, is assigned
		// before any tab can be chosen.
		initRightMenu();

		initViewPager();
		registerMessageReceiver();
	}
	
	
	
	/**
	 * Binds the five labels and five fragments in matching order, gives the pager an adapter that
	 * serves the prebuilt fragments by position, and routes both page swipes and label taps to
	 * clickOne..clickFive.
	 */
	private void initViewPager() {
		

		tv_yj=(TextView)findViewById(R.id.tv_yj);
		tv_fenlei=(TextView)findViewById(R.id.tv_fenlei);
		tv_zt=(TextView)findViewById(R.id.tv_zt);
		tv_bg=(TextView)findViewById(R.id.tv_bg);
		tv_tj=(TextView)findViewById(R.id.tv_tj);
		
		listTextView.add(tv_yj);
		listTextView.add(tv_fenlei);
		listTextView.add(tv_zt);
		listTextView.add(tv_bg);
		listTextView.add(tv_tj);				
		
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		YjFragment tab01 = new YjFragment();
		ClassificationListFragment tab02 = new ClassificationListFragment();//分类
		ThemListFragment tab03 = new ThemListFragment();//专题
		FacListFragment tab04 = new FacListFragment();//舆情报告
		ChartFragment tab05 = new ChartFragment();//图表
		
		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab03);
		mFragments.add(tab04);
		mFragments.add(tab05);
		
		// Returns the fragment instances created above. FragmentPagerAdapter keeps fragments it
		// has already added, so it calls getItem only for positions it has not created yet.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return mFragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		
		// The pager starts on page 0, and the listener below is not attached yet, so the first
		// label is highlighted by hand.
		initTextColor(0);
		
		// A swipe runs the same clickN as tapping the label, so the right menu follows the page
		// either way. The setCurrentItem inside clickN targets the page that is already selected,
		// which does not fire this listener again.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				initTextColor(position);
				switch (position) {
				case 0:
					clickOne();
					break;
				case 1:
					clickTwo();
					break;
				case 2:
					clickThree();
					break;
				case 3:
					clickFour();
					break;
				case 4:
					clickFive();
					break;
				default:
					break;
				}

			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// A label tap calls clickN, and the page change made by its setCurrentItem fires
		// onPageSelected, so the same clickN can run a second time from the listener.
		tv_yj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOne();
			}
		});
		tv_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTwo();
			}
		});
		tv_zt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickThree();
				
			}
		});
		tv_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickFour();
				
			}
		});
		tv_tj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickFive();
				
			}
		});
		
	}

	/**
	 * The first tab has no right list, so the container is emptied; the next clickTwo to clickFive
	 * then find it empty and can rebuild from cache.
	 */
	public void clickOne() {
		mViewPager.setCurrentItem(0);
		tags="1";
		initTextColor(0);
		line_right.removeAllViews();
	}
	/**
	 * Rebuilds the category list from childrenData only when that data is cached and non-empty and
	 * the right container is empty; otherwise getCatTotalList fetches it and builds the list.
	 * Example: after clickOne has emptied line_right, 3 cached groups are rebuilt locally, but if
	 * the report list is still showing, a request is made instead.
	 */
	public void clickTwo() {
		mViewPager.setCurrentItem(1);
		initTextColor(1);
		tags="2";

		if(childrenData!=null && (line_right.getChildCount()==0)){
			if(childrenData.size()>0){
				View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
				explistview = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				line_right.removeAllViews();
				line_right.addView(vv);
				// The header is inflated against the list only for its layout params (attach is
				// false); the pinned list takes it through setHeaderView.
				explistview.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview, false));
				adapter = new PinnedHeaderExpandableAdapter(childrenData, groupData, this.getApplicationContext(),explistview);
				// 设置adapter
				explistview.setAdapter(adapter);
				// 展开所有group
				for (int ii = 0, count = adapter.getGroupCount(); ii < count; ii++) {
					// Every group is expanded so all keywords show at once; the row arithmetic in
					// setItemChecked depends on which groups are expanded.
					explistview.expandGroup(ii);
				}
				explistview.setOnChildClickListener(new OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						// A menu is open when a row is tapped, so toggle closes it and shows the
						// page underneath.
						getSlidingMenu().toggle();
						setItemChecked(explistview, adapter, groupPosition, childPosition);
						// Only this handler gives the tapped view the childclick background; the
						// same listener built in getCatTotalList does not.
						v.setBackgroundResource(R.drawable.childclick);
						Intent intent=new Intent("BRCLASSI");
						// The keyword map is read from childrenData at click time, and its "id" is
						// sent as a string extra to receivers of "BRCLASSI".
						intent.putExtra("id", childrenData.get(groupPosition).get(childPosition).get("id").toString());
						sendBroadcast(intent);
						// Returning false reports the click as unhandled here, so the list's
						// default click processing still runs.
						return false;
					}
				});
			}else{
				getCatTotalList();
			}
		}else{
			getCatTotalList();
		}

	}
	
	/**
	 * Same cache-or-fetch rule as clickTwo, using groupData2 and childrenData2, getZtTotalList and
	 * the "BRTHEM" broadcast.
	 */
	public void clickThree() {
		mViewPager.setCurrentItem(2);
		initTextColor(2);
		tags="3";

		if(childrenData2!=null&& line_right.getChildCount()==0){
			if(childrenData2.size()>0){
				View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
				explistview2 = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				line_right.removeAllViews();
				line_right.addView(vv);
				explistview2.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview2, false));
				adapter = new PinnedHeaderExpandableAdapter(childrenData2, groupData2, this.getApplicationContext(),explistview2);
				// 设置adapter
				explistview2.setAdapter(adapter);
				// 展开所有group
				for (int ii = 0, count = adapter.getGroupCount(); ii < count; ii++) {
					explistview2.expandGroup(ii);
				}
				explistview2.setOnChildClickListener(new OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						getSlidingMenu().toggle();
						setItemChecked(explistview2, adapter, groupPosition, childPosition);
						Intent intent=new Intent("BRTHEM");
						intent.putExtra("id", childrenData2.get(groupPosition).get(childPosition).get("id").toString());
						sendBroadcast(intent);
						return false;
					}
				});
			}else{
				getZtTotalList();
			}
		}else{
			getZtTotalList();
		}

	}
	
	/**
	 * Rebuilds the report ListView from facjialistdatas when it is cached and non-empty and the
	 * container is empty; a cached empty list, a missing list or an occupied container leads to
	 * getFacJiaList.
	 */
	public void clickFour() {
		mViewPager.setCurrentItem(3);
		initTextColor(3);
		tags="4";

		if(facjialistdatas!=null && line_right.getChildCount()==0){
			if(facjialistdatas.size()>0){
				View vv=getLayoutInflater().inflate(R.layout.facright, null);
				ListView faclistview=(ListView)vv.findViewById(R.id.faclistview);

				line_right.removeAllViews();
				line_right.addView(vv);
				facadapter = new FacJiaAdapter(MainActivityTest.this, facjialistdatas);
				faclistview.setAdapter(facadapter);
				faclistview.setOnItemClickListener(new OnItemClickListener() {
		
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						getSlidingMenu().toggle();

						Intent intent=new Intent("BRFACT");
						// position indexes facjialistdatas directly, and the row's "id" goes out
						// with the "BRFACT" broadcast.
						intent.putExtra("id", facjialistdatas.get(position).get("id").toString());
						sendBroadcast(intent);
					}
				});
			}else{
				getFacJiaList();
			}
		}else{
			getFacJiaList();
		}

	}
	
	/**
	 * The chart list merges category and type "1" keywords, so it needs listdata_fl first. When
	 * none is loaded it calls getCatTotalList, whose callback sees tags "5" and continues to
	 * getZtTotalList2; otherwise it rebuilds from childrenData3 or fetches with getZtTotalList2.
	 */
	public void clickFive() {
		mViewPager.setCurrentItem(4);
		initTextColor(4);
		tags="5";

		// tags is set to "5" above, before this early return, so the category callback knows to
		// forward to the chart list.
		if(listdata_fl.isEmpty()){
			getCatTotalList();
			return;
		}
		if(childrenData3!=null && (line_right.getChildCount()==0)){
			if(childrenData3.size()>0){
				View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
				explistview3 = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				line_right.removeAllViews();
				line_right.addView(vv);
				explistview3.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview3, false));
				adapter = new PinnedHeaderExpandableAdapter(childrenData3, groupData3, this.getApplicationContext(),explistview3);
				// 设置adapter
				explistview3.setAdapter(adapter);
				// 展开所有group
				for (int ii = 0, count = adapter.getGroupCount(); ii < count; ii++) {
					explistview3.expandGroup(ii);
				}
				explistview3.setOnChildClickListener(new OnChildClickListener() {
							
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						getSlidingMenu().toggle();
						setItemChecked(explistview3, adapter, groupPosition, childPosition);

						Intent intent=new Intent("BRCHART");
						intent.putExtra("id", childrenData3.get(groupPosition).get(childPosition).get("id").toString());
						sendBroadcast(intent);
						
						return false;
					}
				});
			}else{
				getZtTotalList2();
			}
		}else{
			getZtTotalList2();
		}
	}
	
	private void initRightMenu(){
		 rightButtons=(ImageView)findViewById(R.id.rightButtons);
		 layout_search_bar=(RelativeLayout)findViewById(R.id.layout_search_bar);
			
		 // Tapping the search bar opens SearchActivityHome.
		 layout_search_bar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MainActivityTest.this,SearchActivityHome.class);
					startActivity(intent);
				}
			});
			//获得rightMenu
			 rightButtons.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showRightMenu();
					}
				});
			 
			//LeftMenu用fragment实现，RightMenu Layout实现
				Fragment leftMenuFragment = new MenuLeftFragment();

				//set the Behind View
				setBehindContentView(R.layout.left_menu_frame);

				// The left menu fragment goes into the frame created by setBehindContentView,
				// which is why that call comes first.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.id_left_menu_frame, leftMenuFragment).commit();
				
				//set customize SlidingMenu
				SlidingMenu menu = getSlidingMenu();
				// LEFT_RIGHT enables a left menu and a secondary right menu. TOUCHMODE_NONE stops
				// swipes on the content from opening them, so they open only through showLeftMenu,
				// showRightMenu or toggle.
				menu.setMode(SlidingMenu.LEFT_RIGHT);
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
				menu.setFadeDegree(0.35f);
				menu.setSecondaryShadowDrawable(R.drawable.shadow);  
				
				//设置rightmenu
				View layout_right = this.getLayoutInflater().inflate(R.layout.right_menu_frame, null);
				// The right menu is a plain inflated layout, and line_right inside it is the
				// container that every list builder fills.
				menu.setSecondaryMenu(layout_right);
				line_right=(LinearLayout)layout_right.findViewById(R.id.line_right);


				
	}
	
	/**
	 * 重要：响应点击时间，获得leftMenu
	 * @param view
	 */
	public void showLeftMenu(View view){
		// The public method with a View parameter has the signature that an android:onClick layout
		// attribute requires.
		getSlidingMenu().showMenu();
	}
	
	//重要：响应点击时间，获得RightMenu
	public void showRightMenu(){
			getSlidingMenu().showSecondaryMenu();
	}

	/**
	 * Gives label index the appcolor and every other label black; an index outside 0..4 leaves all
	 * five labels black.
	 */
	public void initTextColor(int index)
	{
		for (int i = 0; i < listTextView.size(); i++)
		{
			if (i == index)
			{
				listTextView.get(i).setTextColor(getResources().getColor(R.color.appcolor));
			} else
			{
				listTextView.get(i).setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	/**********************以下是网络请求**************************/
	/**分类List*/
	public void getCatTotalList(){
		// Posts type "0" to the catalog URL. A "-100" code logs in again with flag 0, so handler
		// repeats this call; "0" caches the data and builds the list; other codes and network
		// errors are ignored.
		String url = UrlConstants.getCatTotalData();
		Map<String,String >  params = new HashMap<String, String>();
		params.put("type", "0");
		new HttpRequest(this.getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				// The raw response is stored under "result" in the "allkey" preferences before
				// parsing, whatever its code.
				getSharedPreferences("allkey", MODE_PRIVATE)
				.edit()
				.putString("result", result)
				.commit();
				Map<String, Object> mapdata=Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				if("-100".equals(code)){
					LoginRequest(0);
					return;
				}else if(code.equals("0")){
					listdata_fl=(List<Map<String, Object>>) mapdata.get("data");
					// On tab five the category data only feeds the chart list, so it is passed on
					// without building the category view.
					if("5".equals(tags)){
						getZtTotalList2();
						return;
					}
					int size=listdata_fl.size();
					
					// An empty "data" array leaves the earlier groupData, childrenData and right
					// menu unchanged.
					if(size!=0){
						groupData= new String[size];
						childrenData= new ArrayList<List<Map<String, Object>>>();
						// Empty placeholders make set(i) below valid; each is then replaced by
						// entry i's "keywordList". Example: [{name A, keywordList [k1,k2]}, {name
						// B, keywordList [k3]}] gives groups A and B with 2 and 1 children.
						for(int i=0;i<size;i++){
							childrenData.add(new ArrayList<Map<String, Object>>());
						}
						for(int i=0;i<size;i++){
							groupData[i]=(String) listdata_fl.get(i).get("name");
							List<Map<String, Object>> listchild=(List<Map<String, Object>>)listdata_fl.get(i).get("keywordList");
							childrenData.set(i, listchild);
						}
						View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
						explistview = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
						line_right.removeAllViews();
						line_right.addView(vv);
						explistview.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview, false));
						adapter = new PinnedHeaderExpandableAdapter(childrenData, groupData, MainActivityTest.this.getApplicationContext(),explistview);
						// 设置adapter
						explistview.setAdapter(adapter);
						// 展开所有group
						for (int ii = 0, count = adapter.getGroupCount(); ii < count; ii++) {
							explistview.expandGroup(ii);
						}
						explistview.setOnChildClickListener(new OnChildClickListener() {
							
							@Override
							public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
								getSlidingMenu().toggle();
								setItemChecked(explistview, adapter, groupPosition, childPosition);

								Intent intent=new Intent("BRCLASSI");
								intent.putExtra("id", childrenData.get(groupPosition).get(childPosition).get("id").toString());
								sendBroadcast(intent);
								return false;
							}
						});
					}
					
				}
				
				
			}
			
			@Override
			public void onErrorResponse() {
				
				
			}
		}.post(url, params);
	}
	
	/**专题List*/
	public void getZtTotalList(){
		// Same flow as getCatTotalList for type "1", with login flag 1, filling listdata_zt,
		// groupData2 and childrenData2; the response is not saved to preferences.
		String url = UrlConstants.getCatTotalData();
		Map<String,String >  params = new HashMap<String, String>();
		params.put("type", "1");
		new HttpRequest(this.getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				Map<String, Object> mapdata=Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				if("-100".equals(code)){
					LoginRequest(1);
					return;
				}else if(code.equals("0")){
					listdata_zt=(List<Map<String, Object>>) mapdata.get("data");
					int size=listdata_zt.size();
					if(size!=0){
						groupData2= new String[size];
						childrenData2= new ArrayList<List<Map<String, Object>>>();
						for(int i=0;i<size;i++){
							childrenData2.add(new ArrayList<Map<String, Object>>());
						}
						for(int i=0;i<size;i++){
							groupData2[i]=(String) listdata_zt.get(i).get("name");
							List<Map<String, Object>> listchild=(List<Map<String, Object>>)listdata_zt.get(i).get("keywordList");
							childrenData2.set(i, listchild);
						}
						View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
						explistview2 = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
						line_right.removeAllViews();
						line_right.addView(vv);
						explistview2.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview2, false));
						adapter = new PinnedHeaderExpandableAdapter(childrenData2, groupData2, MainActivityTest.this.getApplicationContext(),explistview2);
						// 设置adapter
						explistview2.setAdapter(adapter);
						// 展开所有group
						for (int ii = 0, count = adapter.getGroupCount(); ii < count; ii++) {
							explistview2.expandGroup(ii);
						}
						explistview2.setOnChildClickListener(new OnChildClickListener() {
							
							@Override
							public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
								getSlidingMenu().toggle();
								setItemChecked(explistview2, adapter, groupPosition, childPosition);

								Intent intent=new Intent("BRTHEM");
								intent.putExtra("id", childrenData2.get(groupPosition).get(childPosition).get("id").toString());
								sendBroadcast(intent);
								
								
								
								return false;
							}
						});
					}
					
				}
				
				
			}
			
			@Override
			public void onErrorResponse() {
				

			}
		}.post(url, params);
	}
	
	/**图表List*/
	public void getZtTotalList2(){
		// Requests type "1" too, but regroups the data: group 0 collects every keyword from all
		// listdata_fl entries and group 1 every keyword from the fresh type "1" data, giving
		// exactly two groups.
		String url = UrlConstants.getCatTotalData();
		Map<String,String >  params = new HashMap<String, String>();
		params.put("type", "1");
		new HttpRequest(this.getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				Map<String, Object> mapdata=Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				if("-100".equals(code)){
					LoginRequest(2);
					return;
				}else if(code.equals("0")){
					listdata_zt=(List<Map<String, Object>>) mapdata.get("data");
						// The two groups are built even when both sources are empty, unlike the
						// other builders, which skip an empty result.
						groupData3= new String[2];
						childrenData3= new ArrayList<List<Map<String, Object>>>();
						for(int i=0;i<2;i++){
							childrenData3.add(new ArrayList<Map<String, Object>>());
						}
						
						List<Map<String, Object>> listmfl=new ArrayList<Map<String,Object>>();
						List<Map<String, Object>> thelist;
						// listdata_fl can still be the initial empty list, which leaves group 0
						// empty. Example: category keyword lists of sizes 2 and 3 give group 0
						// five children in that order.
						if(listdata_fl!=null){
							for(int i=0;i<listdata_fl.size();i++){
								thelist=(List<Map<String, Object>>) listdata_fl.get(i).get("keywordList");
								for(int j=0;j<thelist.size();j++){
									listmfl.add(thelist.get(j));
								}
								
							}
						}
						
						List<Map<String, Object>> listmzt=new ArrayList<Map<String,Object>>();
						for(int i=0;i<listdata_zt.size();i++){
							thelist=(List<Map<String, Object>>) listdata_zt.get(i).get("keywordList");
							for(int j=0;j<thelist.size();j++){
								listmzt.add(thelist.get(j));
							}
							
						}
						// Fixed titles for the two groups, with category keywords first.
						groupData3[0]="分类信息";
						childrenData3.set(0, listmfl);
						groupData3[1]="专题信息";
						childrenData3.set(1, listmzt);

												
						View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
						explistview3 = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
						line_right.removeAllViews();
						line_right.addView(vv);
						explistview3.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview3, false));
						adapter = new PinnedHeaderExpandableAdapter(childrenData3, groupData3, MainActivityTest.this.getApplicationContext(),explistview3);
						// 设置adapter
						explistview3.setAdapter(adapter);
						// 展开所有group
						for (int ii = 0, count = adapter.getGroupCount(); ii < count; ii++) {
							explistview3.expandGroup(ii);
						}
						explistview3.setOnChildClickListener(new OnChildClickListener() {
							
							@Override
							public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
								getSlidingMenu().toggle();
								setItemChecked(explistview3, adapter, groupPosition, childPosition);

								Intent intent=new Intent("BRCHART");
								intent.putExtra("id", childrenData3.get(groupPosition).get(childPosition).get("id").toString());
								sendBroadcast(intent);
								
								return false;
							}
						});
						
		
				
					
				}
				
				
			}
			
			@Override
			public void onErrorResponse() {
				
				
			}
		}.post(url, params);
	}
	
	/**报告List*/
	public void getFacJiaList(){
		// Posts with no parameters. On "0" it replaces facjialistdatas and rebuilds the report
		// ListView, even when the list is empty; a network error shows a toast, unlike the three
		// list fetches above.
		String url = UrlConstants.getFacJiaListData();
		Map<String,String >  params = new HashMap<String, String>();
		new HttpRequest(this.getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				Map<String, Object> mapdata=Utils.parseJsonMap(result);
				String code=mapdata.get("code").toString();
				if("-100".equals(code)){
					LoginRequest(3);
					 return;
				}else if(code.equals("0")){
					facjialistdatas = (List<Map<String, Object>>) mapdata.get("data");
					View vv=getLayoutInflater().inflate(R.layout.facright, null);
					ListView faclistview=(ListView)vv.findViewById(R.id.faclistview);

					line_right.removeAllViews();
					line_right.addView(vv);
					facadapter = new FacJiaAdapter(MainActivityTest.this, facjialistdatas);
					faclistview.setAdapter(facadapter);
					faclistview.setOnItemClickListener(new OnItemClickListener() {
			
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							getSlidingMenu().toggle();

							Intent intent=new Intent("BRFACT");
							intent.putExtra("id", facjialistdatas.get(position).get("id").toString());
							sendBroadcast(intent);
							
						}
					});
				}
				
				
			}
			@Override
			public void onErrorResponse() {

				Toast.makeText(MainActivityTest.this, "服务器异常",Toast.LENGTH_SHORT).show();
			}
		
		}.post(url, params);
	}
	/**
	 * 网络请求，获得数据库信息（备选)请求如果为-100 失败，则自动登录
	 */
	public void LoginRequest(final int flag){
		// Logs in with the username and password kept in the "login" preferences, using empty
		// strings if they are absent. Code "0" stores the user's fields, registers the id as a
		// JPush tag and sends flag to handler so the failed request runs again; any other code
		// only toasts the server's msg.
		String url=UrlConstants.getLoginUrl();
		SharedPreferences share=getSharedPreferences("login", MODE_PRIVATE);
		Map<String,String >  params = new HashMap<String, String>();
		params.put("username", share.getString("username", ""));
		params.put("password", share.getString("password", ""));
		new HttpRequest(MainActivityTest.this.getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				String msg = "";
				Map<String, Object> mapdata=Utils.parseJsonMap(result);
				
				// String.valueOf turns a missing code into "null", which falls through to the last
				// toast branch.
				String code=String.valueOf(mapdata.get("code"));
				
				// msg can be absent; the catch leaves it as "".
				try{
					msg=mapdata.get("msg").toString();
				}catch(Exception ee){
					
				}
				
				if(code.equals("0")){
					Map<String, Object> mapdatas=(Map<String, Object>) mapdata.get("data");

					SharedPreferences share=getSharedPreferences("login", MODE_PRIVATE);
					Editor edit=share.edit();
					// Each of the seven fields is read with toString, so data must contain all of
					// them.
					edit.putString("id", mapdatas.get("id").toString());
					// setTag splits on commas, so an id such as "7" becomes the single tag "7".
					setTag(mapdatas.get("id").toString());
					edit.putString("role", mapdatas.get("role").toString());
					edit.putString("startDate",  mapdatas.get("startDate").toString());
					edit.putString("endDate",  mapdatas.get("endDate").toString());
					edit.putString("desc", mapdatas.get("desc").toString());
					edit.putString("status", mapdatas.get("status").toString());
					edit.putString("name", mapdatas.get("name").toString());
					
					edit.commit();
					// The retry is posted rather than called, so it runs on a later pass of the
					// main looper, after the preferences are committed.
					handler.sendEmptyMessage(flag);

				}else if(code.equals("2")){

					Toast.makeText(MainActivityTest.this,msg,
							Toast.LENGTH_SHORT).show();
				}else{

					Toast.makeText(MainActivityTest.this,msg,
							Toast.LENGTH_SHORT).show();
				} 
				
				
			}
			@Override
			public void onErrorResponse() {
				Toast.makeText(MainActivityTest.this, "服务器异常",Toast.LENGTH_SHORT).show();
				
			}
		}.post(url, params);
	}




	// JPush tag setting callback
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		// Code 0 is logged as success. For 6002, the timeout case, the same tags are reposted to
		// mHandler after 1000 * 60 = 60000 ms if ExampleUtil reports a connection. Any other code
		// is only logged.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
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
	 * Makes the JPush tag calls on the main thread. MSG_SET_TAGS passes a null alias and the Set
	 * in msg.obj, and mTagsCallback receives the result, so a timeout loops back here.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj,
						mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
	/**
	 * Toasts pushed messages, handling only MESSAGE_RECEIVED_ACTION. The extras line is added only
	 * when ExampleUtil says extras is non-empty; example: message "hi" with no extras shows
	 * "message : hi".
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				Toast.makeText(MainActivityTest.this, showMsg.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// With the highest priority, this receiver gets ordered broadcasts of the action before
		// lower-priority receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	/**
	 * Checks a comma-separated tag string and hands it to JPush through mHandler. An empty string
	 * toasts and stops, and a single invalid item toasts and drops the whole set. LinkedHashSet
	 * keeps order and removes repeats, so "12,34,12" becomes [12, 34].
	 */
	private void setTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			Toast.makeText(MainActivityTest.this, "tag不能为空", Toast.LENGTH_SHORT)
					.show();
	
			return;
		}
	
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				Toast.makeText(MainActivityTest.this, "格式不对", Toast.LENGTH_SHORT)
						.show();
				
				return;
			}
			tagSet.add(sTagItme);
		}
	
		//调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	
	}
	

	/**
	 * 按两次返回键退出
	 */
	long firstTime;
	/**
	 * firstTime starts at 0, so the first back press is more than 800 ms after it and only shows
	 * the toast.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 如果再按一次的时间间隔大于800ms,则不退出 ；否则退出 。
		// 解决Back键二次确认退出

		boolean returnValue = true;

		// Back is handled on every action except key-up; back key-up and all other keys go to the
		// default dispatch.
		if (event.getAction() != KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				long secondTime = System.currentTimeMillis();
				// Example: presses at t and t+500 ms exit; presses at t and t+900 ms only toast on
				// the second press and restart the window from t+900.
				if (secondTime - firstTime > 800) {
					Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT)
							.show();
					firstTime = secondTime;
				} else {
					
					// The "areas" preferences are cleared before finish and System.exit(0) end the
					// process.
					SharedPreferences share_area=getSharedPreferences("areas", MODE_PRIVATE);
					share_area.edit().clear().commit();
					
					finish();
					System.exit(0);
					
				}
				returnValue = true;
			} else {
				returnValue = super.dispatchKeyEvent(event);
			}
		} else {
			returnValue = super.dispatchKeyEvent(event);
		}

		return returnValue;
	}

	/**
	 * Turns a group/child pair into the flat row index of the list, which counts one row per group
	 * header plus one row per child of each expanded group before it. Example: groups 0 and 1
	 * expanded with 3 and 4 children, group 2 child 1 gives 7 + 2 + 1 + 1 = 11. A null list does
	 * nothing.
	 */
	private void setItemChecked(PinnedHeaderExpandableListView mListView, PinnedHeaderExpandableAdapter mAdapter, int groupPosition, int childPosition) {
    	if(mListView != null) {
			int numberOfGroupThatIsOpened = 0;
			for(int i=0; i<groupPosition; i++) {
				if(mListView.isGroupExpanded(i)) {
					numberOfGroupThatIsOpened += mAdapter.getChildrenCount(i);
				}
			}
			// Adding groupPosition counts the headers of earlier groups, and the + 1 counts this
			// group's own header.
			int position = numberOfGroupThatIsOpened + groupPosition + childPosition + 1;
			System.out.println("groupPosition=" + groupPosition + ", childPosition=" + childPosition + ", position=" + position + ", isItemChecked=" + mListView.isItemChecked(position));
			// The check is set only if the row is not already checked.
			if(!mListView.isItemChecked(position)) {
				mListView.setItemChecked(position, true);
			}
		}    	
    }   
	

}
