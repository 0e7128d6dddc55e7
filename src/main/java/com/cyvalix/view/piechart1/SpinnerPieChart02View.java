/*
 * Builds a three-slice pie-style chart view from one map of sentiment counts. The constructor
 * turns the neutral, positive and negative counts into integer percentages of "totalCount", then
 * selects and configures a chart type and binds the slices to it. Slice colours are random on
 * every construction. Size changes set the chart bounds, and drawing delegates to the chart with
 * exceptions logged.
 */
package com.cyvalix.view.piechart1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import java.util.LinkedList;
import java.util.Map;

import org.xclcharts.chart.DountChart;
import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieChart3D;
import org.xclcharts.chart.PieData;
import org.xclcharts.chart.RoseChart;
import org.xclcharts.renderer.XEnum;

public class SpinnerPieChart02View extends DemoView {

	private String TAG = "SpinnerPieChart01View";
	private PieChart mChart = null;
	private int mChartStyle = 0;
	/**
	 * Filled once by chartDataSet, then passed by reference to the chart in chartRender.
	 */
	private LinkedList<PieData> chartData = new LinkedList<PieData>();
	
	private Map<String, Object> mapmotion;
	
	public SpinnerPieChart02View(Context context, int chartStyle, Map<String, Object> mapmotion) {
		super(context);
		mChartStyle = chartStyle;
		this.mapmotion = mapmotion;
		
		// The slices must exist before chartRender binds this list as the chart's data source.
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
		// Passes the new view size to the chart as its drawing bounds.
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
			mChart.setInitialAngle(90f); //起始角
			
			//隐藏Key
			mChart.getPlotLegend().hide();
			

		} catch (Exception e) {
			// Configuration errors are only logged, so the view is still created.
			Log.e(TAG, e.toString());
		}
	}
	
	private void chartDataSet(){
		int total = 10;
		try{
			// A missing or unparsable value keeps the default 10: concatenation yields "null" and
			// parseInt throws.
			total = Integer.parseInt(""+mapmotion.get("totalCount"));
		}catch(Exception e){
			
		}

		Log.e("总数量是多少***", total+"");
		int ii_zhong = 10;
		try{
			ii_zhong = Integer.parseInt(""+mapmotion.get("neutralCount"));
		}catch(Exception e){
			
		}
		// Example: a total of 200 with 50 neutral gives 25. A total of 0 yields 0 here, which the
		// next check raises to 1.
		ii_zhong = total != 0 ? (ii_zhong*100)/total : 0;
		// The floor of 1 keeps every slice drawable, so the three values need not add up to 100.
		if(ii_zhong == 0)
		{
			ii_zhong= 1;
		}
		
		int ii_zheng = 10;
		try{
			ii_zheng = Integer.parseInt(""+mapmotion.get("positiveCount"));
		}catch(Exception e){
			
		}
		// Same rule as for neutral: 1 positive out of 200 truncates to 0 and is then raised to 1.
		ii_zheng = total != 0 ? (ii_zheng*100)/total : 0;
		if(ii_zheng == 0)
		{
			ii_zheng= 1;
		}
		

		int ii_fu = 10;
		try{
			ii_fu = Integer.parseInt(""+mapmotion.get("negativeCount"));
		}catch(Exception e){
			
		}
		// Same rule for the negative count, again with a default of 10 when parsing fails.
		ii_fu = total != 0 ? (ii_fu*100)/total : 0;
		if(ii_fu == 0)
		{
			ii_fu= 1;
		}
		
		
		// Each colour channel is drawn from 1 to 254, so the slice colours change every time the
		// view is built.
		chartData.add(new PieData("User1","中性", ii_zhong,	Color.rgb(getRandomInt(),getRandomInt(),getRandomInt())));
		chartData.add(new PieData("User2","正面", ii_zheng,	Color.rgb(getRandomInt(),getRandomInt(),getRandomInt()),false));
		chartData.add(new PieData("User3","负面", ii_fu,		Color.rgb(getRandomInt(),getRandomInt(),getRandomInt())));
				
	}
	
	public int getRandomInt()
	{
		// Math.random is in [0,1), so the result ranges from 1 to 254 inclusive.
		return (int) (Math.random() * 254.0 + 1.0 );
	}
	
	@Override
	public void render(Canvas canvas) {
		try{						
			// Drawing errors are logged rather than propagated to the caller.
			mChart.render(canvas);
		} catch (Exception e){
			Log.e(TAG, e.toString());
		}

	}

	

	
}
