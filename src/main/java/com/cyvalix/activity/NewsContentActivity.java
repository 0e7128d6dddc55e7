/*
 * Shows one news item, whose id comes from the intent extra "id", and lets the user delete it,
 * share it or file it in a favorites folder. getNewsContent posts to the server and fills the
 * views. It puts keywords from Utils.parseAllKey in red in the title and body, and it builds the
 * share helper. A "-100" code starts LoginRequest with mHandler, which repeats the content
 * request. Collecting runs in this order: getFacJiaList fetches the folders, initWheelDialog lets
 * the user pick one, and AddFacRequest posts the choice. All requests share one progressDialog,
 * and mapdatas and umengShareUtils stay null until the first successful content response.
 */
package com.cyvalix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvalix.BaseActivity;
import com.cyvalix.BaseApplication;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.ImageLoadOptions;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.utils.share.UmengShareUtils;
import com.cyvalix.view.URLImageParser;
import com.cyvalix.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新闻资讯 信息内容
 */
@SuppressLint("ResourceAsColor")
public class NewsContentActivity extends BaseActivity {
	TextView tv_newstitle,tv_infoitem1,tv_infoitem2,tv_motion;
	TextView tv_newscontent;
	ImageView iv_news,iv_delete,iv_share,iv_colle,leftButton;
	/**
	 * thepostion is the index into facjialistdatas picked on the wheel, where 0 is the blank
	 * placeholder; theflags becomes 1 after a successful AddFacRequest.
	 */
	int thepostion,theflags=0;
	/**
	 * mapdatas holds the "data" object of the content response, and map_info holds its
	 * "infoContent" map.
	 */
	Map<String,Object> mapdatas,map_info;
	
	Dialog progressDialog;
	ImageView iv_yw;
	/**
	 * Keywords to highlight, reloaded on each content response.
	 */
	List<String> listss;
	/**
	 * Built only inside the content response, so until then the share button does nothing.
	 */
	private UmengShareUtils umengShareUtils;
	/**
	 * Folder list with an empty map at index 0, so it lines up with the wheel's blank first row.
	 */
	List<Map<String,Object>> facjialistdatas;
	
	/**
	 * 重新登录后再次获取内容
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getNewsContent();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void initView() {
		// One loading dialog, created once and reused by all four requests.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this);
		}
		tv_newstitle=(TextView) findViewById(R.id.tv_newstitle);
		iv_yw=(ImageView) findViewById(R.id.iv_yw);
		tv_infoitem1=(TextView) findViewById(R.id.tv_infoitem1);
		tv_infoitem2=(TextView) findViewById(R.id.tv_infoitem2);
		tv_motion=(TextView) findViewById(R.id.tv_motion);
		iv_delete=(ImageView) findViewById(R.id.iv_delete);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		iv_colle=(ImageView) findViewById(R.id.iv_colle);
		tv_newscontent=(TextView) findViewById(R.id.tv_newscontent);
		iv_news=(ImageView) findViewById(R.id.iv_news);
		leftButton = (ImageView) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsContentActivity.this.finish();
			}
		});
		iv_delete.setOnClickListener(new OnClickListener() {         
			@Override
			public void onClick(View v) {
				// The id is read from the intent at click time; it is the same extra that
				// getNewsContent puts into its URL.
				showDeleteDialog(getIntent().getExtras().getString("id"));
			}
		});
		iv_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(umengShareUtils==null){
					return;
				}
				umengShareUtils.share();
			}
		});
		iv_colle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The article counts as collected if the server sent a clientFavorite key, or if
				// theflags was set to 1 by a successful AddFacRequest in this session. Before the
				// content has loaded there is no article to collect.
				if(mapdatas==null){
					return;
				}
				if(!mapdatas.containsKey("clientFavorite")){
					if(theflags==1){
						Toast.makeText(NewsContentActivity.this,"您已经收藏", Toast.LENGTH_SHORT).show();
					}else{
						//请求所有收藏夹列表数据
						getFacJiaList();
					}
				}else{
					Toast.makeText(NewsContentActivity.this,"您已经收藏", Toast.LENGTH_SHORT).show();	
				}
			}
		});
	}
	@Override
	public void initData() {
		getNewsContent();
	}
	
	@Override
	public void initLayout() {
		setContentView(R.layout.newscontent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog so it does not outlive the activity window.
		progressDialog.dismiss();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands every activity result on to the share helper's authSSO.
		umengShareUtils.authSSO(requestCode, resultCode, data);
	}
	/**
	 * 获取新闻资讯内容
	 */
	public void getNewsContent() {
		progressDialog.show();
		// The item id is added as a path segment after getInfoContent(), and the POST body is
		// empty.
		String url = UrlConstants.getInfoContent()+"/"+getIntent().getExtras().getString("id");
		Map<String, String> params = new HashMap<String, String>();
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String,Object> mapdata=Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				// "-100" starts a login and a retry through mHandler, and "0" fills the screen;
				// for any other code the dialog is only dismissed.
				if ("-100".equals(code)) {
					LoginRequest(0, mHandler);
				}
				else if(code.equals("0")){
					mapdatas=(Map<String, Object>) mapdata.get("data");
					// The listener reads mapdatas at click time and opens its "url" in an external
					// viewer through ACTION_VIEW.
					iv_yw.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setAction(Intent.ACTION_VIEW);    
							Uri content_url = Uri.parse(mapdatas.get("url").toString()); 
							intent.setData(content_url);  
							startActivity(intent);
						}
					});
					// A missing or non-integer sentiment leaves 0, which falls in the neutral
					// band. For example, -51 is negative, -50 through 50 is neutral and 51 is
					// positive.
					int sentiment=0;
					try {
						sentiment=Integer.parseInt(""+mapdatas.get("sentiment"));
					} catch (Exception e) {
					}
					if(sentiment<-50){
						tv_motion.setText("负");
						tv_motion.setTextColor(getResources().getColor(R.color.fucolor));
					}else if((sentiment>=-50)&&(sentiment<=50)){
						tv_motion.setText("中");
						tv_motion.setTextColor(getResources().getColor(R.color.zhongcolor));
					}else{
						tv_motion.setText("正");
						tv_motion.setTextColor(getResources().getColor(R.color.zhengcolor));
					}
					
					// Only the presence of the clientFavorite key counts, not its value, which
					// matches the check in the collect click handler.
					if(!mapdatas.containsKey("clientFavorite")){
						iv_colle.setImageResource(R.drawable.iconc2);
					}else{
						iv_colle.setImageResource(R.drawable.iconc22);
					}
					
					map_info=(Map<String, Object>) mapdatas.get("infoContent");
					 // The untrimmed title, or "" when there is none, becomes the share title.
					 String str_title=mapdatas.get("title")!=null?mapdatas.get("title").toString():"";
					 listss= Utils.parseAllKey(NewsContentActivity.this);
					 
					if(mapdatas.get("title")!=null){
					String thestr_title=mapdatas.get("title").toString().trim();
					SpannableString ss = new SpannableString(thestr_title);
					// Only the first occurrence of each keyword is coloured, because indexOf is
					// used. For example, in the title "AB AB" with keyword "AB" only characters 0
					// to 1 turn red. Spans from different keywords may overlap.
					for(int i=0;i<listss.size();i++){
						if(thestr_title.contains(listss.get(i))){
							ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
							int indexOf = thestr_title.indexOf(listss.get(i));
							ss.setSpan(span,indexOf ,indexOf + listss.get(i).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					tv_newstitle.setText(ss);
					}
					String str_summary=mapdatas.get("summary").toString();
					// The share text is the summary cut to 20 characters, so a 35-character
					// summary keeps characters 0 to 19.
					if(str_summary.length()>20){
						str_summary=str_summary.substring(0, 20);
					}
					
					BaseApplication.getInstance();
					SharedPreferences shared = BaseApplication.getShare();
					// The share link is the stored "web" preference, followed by
					// "public/viewInfo/" and the item id.
					String strweb=shared.getString("web", "")+"public/viewInfo/"+getIntent().getExtras().getString("id");				
					Log.e("strweb**********",strweb);
					umengShareUtils = new UmengShareUtils(NewsContentActivity.this, str_summary,strweb, str_title);	
					
					if(mapdatas.get("pic")!=null){
						ImageLoader.getInstance().displayImage(mapdatas.get("pic").toString(),  iv_news, ImageLoadOptions.getOptions());
					}
					if(mapdatas.get("site")!=null){
						tv_infoitem1.setText(mapdatas.get("site").toString());
					}
					if(mapdatas.get("date")!=null){
						tv_infoitem2.setText(mapdatas.get("date").toString());
					}
					
					// In the body every occurrence of each keyword outside a tag is wrapped in a red
					// font tag. Keywords are applied in list order before the HTML is parsed, and
					// URLImageParser loads any embedded images.
					String sscontent=map_info.get("content").toString();
					for(int i=0;i<listss.size();i++){
						if(sscontent.contains(listss.get(i))){
							// Pattern.quote makes the keyword literal, and quoteReplacement keeps
							// any $ or \ in it literal. The lookahead skips matches followed by
							// '>' before any '<', that is, matches inside a tag. For example, in
							// "<a title=X>X</a>" with keyword X only the second X is wrapped. The
							// "red" written into earlier font tags is also skipped, because it
							// sits inside a tag.
							sscontent= sscontent.replaceAll(Pattern.quote(listss.get(i))+"(?![^<>]*>)", Matcher.quoteReplacement("<font color=red>"+listss.get(i)+"</font>"));
						}
					}
			        // URLImageParser serves as the image getter, and no tag handler is given.
			        tv_newscontent.setText(Html.fromHtml(sscontent, new URLImageParser(tv_newscontent), null));
				}
			}
			@Override
			public void onErrorResponse() {
				// A failed request only shows a toast; the views stay as they were.
				progressDialog.dismiss();
				Toast.makeText(NewsContentActivity.this, "服务器异常",Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);
	}
	
	
	/**
	 * 显示删除信息的弹出框
	 */
	public void showDeleteDialog(final String ids) {
		final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
		View vv = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dailog_02, null);
		TextView title = (TextView) vv.findViewById(R.id.title);
		TextView message=(TextView) vv.findViewById(R.id.message);
		title.setText("温馨提示");
		message.setText("确定要删除吗？删除之后无法恢复");
		Button determine = (Button) vv.findViewById(R.id.determine);
		determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
				// The confirm dialog closes before the delete request starts.
				DeleteRequest(ids);
			}
		});
		Button cancel = (Button) vv.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		});
		dialogs.setContentView(vv);
		dialogs.show();
	}
	
	/**
	 * 删除信息
	 */
	public void DeleteRequest(String ids) {
		progressDialog.show();
		String url = UrlConstants.deleteInfoContent();
		Map<String, String> params = new HashMap<String, String>();
		Log.e("ids是多少***",ids);
		// The single id is sent under the array-style key "id[]".
		params.put("id[]", ids);
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String,Object> map=parseJsonMap(result);
				String code = map.get("code").toString();
				 // On success the activity finishes; any other code leaves the user on the page
				 // with a toast.
				 if(code.equals("0")){
					 showToast(NewsContentActivity.this, "删除成功");
					 finish();
				  }else{
					  showToast(NewsContentActivity.this, "删除失败");
				  }
			}
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(NewsContentActivity.this, "服务器异常");
			}
		}.post(url, params);
	}
	
	
	/*
	 * 初始化转盘dialog
	 */
	public void initWheelDialog(){
		   //那个转转轮的数据 
		   String[] names = new String[facjialistdatas.size()];
		   // Row 0 is blank to match the placeholder map, and row i shows the "name" of folder i.
		   // For example, two server folders give ["", A, B].
		   for(int i=0;i<facjialistdatas.size();i++){
			   if(i==0){
				   names[i]="";
			   }else{
				   names[i]=facjialistdatas.get(i).get("name").toString();
			   }
		   }

			/*
			 * 初始化转盘  添加自定义布局到dialog中
			 */
		    final View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		    final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);		    
		    wv. setOffset(1);
		    wv.setItems(Arrays.asList(names));
		    thepostion=0;
		    wv. setOnWheelViewListener(new WheelView.OnWheelViewListener() {
		            @Override
		   	        public void onSelected(int selectedIndex, String item) {
		   	        	// thepostion is set back to 0 above each time the dialog opens, as the wheel
		   	        	// then shows the placeholder. 0 means the placeholder. The wheel's index
		   	        	// counts its offset row, so 1 is taken off.
		   	        	thepostion=selectedIndex-1;
		   	        }
		    });
		    
		    final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
			View vv = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dailogwheel, null);
			TextView title = (TextView) vv.findViewById(R.id.title);
			LinearLayout lineswheel=(LinearLayout) vv.findViewById(R.id.lineswheel);
			lineswheel.addView(outerView);
			title.setText("选择收藏夹");
			Button determine = (Button) vv.findViewById(R.id.determine);
			determine.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker closes before the choice is checked, so choosing the placeholder
					// means tapping collect again.
					dialogs.dismiss();
					try {
						// The chosen folder sits at the same index in facjialistdatas. For
						// example, selectedIndex 3 gives thepostion 2, which is the second folder
						// from the server. Any exception from the lookup is caught and dropped.
						if(thepostion==0){
							Toast.makeText(NewsContentActivity.this,"请选择收藏夹", Toast.LENGTH_SHORT).show();
						}else{
							//添加至某个收藏夹
							AddFacRequest(facjialistdatas.get(thepostion).get("id").toString());
						}
					} catch (Exception e) {
					}
				}
			});
			Button cancel = (Button) vv.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogs.dismiss();
				}
			});
			dialogs.setContentView(vv);
			dialogs.show();
		
	}
	
	
	/**
	 * 获取所有收藏夹列表
	 */
	public void getFacJiaList() {
		progressDialog.show();
		String url = UrlConstants.getFacJiaListData();
		Map<String, String> params = new HashMap<String, String>();
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String,Object> mapdata=Utils.parseJsonMap(result);
				String code = mapdata.get("code").toString();
				// Any code other than "0" only dismisses the loading dialog.
				if(code.equals("0")){
					// The server's folders are copied in order after an empty placeholder map at
					// index 0.
					List<Map<String, Object>> facjialistdatas2=(List<Map<String, Object>>) mapdata.get("data");
					facjialistdatas=new ArrayList<Map<String,Object>>();
					
					Map<String, Object> mapdat=new HashMap<String, Object>();
					facjialistdatas.add(mapdat);
					for(int i=0;i<facjialistdatas2.size();i++){		
						facjialistdatas.add(facjialistdatas2.get(i));
					}
					// The placeholder makes the size at least 1, so the picker opens even when the
					// server returns no folders, with only the blank row.
					if(facjialistdatas!=null&&facjialistdatas.size()>0){
						//弹出选择收藏夹的dialog
						initWheelDialog();
					}
					
				}
			}
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				Toast.makeText(NewsContentActivity.this, "服务器异常",Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);
	}
	
	
	/**
	 * 添加至收藏夹
	 */
	public void AddFacRequest(String theid) {
		progressDialog.show();
		String url = UrlConstants.deleteFacArt();
		Map<String, String> params = new HashMap<String, String>();
		// Posts this item's id as infoId and the chosen folder's id as favoriteId.
		params.put("infoId", getIntent().getExtras().getString("id"));
		params.put("favoriteId", theid);
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String,Object> map=parseJsonMap(result);
				String code = map.get("code").toString();
				 // On success the icon switches to the collected image and theflags is set, so
				 // later taps only show a toast.
				 if(code.equals("0")){
					 showToast(NewsContentActivity.this, "收藏成功");
					 iv_colle.setImageResource(R.drawable.iconc22);
					 theflags=1;
				  }                 
				  else{
					  showToast(NewsContentActivity.this, "收藏失败");
				  }
			}
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(NewsContentActivity.this, "服务器异常");
			}
		}.post(url, params);
	}
	
	
	
	
}
