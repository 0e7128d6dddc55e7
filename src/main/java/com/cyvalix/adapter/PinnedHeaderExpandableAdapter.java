package com.cyvalix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyvalix.view.PinnedHeaderExpandableListView;

import java.util.List;
import java.util.Map;

/**
 * Groups are the category or topic names, children their keywords ("name"). The counts come from
 * the group array: callers put the real child lists first and leave empty ones after them.
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {
	private List<List<Map<String, Object>>> childrenData;
	private String[] groupData;
	private Context context;

	/**
	 * The list view needs nothing from here: it shows the group titles in its pinned header by
	 * asking this adapter for getGroup.
	 */
	public PinnedHeaderExpandableAdapter(List<List<Map<String, Object>>> childrenData, String[] groupData,
			Context context, PinnedHeaderExpandableListView listView) {
		this.childrenData = childrenData;
		this.groupData = groupData;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return groupData.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// Leaves room for the group indicator on the left.
			tv.setPadding(dp2px(35), dp2px(10), dp2px(10), dp2px(10));
			tv.setTextSize(16);
			tv.setTextColor(0xff313331);
			tv.setBackgroundColor(0xffeeeeee);
		}
		tv.setText(groupData[groupPosition]);
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setPadding(dp2px(45), dp2px(10), dp2px(10), dp2px(10));
			tv.setTextSize(15);
			tv.setTextColor(0xff313331);
		}
		Object name = childrenData.get(groupPosition).get(childPosition).get("name");
		tv.setText(name == null ? "" : name.toString());
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private int dp2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
