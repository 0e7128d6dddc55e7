/*
 * Builds a pie-style chart view from a list of per-channel count maps. The constructor first turns
 * the maps into slices, then picks and configures a chart type and binds the slice list to it.
 * Each slice value is an integer percentage of the summed "totalCount" values, labelled by channel
 * code and coloured from a fixed nine-entry resource palette. Size changes pass the view bounds to
 * the chart, and drawing delegates to the chart, logging any exception instead of throwing it.
 */
package com.cyvalix.view.piechart1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.cyvalix.activity.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.DountChart;
import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieChart3D;
import org.xclcharts.chart.PieData;
import org.xclcharts.chart.RoseChart;
import org.xclcharts.renderer.XEnum;

public class SpinnerPieChart01View extends DemoView {

	private String TAG = "SpinnerPieChart01View";
	private PieChart mChart = null;
	private int mChartStyle = 0;
	/**
	 * Slice list shared with the chart: chartDataSet fills it, then chartRender passes this same
	 * list to setDataSource.
	 */
	private LinkedList<PieData> chartData = new LinkedList<PieData>();

	private List<Map<String, Object>> listmap;

	public SpinnerPieChart01View(Context context, int chartStyle, List<Map<String, Object>> listmap) {
		super(context);
		mChartStyle = chartStyle;
		this.listmap = listmap;
		// The slices are built before the chart exists, so the list the chart receives is already
		// complete.
		chartDataSet();
		chartRender();
	}

	/**
	 * 初始化 图编号[ 0 ~ 3], 图形介绍:<br/>
	 * 0)饼图：PieChart <br/>
	 * 1)3D饼图:  PieChart3D<br/>
	 * 2)环形图:  DountChart<br/>
	 * 3)南丁格尔玫瑰图: RoseChart<br/>
	 */
	private void initChart(int chartStyle)
	{		
		switch(chartStyle)
		{
			case 0:
				mChart = new PieChart();
				mChart.setLabelStyle(XEnum.SliceLabelStyle.OUTSIDE);//标签显示在外侧
				break;
			case 1:
				mChart = new PieChart3D();
				mChart.setLabelStyle(XEnum.SliceLabelStyle.INSIDE);//标签显示在内侧
				mChart.getLabelPaint().setColor(Color.WHITE);
				break;
			case 2:
				mChart = new DountChart();
				break;
			case 3:
				mChart = new RoseChart();
				mChart.setApplyBackgroundColor(true);//启用背景色
				mChart.setBackgroundColor(Color.rgb(115, 153, 0));
				((RoseChart)mChart).getInnerPaint().setColor(Color.rgb(153,204,0));//玫瑰中心
				mChart.getLabelPaint().setColor(Color.WHITE);//字体颜色
				mChart.setLabelStyle(XEnum.SliceLabelStyle.INSIDE);//标签显示在内侧
				break;
		}
	}	
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{	
		super.onSizeChanged(w, h, oldw, oldh);
		// Gives the chart the view's new width and height as its drawing bounds.
		mChart.setChartRange(w,h);
	}
	
	private void chartRender() 
	{
		try {
			
			initChart(mChartStyle);
			
			//设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
			int [] ltrb = getPieDefaultSpadding();
			mChart.setPadding(ltrb[0], ltrb[1], ltrb[2],ltrb[3]);
								
			//数据源
			mChart.setDataSource(chartData);
			// Sets the angle where the first slice begins to 90 degrees.
			mChart.setInitialAngle(90f); //起始角
			
			//隐藏Key
			mChart.getPlotLegend().hide();
			

		} catch (Exception e) {
			// Configuration errors are only logged, so the constructor still completes.
			Log.e(TAG, e.toString());
		}
	}
	
	private void chartDataSet(){
		
		
		// The first pass sums all counts so the second pass can turn each count into a share of
		// the total.
		int total = 0;
		for(int i = 0; i < listmap.size(); i++){
			int dataint = 10;
			try{
				// Concatenation turns a missing or null value into "null", which fails to parse
				// and keeps the default 10. The second pass applies the same default, so the
				// shares stay consistent with this total.
				dataint = Integer.parseInt(""+listmap.get(i).get("totalCount"));
			}catch(Exception e){
				
			}
			total += dataint;
		}
		Log.e("总数量是多少***", total+"");
		
		int colors[] = {R.color.bt1,
		             R.color.bt2,
		             R.color.bt3,
		             R.color.bt4,
		             R.color.bt5,
		             R.color.bt6,
		             R.color.bt7,
		             R.color.bt8,
		             R.color.bt9};
		
		
		

		// The second pass makes one slice per map, in list order.
		for(int i = 0; i < listmap.size(); i++){
			String channel = ""+listmap.get(i).get("channel");
			String str_channel ;
			// Channel codes "1" to "8" get fixed labels. Any other value, including a missing key
			// read as "null", gets the fallback label.
			if(channel.equals("1")){
				str_channel = "新闻";
			}else if(channel.equals("2")){
				str_channel = "论坛";
			}else if(channel.equals("3")){
				str_channel = "博客";
			}else if(channel.equals("4")){
				str_channel = "视频";
			}else if(channel.equals("5")){
				str_channel = "微博";
			}else if(channel.equals("6")){
				str_channel = "微信";
			}else if(channel.equals("7")){
				str_channel = "平媒";
			}else if(channel.equals("8")){
				str_channel = "搜索";
			}else{
				str_channel = "其他";
			}
			int dataint = 10;
			try{
				dataint = Integer.parseInt(""+listmap.get(i).get("totalCount"));
			}catch(Exception e){
				
			}
			int percent = 0;
			if(total != 0){
			// Integer division truncates: counts 3 and 7 out of 10 give 30 and 70, while 1 out of
			// 300 gives 0.
			percent = (dataint*100)/total;
			}
			// A zero share is raised to 1 so every entry still draws a visible slice, which means
			// the slice values can add up to more than 100.
			if(percent == 0)
			{
				percent= 1;
			}
			int thecolor;
			// From the tenth entry on, the index runs past the palette. The caught exception then
			// falls back to the second colour, so all those slices share it.
			try{
				thecolor =colors[i];
			}catch(Exception e){
				thecolor = colors[1];
			}
			// The colour resource id is resolved to an actual colour through the view's resources.
			chartData.add(new PieData("User"+(i+1), str_channel, percent, getResources().getColor(thecolor)));
		}
				
	}
	
	public int getRandomInt()
	{
		// Math.random is in [0,1), so the result is 1 to 254 inclusive.
		return (int) (Math.random() * 254.0 + 1.0 );
	}
	
	@Override
	public void render(Canvas canvas) {
		try{						
			mChart.render(canvas);
		} catch (Exception e){
			Log.e(TAG, e.toString());
		}

	}

	

	
}
