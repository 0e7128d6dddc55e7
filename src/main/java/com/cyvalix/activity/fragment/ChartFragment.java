/*
 * Shows four keyword charts: a seven-day trend line list, a channel pie, a sentiment donut and a
 * top-site horizontal bar chart, with radio buttons choosing which container is visible. Each
 * showChartN posts an HTTP request that carries the keyword id in theid1, and its response stores
 * rows in a field that the chart builders then read. Every request shows the one shared
 * progressDialog, and each response or error dismisses it. A "BRCHART" broadcast swaps in a new id
 * and reloads all four charts. onCreateView must fill the static Common sizes and create the
 * dialog before it calls init and the showChart methods.
 */
package com.cyvalix.activity.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.cyvalix.activity.R;
import com.cyvalix.fragment.linechart.ChartItem;
import com.cyvalix.fragment.linechart.LineChartItem;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.utils.chart.data.Common;
import com.cyvalix.view.piechart1.SpinnerPieChart01View;
import com.cyvalix.view.piechart1.SpinnerPieChart02View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	// 走势图、扇形图、媒体排行的容器
	LinearLayout barchartview, piechartview1, lineschartview, piechartview2,
			linetop;
	/**
	 * Response rows: listmap1 feeds the trend lines, listmap2 the channel pie and listmap4 the
	 * site ranking.
	 */
	List<Map<String, Object>> listmap1, listmap2;
	List<Map<String, Object>> listmap3, listmap4;
	Map<String, Object> map_motion2, map_motion3;
	ArrayList<ChartItem> list;
	ListView lv;
	View layout;
	RelativeLayout rel_trend;
	/**
	 * One loading dialog shared by all requests, so whichever response arrives first dismisses it
	 * for all of them.
	 */
	Dialog progressDialog;

	private RadioButton radio_chart1, radio_chart2, radio_chart3, radio_chart4;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, so the receiver stops getting reloads once
		// the fragment is destroyed.
		getActivity().unregisterReceiver(chartReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered before any chart is requested, so an id broadcast can reload the charts while
		// the fragment lives.
		getActivity().registerReceiver(chartReceiver, new IntentFilter("BRCHART"));
		layout = inflater.inflate(R.layout.chartactivity, container, false);

		barchartview = (LinearLayout) layout.findViewById(R.id.barchartview);
		piechartview1 = (LinearLayout) layout.findViewById(R.id.piechartview1);
		lineschartview = (LinearLayout) layout
				.findViewById(R.id.lineschartview);
		piechartview2 = (LinearLayout) layout.findViewById(R.id.piechartview2);
		linetop = (LinearLayout) layout.findViewById(R.id.linetop);
		// 获取屏幕尺寸
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		// Common's static sizes are read by init and by the chart views, so they must be set
		// before init runs.
		Common.screenWidth = mDisplayMetrics.widthPixels;
		Common.screenHeight = mDisplayMetrics.heightPixels;

		// Must exist before showChart2, showChart3 and showChart4, whose requests call
		// progressDialog.show() without a null check.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(getActivity());
		}

		radio_chart1 = (RadioButton) layout.findViewById(R.id.radio_chart1);
		radio_chart2 = (RadioButton) layout.findViewById(R.id.radio_chart2);
		radio_chart3 = (RadioButton) layout.findViewById(R.id.radio_chart3);
		radio_chart4 = (RadioButton) layout.findViewById(R.id.radio_chart4);
		// All four buttons report to onCheckedChanged, which ignores the unchecking event and acts
		// only on the newly checked button.
		radio_chart1.setOnCheckedChangeListener(this);
		radio_chart2.setOnCheckedChangeListener(this);
		radio_chart3.setOnCheckedChangeListener(this);
		radio_chart4.setOnCheckedChangeListener(this);

		rel_trend = (RelativeLayout) layout.findViewById(R.id.rel_trend);
		// 走势图
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rel_trend
				.getLayoutParams();
		rlp.width = mDisplayMetrics.widthPixels;
		// The trend area is a quarter of the screen height plus 20 px, e.g. 1920 / 4 + 20 = 500
		// px.
		rlp.height = mDisplayMetrics.heightPixels / 4 + 20;
		rel_trend.setLayoutParams(rlp);
		// 媒体
		RelativeLayout.LayoutParams rlps = (RelativeLayout.LayoutParams) barchartview
				.getLayoutParams();
		rlps.width = mDisplayMetrics.widthPixels;
		// The ranking area is 80% of the height left after 200 px, e.g. (1920 - 200) * 0.8 = 1376
		// px.
		rlps.height = (int) ((mDisplayMetrics.heightPixels - 200) * 0.8);
		barchartview.setLayoutParams(rlps);

		// 设置常量

		Common.layoutWidth = Common.screenWidth - dip2px(getActivity(), 30);
		// The drawing area is the screen width minus 30 dp, e.g. 1080 - 60 = 1020 px at density 2,
		// and a quarter of the screen height tall.
		Common.layoutHeight = Common.screenHeight / 4;
		Common.viewWidth = Common.screenWidth - dip2px(getActivity(), 30);
		Common.viewHeight = Common.screenHeight / 4;

		// init has to run after the Common values above are set, and the showChart calls start the
		// four requests.
		init();
		showChart1();
		showChart2();
		showChart3();
		showChart4();

		// This opening state matches the radio_chart1 case: only the trend list is shown.
		lineschartview.setVisibility(View.VISIBLE);
		rel_trend.setVisibility(View.GONE);
		linetop.setVisibility(View.GONE);
		barchartview.setVisibility(View.GONE);
		piechartview1.setVisibility(View.GONE);
		piechartview2.setVisibility(View.GONE);
		return layout;
	}

	String theid1 = "";
	String theid2 = "";
	String theid3;
	String theid4;
	/**
	 * Only theid1 is taken from the broadcast, and every request reads it, so all four charts
	 * reload for the new keyword id.
	 */
	private BroadcastReceiver chartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// getExtras() must not be null; a broadcast without extras throws here.
			theid1 = arg1.getExtras().getString("id");
			showChart1();
			showChart2();
			showChart3();
			showChart4();
		}
	};

	/**
	 * 初始化各画笔及画笔的宽高
	 */
	private void init() {
		// X轴
		axisXLayout = (LinearLayout) layout.findViewById(R.id.axisX);
		// Sizes the X axis to the drawing area and pushes it right by Common.YWidth so it begins
		// where the Y axis ends.
		RelativeLayout.LayoutParams xParams = (RelativeLayout.LayoutParams) axisXLayout
				.getLayoutParams();
		xParams.height = Common.layoutHeight;
		xParams.width = Common.layoutWidth;
		xParams.setMargins(xParams.leftMargin + Common.YWidth,
				xParams.topMargin, xParams.rightMargin, xParams.bottomMargin);

		axisXLayout.setLayoutParams(xParams);

		// Y轴
		axisYLayout = (LinearLayout) layout.findViewById(R.id.axisY);
		RelativeLayout.LayoutParams yParams = (RelativeLayout.LayoutParams) axisYLayout
				.getLayoutParams();
		yParams.height = Common.layoutHeight;
		// Raises the Y axis bottom by XHeight - 1 so its foot lines up with the X axis row.
		yParams.setMargins(yParams.leftMargin, yParams.topMargin,
				yParams.rightMargin, yParams.bottomMargin + Common.XHeight - 1);
		axisYLayout.setLayoutParams(yParams);

		// 趋势成绩画笔
		threndLine_Layout = (LinearLayout) layout.findViewById(R.id.thrend_line);
		RelativeLayout.LayoutParams hParams = (RelativeLayout.LayoutParams) threndLine_Layout.getLayoutParams();
		hParams.height = Common.layoutHeight;
		hParams.width = Common.layoutWidth;
		// The trend layer takes both offsets so it sits inside the corner formed by the two axes.
		hParams.setMargins(hParams.leftMargin + Common.YWidth, hParams.topMargin, hParams.rightMargin, hParams.bottomMargin + Common.XHeight);
		threndLine_Layout.setLayoutParams(hParams);
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Unchecking the old button also fires this callback with false, and that event is skipped
		// so it can't hide the view just chosen.
		if (arg1) {
			switch (arg0.getId()) {
			case R.id.radio_chart1:
				lineschartview.setVisibility(View.VISIBLE);
				rel_trend.setVisibility(View.GONE);
				linetop.setVisibility(View.GONE);
				barchartview.setVisibility(View.GONE);
				piechartview1.setVisibility(View.GONE);
				piechartview2.setVisibility(View.GONE);
				break;
			case R.id.radio_chart2:
				lineschartview.setVisibility(View.GONE);
				rel_trend.setVisibility(View.GONE);
				linetop.setVisibility(View.GONE);
				barchartview.setVisibility(View.GONE);
				piechartview1.setVisibility(View.VISIBLE);
				piechartview2.setVisibility(View.GONE);
				break;
			case R.id.radio_chart3:
				lineschartview.setVisibility(View.GONE);
				rel_trend.setVisibility(View.GONE);
				linetop.setVisibility(View.GONE);
				barchartview.setVisibility(View.GONE);
				piechartview1.setVisibility(View.GONE);
				piechartview2.setVisibility(View.VISIBLE);
				break;
			case R.id.radio_chart4:
				lineschartview.setVisibility(View.GONE);
				rel_trend.setVisibility(View.GONE);
				linetop.setVisibility(View.GONE);
				barchartview.setVisibility(View.VISIBLE);
				piechartview1.setVisibility(View.GONE);
				piechartview2.setVisibility(View.GONE);

				break;
			}
		}
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dipValue) {
		// Rounds half up by adding 0.5 before the int cast, e.g. 30 dp at density 1.5 gives 45.5,
		// which becomes 45 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	// 走势图,统计
	public void showChart1() {
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(getActivity());
		}

		// The request is posted before lv is looked up; onResponse sets the adapter on lv, so lv
		// must be assigned by the time the response is handled.
		getSubjectRequest1();
		lv = (ListView) layout.findViewById(R.id.listView1);
	}

	private LinearLayout axisYLayout = null;
	private LinearLayout axisXLayout = null;

	private LinearLayout threndLine_Layout = null;

	public void getSubjectRequest1() {
		progressDialog.show();
		String url = UrlConstants.getThrendData();
		Map<String, String> params = new HashMap<String, String>();
		// The trend uses a "7d" duration while the channel and ranking requests send "7".
		params.put("dur", "7d");
		params.put("keywordId", theid1);

		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				// A response that arrives after the fragment is detached is dropped, because the
				// chart code needs the activity.
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				// listmap1 is stored before the code check; generateDataLine and getDateLabels read it
				// rather than taking a parameter.
				listmap1 = (List<Map<String, Object>>) mapdata.get("data");
				// Only code "0" builds the chart, and each success replaces the list adapter with
				// a new one-item list.
				if (mapdata.get("code").toString().equals("0")) {
					list = new ArrayList<ChartItem>();
					list.add(new LineChartItem(generateDataLine(1),
							getActivity()));
					lv.setAdapter(new ChartDataAdapter(getActivity(),
							list));
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
			}
		}.post(url, params);
	}

	/** adapter that supports 3 different item types */
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(position, convertView,
					getContext());
		}

		@Override
		public int getItemViewType(int position) {
			// return the views type
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			return 3; // we have 3 different item-types
		}
	}

	/**
	 * 数据源添加对应的数据
	 */
	private LineData generateDataLine(int cnt) {

		// Row i becomes x index i on all three lines; each count must be an Integer object or the
		// cast throws ClassCastException.
		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < listmap1.size(); i++) {
			e1.add(new Entry((Integer) listmap1.get(i).get("negativeCount"), i));
		}

		// The first line keeps the library's default colors, while the other two take
		// VORDIPLOM_COLORS entries 0 and 1.
		LineDataSet d1 = new LineDataSet(e1, "负面");
		d1.setLineWidth(2.5f);
		d1.setCircleSize(4.5f);
		d1.setHighLightColor(Color.rgb(244, 117, 117));
		d1.setDrawValues(true);

		ArrayList<Entry> e2 = new ArrayList<Entry>();

		for (int i = 0; i < listmap1.size(); i++) {
			e2.add(new Entry((Integer) listmap1.get(i).get("positiveCount"), i));
		}

		LineDataSet d2 = new LineDataSet(e2, "正面");
		d2.setLineWidth(2.5f);
		d2.setCircleSize(4.5f);
		d2.setHighLightColor(Color.rgb(244, 117, 117));
		d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d2.setDrawValues(true);

		ArrayList<Entry> e3 = new ArrayList<Entry>();

		for (int i = 0; i < listmap1.size(); i++) {
			e3.add(new Entry((Integer) listmap1.get(i).get("neutralCount"), i));
		}

		LineDataSet d3 = new LineDataSet(e3, "中性");
		d3.setLineWidth(2.5f);
		d3.setCircleSize(4.5f);
		d3.setHighLightColor(Color.rgb(244, 117, 117));
		d3.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
		d3.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);
		d3.setDrawValues(true);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		sets.add(d2);
		sets.add(d3);

		// X labels come from getDateLabels, and the three data sets share the same x indices, so row i
		// of listmap1 is one point on each line.
		return new LineData(getDateLabels(), sets);
	}

	private ArrayList<String> getDateLabels() {

		ArrayList<String> m = new ArrayList<String>();
		for (int i = 0; i < listmap1.size(); i++) {
			// A label is added only when the date is non-null and at least 10 characters long, and
			// then cut to its first 10 characters, so the label list can be shorter than each data
			// set.
			if (listmap1.get(i).get("date") != null && listmap1.get(i).get("date").toString().length()>=10)
				m.add(listmap1.get(i).get("date").toString().substring(0, 10));
		}
		return m;
	}

	LinearLayout lay_chart;

	/**
	 * Makes lay_chart a square as wide as the screen and stores that side in theheight2 so
	 * renderChart gives the pie view the same square.
	 */
	public void showChart2() {

		// 获取屏幕尺寸
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		lay_chart = (LinearLayout) layout.findViewById(R.id.lay_chart);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lay_chart
				.getLayoutParams();
		rlp.height = mDisplayMetrics.widthPixels;
		rlp.width = mDisplayMetrics.widthPixels;
		theheight2 = mDisplayMetrics.widthPixels;
		lay_chart.setLayoutParams(rlp);
		getSubjectRequest();
	}

	int theheight2 = 0;
	int theheight3 = 0;

	public void getSubjectRequest() {
		progressDialog.show();
		String url = UrlConstants.getAnalysisChannel();
		Map<String, String> params = new HashMap<String, String>();
		params.put("dur", "7");
		params.put("keywordId", theid1);

		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				// listmap2 is passed unchanged to SpinnerPieChart01View; as with the trend, it is
				// stored before the code is checked.
				listmap2 = (List<Map<String, Object>>) mapdata.get("data");
				if (mapdata.get("code").toString().equals("0")) {
					renderChart();
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
			}
		}.post(url, params);
	}

	public void getMotionRequest() {
		progressDialog.show();
		String url = UrlConstants.getAnalysisMotion();
		Map<String, String> params = new HashMap<String, String>();
		params.put("dur", "7d");

		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				map_motion2 = (Map<String, Object>) mapdata.get("data");
				if (mapdata.get("code").toString().equals("0")) {
					renderChart2();
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
			}
		}.post(url, params);
	}

	private void renderChart() {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				theheight2, theheight2);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Clearing first means a reload from the broadcast replaces the old pie instead of adding
		// a second one.
		lay_chart.removeAllViews();
		SpinnerPieChart01View pieChart01 = new SpinnerPieChart01View(
				getActivity(), 0, listmap2);
		lay_chart.addView(pieChart01, layoutParams);
	}

	private void renderChart2() {
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				theheight2, theheight2);
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		SpinnerPieChart02View pieChart02 = new SpinnerPieChart02View(
				getActivity(), 2, map_motion2);
		lay_chart.addView(pieChart02, layoutParams2);
	}

	// 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	// 获取屏幕的宽度
	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 获取屏幕的高度
	public int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public void showChart3() {
		mChart3 = (PieChart) layout.findViewById(R.id.chart33);
		getMotionRequest3();
	}

	/**
	 * Three names and three values in matching order (positive, negative, neutral), refilled by
	 * each sentiment response and read by setData.
	 */
	List<String> listname = new ArrayList<String>();
	List<Float> listvalue = new ArrayList<Float>();

	public void getMotionRequest3() {
		progressDialog.show();
		String url = UrlConstants.getAnalysisMotion();
		Map<String, String> params = new HashMap<String, String>();
		params.put("dur", "7d");
		params.put("keywordId", theid1);
		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				map_motion3 = (Map<String, Object>) mapdata.get("data");
				if (mapdata.get("code").toString().equals("0")) {

					// Prefixing "" turns any JSON number or string into text; a missing key gives
					// "null", which Float.parseFloat rejects with NumberFormatException.
					float neutralCount = Float.parseFloat(""
							+ map_motion3.get("neutralCount"));
					float positiveCount = Float.parseFloat(""
							+ map_motion3.get("positiveCount"));
					float negativeCount = Float.parseFloat(""
							+ map_motion3.get("negativeCount"));

					// 重新加载时清除上一次的数据
					listname.clear();
					listvalue.clear();

					listname.add("正面");
					listname.add("负面");
					listname.add("中性");

					listvalue.add(positiveCount);
					listvalue.add(negativeCount);
					listvalue.add(neutralCount);

					// 获取屏幕尺寸
					DisplayMetrics mDisplayMetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay()
							.getMetrics(mDisplayMetrics);

					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mChart3
							.getLayoutParams();

					// The donut is a square 80% of the screen width, e.g. 864 px on a 1080 px
					// screen, placed 200 px down.
					rlp.width = (int) (mDisplayMetrics.widthPixels * 0.8);
					rlp.height = (int) (mDisplayMetrics.widthPixels * 0.8);
					rlp.topMargin = 200;
					mChart3.setLayoutParams(rlp);

					// With percent values on, each slice shows its share of positive + negative +
					// neutral, so 30, 10 and 60 read as 30%, 10% and 60%.
					mChart3.setUsePercentValues(true);
					mChart3.setDescription("");
					mChart3.setDragDecelerationFrictionCoef(0.95f);

					tf = Typeface.createFromAsset(getActivity().getAssets(),
							"OpenSans-Regular.ttf");
					mChart3.setCenterTextTypeface(Typeface.createFromAsset(
							getActivity().getAssets(), "OpenSans-Light.ttf"));

					mChart3.setDrawHoleEnabled(true);
					mChart3.setHoleColorTransparent(true);
					mChart3.setTransparentCircleColor(Color.WHITE);
					mChart3.setTransparentCircleAlpha(110);
					// The transparent ring at 61% is drawn just outside the 58% hole, giving a
					// thin pale band inside the slices.
					mChart3.setHoleRadius(58f);
					mChart3.setTransparentCircleRadius(61f);

					mChart3.setDrawCenterText(true);

					mChart3.setRotationAngle(0);
					// enable rotation of the chart by touch
					mChart3.setRotationEnabled(true);

					mChart3.setCenterText("情感分析");

					// count 2 makes setData read indices 0 to 2, exactly the three entries just
					// added to listname and listvalue.
					setData(2, 100);
					mChart3.animateY(1500, Easing.EasingOption.EaseInOutQuad);

					Legend l = mChart3.getLegend();
					// Text and form size 0 with a transparent color keep the legend from being seen; the slice
					// labels carry the names.
					l.setTextSize(0f);
					l.setFormSize(0f);
					l.setTextColor(Color.TRANSPARENT);
					l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
					l.setXEntrySpace(7f);
					l.setYEntrySpace(0f);
					l.setYOffset(0f);

				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
			}
		}.post(url, params);
	}

	// 情感分析
	private PieChart mChart3;
	private Typeface tf;

	private void setData(int count, float range) {

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		// IMPORTANT: In a PieChart, no values (Entry) should have the same
		// xIndex (even if from different DataSets), since no values can be
		// drawn above each other.

		for (int i = 0; i < count + 1; i++) {
			yVals1.add(new Entry(listvalue.get(i), i));
		}

		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < count + 1; i++)
			xVals.add(listname.get(i));

		// The label is the data set's legend text, and the legend is hidden on mChart3, so it does
		// not appear.
		PieDataSet dataSet = new PieDataSet(yVals1, "Election0 Results");

		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();

		// Colors are added template by template, so the first slices take the VORDIPLOM colors in
		// order.
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		data.setValueTypeface(tf);
		mChart3.setData(data);

		// undo all highlights
		mChart3.highlightValues(null);

		// Forces a redraw with the new data; the animateY call after setData plays the fill-in
		// animation.
		mChart3.invalidate();
	}

	protected HorizontalBarChart mChart;
	private Typeface tf4;

	// 媒体排行
	public void showChart4() {
		mChart = (HorizontalBarChart) layout.findViewById(R.id.chart444);
		getSubjectRequest4();
	}

	public void getSubjectRequest4() {
		progressDialog.show();
		String url = UrlConstants.getTopSite();
		Map<String, String> params = new HashMap<String, String>();
		params.put("dur", "7");
		params.put("length", "10");
		params.put("keywordId", theid1);
		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				// A missing data array becomes an empty list, so the size checks below run without
				// a null list.
				listmap4 = (List<Map<String, Object>>) mapdata.get("data");
				if (listmap4 == null) {
					listmap4 = new ArrayList<Map<String, Object>>();
				}

				List<Map<String, Object>> newlistmap = new ArrayList<Map<String, Object>>();
				// Keeps at most ten rows in response order, e.g. 15 rows give the first 10 and 4
				// rows give all 4.
				if (listmap4.size() > 10) {
					for (int i = 0; i < 10; i++) {
						newlistmap.add(listmap4.get(i));
					}
				} else {
					for (int i = 0; i < listmap4.size(); i++) {
						newlistmap.add(listmap4.get(i));
					}
				}

				// An empty list skips all chart setup, so a keyword with no sites leaves the
				// previous ranking or an empty chart.
				if (mapdata.get("code").toString().equals("0")
						&& newlistmap.size() != 0) {
					mChart.setDescription("");
					// Values are drawn on the bars only while no more than 60 are visible, so ten
					// bars always show their totals.
					mChart.setMaxVisibleValueCount(60);

					// scaling can now only be done on x- and y-axis separately
					mChart.setPinchZoom(false);

					mChart.setDrawGridBackground(false);

					tf4 = Typeface.createFromAsset(getActivity().getAssets(),
							"OpenSans-Regular.ttf");

					XAxis xl = mChart.getXAxis();

					xl.setPosition(XAxis.XAxisPosition.BOTTOM);
					xl.setTypeface(tf4);
					xl.setDrawAxisLine(true);
					xl.setDrawGridLines(true);
					xl.setGridLineWidth(0.3f);

					YAxis yl = mChart.getAxisLeft();
					yl.setTypeface(tf4);
					yl.setDrawAxisLine(true);
					yl.setDrawGridLines(true);
					yl.setGridLineWidth(0.3f);

					YAxis yr = mChart.getAxisRight();
					yr.setTypeface(tf4);
					yr.setDrawAxisLine(true);
					// Only the right axis leaves out grid lines, so the lines come from the X axis
					// and the left axis.
					yr.setDrawGridLines(false);

					setData4(newlistmap);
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

	private void setData4(List<Map<String, Object>> newlistmap) {

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < newlistmap.size(); i++) {
			// Bar i takes the site name as its label and the parsed total as its length; both keys
			// must be present or toString throws.
			xVals.add(newlistmap.get(i).get("site").toString());
			yVals1.add(new BarEntry(Float.parseFloat(newlistmap.get(i)
					.get("total").toString()), i));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "媒体排行");

		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());
		set1.setColors(colors);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		// All bars are in one data set, so the legend shows one entry, while the color list still
		// gives each bar a different color.
		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);
		data.setValueTypeface(tf4);
		mChart.setData(data);
	}

}
