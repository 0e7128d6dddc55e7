/*
 * Requests daily counts for the last seven days ("dur" = "7d") each time the view is created. On a
 * "0" reply it builds one LineData of three lines, negative, positive and neutral, over shared day
 * labels. It shows that as the only row of a ListView, whose view LineChartItem builds. Errors
 * show a toast, and any other code leaves the list unchanged.
 */
package com.cyvalix.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.cyvalix.activity.R;
import com.cyvalix.fragment.linechart.ChartItem;
import com.cyvalix.fragment.linechart.LineChartItem;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Third page of TabAdapter: the sentiment trend of the last seven days, one line each for 负面,
 * 正面 and 中性, with a point per day.
 */
public class LineChartFragment extends Fragment {

	ListView lv;

	Dialog progressDialog;

	List<Map<String, Object>> listmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs before onCreateView, so the dialog exists by the time getTrendRequest
		// shows it.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(getActivity());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_linechart, container, false);

		lv = (ListView) layout.findViewById(R.id.listView1);

		// Runs on every view creation, so coming back after the view was destroyed fetches again.
		getTrendRequest();

		return layout;
	}

	public void getTrendRequest() {
		progressDialog.show();
		String url = UrlConstants.getThrendData();

		Map<String, String> params = new HashMap<String, String>();
		params.put("dur", "7d");

		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();

				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				if (mapdata.get("code").toString().equals("0")) {
					// trendData reads this right after; each day needs a "date" and the three
					// count keys.
					listmap = (List<Map<String, Object>>) mapdata.get("data");
					ArrayList<ChartItem> items = new ArrayList<ChartItem>();
					items.add(new LineChartItem(trendData(), getActivity()));
					lv.setAdapter(new ChartItemAdapter(getActivity(), items));
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				Utils.showToast(getActivity(), "服务器异常");
			}
		}.post(url, params);
	}

	/**
	 * One data set per sentiment; point i of each is day i of the answer, labelled with its date.
	 */
	private LineData trendData() {
		// The arrays are parallel: keys[k] fills the line named names[k] drawn in colors[k].
		String[] keys = { "negativeCount", "positiveCount", "neutralCount" };
		String[] names = { "负面", "正面", "中性" };
		int[] colors = { Color.rgb(244, 117, 117), ColorTemplate.VORDIPLOM_COLORS[0],
				ColorTemplate.VORDIPLOM_COLORS[1] };

		ArrayList<String> days = new ArrayList<String>();
		for (Map<String, Object> day : listmap) {
			String date = "" + day.get("date");
			// "2016-03-01 00:00:00" is labelled "2016-03-01".
			days.add(date.length() > 10 ? date.substring(0, 10) : date);
		}

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		for (int k = 0; k < keys.length; k++) {
			ArrayList<Entry> entries = new ArrayList<Entry>();
			for (int i = 0; i < listmap.size(); i++) {
				// Entry takes the value then the x index; day 3 with negativeCount 12 puts (12, 3)
				// on the negative line. Counts go through toString, so 12 and "12" both parse.
				entries.add(new Entry(Float.parseFloat(listmap.get(i).get(keys[k]).toString()), i));
			}
			LineDataSet set = new LineDataSet(entries, names[k]);
			set.setLineWidth(2.5f);
			set.setCircleSize(4.5f);
			set.setColor(colors[k]);
			set.setCircleColor(colors[k]);
			set.setDrawValues(true);
			sets.add(set);
		}
		// Labels and entries share the index: x index i is labelled days[i].
		return new LineData(days, sets);
	}

	/** Each row is a ChartItem that builds its own view. */
	private static class ChartItemAdapter extends ArrayAdapter<ChartItem> {

		public ChartItemAdapter(Context context, List<ChartItem> objects) {
			// Resource id 0 is enough because getView never uses ArrayAdapter's own inflation.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passes the recycled view on so the item can reuse it.
			return getItem(position).getView(position, convertView, getContext());
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemType can return; ChartItem's types run from 0 to 2, so
			// 3.
			return 3;
		}
	}

}
