/*
 * Search start screen. Typed text opens SearchListActivity with "text" set and "id" empty, while
 * tapping a keyword label opens it with that keyword's "id" and an empty "text". Labels come from
 * two chained requests to the same endpoint, type "0" and then type "1". The keywordList entries
 * of both are collected in listdata_fls, and they become labels only after the second response.
 * Both requests fail without any message to the user.
 */
package com.cyvalix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalix.BaseActivity;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.BGAFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class SearchActivityHome extends BaseActivity {
	BGAFlowLayout mFlowLayout;
	ImageView img_back;
	TextView tv_search;
	EditText et_search;
	/**
	 * listdata_fl and listdata_zt hold the raw groups of each request, and listdata_fls holds
	 * their keywords flattened, type "0" keywords first.
	 */
	List<Map<String, Object>> listdata_fl,listdata_zt;
	List<Map<String,Object>> listdata_fls=new ArrayList<Map<String,Object>>();
	@Override
	public void initView() {

		mFlowLayout = (BGAFlowLayout) findViewById(R.id.flowlayout);
		img_back=(ImageView) findViewById(R.id.img_back);
		tv_search = (TextView) findViewById(R.id.tv_search);
		et_search=(EditText) findViewById(R.id.et_search);
		
		tv_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text made only of whitespace counts as empty, and the trimmed text is what gets
				// sent.
				if(et_search.getText().toString().trim().equals("")){
					Toast.makeText(SearchActivityHome.this,"请输入搜索内容", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(SearchActivityHome.this,SearchListActivity.class);
					intent.putExtra("id", "");
					intent.putExtra("text", et_search.getText().toString().trim());
					startActivity(intent);
				}
			}
		});
		
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivityHome.this.finish();
			}
		});
		//请求分类数据
		getCatTotalList();
		
	}

	@Override
	public void initData() {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_search);
	}
	
	/**
	 * 获取分类列表
	 */
	public void getCatTotalList() {
		String url = UrlConstants.getCatTotalData();
		Map<String, String> params = new HashMap<String, String>();
		// The same URL serves both lists; only this type value differs from the one in
		// getZtTotalList.
		params.put("type", "0");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				Map<String,Object> mapdata=Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				// Only code "0" leads on to the type "1" request, so a failure here also means no
				// type "1" labels.
				if(code.equals("0")){
					 listdata_fl = (List<Map<String, Object>>) mapdata.get("data");
					 // Each group's keywordList entries are appended to listdata_fls in the
					 // server's order.
					 for(int i=0;i<listdata_fl.size();i++){
						 List<Map<String,Object>> thelist=(List<Map<String,Object>>) listdata_fl.get(i).get("keywordList");
						 for(int j=0;j<thelist.size();j++){
							 listdata_fls.add(thelist.get(j));
						 }
					 }
					//请求专题列表
					getZtTotalList();
				}
			}
			@Override
			public void onErrorResponse() {
				
			}
		}.post(url, params);
	}
	
	/**
	 * 获取专题列表
	 */
	public void getZtTotalList() {
		String url = UrlConstants.getCatTotalData();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				Map<String,Object> mapdata=Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				if(code.equals("0")){
					 listdata_zt = (List<Map<String, Object>>) mapdata.get("data");
					 for(int i=0;i<listdata_zt.size();i++){
						 List<Map<String,Object>> thelist=(List<Map<String,Object>>) listdata_zt.get(i).get("keywordList");
						 for(int j=0;j<thelist.size();j++){
							 listdata_fls.add(thelist.get(j));
						 }
					 }
					 
					 // Labels are added only here, after both lists are in. For example, two type
					 // "0" keywords and one type "1" keyword give three labels in that order, each
					 // built from the keyword's "name" and "id".
					 for (int i = 0; i< listdata_fls.size(); i++) {
							 mFlowLayout.addView(getLabel( listdata_fls.get(i).get("name").toString(), listdata_fls.get(i).get("id").toString()), new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
				}
			}
			@Override
			public void onErrorResponse() {
				
			}
		}.post(url, params);
	}
	
	/**
	 * Builds a single-line, end-ellipsized label with 5 dp padding, and a tap on it opens
	 * SearchListActivity for that keyword id.
	 */
	private TextView getLabel(String text, final String id) {
		TextView label = new TextView(this);
		label.setTextColor(0xff313331);
		label.setBackgroundResource(R.drawable.selector_ac_ca_two);
		label.setGravity(Gravity.CENTER);
		label.setSingleLine(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		int padding = BGAFlowLayout.dp2px(this, 5.0F);
		label.setPadding(padding, padding, padding, padding);
		label.setText(text);
		
		label.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SearchActivityHome.this,SearchListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("text", "");
				startActivity(intent);
			}
		});
		
		return label;
	}
	
}
