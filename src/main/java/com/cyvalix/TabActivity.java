/*
 * Runs the main screen: five tabbed child activities under a sliding menu, with a right-hand panel
 * that lists keywords or reports fetched from the server. onCreate registers the push-message
 * receiver, initView binds views and listeners and starts the first category fetch, and initData
 * then adds the tabs and finds the menu. Each top label click switches the tab, highlights the
 * label and either rebuilds the panel from cached lists or fetches them again; choosing a panel
 * row closes the menu and broadcasts the row's id. A server code of -100 triggers LoginRequest,
 * which logs in again with the stored credentials and re-runs the failed fetch through handler.
 * Push tags go from setTag through mHandler to JPush, with a delayed retry on timeout.
 */
package com.cyvalix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.dalmevo.widget.dialog.CustomDialog;
import com.cyvalix.activity.ClassificationListActivity;
import com.cyvalix.activity.FacListActivity;
import com.cyvalix.activity.LineChartActivity;
import com.cyvalix.activity.R;
import com.cyvalix.activity.SearchActivityHome;
import com.cyvalix.activity.ThemListActivity;
import com.cyvalix.activity.YujingHomeListActivity;
import com.cyvalix.activity.setting.AddPushTimeActivity;
import com.cyvalix.activity.setting.SubjectListActivity;
import com.cyvalix.activity.setting.YujingListActivity;
import com.cyvalix.adapter.FacJiaAdapter;
import com.cyvalix.adapter.PinnedHeaderExpandableAdapter;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.http.RequestManager;
import com.cyvalix.utils.ExampleUtil;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.PinnedHeaderExpandableListView;
import com.cyvalix.view.SlidingMenu;
import com.cyvalix.view.SwitchView;
import com.cyvalix.view.SwitchView.OnStateChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabActivity extends android.app.TabActivity   { 
	private TabHost mTabHost;
	private SlidingMenu mMenu;
	/**
	 * Set in initView; dispatchKeyEvent uses it for the exit toast.
	 */
	private Context context=null;;
	ImageView rightButtons;
	ImageView leftButton;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * is always treated as a fresh press.
	 */
	long firstTime;
	/**
	 * Tab tags. The label click handlers select tabs by these strings, so they must match the tags
	 * passed to buildTabSpec in initData.
	 */
	private static final String tabHome = "TAB_HOME";
	private static final String tabAround = "TAG_AROUND";
	private static final String tabRecommend = "TAB_RECOMMEND";
	private static final String tabComplaints = "TAB_COMPLAINTS";
	private static final String tabTieba = "TAB_TIEBA";
	LinearLayout line_scroll,line_right;
	RelativeLayout rl_ztcset,rl_mytime,rl_yjsz;
	RelativeLayout rl_flcset;//分类查询
	private Intent homeIntent, aroundIntent, recommedIntent,
			complaintsIntent, tiebaIntent;
	private TextView tv_zhuxiao=null;
	List<TextView> listTextView=new ArrayList<TextView>();
	TextView tv_yj,tv_fenlei,tv_zt,tv_bg,tv_tj,tv_name;
	RelativeLayout layout_search_bar;
	/**
	 * Records the last selected label, "1" to "5" in the order tv_yj, tv_fenlei, tv_zt, tv_bg,
	 * tv_tj. The code shown only writes it.
	 */
	String tags="1";
	/**
	 * Group children for the category panel (type 0), the topic panel (type 1) and the two-group
	 * chart panel, in that order. Each stays null until its first successful fetch, and the label
	 * clicks use that null to decide whether to fetch.
	 */
	private List<List<Map<String, Object>>> childrenData,childrenData2,childrenData3;
	private String[]  groupData,groupData2,groupData3;
	private int expandFlag = -1; 
	private int expandFlag2 = -1;   
	/**
	 * Shared by all three expandable panels and replaced whenever one is built. The child click
	 * listeners read this field at click time, so they always use the adapter of the panel built
	 * most recently.
	 */
	private PinnedHeaderExpandableAdapter adapter;  
	PinnedHeaderExpandableListView explistview,explistview2,explistview3;  
	FacJiaAdapter facadapter;
	List<Map<String, Object>> facjialistdatas;
	Dialog progressDialog;//loading
	/**
	 * Raw "data" arrays from the category and topic fetches. getZtTotalList2 also flattens
	 * listdata_fl into its first group.
	 */
	List<Map<String, Object>> listdata_fl=new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> listdata_zt=new ArrayList<Map<String, Object>>();
	//JPUSH
	public static boolean isForeground=false;
	private static final String TAG="JPush";
	/**
	 * The only message mHandler acts on. Its obj must be a Set of tag strings.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	/**
	 * The single action MessageReceiver listens for; registerMessageReceiver adds it to the
	 * filter.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
   
	/**
	 * Result of a JPush tag call. Code 0 is only logged. On code 6002 (timeout) with a network
	 * connection, the same tag set is posted back to mHandler after 60 000 ms, so the call is
	 * retried until it gets another code. Any other code is logged as an error and dropped.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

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
/**
 * Performs every tag change: setTag and the timeout retry both post MSG_SET_TAGS here. The handler
 * then calls setAliasAndTags with a null alias and the Set carried in msg.obj.
 */
private final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
 switch (msg.what) {
    case MSG_SET_TAGS:
        Log.d(TAG, "Set tags in handler.");
        JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj,mTagsCallback);
        break;
        
    default:
            Log.i(TAG, "Unhandled msg - " + msg.what);
        }
    }
};
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The title feature must be requested before setContentView. The receiver is registered first
	// so that onDestroy always has one to unregister. initView must run before initData, because
	// initData reads the tab intents that initView creates.
	requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	setContentView(R.layout.maintabs_activity);
	registerMessageReceiver();
	initView();
	initData();
}
/**
 * 初始化控件
 */
private void initView() {
	mTabHost = getTabHost();
	tv_name=(TextView) findViewById(R.id.tv_name);
	line_right=(LinearLayout) findViewById(R.id.line_right);
	tv_zhuxiao=(TextView) findViewById(R.id.tv_zhuxiao);
	leftButton = (ImageView) findViewById(R.id.leftButton);
	layout_search_bar=(RelativeLayout) findViewById(R.id.layout_search_bar);
    rightButtons = (ImageView) findViewById(R.id.rightButtons);
    //用户名
	SharedPreferences share=getSharedPreferences("login", MODE_PRIVATE);
	String name=share.getString("name", "用户");
	tv_name.setText(name);
	rl_ztcset=(RelativeLayout) findViewById(R.id.rl_ztcset);
	rl_flcset=(RelativeLayout) findViewById(R.id.rl_flcset);
	rl_mytime=(RelativeLayout) findViewById(R.id.rl_mytime);
	rl_yjsz=(RelativeLayout) findViewById(R.id.rl_yjsz);
	SwitchView viewSwitch = (SwitchView) this.findViewById(R.id.view_switch);
	//推送开关：登录时已设用户 tag，关闭过则恢复关闭
	viewSwitch.setOpened(share.getBoolean("push", true));
	if(!viewSwitch.isOpened()) {
		setTag("402881e451e2145b0151e225f18e8564");
	}
	viewSwitch.setOnStateChangedListener(new OnStateChangedListener() {

		@Override
		public void toggleToOff(View view) {
			viewSwitch.toggleSwitch(false);
			Toast.makeText(TabActivity.this, "关闭推送", Toast.LENGTH_SHORT).show();
			setTag("402881e451e2145b0151e225f18e8564");
			share.edit().putBoolean("push", false).commit();
		}
		
		@Override
		public void toggleToOn(View view) {
			viewSwitch.toggleSwitch(true);
			Toast.makeText(TabActivity.this, "开启推送", Toast.LENGTH_SHORT).show();
			// Switches back to the user's id as the tag. If no id is stored, the empty string
			// makes setTag show a toast and return without changing any tags.
			setTag(share.getString("id", ""));
			share.edit().putBoolean("push", true).commit();
		}
	});
	 // One intent per tab, passed to buildTabSpec in initData.
	 homeIntent = new Intent(this, YujingHomeListActivity.class);
     aroundIntent = new Intent(this,ClassificationListActivity.class);
     recommedIntent = new Intent(this,ThemListActivity.class);
     complaintsIntent = new Intent(this,FacListActivity.class);		
     tiebaIntent = new Intent(this,LineChartActivity.class);
     tv_yj=(TextView) findViewById(R.id.tv_yj);
     tv_fenlei=(TextView) findViewById(R.id.tv_fenlei);
     tv_zt=(TextView) findViewById(R.id.tv_zt);
     tv_bg=(TextView) findViewById(R.id.tv_bg);
     tv_tj=(TextView) findViewById(R.id.tv_tj);
     context=this;
     //专题词设置
     rl_ztcset.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(TabActivity.this,SubjectListActivity.class);
			// The "type" extra tells SubjectListActivity which word list to edit: "1" here for
			// topic words, "0" in the rl_flcset handler for category words.
			intent.putExtra("type", "1");
			startActivity(intent);
		}
	});
     rl_mytime.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(TabActivity.this,AddPushTimeActivity.class);
			startActivity(intent);
		}
	});
   //搜索
     layout_search_bar.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(TabActivity.this,SearchActivityHome.class);
			startActivity(intent);
		}
	});
     //分类词设置
     rl_flcset.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(TabActivity.this,SubjectListActivity.class);
			intent.putExtra("type", "0");
			startActivity(intent);
		}
	});
     //预警设置
     rl_yjsz.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(TabActivity.this,YujingListActivity.class);
			startActivity(intent);
		}
	});
     //注销登录
     tv_zhuxiao.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) { 
			// Clears all login preferences, including the credentials and the push flag, so the
			// switch defaults to on at the next login. The tag is then moved to the fixed string,
			// and finish removes this screen so that back does not return to it.
			SharedPreferences share=getSharedPreferences("login", MODE_PRIVATE);
			share.edit().clear().commit();
			setTag("402881e451e2145b0151e225f18e8564"); 
			Intent intent = new Intent(TabActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	});
     //预警点击
     tv_yj.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The warning tab has no side panel, so the panel is emptied. That also lets the next
			// label click rebuild its panel from the cache.
			mTabHost.setCurrentTabByTag(tabHome);
			tags="1";
			initTextColor(0);
			line_right.removeAllViews();
		}
	});
     //分类点击
     tv_fenlei.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			initTextColor(1);
			tags="2";
			mTabHost.setCurrentTabByTag(tabAround);
			// Cached data is reused only when it is non-null and non-empty and the panel is
			// currently empty; otherwise it is fetched again. For example, after the category
			// panel has been shown, clicking topic finds one child in line_right and calls
			// getZtTotalList even if childrenData2 is cached. After tv_yj has cleared the panel,
			// the cache is used.
			if(childrenData!=null && line_right.getChildCount()==0) {
				if(childrenData.size()>0) {
					   
					   View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
				       explistview = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				       line_right.removeAllViews();
				       line_right.addView(vv);
				       explistview.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview, false));
					   adapter = new PinnedHeaderExpandableAdapter(childrenData, groupData,getApplicationContext(),explistview);
					   explistview.setAdapter(adapter);
					// Expands every group so that all keywords are visible. setItemChecked's
					// position arithmetic also depends on which groups are expanded.
					for(int ii=0; ii<adapter.getGroupCount();ii++){
					explistview.expandGroup(ii);
					}
				    explistview.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
						// A child click closes the right menu and highlights the row. It then
						// broadcasts "BRCLASSI" with the keyword's id. Returning false leaves the
						// click unconsumed.
						mMenu.toggleRight();
						setItemChecked(explistview, adapter,arg2, arg3);
						arg1.setBackgroundResource(R.drawable.childclick);
						Intent intent = new Intent("BRCLASSI");
						intent.putExtra("id", childrenData.get(arg2).get(arg3).get("id").toString());
						sendBroadcast(intent);
						return false;
					}
					});
					
			}else {
				getCatTotalList();
			}
			}else {
				getCatTotalList();
			}
			
		}
	});
     //专题点击
     tv_zt.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View arg0) {
			initTextColor(2);
			tags="3";
			mTabHost.setCurrentTabByTag(tabRecommend);
			if(childrenData2!=null && line_right.getChildCount()==0) {
				if(childrenData2.size()>0) {
					   
					   View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
				       explistview2 = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				       line_right.removeAllViews();
				       line_right.addView(vv);
				       explistview2.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview2, false));
					   adapter = new PinnedHeaderExpandableAdapter(childrenData2, groupData2,getApplicationContext(),explistview2);
					   explistview2.setAdapter(adapter);
					for(int ii=0; ii<adapter.getGroupCount();ii++){
					explistview2.expandGroup(ii);
					}
					explistview2.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
						mMenu.toggleRight();
						setItemChecked(explistview2, adapter,arg2, arg3);
						Intent intent = new Intent("BRTHEM");
						intent.putExtra("id", childrenData2.get(arg2).get(arg3).get("id").toString());
						sendBroadcast(intent);
						return false;
					}
					});
			}else {
				getZtTotalList();
			}
			}else {
				getZtTotalList();
			}
 			
 		}
 	});
     //报告点击
     tv_bg.setOnClickListener(new OnClickListener() {
  		
  		@Override
  		public void onClick(View arg0) {
  			initTextColor(3);
  			tags="4";
  			mTabHost.setCurrentTabByTag(tabComplaints);
  			// The report panel is a flat ListView, so there are no groups to expand and no row
  			// check.
  			if(facjialistdatas!=null && line_right.getChildCount()==0) {
  				if(facjialistdatas.size()>0) {
  					   View vv=getLayoutInflater().inflate(R.layout.facright, null);
  					   ListView faclistview=(ListView) vv.findViewById(R.id.faclistview);
  					   line_right.removeAllViews();
  				       line_right.addView(vv);
  					   facadapter = new FacJiaAdapter(TabActivity.this, facjialistdatas);
  					   faclistview.setAdapter(facadapter);
  					faclistview.setOnItemClickListener(new OnItemClickListener() {

  						@Override
  						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
  							mMenu.toggleRight();
  							Intent intent = new Intent("BRFACT");
  							intent.putExtra("id", facjialistdatas.get(arg2).get("id").toString());
  							sendBroadcast(intent);
  						}
  					});
  				}else {
					getFacJiaList();
				}
  				
  			}
  				else {
  					getFacJiaList();
  			}

  			
  		}
  	});
     //图表点击
     tv_tj.setOnClickListener(new OnClickListener() {
  		
  		@Override
  		public void onClick(View arg0) {
  			initTextColor(4);
  			tags="5";
  			mTabHost.setCurrentTabByTag(tabTieba);
  			if(childrenData3!=null && line_right.getChildCount()==0) {
				if(childrenData3.size()>0) {
					   
					   View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
				       explistview3 = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				       line_right.removeAllViews();
				       line_right.addView(vv);
				       explistview3.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview3, false));
					   adapter = new PinnedHeaderExpandableAdapter(childrenData3, groupData3,getApplicationContext(),explistview3);
					   explistview3.setAdapter(adapter);
					for(int ii=0; ii<adapter.getGroupCount();ii++){
					explistview3.expandGroup(ii);
					}
					explistview3.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
						mMenu.toggleRight();
						setItemChecked(explistview3, adapter,arg2, arg3);
						Intent intent = new Intent("BRCHART");
						intent.putExtra("id", childrenData3.get(arg2).get(arg3).get("id").toString());
						sendBroadcast(intent);
						// On this cached path the chart selection is broadcast under two actions,
						// "BRCHART" and "BRCHART2", both with the same id. The panel built in
						// getZtTotalList2 sends only "BRCHART".
						Intent intent2 = new Intent("BRCHART2");
						intent2.putExtra("id", childrenData3.get(arg2).get(arg3).get("id").toString());
						sendBroadcast(intent2);
						return false;
					}
					});
				}else {
					getZtTotalList2();
				}
  			}else {
  				getZtTotalList2();
  			}
  			
  		}
  	});
     // The left button toggles the menu with toggle(), and the right button opens or closes the
     // right side with toggleRight().
     leftButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mMenu.toggle();
		}
		});
     
     rightButtons.setOnClickListener(new OnClickListener() {
 		@Override
 		public void onClick(View arg0) {
 			mMenu.toggleRight();
 		}
 		});
     // This order fixes the indices used by initTextColor (0 = tv_yj … 4 = tv_tj). The list must
     // be filled before the initTextColor(1) call below, or that call would color nothing.
     listTextView.add(tv_yj);
     listTextView.add(tv_fenlei);
     listTextView.add(tv_zt);
     listTextView.add(tv_bg);
     listTextView.add(tv_tj);
     // Index 1 highlights tv_fenlei, matching the category tab that initData selects and the panel
     // that the fetch below builds.
     initTextColor(1);
     //一级分类数据
     getCatTotalList();
}

/**
 * 初始化Tab数据
 */

private void initData() {
	// The tabs are added in the same order as the labels. Each tag must be unique for
	// setCurrentTabByTag to find it.
	mTabHost.addTab(buildTabSpec(tabHome, homeIntent));
	mTabHost.addTab(buildTabSpec(tabAround, aroundIntent));
	mTabHost.addTab(buildTabSpec(tabRecommend, recommedIntent));
	mTabHost.addTab(buildTabSpec(tabComplaints, complaintsIntent));
	mTabHost.addTab(buildTabSpec(tabTieba, tiebaIntent));
	mTabHost.setCurrentTabByTag(tabAround);
	// mMenu is assigned only here, after initView. The listeners that use it run only on user
	// clicks, which come after onCreate returns.
	mMenu = (SlidingMenu) findViewById(R.id.id_menu);
	
	
}

/**
 * 构建TabSpec
 */
private TabSpec buildTabSpec(String tag, Intent intent) {
			TabSpec tabSpec = mTabHost.newTabSpec(tag);
			// The indicator is an empty string because tab switching is driven by the custom
			// labels in initView.
			tabSpec.setContent(intent).setIndicator("");
			return tabSpec;
}
protected void executeRequest(Request request) {
	
	// Hands the request and this activity to RequestManager.
	RequestManager.addRequest(request, this);

}

@Override
public boolean dispatchKeyEvent(KeyEvent event) {
	//按下的如果是BACK
	if (event.getAction() != KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 800) {
			Toast.makeText(context, "再按一次退出程序...", Toast.LENGTH_SHORT)
					.show();
			firstTime = secondTime;
			return true;
		} else {
			SharedPreferences share_area=getSharedPreferences("areas", MODE_PRIVATE);
			// Clears the "areas" preferences, finishes the activity and ends the process. The
			// return below is reached only for other keys or key-up events.
			share_area.edit().clear().commit();
			finish();
			System.exit(0);
		}
	}

	return super.dispatchKeyEvent(event);
}	

//提示注销重新登录
public void operateDialog(Context context, String title, String message,
		String positiveButtonText, String negativeButtonText) {
	// Builds a two-button confirmation dialog. The positive button clears the "userinfo"
	// preferences, shows a toast and sends a fixed broadcast action. Both buttons dismiss the
	// dialog.
	CustomDialog.Builder builder = new CustomDialog.Builder(context);
	builder.setTitle(title);
	builder.setMessage(message);
	builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
		SharedPreferences shared=getSharedPreferences("userinfo", MODE_PRIVATE);
		shared.edit().clear().commit();
		Toast.makeText(TabActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent("com.weixi.action1");
		sendBroadcast(intent);          
		dialog.dismiss();
		}
		});
		builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		}
		});
		builder.createB2().show();
		}

//tab切换点击改变字体颜色
public void initTextColor(int j){
	// Gives index j the app color and every other label black. A j outside 0–4 leaves all five
	// labels black.
	for(int i=0;i<listTextView.size();i++){
		if(i==j) {
			listTextView.get(i).setTextColor(getResources().getColor(R.color.appcolor));
		}else {
			listTextView.get(i).setTextColor(getResources().getColor(R.color.black));
		}
		
	}
}
//一级分类
public void getCatTotalList() {
	// Posts type "0" to the category endpoint. The raw response is saved in the "allkey"
	// preferences before its code is checked. Code -100 logs in again and retries through handler
	// case 0, code "0" builds the panel, and any other code or a network error is ignored.
	String url=UrlConstants.getCatTotalData();
	Map<String, String> params = new HashMap<String, String>();
	params.put("type", "0");
	new HttpRequest(getApplicationContext()) {
		@Override
		public void onResponse(String result) { 
			SharedPreferences share=getSharedPreferences("allkey", MODE_PRIVATE);
			share.edit().putString("result", result).commit();
			Map<String, Object> mapdata=Utils.parseJsonMap(result);
			String code=String.valueOf(mapdata.get("code"));
			// Compares the string form of the "code" value, so a missing code becomes "null" and
			// matches neither branch.
			if("-100".equals(code)) {
				LoginRequest(0);
			}else if(code.equals("0")) {
				    listdata_fl=(List<Map<String, Object>>) mapdata.get("data");
					int size=listdata_fl.size();
					groupData=new String[size];
					// Filled with empty placeholders first so that set(i) in the next loop stays
					// in range; set on an empty list would throw IndexOutOfBoundsException. For
					// example, two entries in "data" give groupData of length 2 and two child
					// lists, taken from each entry's "name" and "keywordList".
					childrenData=new ArrayList<List<Map<String,Object>>>();
					for(int i=0;i<size;i++) {
						childrenData.add(new ArrayList<Map<String, Object>>());
					}
					for(int i=0;i<size;i++) {
						groupData[i]=(String) listdata_fl.get(i).get("name");
						List<Map<String,Object>> listchild=(List<Map<String, Object>>) listdata_fl.get(i).get("keywordList");
						childrenData.set(i, listchild);
					}
					
					   // Replaces whatever line_right currently shows, whichever label is selected
					   // when the response arrives.
					   View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
					   explistview = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				       line_right.removeAllViews();
				       line_right.addView(vv);
				       explistview.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview, false));
					   adapter = new PinnedHeaderExpandableAdapter(childrenData, groupData,getApplicationContext(),explistview);
					   explistview.setAdapter(adapter);
					for(int ii=0; ii<adapter.getGroupCount();ii++){
					explistview.expandGroup(ii);
					}
				    explistview.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
						mMenu.toggleRight();
						setItemChecked(explistview, adapter,arg2, arg3);
						Intent intent = new Intent("BRCLASSI");
						intent.putExtra("id", childrenData.get(arg2).get(arg3).get("id").toString());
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
//专题分类
public void getZtTotalList() {
	// Same flow as getCatTotalList, but with type "1", the topic fields and retry flag 1.
	String url=UrlConstants.getCatTotalData();
	Map<String, String> params = new HashMap<String, String>();
	params.put("type", "1");
	new HttpRequest(getApplicationContext()) {
		@Override
		public void onResponse(String result) {
			Map<String, Object> mapdata=Utils.parseJsonMap(result);
			String code=String.valueOf(mapdata.get("code"));
			if("-100".equals(code)) {
				LoginRequest(1);
			}else  if(code.equals("0")) {
				    listdata_zt=(List<Map<String, Object>>) mapdata.get("data");
					int size=listdata_zt.size();
					groupData2=new String[size];
					childrenData2=new ArrayList<List<Map<String,Object>>>();
					for(int i=0;i<size;i++) {
						childrenData2.add(new ArrayList<Map<String, Object>>());
					}
					for(int i=0;i<size;i++) {
						groupData2[i]=(String) listdata_zt.get(i).get("name");
						List<Map<String,Object>> listchild=(List<Map<String, Object>>) listdata_zt.get(i).get("keywordList");
						childrenData2.set(i, listchild);
					}
					
					   View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
					   explistview2 = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				       line_right.removeAllViews();
				       line_right.addView(vv);
				       explistview2.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview2, false));
					   adapter = new PinnedHeaderExpandableAdapter(childrenData2, groupData2,getApplicationContext(),explistview2);
					   explistview2.setAdapter(adapter);
					for(int ii=0; ii<adapter.getGroupCount();ii++){
					explistview2.expandGroup(ii);
					}
					explistview2.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
						mMenu.toggleRight();
						setItemChecked(explistview2, adapter,arg2, arg3);
						Intent intent = new Intent("BRTHEM");
						intent.putExtra("id", childrenData2.get(arg2).get(arg3).get("id").toString());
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
//图表分类
public void getZtTotalList2() {
	// Fetches the same type "1" topic data as getZtTotalList, overwriting listdata_zt, and builds
	// exactly two groups. The first holds every keyword from the last category fetch, and the
	// second holds every topic keyword. For example, category entries with 3 and 2 keywords and
	// one topic entry with 4 give groups of 5 and 4 children. If no category fetch has succeeded,
	// listdata_fl is still its initial empty list, so the first group is empty.
	String url=UrlConstants.getCatTotalData();
	Map<String, String> params = new HashMap<String, String>();
	params.put("type", "1");
	new HttpRequest(getApplicationContext()) {
		@Override
		public void onResponse(String result) { 
			Map<String, Object> mapdata=Utils.parseJsonMap(result);
			String code=String.valueOf(mapdata.get("code"));
			if("-100".equals(code)) {
				LoginRequest(2);
			}else if(code.equals("0")) {
				    listdata_zt=(List<Map<String, Object>>) mapdata.get("data");
					// Fixed at two groups, filled below by index.
					int size=2;
					groupData3=new String[size];
					childrenData3=new ArrayList<List<Map<String,Object>>>();
					for(int i=0;i<size;i++) {
						childrenData3.add(new ArrayList<Map<String, Object>>());
					}
					List<Map<String,Object>> listmfl=new ArrayList<Map<String,Object>>();//分类词
					if(listdata_fl!=null) {
						for(int i=0;i<listdata_fl.size();i++) {
							List<Map<String,Object>> thelist=(List<Map<String, Object>>) listdata_fl.get(i).get("keywordList");		
							for(int j=0;j<thelist.size();j++) {
								listmfl.add(thelist.get(j));
							}
						}
					}
					
					List<Map<String,Object>> listmzt=new ArrayList<Map<String,Object>>();//专题词
					for(int i=0;i<listdata_zt.size();i++) {
						List<Map<String,Object>> thelist=(List<Map<String, Object>>) listdata_zt.get(i).get("keywordList");
							for(int j=0;j<thelist.size();j++) {
								listmzt.add(thelist.get(j));
							}	
					}
					groupData3[0]="分类信息";
					childrenData3.set(0, listmfl);
					groupData3[1]="专题信息";
					childrenData3.set(1, listmzt);
					
					   View vv=getLayoutInflater().inflate(R.layout.layout_expand, null);
					   explistview3 = (PinnedHeaderExpandableListView) vv.findViewById(R.id.explistview);
				       line_right.removeAllViews();
				       line_right.addView(vv);
				       explistview3.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview3, false));
					   adapter = new PinnedHeaderExpandableAdapter(childrenData3, groupData3,getApplicationContext(),explistview3);
					   explistview3.setAdapter(adapter);
					for(int ii=0; ii<adapter.getGroupCount();ii++){
					explistview3.expandGroup(ii);
					}
					explistview3.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
						mMenu.toggleRight();
						setItemChecked(explistview3, adapter,arg2, arg3);
						Intent intent = new Intent("BRCHART");
						intent.putExtra("id", childrenData3.get(arg2).get(arg3).get("id").toString());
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
/**
 * Re-runs a fetch after LoginRequest succeeds. The what value is the flag each fetch passed: 0 for
 * category, 1 for topic, 2 for chart and 3 for reports. Any other value does nothing.
 */
@SuppressLint("HandlerLeak")
private final Handler handler=new Handler() {
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
		case 0:
			getCatTotalList();
			break;
		case 1:
			getZtTotalList();
			break;
		case 2:
			getZtTotalList2();
			break;
		case 3:
			getFacJiaList(); 
			break;
		}
	};
};

//报告点击请求
public void getFacJiaList() { 
	// Posts with no parameters. Code -100 logs in again and retries with flag 3, and code "0"
	// stores the list and builds a flat report panel. A network error shows a toast, unlike the
	// other fetches.
	String url=UrlConstants.getFacJiaListData();
	Map<String, String> params = new HashMap<String, String>();
	new HttpRequest(getApplicationContext()) {
		@Override
		public void onResponse(String result) { 
			Map<String, Object> mapdata=Utils.parseJsonMap(result);
			String code=String.valueOf(mapdata.get("code"));
			if("-100".equals(code)) {
				LoginRequest(3);
			}else if(code.equals("0")) {
				facjialistdatas=(List<Map<String, Object>>) mapdata.get("data");
				View vv=getLayoutInflater().inflate(R.layout.facright, null);
				   ListView faclistview=(ListView) vv.findViewById(R.id.faclistview);
				   line_right.removeAllViews();
			       line_right.addView(vv);
				   facadapter = new FacJiaAdapter(TabActivity.this, facjialistdatas);
				   faclistview.setAdapter(facadapter);
				faclistview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						mMenu.toggleRight();
						Intent intent = new Intent("BRFACT");
						// Row position arg2 indexes facjialistdatas directly, because no header
						// rows are added to this ListView.
						intent.putExtra("id", facjialistdatas.get(arg2).get("id").toString());
						sendBroadcast(intent);
					}
				});}
		}

		@Override
		public void onErrorResponse() {
			Toast.makeText(TabActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
		}
	}.post(url, params);
}
	
	@Override
protected void onDestroy() {
	// Pairs with the registration in onCreate, so the receiver lives exactly as long as the
	// activity.
	unregisterReceiver(mMessageReceiver);
	super.onDestroy();
}
	@Override
	protected void onResume() {
		isForeground = true;
        super.onResume();
	}



	@Override
protected void onPause() {
	isForeground = false;
	super.onPause();
}


public void registerMessageReceiver() {
    mMessageReceiver = new MessageReceiver();
    IntentFilter filter = new IntentFilter();
    // The priority orders this receiver ahead of lower-priority receivers when the broadcast is
    // delivered in order.
    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    filter.addAction(MESSAGE_RECEIVED_ACTION);
    registerReceiver(mMessageReceiver, filter);
}

public class MessageReceiver extends BroadcastReceiver {
    

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            // Builds a toast with a "message" line and adds an "extras" line only when the extras
            // are non-empty. For example, message "hi" with no extras shows "message : hi\n".
            String messge = intent.getStringExtra(KEY_MESSAGE);
            String extras = intent.getStringExtra(KEY_EXTRAS);
            StringBuilder showMsg = new StringBuilder();
            showMsg.append( "message : " + messge + "\n");
            if (!ExampleUtil.isEmpty(extras)) {
                showMsg.append("extras : " + extras + "\n");
            }
            Toast.makeText(TabActivity.this, showMsg.toString(),Toast.LENGTH_SHORT).show();
        }
    }
}
//设置tag
private void setTag(String tagstr){
    // 检查 tag 的有效性
    if(TextUtils.isEmpty(tagstr)){
    	// Rejects an empty tag string, such as a missing stored id, with a toast and leaves the
    	// current tags unchanged.
    	Toast.makeText(TabActivity.this, "tag不能为空", Toast.LENGTH_SHORT).show();
        return;
    }
    // ","隔开的多个 转换成 Set
    String[] sArray = tagstr.split(",");
    // Splits on commas into an ordered set, which drops duplicates: "a,b,a" becomes {a, b}. A
    // single invalid item aborts the whole call before anything is sent.
    Set<String> tagSet = new LinkedHashSet<String>();
    for (String sTagItme : sArray) {
        if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
        	Toast.makeText(TabActivity.this, "格式不对", Toast.LENGTH_SHORT).show();
            return;
        }
        tagSet.add(sTagItme);
   }
    
    //调用JPush API设置Tag
    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
}
/**
 * Converts a group/child pair into the list's flat row position. It adds the children of each
 * expanded earlier group, one header row for each earlier group, the child index, and 1 for the
 * group's own header. For example, if groups 0 and 1 are expanded with 3 and 4 children, group 2
 * child 1 gives 3+4+2+1+1 = 11. A null list does nothing, and a row that is already checked is
 * left as it is.
 */
private void setItemChecked(PinnedHeaderExpandableListView mListView, PinnedHeaderExpandableAdapter mAdapter,int groupPosition, int childPosition){
    if(mListView!=null){
        int numberOfGroupThatIsOpened = 0 ;
        for(int i=0;i<groupPosition;i++){
            if(mListView.isGroupExpanded(i))
                numberOfGroupThatIsOpened += mAdapter.getChildrenCount(i);
        }
        int position=numberOfGroupThatIsOpened + groupPosition + childPosition+1;
        System.out.println("groupPosition="+ groupPosition+", childPosition="+childPosition+", position="+ position+", isItemChecked="+mListView.isItemChecked(position));
        if (!mListView.isItemChecked(position))
            mListView.setItemChecked(position, true);
    }
}
//重新登陆自动请求
public void LoginRequest(final int flag){
	// Logs in again with the username and password stored in the "login" preferences, using empty
	// strings when they are missing. On code "0" it saves the returned profile fields, sets the
	// tag to the new id, and only then asks handler to re-run the fetch chosen by flag. Any other
	// code shows the server's msg.
	String url=UrlConstants.getLoginUrl();
    SharedPreferences share=getSharedPreferences("login", MODE_PRIVATE);
	Map<String, String> params = new HashMap<String, String>();
	params.put("username", share.getString("username", ""));
	params.put("password", share.getString("password", ""));
	
	new HttpRequest(getApplicationContext()) {
		@Override
		public void onResponse(String result) { 
			Map<String, Object> mapdata=Utils.parseJsonMap(result);
			String code=String.valueOf(mapdata.get("code"));
			String msg="";
		    try {
		    	// A missing "msg" makes toString throw; the exception is caught, so msg stays ""
		    	// and the toast below is blank.
		    	msg=mapdata.get("msg").toString();	
			} catch (Exception e) {
			}
			
			if(code.equals("0")) {
				Map<String, Object> mapdatas=(Map<String, Object>) mapdata.get("data");
				SharedPreferences share=getSharedPreferences("login", MODE_PRIVATE);
			    SharedPreferences.Editor edit=share.edit();
			    // Every field listed must be present in "data"; a missing one throws
			    // NullPointerException before commit and before the retry is sent.
			    edit.putString("id", mapdatas.get("id").toString());
			    setTag(mapdatas.get("id").toString());
			    edit.putString("role", mapdatas.get("role").toString());
			    edit.putString("startDate", mapdatas.get("startDate").toString());
			    edit.putString("endDate", mapdatas.get("endDate").toString());
			    edit.putString("desc", mapdatas.get("desc").toString());
			    edit.putString("status", mapdatas.get("status").toString());
			    edit.putString("name", mapdatas.get("name").toString());
			    edit.commit();
				handler.sendEmptyMessage(flag);
			}else if(code.equals("2")) {
				Toast.makeText(TabActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(TabActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrorResponse() {
			// A network failure shows a toast and sends no retry, so the original fetch is not
			// repeated.
			Toast.makeText(TabActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
		}
	}.post(url, params);
}

}
