/*
 * Shows a form for adding or changing a keyword: a name, four content fields and a category picked
 * from a list loaded from the server. initData calls getSubjectRequest, which fetches the
 * categories for type, shows the keyword's own category or the first one, and enables the picker.
 * initWheelDialog lets the user pick another category, updating selectId and ets00. Submitting
 * needs a non-blank name and posts through AddRequest, which closes the screen on code 0. A -100
 * code in either request goes to LoginRequest with mHandler, whose message 0 or 1 runs AddRequest
 * or getSubjectRequest again.
 */
package com.cyvalix.activity.setting;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddKeyWordActivity extends BaseActivity{

	ImageButton leftButton;
	Button bt_submit;
	TextView tv_title;
	EditText ets1,ets2,ets3,ets4,ets5;
	TextView ets00;
	String type;
	/**
	 * Flag "0" gives the add title and toasts, any other value the change ones; the id sent comes
	 * straight from the id extra in both cases.
	 */
	String flag;
	Dialog progressDialog;
	
	/**
	 * Null until a code 0 reply arrives; every entry must carry "id" and "name", which are read
	 * with toString.
	 */
	List<Map<String,Object>> listmap_fenlei;
	List<String> list=new ArrayList<String>();
	/**
	 * Last position reported by the wheel listener, reset to 0 each time the picker opens.
	 */
	int thepostion=0;
	/**
	 * Stays empty until the categories load. The category shown after loading (the keyword's own
	 * when it is changed, else the first) sets it, and confirming one in the wheel dialog changes it.
	 */
	String selectId="";
	
	/**
	 * What 0 comes from a -100 reply in AddRequest and sends the form again; what 1 comes from
	 * getSubjectRequest and reloads the categories.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AddRequest();
				break;
			case 1:
				getSubjectRequest();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void initLayout() {
		setContentView(R.layout.addkeyword);
	}

	@Override
	public void initView() {
		type=getIntent().getExtras().getString("type");
		flag=getIntent().getExtras().getString("flag");
		
		if (this.progressDialog == null) {
			this.progressDialog = Utils.createLoadingDialog(this);
		}
		tv_title =(TextView) findViewById(R.id.tv_title);
		if(flag.equals("0")){
			tv_title.setText("添加关键词");
		}else{
			tv_title.setText("修改关键词");
		}
		
		leftButton=(ImageButton) findViewById(R.id.leftButton);
		ets1=(EditText) findViewById(R.id.ets1);
		ets2=(EditText) findViewById(R.id.ets2);
		ets3=(EditText) findViewById(R.id.ets3);
		ets4=(EditText) findViewById(R.id.ets4);
		ets5=(EditText) findViewById(R.id.ets5);
		bt_submit=(Button) findViewById(R.id.bt_submit);
		// item1 to item5 prefill the name and the area, main, event and extend content fields, in
		// the order AddRequest sends them.
		ets1.setText(getIntent().getExtras().getString("item1"));
		ets2.setText(getIntent().getExtras().getString("item2"));
		ets3.setText(getIntent().getExtras().getString("item3"));
		ets4.setText(getIntent().getExtras().getString("item4"));
		ets5.setText(getIntent().getExtras().getString("item5"));
		ets00=(TextView) findViewById(R.id.ets00);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		bt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (ets1.getText().toString().trim().equals("")) {
					showToast(AddKeyWordActivity.this, "名称不能为空");
				} else {
					// Only a loaded but empty category list blocks the submit and starts a reload;
					// a null list, before any code 0 reply, goes straight to AddRequest.
					if (listmap_fenlei != null && listmap_fenlei.size() == 0) {
						showToast(AddKeyWordActivity.this, "获取分类失败");
						getSubjectRequest();
					} else {
						AddRequest();
					}
				}
			}
		});

	}

	@Override
	public void initData() {
		// Loaded once when the screen starts; it is loaded again after a -100 re-login or from the
		// submit button when the list came back empty.
		getSubjectRequest(); 

	}

	public void getSubjectRequest() {
		progressDialog.show();
		String url = UrlConstants.getSubjectList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map mapdata = parseJsonMap(result);
				String code = mapdata.get("code").toString();
				String msg="";
				// A reply without msg throws inside the try and leaves msg empty, which the
				// failure toast then shows.
				try {
					msg=mapdata.get("msg").toString();
				} catch (Exception e) {
				}
				if ("-100".equals(code)) {
					LoginRequest(1, mHandler);
				}else if(code.equals("0")){
					listmap_fenlei=(List<Map<String, Object>>) mapdata.get("data");
					if(listmap_fenlei!=null && listmap_fenlei.size()>0){
						// 修改时显示关键词所在的分类，添加时显示第一个
						Map<String, Object> shown=listmap_fenlei.get(0);
						for(Map<String, Object> item : listmap_fenlei){
							// The last entry whose id matches wins; a missing subjectId extra
							// never matches, so the first entry stays.
							if(item.get("id").toString().equals(getIntent().getExtras().getString("subjectId"))){
								shown=item;
							}
						}
						ets00.setText(shown.get("name").toString());
						selectId=shown.get("id").toString();
					}
					// The picker is wired on every code 0 reply, even when the list is empty, and
					// never before one.
					ets00.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							initWheelDialog();
						}
					});
				}else{
					showToast(AddKeyWordActivity.this, msg);
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(AddKeyWordActivity.this, "服务器异常");
			}

		}.post(url, params);

	}
	
	public void AddRequest() {
		progressDialog.show();
		String url = UrlConstants.addKeyWord();
		Map<String, String> params = new HashMap<String, String>();
		// Sent as given by the launching intent, whether adding or changing.
		params.put("id", getIntent().getExtras().getString("id"));
		params.put("name", ets1.getText().toString());
		// Still empty here if no category list with entries has loaded.
		params.put("subjectId", selectId);
		params.put("areaContent", ets2.getText().toString());
		params.put("mainContent", ets3.getText().toString());
		params.put("eventContent", ets4.getText().toString());
		params.put("extendContent", ets5.getText().toString());
		
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map mapdata = parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if ("-100".equals(code)) {
					LoginRequest(0, mHandler);
				}else if(code.equals("0")){
					if(flag.equals("0")){
						showToast(AddKeyWordActivity.this, "添加成功");
					}else{
						showToast(AddKeyWordActivity.this, "修改成功");
					}
					finish();
				}else{
					if(flag.equals("0")){
						showToast(AddKeyWordActivity.this, "添加失败");
					}else{
						showToast(AddKeyWordActivity.this, "修改失败");
					}
					
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(AddKeyWordActivity.this, "服务器异常");
			}

		}.post(url, params);

	}

	public void initWheelDialog() {
		thepostion=0;
		// Names are built in list order, so a wheel position maps back to listmap_fenlei by the
		// shift applied on confirm.
		String[] names = new String[listmap_fenlei.size()];
		for(int i=0;i<listmap_fenlei.size();i++){
			names[i]=listmap_fenlei.get(i).get("name").toString();
		}

		// 自定义轮子
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(1);
		wv.setItems(Arrays.asList(names));
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Reset when the dialog opens, so confirming without scrolling takes the first
				// entry, which the wheel shows.
				thepostion=selectedIndex;
				Log.e("thepostion是多少11***",thepostion+"");
			}
		});

		final Dialog dialogs = new Dialog(getActivity(),R.style.flashbuyDialog);
		View vv = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dailogwheel, null);

		TextView title = (TextView) vv.findViewById(R.id.title);
		LinearLayout lineswheel = (LinearLayout) vv.findViewById(R.id.lineswheel);
		lineswheel.addView(outerView);

		title.setText("选择分类");

		Button determine = (Button) vv.findViewById(R.id.determine);
		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
				try {
					Log.e("thepostion是多少22***",thepostion+"");
					// One is subtracted from the reported position, with 0 as the floor: a
					// reported 0 or 1 picks entry 0, and a reported 3 picks entry 2.
					int index=thepostion-1;
					if(index<0){
						index=0;
					}
					// Any exception here, such as from an empty list, is swallowed, which keeps
					// the previous selectId and label.
					selectId=listmap_fenlei.get(index).get("id").toString();
					ets00.setText(listmap_fenlei.get(index).get("name").toString());
				} catch (Exception e) {
				
				}
			}
		});

		Button cancel = (Button) vv.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel keeps the previous selectId and label; thepostion is reset the next time
				// the picker opens.
				dialogs.dismiss();
			}
		});

		dialogs.setContentView(vv);
		dialogs.show();

	}

}
