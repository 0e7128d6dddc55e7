/*
 * Draws a custom scrollable bar chart from server data. onCreate measures text widths and creates
 * a loading dialog, and onCreateView sizes the layouts and writes shared sizes into RaceCommon2's
 * static fields before starting a POST request. When the response has code "0", setAxis, setData
 * and addView fill RaceCommon2 with labels, scale and series, then attach the views made in init.
 * Dragging on the bar view scrolls the bars and both axes together, and parseXY clamps the offset.
 */
package com.cyvalix.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.barchart.AxisYView_NormalType2;
import com.cyvalix.view.barchart.MyData2;
import com.cyvalix.view.barchart.RaceAxisXView2;
import com.cyvalix.view.barchart.RaceBarView2;
import com.cyvalix.view.barchart.RaceCommon2;
import com.cyvalix.view.barchart.TitleView2;
import com.cyvalix.view.barchart.XY2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarChartFragment extends Fragment {

	private LinearLayout axisYLayout = null;
	private LinearLayout axisXLayout = null;
	private LinearLayout threndLine_Layout = null;
	private LinearLayout title_layout = null;

	/**
	 * Current scroll offset shared by the bar view and both axes, written by the touch handler and
	 * by parseXY.
	 */
	private XY2 xy = new XY2();

	/**
	 * Last touch position, used to get the movement between successive MOVE events.
	 */
	private float oldX = 0;
	private float oldY = 0;
	Dialog progressDialog ;
	
	RelativeLayout main_layout2;

	/**
	 * Measured in onCreate at text size 16, which runs before onCreateView reads them to size bars
	 * and pad labels.
	 */
	float textWidth = 0 ;
	float textNullWidth = 0 ;
	
    private AxisYView_NormalType2 axisY;
	private RaceAxisXView2 axisX;
	private RaceBarView2 raceBar;
	private TitleView2 titleView;

	/**
	 * Rows of the response's "data" array; each row is read for "total" and "site".
	 */
	List<Map<String,Object>> listmap ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Paint paint=new Paint();  
		paint.setTextSize(16);
		textWidth=paint.measureText("腾");// width of one full-width character
		textNullWidth=paint.measureText(" ");// width of one space
		
		// getSubjectRequest shows this dialog, so it has to exist before onCreateView runs.
		if(progressDialog ==null){
			progressDialog = Utils.createLoadingDialog(getActivity());
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.barchartfragment, container, false);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		
		main_layout2 = (RelativeLayout)layout.findViewById(R.id.main_layout2);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)main_layout2.getLayoutParams();
		// The chart area gets a third of the screen height minus 15 pixels.
		rlp.height = mDisplayMetrics.heightPixels /3 - 15;
				
		main_layout2.setLayoutParams(rlp);
		
		RaceCommon2.screenWidth = mDisplayMetrics.widthPixels;
		// Layout and view heights below are 6/8 of this third, e.g. a 1920 px screen gives 640 and
		// then 480.
		RaceCommon2.screenHeight = mDisplayMetrics.heightPixels /3;

		// Bars are four full-width characters wide with two spaces between them, and ten bars need
		// nine gaps. If textWidth were 16 and a space 4.4, barWidth is 64, space is 8 and
		// raceWidth is 712.
		RaceCommon2.barWidth = (int)(textWidth * 4);
		RaceCommon2.space = (int)(textNullWidth * 2); 
		RaceCommon2.raceWidth =  RaceCommon2.barWidth * 10  + RaceCommon2.space * 9 ;
		getSubjectRequest();
				
		RaceCommon2.layoutWidth = RaceCommon2.screenWidth;
		RaceCommon2.layoutHeight = RaceCommon2.screenHeight * 6 / 8;
		RaceCommon2.viewWidth = RaceCommon2.screenWidth ;
		RaceCommon2.viewHeight = RaceCommon2.screenHeight * 6 / 8 ;
		
		init(layout);
		return layout;
	}
	
	/**
	 * 布局初始化
	 */
	private void init(View layout) {
		title_layout = (LinearLayout) layout.findViewById(R.id.titleView);
		axisXLayout = (LinearLayout) layout.findViewById(R.id.axisX);
		RelativeLayout.LayoutParams xParams = (RelativeLayout.LayoutParams) axisXLayout
				.getLayoutParams();
		xParams.height = RaceCommon2.layoutHeight;
		xParams.width = RaceCommon2.layoutWidth;
		// The X axis starts to the right of the Y axis, offset by YWidth. The Y axis ends above
		// the X axis, lifted by XHeight. Both values are read from RaceCommon2 as they stand.
		xParams.setMargins(xParams.leftMargin + RaceCommon2.YWidth,
				xParams.topMargin, xParams.rightMargin, xParams.bottomMargin);
		axisXLayout.setLayoutParams(xParams);

		axisYLayout = (LinearLayout) layout.findViewById(R.id.axisY);
		RelativeLayout.LayoutParams yParams = (RelativeLayout.LayoutParams) axisYLayout
				.getLayoutParams();
		yParams.height = RaceCommon2.layoutHeight;
		yParams.setMargins(yParams.leftMargin,yParams.topMargin, 
				yParams.rightMargin,yParams.bottomMargin + RaceCommon2.XHeight);
		axisYLayout.setLayoutParams(yParams);

		threndLine_Layout = (LinearLayout) layout.findViewById(R.id.thrend_line);
		RelativeLayout.LayoutParams hParams = (RelativeLayout.LayoutParams) threndLine_Layout
				.getLayoutParams();
		hParams.height = RaceCommon2.layoutHeight;
		hParams.width = RaceCommon2.layoutWidth;
		// The bar area is shifted by both offsets so it fills the corner between the two axes.
		hParams.setMargins(hParams.leftMargin + RaceCommon2.YWidth,
				hParams.topMargin, hParams.rightMargin, hParams.bottomMargin
						+ RaceCommon2.XHeight);
		threndLine_Layout.setLayoutParams(hParams);

		
		// These views are created here but only attached in addView, after data arrives.
		axisY = new AxisYView_NormalType2(getActivity());
		axisX = new RaceAxisXView2(getActivity());
		raceBar = new RaceBarView2(getActivity());
		titleView = new TitleView2(getActivity());
	}

	/**
	 * Builds one series per row with a single value parsed from the text of "total".
	 * Integer.parseInt throws NumberFormatException for text such as "12.0". The first 15 rows
	 * take palette colors in order, and every later row is red.
	 */
	private void setData() {
		RaceCommon2.DataSeries = new ArrayList<MyData2>();
		int[] colors = {R.color.barchart1,R.color.barchart2,R.color.barchart3,R.color.barchart4,R.color.barchart5,
				R.color.barchart6,R.color.barchart7,R.color.barchart8,R.color.barchart9,R.color.barchart10,
				R.color.barchart11,R.color.barchart12,R.color.barchart13,R.color.barchart14,R.color.barchart15
				};
		
		for (int i = 0; i < listmap.size(); i++) {
			MyData2 datas = new MyData2();
				
			datas.setName("NO3");
			
			int intdata = Integer.parseInt(listmap.get(i).get("total")+"");
			datas.setData(new int[] { intdata });
			if(i <= colors.length -1){
				datas.setColor(getResources().getColor(colors[i]));
			}else{
				datas.setColor(getResources().getColor(R.color.red));
			}
			RaceCommon2.DataSeries.add(datas);
		}
	}
	
	private void setAxis() {
		String strnull = "  ";
		String str_site = "";
		
		// Integer division truncates, e.g. 16 / 4.4 gives 3.
		int spacesPerChar = (int)(textWidth / textNullWidth);
		String sSite = "";
		// Each name is padded or cut to about four full-width characters plus two spaces. Example:
		// with spacesPerChar = 3, a two-character name gets 6 extra spaces. A name of length 0 matches no
		// branch and adds nothing.
		for(int i=0;i<listmap.size();i++){
			 sSite = listmap.get(i).get("site").toString();
			
			if(sSite .length()  == 1 ){
				 String padding = "";for (int j = 0 ;j < spacesPerChar * 3;j ++ ) padding += " ";
				 str_site +=  sSite  +padding+ strnull ;
			}
			else if(sSite .length()  == 2){
			 String padding = "";
			 for (int j = 0 ;j < spacesPerChar * 2;j ++ ) padding += " ";
			 str_site +=  sSite + padding+ strnull ;
			}
			else if(sSite .length()  == 3){
				 String padding = "";for (int j = 0 ;j < spacesPerChar * 1;j ++ ) padding += " ";
				 // Three-character names get one literal space in addition to the padding.
				 str_site +=  sSite + " " +padding+ strnull ;
			}
			else if(sSite .length()  == 4){
			 str_site +=  sSite + strnull  ;
			}else if(sSite .length()  > 4){
			 // Names longer than four characters keep only their first four.
			 str_site +=  sSite.substring(0,4) + strnull;
			}
		}
				 
		// All names go into one string as the only element, so column alignment depends entirely
		// on the padding above.
		RaceCommon2.xScaleArray = new String[]{str_site};
		// Seven boundaries make six intervals, which matches the six level names and six colors.
		RaceCommon2.yScaleArray = new int[]{ 0, 25, 50, 100, 200,300,500};
		RaceCommon2.levelName = new String[]{ "优", "良", "轻度", "中度","重度", "严重" };
		RaceCommon2.yScaleColors = new int[]{Color.GREEN, Color.YELLOW, -23296, -47872,-2354116, -5952982 };
		
	}
	
	private void addView() {
		int width = RaceCommon2.viewWidth;
		// The starting vertical offset is viewHeight minus layoutHeight, and both are set to
		// screenHeight * 6 / 8, so it is 0.
		xy.y = RaceCommon2.viewHeight - RaceCommon2.layoutHeight;

		raceBar.initValue(RaceCommon2.viewHeight);
		raceBar.scrollTo(0, xy.y);
		axisY.initValue(RaceCommon2.viewHeight);
		axisY.scrollTo(0, xy.y);
		axisX.initValue(width, RaceCommon2.viewHeight);
		axisX.scrollTo(0, xy.y);

		// Clearing first stops a repeated response from stacking duplicate views. The title layout
		// is cleared, but nothing is added to it.
		axisYLayout.removeAllViews();
		axisYLayout.addView(axisY);
		axisXLayout.removeAllViews();
		axisXLayout.addView(axisX);
		threndLine_Layout.removeAllViews();
		threndLine_Layout.addView(raceBar);
		title_layout.removeAllViews();

		raceBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					oldX = event.getX();
					oldY = event.getY();
				}
				
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Finger movement is applied reversed, e.g. moving from x 300 to x 280 adds 20
					// to xy.x. The result is then clamped by parseXY before any scrolling.
					xy.x = (int) (xy.x + (oldX - event.getX()));
					xy.y = (int) (xy.y + (oldY - event.getY()));
					parseXY(xy.x,xy.y,raceBar.getWidth(),raceBar.getHeight(),threndLine_Layout);
					System.out.println("x=" +xy.x +"  y="+xy.y);
					
					raceBar.scrollTo(xy.x, xy.y);
					axisY.scrollTo(0, xy.y);
					// The X axis follows only the horizontal offset and the Y axis only the
					// vertical one, so the axes stay lined up with the bars.
					axisX.scrollTo(xy.x, RaceCommon2.viewHeight - RaceCommon2.layoutHeight);
					oldX = event.getX();
					oldY = event.getY();
				}
				// Consuming every event keeps the MOVE events that follow a DOWN coming to this
				// listener.
				return true;
			}
		});

	} 
	

	
	/**
	 * 解析xy轴方向移动距离
	 * @param x
	 * @param y
	 * @param width 
	 * @param height
	 * @param parent
	 */
	protected void parseXY(float x, float y , int width,int height ,LinearLayout parent ) {
		// Each offset is clamped to the range 0 to content size minus parent size. For example,
		// width 712 and parent 600 allow 0 to 112, so x = 150 becomes 112.
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();
		
		if( x < 0){
			this.xy.x= 0 ;
		}else if(x > ( width - parentWidth )){
			this.xy.x= ( width - parentWidth );
		}else{
			this.xy.x = (int) x;
		}
		
		if( y < 0 ){
			this.xy.y= 0 ;
		}else if(y > ( height - parentHeight )){
			this.xy.y= ( height - parentHeight );
		}else{
			this.xy.y = (int) y;
		}
		
		// These checks run last so that content no larger than the parent always ends at offset 0,
		// overriding the negative upper bound above.
		if(width <= parentWidth){
			this.xy.x = 0 ;
		}
		if(height <= parentHeight ){
			this.xy.y= 0;
		}
	}


	/**
	 * Posts dur=7 and length=10 to the top-site URL and shows the dialog while waiting. Both
	 * callbacks dismiss it when they reach their dismiss call.
	 */
	public void getSubjectRequest() {
		progressDialog.show();
		String url = UrlConstants.getTopSite();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("dur", "7");
		params.put("length", "10");

		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				// If the fragment is no longer attached, the callback returns before touching any
				// views.
				if(getActivity() == null){
					return;
				}
				progressDialog.dismiss();
				
				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				listmap = (List<Map<String,Object>>)mapdata.get("data");
				
				// Only code "0" draws the chart. setAxis and setData both read listmap and fill
				// RaceCommon2, and addView then attaches the views.
				if(mapdata.get("code").toString().equals("0")){
					setAxis();
					setData();
					addView();
				}
			} 
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
			}
		}.post(url, params);
	}


}
