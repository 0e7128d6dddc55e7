/*
 * Shows a horizontal bar chart of up to ten sites using the charting library. onCreateView
 * inflates the layout, finds the chart and starts the request. The response callback trims the
 * rows, configures the axes, legend and animation, then calls setData to turn the rows into bars.
 * The callback sets tf, which setData then reads.
 */
package com.cyvalix.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarChartNew2Fragment extends Fragment {

	/**
	 * Found in onCreateView but configured only when a response with code "0" arrives.
	 */
	protected HorizontalBarChart mChart;

	Dialog progressDialog ;
	List<Map<String,Object>> listmap ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getSubjectRequest shows this dialog, so it must exist before onCreateView runs.
		if(progressDialog ==null){
			progressDialog = Utils.createLoadingDialog(getActivity());
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.activity_horizontalbarchart, container, false);
		
		mChart = (HorizontalBarChart) layout.findViewById(R.id.chart1);

		getSubjectRequest();
		
 
		return layout;
	}
	
	
	public void getSubjectRequest() {
		progressDialog.show();
		String url = UrlConstants.getTopSite();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("dur", "7");
		params.put("length", "10");

		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				// getActivity is also needed later in this callback to load the typeface asset.
				if(getActivity() == null){
					return;
				}
				progressDialog.dismiss();
				
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				listmap = (List<Map<String,Object>>)mapdata.get("data");
				// A missing "data" entry is treated as an empty list, so the copy below still
				// works and a successful response draws an empty chart.
				if(listmap == null){
					listmap = new ArrayList<Map<String,Object>>();
				}
				List<Map<String,Object>> newlistmap = new ArrayList<Map<String,Object>>();
				// Copies at most the first ten rows, e.g. 14 rows gives rows 0 to 9, whatever the
				// server returns.
				if(listmap.size() >10){
					for(int i=0;i<10;i++){
						newlistmap.add(listmap.get(i));
					}
				}else{
					for(int i=0;i<listmap.size();i++){
						newlistmap.add(listmap.get(i));
					}
				}
				// For any other code the dialog is already dismissed and the chart is left
				// unchanged.
				if(mapdata.get("code").toString().equals("0")){
					mChart.setDescription("");
					mChart.setMaxVisibleValueCount(60); 
					mChart.setPinchZoom(false);
					mChart.setDrawGridBackground(false);
			        
				    // Loaded on every successful response, before the axes and setData use it.
				    tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");		    

					XAxis xl = mChart.getXAxis();
					xl.setPosition(XAxis.XAxisPosition.BOTTOM);
					xl.setTypeface(tf);
					xl.setDrawAxisLine(true);
			        xl.setDrawGridLines(true);
			        xl.setGridLineWidth(0.3f);

					YAxis yl = mChart.getAxisLeft();
					yl.setTypeface(tf);
					yl.setDrawAxisLine(true);
			        yl.setDrawGridLines(true);
			        yl.setGridLineWidth(0.3f);

					YAxis yr = mChart.getAxisRight();
					yr.setTypeface(tf);
					yr.setDrawAxisLine(true);
					yr.setDrawGridLines(false);

					setData(newlistmap);
					
					// Animating after setData makes the animation run on the new data.
					mChart.animateY(2500);
					
					Legend l = mChart.getLegend();
					l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
					l.setFormSize(8f);
					l.setXEntrySpace(4f);
				}
			}
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
			}
		}.post(url, params);
	}

	/**
	 * Each row supplies an x label from "site" and a bar whose value is "total" parsed as a float,
	 * placed at index i so labels and bars line up. Colors come from five template palettes plus
	 * holo blue.
	 */
	private void setData(List<Map<String,Object>> newlistmap) {
		
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		
		for (int i = 0; i < newlistmap.size(); i++) {
			xVals.add(newlistmap.get(i).get("site").toString());
			yVals1.add(new BarEntry(Float.parseFloat(newlistmap.get(i).get("total").toString()), i));
		}

		// create 1 DataSet
		BarDataSet set1 = new BarDataSet(yVals1, "媒体排行");
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int c : ColorTemplate.VORDIPLOM_COLORS) colors.add(c);
		for (int c : ColorTemplate.JOYFUL_COLORS) colors.add(c);
		for (int c : ColorTemplate.COLORFUL_COLORS) colors.add(c);
		for (int c : ColorTemplate.LIBERTY_COLORS) colors.add(c);
		for (int c : ColorTemplate.PASTEL_COLORS) colors.add(c);
		colors.add(ColorTemplate.getHoloBlue());
		set1.setColors(colors);
		
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);
		data.setValueTypeface(tf);

		mChart.setData(data);
	}
	/**
	 * Holds null until the first successful response assigns it.
	 */
	private Typeface tf;

}
