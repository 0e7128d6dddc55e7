/*
 * Binds entry maps to homelistitem rows that show title, site, date, a sentiment label and an
 * optional picture, with no keyword highlighting or row actions. The channel id given at
 * construction decides whether the picture comes from authorPic or pic. Row views are cached in a
 * ViewHolder tag, and onDataChange swaps the list and redraws.
 */
package com.cyvalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvalix.activity.R;
import com.cyvalix.utils.ImageLoadOptions;

import java.util.List;
import java.util.Map;

public class HomeYujingAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Map<String, Object>> list;
	/**
	 * Channel "5" switches the picture source to authorPic; it must be non-null because getView
	 * calls equals on it.
	 */
	String str_channelId;

	/**
	 * Only the inflater is kept from the context, and the list reference is stored as given.
	 */
	public HomeYujingAdapter(Context context, String str_channelId, List<Map<String, Object>> list) {
		this.list = list;
		this.str_channelId = str_channelId;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list and redraws; the new list must not be null because getCount reads its
	 * size.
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> entity = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.homelistitem, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.iv_left = (TextView) convertView.findViewById(R.id.iv_left);
			holder.iv_itempic = (ImageView) convertView.findViewById(R.id.iv_itempic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null value clears its field, so a recycled row shows nothing of the previous entry.
		if (entity.get("title") != null) {
			holder.tv_title.setText(entity.get("title").toString());
		} else {
			holder.tv_title.setText("");
		}
		if (entity.get("site") != null) {
			holder.tv_site.setText(entity.get("site").toString());
		} else {
			holder.tv_site.setText("");
		}
		if (entity.get("date") != null) {
			holder.tv_date.setText(entity.get("date").toString());
		} else {
			holder.tv_date.setText("");
		}
		int sentiment = 0;
		try {
			// A missing or non-integer sentiment fails parsing and leaves 0, which falls in the
			// neutral band.
			sentiment = Integer.parseInt(entity.get("sentiment") + "");
		} catch (Exception e) {
		}
		// Same bands as HomeAdapter: below -50 is negative, -50 through 50 is neutral and above 50
		// is positive. For example, 50 gives 中 and 51 gives 正. Only the label text changes here;
		// no background is set.
		if (sentiment < -50) {
			holder.iv_left.setText("负");
		} else if (sentiment >= -50 && sentiment <= 50) {
			holder.iv_left.setText("中");
		} else {
			holder.iv_left.setText("正");
		}

		// The picture is hidden when its key is absent or null, so a recycled row does not keep
		// showing the last picture it loaded.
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
		return convertView;
	}

	/**
	 * Cached child views of a row; iv_left is a TextView holding the sentiment label.
	 */
	class ViewHolder {
		TextView tv_title, tv_site, tv_date, iv_left;
		ImageView iv_itempic;
	}
}
