/*
 * Binds news entries, each a map with keys such as title, summary, site, publishTime, sentiment,
 * id and pic, to list rows, and runs favoriting and deleting from each row. A favorite tap fetches
 * the folder list into facjialistdatas and opens a wheel dialog whose choice lands in thepostion.
 * The entry id and the chosen folder id are then posted. A delete tap asks for confirmation and
 * then posts the id. Both requests share one loading dialog and, on code "0", send the BRCLASSI2
 * and BRTHEM2 broadcasts rather than changing this adapter's list.
 */
package com.cyvalix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.ImageLoadOptions;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeAdapter extends BaseAdapter {
	Activity context;
	LayoutInflater inflater;
	List<Map<String, Object>> list;
	/**
	 * Channel "5" takes the row image from authorPic instead of pic; it must be non-null because
	 * getView calls equals on it.
	 */
	String str_channelId;
	/**
	 * Loading dialog shared by all three requests; it exists only when the constructor got a
	 * non-null Activity, yet every request method shows it without checking.
	 */
	Dialog progressDialog;
	/**
	 * Folder list from the last successful folder fetch, read by the wheel dialog and by its
	 * confirm button.
	 */
	List<Map<String, Object>> facjialistdatas;
	/**
	 * Wheel row chosen in the folder dialog, reset to 1 each time the dialog opens and updated by
	 * the wheel listener.
	 */
	int thepostion;

	/**
	 * Keeps the given list reference rather than a copy, so getView reads whatever that list holds
	 * at draw time.
	 */
	public HomeAdapter(Activity context, String str_channelId, List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;
		this.str_channelId = str_channelId;
		if (context != null) {
			inflater = LayoutInflater.from(context);
			if (progressDialog == null) {
				progressDialog = Utils.createLoadingDialog(context);
			}
		}
	}

	/**
	 * Swaps in a new list and redraws; getCount and getView read the list directly, so it must not
	 * be null.
	 */
	public void onDataChange(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as the id, so an id follows the position, not the entry, when
		// the data changes.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> entity = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_new, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
			holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.iv_left = (TextView) convertView.findViewById(R.id.iv_left);
			holder.iv_itempic = (ImageView) convertView.findViewById(R.id.iv_itempic);
			holder.iv_listcon = (ImageView) convertView.findViewById(R.id.iv_listcon);
			holder.iv_deletes = (ImageView) convertView.findViewById(R.id.iv_deletes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 拿到所有关键词
		List<String> listss = Utils.parseAllKey(context);

		// Only the first occurrence of each keyword is painted red, because indexOf finds only the
		// first match: with title "abc abc" and keyword "abc", only characters 0 to 3 turn red.
		// Each keyword found gets its own span, checked in list order.
		if (entity.get("title") != null) {
			String thestr_title = entity.get("title").toString().trim();
			SpannableString ss = new SpannableString(thestr_title);
			for (int i = 0; i < listss.size(); i++) {
				if (thestr_title.contains(listss.get(i))) {
					ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
					ss.setSpan(span, thestr_title.indexOf(listss.get(i)),
							thestr_title.indexOf(listss.get(i)) + listss.get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			holder.tv_title.setText(ss);
		} else {
			holder.tv_title.setText("");
		}
		// The summary gets the same first-occurrence keyword highlighting as the title.
		if (entity.get("summary") != null) {
			String thestr_sum = entity.get("summary").toString().trim();
			SpannableString ss = new SpannableString(thestr_sum);
			for (int i = 0; i < listss.size(); i++) {
				if (thestr_sum.contains(listss.get(i))) {
					ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
					ss.setSpan(span, thestr_sum.indexOf(listss.get(i)),
							thestr_sum.indexOf(listss.get(i)) + listss.get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			holder.item_content.setText(ss);
		} else {
			holder.item_content.setText("");
		}
		if (entity.get("site") != null) {
			holder.tv_site.setText(entity.get("site").toString());
		} else {
			holder.tv_site.setText("");
		}
		if (entity.get("publishTime") != null) {
			// Assumes the value starts with a yyyy-MM-dd date and has at least ten characters.
			// When that date equals today's from getTime, only the text after the separator at
			// index 10 is shown, in red; otherwise only the date is shown, in ss_comment_from.
			// Setting the color in both branches keeps a recycled row from staying red.
			if (entity.get("publishTime").toString().substring(0, 10).equals(getTime())) {
				holder.tv_date.setText(entity.get("publishTime").toString()
						.substring(11, entity.get("publishTime").toString().length()));
				holder.tv_date.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.tv_date.setText(entity.get("publishTime").toString().substring(0, 10));
				holder.tv_date.setTextColor(context.getResources().getColor(R.color.ss_comment_from));
			}

		} else {
			holder.tv_date.setText("");
		}
		int sentiment = 0;
		try {
			// A missing value becomes the string "null" and a value like "12.5" is not an integer;
			// both fail parsing and leave sentiment at 0, which is neutral.
			sentiment = Integer.parseInt(entity.get("sentiment") + "");
		} catch (Exception e) {
		}
		// Bands: below -50 is negative, -50 through 50 is neutral and above 50 is positive. For
		// example, -51 gives 负 with ac_fu_shape, and 51 gives 正 with ac_zheng_shape.
		if (sentiment < -50) {
			holder.iv_left.setText("负");
			holder.iv_left.setBackgroundResource(R.drawable.ac_fu_shape);
		} else if (sentiment >= -50 && sentiment <= 50) {
			holder.iv_left.setText("中");
			holder.iv_left.setBackgroundResource(R.drawable.ac_zhong_shape);
		} else {
			holder.iv_left.setText("正");
			holder.iv_left.setBackgroundResource(R.drawable.ac_zheng_shape);
		}
		// Every entry needs a non-null id; the favorite and delete listeners below capture it.
		final String thepid = list.get(position).get("id").toString();
		// Only the presence of the clientFavorite key matters, even when its value is null. Such
		// rows show the filled icon, and a tap just reports that the entry is already saved.
		if (entity.containsKey("clientFavorite")) {
			holder.iv_listcon.setImageResource(R.drawable.iconc22);
			final ViewHolder holder1 = holder;
			holder.iv_listcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(context, "您已经收藏", Toast.LENGTH_SHORT).show();
					holder1.iv_listcon.setImageResource(R.drawable.iconc22);
				}
			});
		} else {
			holder.iv_listcon.setImageResource(R.drawable.iconc2);
			// A tap on an unsaved entry starts the favorite flow with the folder fetch.
			holder.iv_listcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getFacJiaList(thepid);
				}
			});
		}
		// Channel "5" shows authorPic and any other channel shows pic. The image is hidden when
		// the chosen key is absent or null, so a recycled row does not show its previous picture.
		if (str_channelId.equals("5")) {
			if (entity.containsKey("authorPic")) {
				if (entity.get("authorPic") != null) {
					holder.iv_itempic.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(entity.get("authorPic").toString(), holder.iv_itempic,
							ImageLoadOptions.getOptions());
				} else {
					holder.iv_itempic.setVisibility(View.GONE);
				}
			} else {
				holder.iv_itempic.setVisibility(View.GONE);
			}
		} else {
			if (entity.containsKey("pic")) {
				if (entity.get("pic") != null) {
					holder.iv_itempic.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(entity.get("pic").toString(), holder.iv_itempic,
							ImageLoadOptions.getOptions());
				} else {
					holder.iv_itempic.setVisibility(View.GONE);
				}
			} else {
				holder.iv_itempic.setVisibility(View.GONE);
			}
		}
		holder.iv_deletes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDeleteDialog(thepid);
			}
		});
		return convertView;
	}

	/**
	 * Child views cached as the row's tag so findViewById runs only when a row is first inflated;
	 * iv_left is a TextView holding the sentiment label.
	 */
	class ViewHolder {
		TextView tv_title, tv_site, tv_date, iv_left, item_content;
		ImageView iv_itempic, iv_listcon, iv_deletes;
	}

	/*
	 * 拿到收藏夹列表
	 */
	public void getFacJiaList(final String pid) {
		// Posts with no parameters. On code "0" with a non-empty data list, the folders are stored
		// in facjialistdatas and the wheel dialog opens for pid. An empty list or any other code
		// only closes the loading dialog, so the tap shows no further result.
		progressDialog.show();
		String url = UrlConstants.getFacJiaListData();
		Map<String, String> params = new HashMap<String, String>();
		new HttpRequest(context) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				if (mapdata.get("code").toString().equals("0")) {
					facjialistdatas = (List<Map<String, Object>>) mapdata.get("data");
					if (facjialistdatas != null && facjialistdatas.size() > 0) {
						initWheelDialog(pid);
					}

				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}.post(url, params);
	}

	/*
	 * 加上滚轮
	 */
	public void initWheelDialog(final String pid) {
		// Folder names fill the wheel in list order after the wheel's offset row, so wheel index i
		// maps to index i-1 in facjialistdatas.
		String[] names = new String[facjialistdatas.size()];
		for (int i = 0; i < facjialistdatas.size(); i++) {
			// Every folder map needs a non-null name.
			names[i] = facjialistdatas.get(i).get("name").toString();
		}
		View outerView = LayoutInflater.from(context).inflate(R.layout.wheel_view, null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(1);
		wv.setItems(Arrays.asList(names));
		// The wheel opens on its first folder, so a confirm without scrolling picks that one.
		thepostion = 1;
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				thepostion = selectedIndex;
			}
		});
		// 创建Dialog
		final Dialog dialogs = new Dialog(context, R.style.flashbuyDialog);
		View vv = LayoutInflater.from(context).inflate(R.layout.custom_dailogwheel, null);
		TextView title = (TextView) vv.findViewById(R.id.title);
		LinearLayout lineswheel = (LinearLayout) vv.findViewById(R.id.lineswheel);
		lineswheel.addView(outerView);
		title.setText("选择收藏夹");
		Button determine = (Button) vv.findViewById(R.id.determine);
		determine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogs.dismiss();
				try {
					// For example, thepostion 1 picks the folder at index 0 and 3 picks index 2. A
					// value that falls outside the list makes get throw, and the catch then uses
					// the first folder instead.
					AddFacRequest(pid, facjialistdatas.get(thepostion - 1).get("id").toString());
				} catch (Exception e) {
					AddFacRequest(pid, facjialistdatas.get(0).get("id").toString());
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

	/*
	 * 加收藏
	 */
	public void AddFacRequest(String pid, String theid) {
		// Sends the entry id as infoId and the chosen folder id as favoriteId.
		progressDialog.show();
		String url = UrlConstants.deleteFacArt();
		Map<String, String> params = new HashMap<String, String>();
		params.put("infoId", pid);
		params.put("favoriteId", theid);
		new HttpRequest(context) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				// On code "0" the change is announced through the BRCLASSI2 and BRTHEM2
				// broadcasts; the row's favorite icon is not changed here.
				if (mapdata.get("code").toString().equals("0")) {
					showToast(context, "收藏成功");
					Intent intent = new Intent("BRCLASSI2");
					context.sendBroadcast(intent);
					Intent intents = new Intent("BRTHEM2");
					context.sendBroadcast(intents);
				} else {
					showToast(context, "收藏失败");
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(context, "服务器异常");
			}
		}.post(url, params);
	}

	public void showToast(Activity ac, String str) {
		Toast.makeText(ac, str, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 删除dialog
	 */
	public void showDeleteDialog(final String ids) {
		// Both buttons close the dialog first; only determine goes on to send the delete request.
		final Dialog dialogs = new Dialog(context, R.style.flashbuyDialog);
		View vv = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02, null);
		TextView title = (TextView) vv.findViewById(R.id.title);
		TextView message = (TextView) vv.findViewById(R.id.message);
		title.setText("温馨提示");
		message.setText("确定要删除吗？删除之后无法恢复");
		Button determine = (Button) vv.findViewById(R.id.determine);
		determine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogs.dismiss();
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

	/*
	 * 资讯删除
	 */
	public void DeleteRequest(String ids) {
		progressDialog.show();
		String url = UrlConstants.deleteInfoContent();
		Map<String, String> params = new HashMap<String, String>();
		Log.e("ids是多少***", ids);
		// The single id is sent under the array-style key id[].
		params.put("id[]", ids);
		new HttpRequest(context) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				// Success is handled as in AddFacRequest, with a toast and the two broadcasts; the
				// row stays in this adapter's list.
				if (mapdata.get("code").toString().equals("0")) {
					showToast(context, "删除成功");
					Intent intent = new Intent("BRCLASSI2");
					context.sendBroadcast(intent);
					Intent intents = new Intent("BRTHEM2");
					context.sendBroadcast(intents);
				} else {
					showToast(context, "删除失败");
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(context, "服务器异常");
			}
		}.post(url, params);

	}

	private String getTime() {
		// Today's date in the device's default time zone, in the same yyyy-MM-dd shape that
		// getView compares against the first ten characters of publishTime.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return format.format(new Date());
	}
}
