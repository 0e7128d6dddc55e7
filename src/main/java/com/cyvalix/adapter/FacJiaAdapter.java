/*
 * Shows one padded TextView per map in the given list, using the map's "name" value as the text;
 * the list is held by reference, not copied.
 */
package com.cyvalix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Report folders of the right menu: one row per folder showing its "name".
 */
public class FacJiaAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list;

	public FacJiaAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		// The cast assumes a recycled view was made by this adapter.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// 15 dp rounded to pixels: at density 1.5, 22.5 + 0.5 truncates to 23 px.
			int padding = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextSize(16);
			tv.setTextColor(0xff313331);
		}
		Object name = list.get(position).get("name");
		// A null name shows as empty text; anything else uses toString.
		tv.setText(name == null ? "" : name.toString());
		return tv;
	}
}
