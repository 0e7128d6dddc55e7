/*
 * Lists saved alert entries and lets the user edit, delete or add them. onResume calls
 * getYujingRequest each time the screen returns to the front, so coming back from the edit or add
 * screen reloads the list. The response's data list becomes listdatas, which both the adapter and
 * the swipe menu handler index by row position. Swipe item 0 opens the edit screen with the row's
 * fields as string extras. Item 1 asks for confirmation, then DeleteRequest posts to a URL ending
 * in the row id and reloads on success.
 */
package com.cyvalix.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YujingListActivity extends BaseActivity {

	/**
	 * Both are replaced on each successful load; the adapter is not reused across loads.
	 */
	private SwipeMenuListView mListView;
	private AppAdapter mAdapter;

	Button bt_addztc;
	ImageButton leftButton;
	TextView tv_title;

	@Override
	public void initLayout() {
		setContentView(R.layout.subject_list);
	}

	Dialog progressDialog;

	@Override
	public void initView() {
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(YujingListActivity.this);
		}

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		bt_addztc = (Button) findViewById(R.id.bt_addztc);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("预警设置");

		mListView = (SwipeMenuListView) findViewById(R.id.listView);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Order of addMenuItem defines the index passed to onMenuItemClick: the first item
			// added is 0 and the second is 1, so reordering these blocks means changing the switch
			// below. Each item is 90 dp wide via dp2px.
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("修改");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// open
					Intent intent = new Intent(YujingListActivity.this, XiugaiYuJingActivity.class);
					// name, word and id are read with toString, so each row map must hold them.
					// position indexes listdatas directly, which matches the adapter because it
					// wraps the same list.
					intent.putExtra("name", listdatas.get(position).get("name").toString());
					intent.putExtra("ciyu", listdatas.get(position).get("word").toString());
					// A row without channels sends "", which the edit screen treats as no channel
					// selected.
					if (listdatas.get(position).containsKey("channels")) {
						intent.putExtra("list", listdatas.get(position).get("channels").toString());
					} else {
						intent.putExtra("list", "");
					}
					intent.putExtra("id", listdatas.get(position).get("id").toString());
					// Concatenating with "" turns a missing or null field into the text "null",
					// which the edit screen treats as neither sentiment instead of failing on
					// toString.
					intent.putExtra("sentimentType", "" + listdatas.get(position).get("sentimentType"));
					YujingListActivity.this.startActivity(intent);
					break;
				case 1:
					// delete
					showDeleteDialog("" + listdatas.get(position).get("id"));
					break;
				}
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// item long click
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed, so the toast is the only
				// effect here.
				Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				YujingListActivity.this.finish();
			}
		});

		bt_addztc.setText("添加");

		bt_addztc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YujingListActivity.this, AddYuJingActivity.class);
				YujingListActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here keeps the list current after edits or additions made on other screens.
		getYujingRequest();

	}

	// 获取预警配置
	List<Map<String, Object>> listdatas = null;

	/**
	 * listdatas stays null until the first successful load. The request sends no parameters and
	 * shows the loading dialog until a callback dismisses it.
	 */
	public void getYujingRequest() {
		progressDialog.show();
		String url = UrlConstants.getYujingList();
		Map<String, String> params = new HashMap<String, String>();
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = parseJsonMap(result);
				String code = mapdata.get("code").toString();
				String msg = "";
				try {
					// msg is optional. If it is missing, the catch leaves "" and the failure toast
					// is empty.
					msg = mapdata.get("msg").toString();
				} catch (Exception e) {

				}
				if (code.equals("0")) {
					// The data value is cast without a check. Each element must be a map with a
					// "name" entry for getView, and it is then read by the swipe menu handler.
					listdatas = (List<Map<String, Object>>) mapdata.get("data");
					mAdapter = new AppAdapter(listdatas);
					mListView.setAdapter(mAdapter);

					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						}
					});
				} else {
					showToast(YujingListActivity.this, msg);
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(YujingListActivity.this, "服务器异常");
			}
		}.post(url, params);
	}

	public void showDeleteDialog(final String id) {
		final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
		View vv = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dailog_02, null);
		TextView title = (TextView) vv.findViewById(R.id.title);
		TextView message = (TextView) vv.findViewById(R.id.message);
		title.setText("温馨提示");
		message.setText("确定要删除吗？删除之后无法恢复");
		Button determine = (Button) vv.findViewById(R.id.determine);
		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is closed before the request starts, so the loading dialog is
				// shown alone. Cancel only closes the dialog.
				dialogs.dismiss();
				DeleteRequest(id);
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

	public void DeleteRequest(String id) {
		progressDialog.show();
		// The id is appended as a path segment, for example the base URL plus "/12". The posted
		// parameter map is empty.
		String url = UrlConstants.deleteSetting() + "/" + id;
		Log.e("删除URL****", url);
		Map<String, String> params = new HashMap<String, String>();
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {

				progressDialog.dismiss();
				Map<String, Object> mapdata = parseJsonMap(result);
				String code = mapdata.get("code").toString();

				// A successful delete triggers a full reload, which shows the loading dialog again
				// and rebuilds the adapter.
				if (code.equals("0")) {
					showToast(YujingListActivity.this, "删除成功");
					getYujingRequest();
				} else {
					showToast(YujingListActivity.this, "删除失败");
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(YujingListActivity.this, "服务器异常");
			}
		}.post(url, params);
	}

	/**
	 * Holds its own reference to the list it is given, which is the same object as the activity's
	 * listdatas after each load.
	 */
	class AppAdapter extends BaseAdapter {
		List<Map<String, Object>> listdatas;

		public AppAdapter(List<Map<String, Object>> listdatas) {
			this.listdatas = listdatas;
		}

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
			// The row id is simply the position, with no stable id from the data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder pattern: a new row is inflated and its holder attaches itself as the
			// view's tag, and a recycled row reads the holder back with getTag. Only the name text
			// is written per row.
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_list_swipe, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(listdatas.get(position).get("name").toString());

			return convertView;
		}

		class ViewHolder {
			TextView tv_date;
			TextView tv_name;

			public ViewHolder(View view) {
				tv_date = (TextView) view.findViewById(R.id.tv_date);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(this);
			}
		}
	}

	/**
	 * applyDimension multiplies dp by the display density, and the cast truncates. 90 dp at
	 * density 2.75 gives 247.5, so 247 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
