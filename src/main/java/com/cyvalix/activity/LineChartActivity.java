/*
 * Shows a sentiment trend line chart with scrollable axes, and lets radio buttons switch between
 * four chart panels. onCreate measures the screen into static Common fields and sizes the
 * containers. init() then positions the axis and plot containers from those sizes and creates the
 * chart views. setData and setAxis turn listmap rows into Common.DataSeries and the axis scales,
 * and addView puts the views into their containers and attaches a drag handler. Dragging moves a
 * shared XY offset, which parseXY clamps before the plot and both axes scroll to it, while a
 * broadcast receiver keeps the latest received id in theid.
 */
package com.cyvalix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.cyvalix.utils.Utils;
import com.cyvalix.utils.chart.data.Common;
import com.cyvalix.utils.chart.data.MyData;
import com.cyvalix.utils.chart.data.XY;
import com.cyvalix.utils.chart.view.AxisXView;
import com.cyvalix.utils.chart.view.AxisYView_NormalType;
import com.cyvalix.utils.chart.view.LineView;
import com.cyvalix.utils.chart.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class LineChartActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {
	private AxisYView_NormalType axisY;
	private AxisXView axisX;// 横坐标
	private LineView lineView;
	private TitleView titleView;
	private LinearLayout axisYLayout = null;// Y坐标容器
	private LinearLayout axisXLayout = null;// X坐标容器
	private LinearLayout threndLine_Layout = null;// 线容器
	private LinearLayout title_layout = null;// TITLE容器
	/**
	 * Current scroll offset of the plot, shared by the touch handler and parseXY, which clamps it
	 * in place.
	 */
	private XY xy = new XY();
	/**
	 * Last touch position; each move adds the distance travelled since this point to xy, then
	 * resets it.
	 */
	private float oldX = 0;
	private float oldY = 0;
	List<Map<String, Object>> listmap;

	private RadioButton radio_chart1;
	private RadioButton radio_chart2;
	private RadioButton radio_chart3;
	private RadioButton radio_chart4;

	RelativeLayout rel_trend;
	LinearLayout barchartview;
	LinearLayout lineschartview;
	LinearLayout piechartview1;
	LinearLayout piechartview2;
	LinearLayout linetop;

	Dialog progressDialog;
	String theid = "";

	@SuppressLint("NewApi")
	private BroadcastReceiver br_them = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Keeps only the most recent "id" extra; an intent with no extras makes getExtras()
			// return null, and this line then throws.
			theid = intent.getExtras().getString("id");
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; Android throws if an unregistered receiver is
		// unregistered, so the two calls must stay matched.
		unregisterReceiver(br_them);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.chartactivity);

		barchartview = (LinearLayout) findViewById(R.id.barchartview);
		piechartview1 = (LinearLayout) findViewById(R.id.piechartview1);
		lineschartview = (LinearLayout) findViewById(R.id.lineschartview);
		piechartview2 = (LinearLayout) findViewById(R.id.piechartview2);
		linetop = (LinearLayout) findViewById(R.id.linetop);
		
		registerReceiver(br_them, new IntentFilter("BRCHART"));
		// 获取当前屏幕
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Screen size goes into static Common fields so that the sizing below and init() can read
		// it.
		Common.screenWidth = mDisplayMetrics.widthPixels;
		Common.screenHeight = mDisplayMetrics.heightPixels;
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this);
		}

		radio_chart1 = (RadioButton) findViewById(R.id.radio_chart1);
		radio_chart2 = (RadioButton) findViewById(R.id.radio_chart2);
		radio_chart3 = (RadioButton) findViewById(R.id.radio_chart3);
		radio_chart4 = (RadioButton) findViewById(R.id.radio_chart4);
		radio_chart1.setOnCheckedChangeListener(this);
		radio_chart2.setOnCheckedChangeListener(this);
		radio_chart3.setOnCheckedChangeListener(this);
		radio_chart4.setOnCheckedChangeListener(this);

		rel_trend = (RelativeLayout) findViewById(R.id.rel_trend);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rel_trend.getLayoutParams();
		rlp.width = mDisplayMetrics.widthPixels;
		// The trend area is a quarter of the screen height plus 20 px, e.g. a 1920 px tall screen
		// gives 480 + 20 = 500.
		rlp.height = mDisplayMetrics.heightPixels / 4 + 20;
		rel_trend.setLayoutParams(rlp);

		RelativeLayout.LayoutParams rlps = (RelativeLayout.LayoutParams) barchartview.getLayoutParams();
		rlps.width = mDisplayMetrics.widthPixels;
		// The bar panel takes 80% of the height left after 200 px, e.g. 1920 gives 1720 * 0.8 =
		// 1376.
		rlps.height = (int) ((mDisplayMetrics.heightPixels -200) * 0.8);
		barchartview.setLayoutParams(rlps);

		// 定义大小
		Common.layoutWidth = Common.screenWidth - dip2px(this, 30);

		Common.layoutHeight = Common.screenHeight / 4;

		// Layout and view sizes start equal: full width minus 30 dp, and a quarter of the height;
		// addView derives its starting vertical offset from them.
		Common.viewWidth = Common.screenWidth - dip2px(this, 30);

		Common.viewHeight = Common.screenHeight / 4;

		// init() must come after the Common sizes above, because it copies them into the
		// containers' layout params.
		init();

		// Start with only the line chart panel visible, the same state that choosing radio_chart1
		// produces.
		lineschartview.setVisibility(View.VISIBLE);
		rel_trend.setVisibility(View.GONE);
		linetop.setVisibility(View.GONE);
		barchartview.setVisibility(View.GONE);
		piechartview1.setVisibility(View.GONE);
		piechartview2.setVisibility(View.GONE);

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		title_layout = (LinearLayout) findViewById(R.id.titleView);
		// 横坐标
		axisXLayout = (LinearLayout) findViewById(R.id.axisX);
		RelativeLayout.LayoutParams xParams = (RelativeLayout.LayoutParams) axisXLayout
				.getLayoutParams();
		xParams.height = Common.layoutHeight;
		xParams.width = Common.layoutWidth;
		// Margins are added to the current values rather than set, so the X axis starts
		// Common.YWidth further right, and each further call would shift it again.
		xParams.setMargins(xParams.leftMargin + Common.YWidth,
				xParams.topMargin, xParams.rightMargin, xParams.bottomMargin);
		
		axisXLayout.setLayoutParams(xParams);

		// Y坐标
		axisYLayout = (LinearLayout) findViewById(R.id.axisY);
		RelativeLayout.LayoutParams yParams = (RelativeLayout.LayoutParams) axisYLayout
				.getLayoutParams();
		yParams.height = Common.layoutHeight;
		// The Y axis container's bottom is raised by one pixel less than the X axis row height.
		yParams.setMargins(yParams.leftMargin, yParams.topMargin,
				yParams.rightMargin, yParams.bottomMargin + Common.XHeight-1);
		axisYLayout.setLayoutParams(yParams);
		// 折线图前的竖线（lineView是折线的内容部分）
		threndLine_Layout = (LinearLayout) findViewById(R.id.thrend_line);
		RelativeLayout.LayoutParams hParams = (RelativeLayout.LayoutParams) threndLine_Layout
				.getLayoutParams();
		hParams.height = Common.layoutHeight;
		hParams.width = Common.layoutWidth;
		// The plot container is offset by both the Y axis width and the X axis height, which keeps
		// the axes outside it.
		hParams.setMargins(hParams.leftMargin + Common.YWidth,
				hParams.topMargin, hParams.rightMargin,
				hParams.bottomMargin + Common.XHeight);
		threndLine_Layout.setLayoutParams(hParams);
		// 实例化值
		axisY = new AxisYView_NormalType(this);
		axisX = new AxisXView(this);
		lineView = new LineView(this);
		titleView = new TitleView(this);
	}

	/**
	 * 获取趋势数据集
	 */
	private void setData() {
		MyData data1 = new MyData();
		data1.setName("负面");
		data1.setColor(-4513510);// 红色

		// Each series array has one entry per listmap row, in row order, so index k matches the
		// date at index k of xScaleArray in setAxis. A missing key makes get() return null and
		// toString() throw; a non-integer string makes parseInt throw NumberFormatException.
		int[] strxfm = new int[listmap.size()];
		for (int k = 0; k < listmap.size(); k++) {
			String stdate = listmap.get(k).get("negativeCount").toString();
			int num = Integer.parseInt(stdate);
			strxfm[k] = num;
		}
		data1.setData(strxfm);

		MyData data2 = new MyData();
		data2.setName("中性");
		data2.setColor(-2706917);// 橙色
		int[] strxzx = new int[listmap.size()];
		for (int k = 0; k < listmap.size(); k++) {
			String stdate = listmap.get(k).get("neutralCount").toString();
			int num = Integer.parseInt(stdate);
			strxzx[k] = num;
		}
		data2.setData(strxzx);

		MyData data3 = new MyData();
		data3.setName("正面");
		data3.setColor(-14961482);// 绿色
		int[] strxzm = new int[listmap.size()];
		for (int k = 0; k < listmap.size(); k++) {
			String stdate = listmap.get(k).get("positiveCount").toString();
			int num = Integer.parseInt(stdate);
			strxzm[k] = num;
		}
		data3.setData(strxzm);

		// A new list replaces any earlier series, in the order negative, neutral, positive.
		Common.DataSeries = new ArrayList<MyData>();
		Common.DataSeries.add(data1);
		Common.DataSeries.add(data2);
		Common.DataSeries.add(data3);
	}

	/*
	 * 设置坐标轴刻度
	 */

	private void setAxis() {
		// X轴日期坐标
		String strxs[] = new String[listmap.size()];
		// 提取日期
		for (int i = 0; i < listmap.size(); i++) {
			String stdate = listmap.get(i).get("date").toString();
			// A value longer than ten characters keeps only its first ten; shorter values pass
			// through unchanged.
			if (stdate.length() > 10) {
				stdate = stdate.substring(0, 10);
			}
			strxs[i] = stdate;
		}
		Common.xScaleArray = strxs;

		// Y轴的范围
		Common.yScaleArray = new int[] { 0, 300, 600, 900, 1200 };

		// The Y scale is fixed at five ticks, from 0 to 1200 in steps of 300, whatever the data
		// holds; levelName and yScaleColors both hold six entries.
		Common.levelName = new String[] { "优", "良","轻度", "中度", "重度", "严重" };

		Common.yScaleColors = new int[] { Color.GREEN, Color.YELLOW, -23296, -47872, -2354116,
				-5952982 };
		

	}

	/**
	 * 渲染界面
	 */
	private void addView() {
		int width = Common.viewWidth;

		lineView.initValue(width, Common.viewHeight, true);

		// With the sizes onCreate sets, viewHeight and layoutHeight are both a quarter of the
		// screen height, so this starting offset is 0.
		xy.y = Common.viewHeight - Common.layoutHeight;
		lineView.scrollTo(0, xy.y);
		axisY.initValue(Common.viewHeight);
		axisY.scrollTo(0, xy.y);
		axisX.initValue(width, Common.viewHeight);
		axisX.scrollTo(0, xy.y);
		// Old children are removed first so that addView can run again without stacking duplicate
		// views.
		axisYLayout.removeAllViews();
		axisYLayout.addView(axisY);
		axisXLayout.removeAllViews();
		axisXLayout.addView(axisX);
		threndLine_Layout.removeAllViews();
		threndLine_Layout.addView(lineView);
		title_layout.removeAllViews();
		title_layout.addView(titleView);
		lineView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					oldX = arg1.getX();
					oldY = arg1.getY();
				}
				if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
					// The offset grows by how far the finger moved back from the last point, e.g.
					// a 30 px drag to the left raises xy.x by 30 before clamping.
					xy.x += (oldX - arg1.getX());
					xy.y += (oldY - arg1.getY());
					parseXY(xy.x, xy.y, lineView.getWidth(),
							lineView.getHeight(), threndLine_Layout);

					lineView.scrollTo(xy.x, xy.y);
					// The Y axis follows only vertical scrolling, and the X axis only horizontal
					// scrolling with its vertical offset fixed at the starting value, so the
					// labels stay aligned with the plot.
					axisY.scrollTo(0, xy.y);
					axisX.scrollTo(xy.x, Common.viewHeight - Common.layoutHeight);
					oldX = arg1.getX();
					oldY = arg1.getY();
				}
				// Returning true consumes every event, so this view keeps receiving the rest of
				// the gesture.
				return true;
			}
		});
	}

	/**
	 * 对坐标点计算处理
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param lineView
	 */
	protected void parseXY(float x, float y, int width, int height,
			LinearLayout lineView) {
		// width and height are the scrolled content's size, and lineWidth and lineHeight are the
		// container's, so the largest offset is their difference. For example, content 1200 wide
		// in a 1000 wide container clamps x = 250 to 200, and x = -10 to 0.
		int lineWidth = lineView.getWidth();
		int lineHeight = lineView.getHeight();

		if (x < 0) {
			xy.x = 0;
		} else if (x > (width - lineWidth)) {
			xy.x = width - lineWidth;
		} else {
			xy.x = (int) x;
		}
		if (y < 0) {
			xy.y = 0;
		} else if (y > (height - lineHeight)) {
			xy.y = height - lineHeight;
		} else {
			xy.y = (int) y;
		}
		// Content no larger than its container cannot scroll, so the offset is forced to 0; this
		// also overrides the negative upper bound the clamp above would give.
		if (width <= lineWidth) {
			xy.x = 0;
		}
		if (height <= lineHeight) {
			xy.y = 0;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous button also triggers this callback, but only the newly checked
		// button is acted on.
		if (isChecked) {
			switch (buttonView.getId()) {
			// Each case shows one panel and hides the rest; rel_trend and linetop stay hidden in
			// every case.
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

			default:
				break;
			}

		}

	}
		public static int dip2px(Context context, float dipValue){
			   // Scales by screen density and adds 0.5 before truncating, which rounds to the
			   // nearest pixel, e.g. 30 dip at density 2.75 gives 82.5 + 0.5 = 83 px.
			   final float scale = context.getResources().getDisplayMetrics().density;
			   return (int) (dipValue * scale + 0.5f);
			}


	
}
