/*
 * Shows a bar chart that can be dragged to scroll, with Y and X axes that move along with it.
 * onCreate measures 18 px text, sizes the chart area to about a third of the screen height and
 * writes every dimension into the static fields of RaceCommon2. setAxis and setData then fill that
 * shared state, init sizes the containers and creates the views, and addView attaches the views
 * and a touch listener. setAxis must run before viewWidth is computed, and init before addView,
 * because each later step reads what the earlier one set.
 */
package com.cyvalix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvalix.view.barchart.AxisYView_NormalType2;
import com.cyvalix.view.barchart.MyData2;
import com.cyvalix.view.barchart.RaceAxisXView2;
import com.cyvalix.view.barchart.RaceBarView2;
import com.cyvalix.view.barchart.RaceCommon2;
import com.cyvalix.view.barchart.TitleView2;
import com.cyvalix.view.barchart.XY2;

import java.util.ArrayList;

public class BarChartActivity2 extends Activity {
	
	private LinearLayout axisYLayout = null;
	private LinearLayout axisXLayout = null;
	private LinearLayout threndLine_Layout = null;
	private LinearLayout title_layout = null;
	private RaceAxisXView2 axisX;
	private RaceBarView2 raceBar;
	private AxisYView_NormalType2 axisY;
	private TitleView2 titleView;
	
	/**
	 * Current scroll offset of the chart. addView sets it, the touch listener changes it, and
	 * parseXY clamps it.
	 */
	private XY2 xy = new XY2();
	/**
	 * Finger position at the previous touch event, so each move scrolls by the change since the
	 * last event rather than since the finger went down.
	 */
	private float oldX = 0f;
	private float oldY = 0f;
	RelativeLayout main_layout2;
	/**
	 * Width of one CJK character and of one space at 18 px; these set the bar width and the gap
	 * between bars.
	 */
	float textWidth = 0f;
	float textNullWidth = 0f;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartactivity);
		Paint paint = new Paint();
		paint.setTextSize(18f);
		textWidth = paint.measureText("腾");
		textNullWidth = paint.measureText(" ");
		Toast.makeText(BarChartActivity2.this, "" + textNullWidth, Toast.LENGTH_SHORT).show();

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		main_layout2 = (RelativeLayout) this.findViewById(R.id.main_layout2);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) main_layout2.getLayoutParams();
		// The chart area takes a third of the screen minus 15 px, e.g. a 1920 px tall screen gives
		// 640 - 15 = 625.
		rlp.height = mDisplayMetrics.heightPixels / 3 - 15;
		main_layout2.setLayoutParams(rlp);
		
		RaceCommon2.screenWidth = mDisplayMetrics.widthPixels;
		RaceCommon2.screenHeight = mDisplayMetrics.heightPixels / 3;
		// A bar is four characters wide and a gap four spaces wide. If a character measured 18 px
		// and a space 5 px, the values would be 72 and 20.
		RaceCommon2.barWidth = (int) (textWidth*4);
		RaceCommon2.space = (int) (textNullWidth*4);
		// Twelve bars with eleven gaps between them, e.g. 72*12 + 20*11 = 1084 px.
		RaceCommon2.raceWidth = RaceCommon2.barWidth * 12
				+ RaceCommon2.space * 11;
		
		// Must come before the viewWidth line, which multiplies by xScaleArray.length; with the
		// single label set there, viewWidth equals raceWidth.
		setAxis();
		setData();
		// The container is 2.5 screens wide, e.g. 2700 px on a 1080 px wide screen. The layout and
		// the view are both 6/8 of the chart height, so the initial vertical offset in addView
		// works out to 0.
		RaceCommon2.layoutWidth = RaceCommon2.screenWidth * 5 / 2;
		RaceCommon2.layoutHeight = RaceCommon2.screenHeight * 6 / 8;
		RaceCommon2.viewWidth = RaceCommon2.raceWidth * RaceCommon2.xScaleArray.length;
		RaceCommon2.viewHeight = RaceCommon2.screenHeight * 6 / 8;
		init();
		addView();
	}
	
	private void init() {
		// The margin changes below add to the current margins, so calling init again would shift
		// the containers further each time.
		title_layout = (LinearLayout) BarChartActivity2.this.findViewById(R.id.titleView);
		axisXLayout = (LinearLayout) BarChartActivity2.this.findViewById(R.id.axisX);
		RelativeLayout.LayoutParams xParams = (RelativeLayout.LayoutParams) axisXLayout.getLayoutParams();
		xParams.height = RaceCommon2.layoutHeight;
		xParams.width = RaceCommon2.layoutWidth;
		
		// Leaves room on the left for the Y axis, so the X axis lines up with the bars.
		xParams.setMargins(xParams.leftMargin + RaceCommon2.YWidth, xParams.topMargin, xParams.rightMargin, xParams.bottomMargin);
		axisXLayout.setLayoutParams(xParams);
		
		axisYLayout = (LinearLayout) BarChartActivity2.this.findViewById(R.id.axisY);
		RelativeLayout.LayoutParams yParams = (RelativeLayout.LayoutParams) axisYLayout.getLayoutParams();
		yParams.height = RaceCommon2.layoutHeight;
		
		// A larger bottom margin lifts the Y axis above the X axis strip.
		yParams.setMargins(yParams.leftMargin, yParams.topMargin, yParams.rightMargin, yParams.bottomMargin + RaceCommon2.XHeight);
		axisYLayout.setLayoutParams(yParams);
		
		threndLine_Layout = (LinearLayout) BarChartActivity2.this.findViewById(R.id.thrend_line);
		RelativeLayout.LayoutParams hParams = (RelativeLayout.LayoutParams) threndLine_Layout.getLayoutParams();
		hParams.height = RaceCommon2.layoutHeight;
		hParams.width = RaceCommon2.layoutWidth;
		// The bar container is offset on both sides, so it sits in the corner between the two
		// axes.
		hParams.setMargins(hParams.leftMargin + RaceCommon2.YWidth, hParams.topMargin, hParams.rightMargin, hParams.bottomMargin + RaceCommon2.XHeight);

		threndLine_Layout.setLayoutParams(hParams);
		
		// The views are created here but only attached in addView.
		axisY = new AxisYView_NormalType2(BarChartActivity2.this);
		axisX = new RaceAxisXView2(BarChartActivity2.this);
		raceBar = new RaceBarView2(BarChartActivity2.this);
		titleView = new TitleView2(BarChartActivity2.this);
	}

	//封装测试数据
	private void setData(){
		// Twelve series with one value each, one per bar; the names, values and colours repeat in
		// groups of three.
		MyData2 data1 = new MyData2();
		data1.setName("SO2");
		data1.setData(new int[] { 214 });
		data1.setColor(0xff8d77ea);

		MyData2 data2 = new MyData2();
		data2.setName("CO");
		data2.setData(new int[] { 210 });
		data2.setColor(0xff43ce17);

		MyData2 data3 = new MyData2();
		data3.setName("NO2");
		data3.setData(new int[] { 115 });
		data3.setColor(Color.rgb(255, 100, 100));
		
		MyData2 data4 = new MyData2();
		data4.setName("SO3");
		data4.setData(new int[] { 214 });
		data4.setColor(0xff8d77ea);

		MyData2 data5 = new MyData2();
		data5.setName("CO2");
		data5.setData(new int[] { 210 });
		data5.setColor(0xff43ce17);

		MyData2 data6 = new MyData2();
		data6.setName("NO3");
		data6.setData(new int[] { 115 });
		data6.setColor(Color.rgb(255, 100, 100));
		
		MyData2 data7 = new MyData2();
		data7.setName("SO2");
		data7.setData(new int[] { 214 });
		data7.setColor(0xff8d77ea);

		MyData2 data8 = new MyData2();
		data8.setName("CO");
		data8.setData(new int[] { 210 });
		data8.setColor(0xff43ce17);

		MyData2 data9 = new MyData2();
		data9.setName("NO2");
		data9.setData(new int[] { 115 });
		data9.setColor(Color.rgb(255, 100, 100));
		
		MyData2 data10 = new MyData2();
		data10.setName("SO3");
		data10.setData(new int[] { 214 });
		data10.setColor(0xff8d77ea);

		MyData2 data11 = new MyData2();
		data11.setName("CO2");
		data11.setData(new int[] { 210 });
		data11.setColor(0xff43ce17);

		MyData2 data12 = new MyData2();
		data12.setName("NO3");
		data12.setData(new int[] { 115 });
		data12.setColor(Color.rgb(255, 100, 100));
		
		// Replaces any earlier list; the order of the add calls is the order of the series in the
		// list.
		RaceCommon2.DataSeries = new ArrayList<MyData2>();
		RaceCommon2.DataSeries.add(data1);
		RaceCommon2.DataSeries.add(data2);
		RaceCommon2.DataSeries.add(data3);
		RaceCommon2.DataSeries.add(data4);
		RaceCommon2.DataSeries.add(data5);
		RaceCommon2.DataSeries.add(data6);
		RaceCommon2.DataSeries.add(data7);
		RaceCommon2.DataSeries.add(data8);
		RaceCommon2.DataSeries.add(data9);
		RaceCommon2.DataSeries.add(data10);
		RaceCommon2.DataSeries.add(data11);
		RaceCommon2.DataSeries.add(data12);
	
	}
	
	private void setAxis() {
		
		String strnull = "    ";
		
		// One label made of twelve four-character words joined by four spaces. This mirrors
		// barWidth (four character widths) and space (four space widths) set in onCreate, and
		// keeps the array length at 1.
		RaceCommon2.xScaleArray = new String[] { "新浪微博" + strnull + "腾讯微博" + strnull + "腾讯微博" + strnull
				+ "腾讯微博" + strnull + "腾讯微博" + strnull + "腾讯微博" + strnull
				+ "腾讯微博" + strnull + "腾讯微博" + strnull + "腾讯微博" + strnull + "腾讯微博" + strnull + "腾讯微博" + strnull + "腾讯微博"};
		
		// Seven scale values, while levelName and yScaleColors each have six entries.
		RaceCommon2.yScaleArray = new int[] { 23, 25, 50, 100, 200, 300, 500 };
		RaceCommon2.levelName = new String[] { "优", "良", "轻度", "中度","重度", "严重" };
		RaceCommon2.yScaleColors = new int[] { 0xff00ff00/* 颜色 */, 0xffffff00,
				0xffffa500, 0xffff4500, 0xffdc143c, 0xffa52a2a };
		
	}
	
	private void addView() {
		
		int width = RaceCommon2.viewWidth;
		// With the heights set in onCreate this is 0, so the chart starts scrolled to its top.
		xy.y = RaceCommon2.viewHeight - RaceCommon2.layoutHeight;

		raceBar.initValue(RaceCommon2.viewHeight);
		raceBar.scrollTo(0, xy.y);
		
		axisY.initValue(RaceCommon2.viewHeight);
		axisY.scrollTo(0, xy.y);
		
		axisX.initValue(width, RaceCommon2.viewHeight);
		axisX.scrollTo(0,xy.y);
		
		// Emptying each container first keeps a repeated addView from stacking duplicate views.
		axisYLayout.removeAllViews();// 清空布局
		axisYLayout.addView(axisY);
		
		axisXLayout.removeAllViews();// 清空布局
		axisXLayout.addView(axisX);
		
		threndLine_Layout.removeAllViews();// 清空布局
		threndLine_Layout.addView(raceBar);
		
		title_layout.removeAllViews();
		
		raceBar.setOnTouchListener(new View.OnTouchListener() {//注册监听器，拖动时滚动图表

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Stops parent views from taking over the drag once it starts.
						raceBar.getParent().requestDisallowInterceptTouchEvent(true); 
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// 当手指第一次点击的时候 event.getX()获取 相对于组件本身的x坐标
							oldX = event.getX();
							oldY = event.getY();
						}

						if (event.getAction() == MotionEvent.ACTION_MOVE) {

							// Dragging the finger left scrolls the content right, e.g. oldX 300
							// and a new x of 260 add 40 to xy.x.
							xy.x = (int) (xy.x + (oldX - event.getX()));
							xy.y = (int) (xy.y + (oldY - event.getY()));
							
							// Clamps the new offset into the scrollable range before any view is
							// scrolled.
							parseXY(xy.x, xy.y, raceBar.getWidth(),
									raceBar.getHeight(), threndLine_Layout);
							System.out.println("x=" + xy.x + "  y="
									+ xy.y);
							raceBar.scrollTo(xy.x, xy.y);
							// The Y axis follows only vertical movement and the X axis only
							// horizontal movement; the X axis keeps its initial vertical offset.
							axisY.scrollTo(0, xy.y);
							axisX.scrollTo(xy.x, RaceCommon2.viewHeight - RaceCommon2.layoutHeight);

							// 再次获取当前手指移动后的坐标
							oldX = event.getX();
							oldY = event.getY();

						}
						// Consuming every event keeps the ACTION_MOVE events coming to this
						// listener.
						return true;
					}
				});
	}
	
	
	// 解析坐标点,防止出界
	protected void parseXY(float x, float y, int width, int height,
			LinearLayout parent) {
		// x is clamped to [0, width - parentWidth], e.g. a 1084 px view in a 700 px parent gives a
		// maximum of 384, so -10 becomes 0 and 500 becomes 384. y is clamped the same way with the
		// heights.
		int parentWidth = parent.getWidth();// 父容器的宽度
		int parentHeight = parent.getHeight();// 父容器的高度
		// 处理x坐标
		if (x < 0) {
			xy.x = 0;
		} else if (x > (width - parentWidth)) {
			xy.x = width - parentWidth;
		} else {
			xy.x = (int) x;
		}
		// 处理y坐标
		if (y < 0) {
			xy.y = 0;
		} else if (y > (height - parentHeight)) {
			xy.y = height - parentHeight;
		} else {
			xy.y = (int) y;
		}
		// 当组件宽度不大于父容器宽度的时候 x赋值为0
		if (width <= parentWidth) {
			xy.x = 0;
		}
		if (height <= parentHeight) {
			xy.y = 0;
		}
	}
	
}
