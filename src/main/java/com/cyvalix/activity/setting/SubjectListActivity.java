/*
 * Fetches the words of one type with their keywords and flattens them into a single swipe list,
 * each word followed by its keywords. Whether a row is a keyword is decided everywhere by the
 * presence of a subjectId key, and that choice picks the edit screen. A -100 reply triggers
 * LoginRequest and then the same request again.
 */
package com.cyvalix.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类词（type "0"）或专题词（type "1"）设置：每个词和它的关键词一行一个；
 * 词的滑动菜单修改词或添加关键词，关键词的滑动菜单修改关键词。回到界面时重新加载。
 */
public class SubjectListActivity extends BaseActivity {

	private SwipeMenuListView mListView;
	Button bt_addztc;
	ImageButton leftButton;
	TextView tv_title;
	Dialog progressDialog;
	String type;

	/** 词和关键词展开后的行，关键词行带 subjectId */
	List<Map<String, Object>> listdatas = new ArrayList<Map<String, Object>>();

	@Override
	public void initLayout() {
		setContentView(R.layout.subject_list);
	}

	@Override
	public void initView() {
		// Requires the "type" extra; getExtras returns null when no extras were sent, and this
		// line then throws. Any value other than "0" gets the topic title.
		type = getIntent().getExtras().getString("type");
		// Created once and shown again for every reload.
		progressDialog = Utils.createLoadingDialog(this);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		bt_addztc = (Button) findViewById(R.id.bt_addztc);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(type.equals("0") ? "分类词设置" : "专题词设置");
		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		// Every row gets the same two items, so index 0 is always 修改 and index 1 always 加关键词,
		// whatever the row kind.
		mListView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				menu.addMenuItem(menuItem("修改", Color.rgb(201, 201, 206)));
				menu.addMenuItem(menuItem("加关键词", Color.rgb(249, 63, 37)));
			}
		});
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes the flat listdatas, which matches the adapter rows one to one.
				Map<String, Object> row = listdatas.get(position);
				// Adding a keyword passes only the type and flag "0", for word and keyword rows
				// alike.
				if (index == 1) {
					Intent intent = new Intent(SubjectListActivity.this, AddKeyWordActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("flag", "0");
					startActivity(intent);
				} else if (row.containsKey("subjectId")) {
					Intent intent = new Intent(SubjectListActivity.this, AddKeyWordActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("flag", "1");
					intent.putExtra("id", "" + row.get("id"));
					intent.putExtra("subjectId", "" + row.get("subjectId"));
					intent.putExtra("item1", "" + row.get("name"));
					intent.putExtra("item2", "" + row.get("areaContent"));
					intent.putExtra("item3", "" + row.get("mainContent"));
					intent.putExtra("item4", "" + row.get("eventContent"));
					intent.putExtra("item5", "" + row.get("extendContent"));
					startActivity(intent);
				} else {
					// Any other row is a word, edited in AddCategActivity with flag "1".
					openCateg("1", "" + row.get("id"), "" + row.get("name"), "" + row.get("scope"), "" + row.get("sort"));
				}
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		bt_addztc.setText("添加");
		bt_addztc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new word gets flag "0", an empty id, name and sort, and scope "0".
				openCateg("0", "", "", "0", "");
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, the first one included, so edits made in the opened screens
		// show when they close.
		getSubjectRequest();
	}

	/**
	 * Collects the AddCategActivity extras in one place; the add button passes flag "0", the edit
	 * menu "1".
	 */
	private void openCateg(String flag, String id, String name, String scope, String sort) {
		Intent intent = new Intent(this, AddCategActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("flag", flag);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("scope", scope);
		intent.putExtra("sort", sort);
		startActivity(intent);
	}

	private SwipeMenuItem menuItem(String title, int color) {
		SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
		item.setBackground(new ColorDrawable(color));
		// 90 dp converted to pixels for the screen, e.g. 180 px at density 2.0.
		item.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
		item.setTitle(title);
		item.setTitleSize(18);
		item.setTitleColor(Color.WHITE);
		return item;
	}

	public void getSubjectRequest() {
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = parseJsonMap(result);
				String code = mapdata.get("code").toString();
				// -100 is answered by calling LoginRequest, whose handler runs this method again.
				if ("-100".equals(code)) {
					LoginRequest(0, new android.os.Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							getSubjectRequest();
						}
					});
				} else if (code.equals("0")) {
					// Cleared only on a "0" reply, so an error or a failed call leaves the old
					// rows in place.
					listdatas.clear();
					// Word A with keywords a1 and a2, then word B with none, gives the rows A, a1,
					// a2, B.
					for (Map<String, Object> subject : (List<Map<String, Object>>) mapdata.get("data")) {
						listdatas.add(subject);
						listdatas.addAll((List<Map<String, Object>>) subject.get("keywordList"));
					}
					// A fresh adapter resets the list; it reads listdatas directly, so no copy is
					// kept.
					mListView.setAdapter(new AppAdapter());
				} else {
					// Any other code shows the server's msg text.
					showToast(SubjectListActivity.this, "" + mapdata.get("msg"));
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(SubjectListActivity.this, "服务器异常");
			}
		}.post(UrlConstants.getCatTotalData(), params);
	}

	/**
	 * Draws each flat row; keyword rows are told apart from words by the subjectId key, the same
	 * test the swipe handler uses.
	 */
	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listdatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only new views are inflated; both texts are set on every call, so a recycled row
				// never keeps the previous row's text.
				convertView = View.inflate(getApplicationContext(), R.layout.item_list_swipe, null);
			}
			Map<String, Object> row = listdatas.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			boolean keyword = row.containsKey("subjectId");
			// Keywords are indented by four spaces and labelled 关键词; words get an empty label.
			tv_name.setText((keyword ? "    " : "") + row.get("name"));
			tv_date.setText(keyword ? "关键词" : "");
			return convertView;
		}
	}
}
