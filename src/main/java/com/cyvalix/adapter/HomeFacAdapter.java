/*
 * Binds entry maps to item_newfac rows. Title and summary get the first occurrence of each keyword
 * painted red, while site and date are shown as plain text. Row views are cached in a ViewHolder
 * tag, and onDataChange swaps the backing list and redraws.
 */
package com.cyvalix.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvalix.activity.R;
import com.cyvalix.utils.Utils;

import java.util.List;
import java.util.Map;

public class HomeFacAdapter extends BaseAdapter {
	Activity context;
	LayoutInflater inflater;
	List<Map<String, Object>> list;

	/**
	 * The context is used directly for the inflater, with no null check unlike HomeAdapter, and
	 * the list reference is kept as given.
	 */
	public HomeFacAdapter(Activity context, List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list and redraws; getCount and getView read it directly, so it must not be
	 * null.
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
			convertView = inflater.inflate(R.layout.item_newfac, null);
			holder.tv_titlefac = (TextView) convertView.findViewById(R.id.tv_titlefac);
			holder.tv_chanfac = (TextView) convertView.findViewById(R.id.tv_chanfac);
			holder.tv_datesfac = (TextView) convertView.findViewById(R.id.tv_datesfac);
			holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 拿到所有关键词
		List<String> listss = Utils.parseAllKey(context);
		// Keywords from Utils.parseAllKey are read again for every row. For each keyword found,
		// only its first occurrence is colored; for example, keyword "ab" in "xab ab" colors
		// characters 1 to 3.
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
			holder.tv_titlefac.setText(ss);
		} else {
			holder.tv_titlefac.setText("");
		}
		if (entity.get("site") != null) {
			holder.tv_chanfac.setText(entity.get("site").toString());
		} else {
			holder.tv_chanfac.setText("");
		}
		if (entity.get("summary") != null) {
			// The summary uses the same first-occurrence highlighting as the title.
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
		// The date value is shown exactly as given, with none of the today check or color change
		// HomeAdapter applies to publishTime.
		if (entity.get("date") != null) {
			holder.tv_datesfac.setText(entity.get("date").toString());
		} else {
			holder.tv_datesfac.setText("");
		}
		return convertView;
	}

	/**
	 * Child views cached as the row's tag, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView tv_titlefac, tv_chanfac, tv_datesfac, item_content;
	}
}
