/*
 * Tests the chart screens against a stub server and its sample data. Each chart's data is read
 * back from the chart objects, reduced to labels, values or per-set sums, and compared. Native
 * graphics mode lets draw() render real pixels, so the custom-drawn pie, bar and axis views are
 * checked by the colour at chosen points. Pager pages are found by the tag the fragment pager
 * adapter gives them, and some fragments are hosted alone in a bare activity. Other tests pick 高考
 * in the keyword menu to reload the charts, then check what happens when the session has expired
 * and when the server has stopped.
 */
package com.cyvalix.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.cyvalix.TabActivity;
import com.cyvalix.TestSupport;
import com.cyvalix.activity.BarChartActivity2;
import com.cyvalix.activity.LineChartActivity;
import com.cyvalix.activity.R;
import com.cyvalix.adapter.TabAdapter;
import com.cyvalix.fragment.BarChartFragment;
import com.cyvalix.fragment.BarChartNew2Fragment;
import com.cyvalix.fragment.LineChartFragment;
import com.cyvalix.fragment.PieChart1Fragment;
import com.cyvalix.view.barchart.AxisYView_NormalType2;
import com.cyvalix.view.barchart.RaceAxisXView2;
import com.cyvalix.view.barchart.RaceBarView2;
import com.cyvalix.view.barchart.RaceCommon2;
import com.cyvalix.view.piechart1.SpinnerPieChart01View;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The charts: the 图表 tab, the chart pager, the drawn bar charts and the chart tab of TabActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTest {

	/**
	 * The keyword id that the chart screens are expected to store once 高考 has been picked in the
	 * menu.
	 */
	private static final String GAOKAO = "4e000000000000000000000000000005";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer(server);
	}

	/** Opens the 图表 tab of the main screen and waits until its four charts have loaded. */
	private static View chartTab(MainActivityTest main) {
		// Tapping the 图表 title moves the pager to position 4; settle lets that page be created
		// before it is looked up.
		main.findViewById(R.id.tv_tj).performClick();
		TestSupport.settle();
		View tab = page(main, 4);
		// All four charts load separately, so the wait covers each of them. The trend list needs
		// an adapter, the pie container needs exactly one view, and the two MPAndroidChart charts
		// need data.
		TestSupport.waitFor(() -> ((ListView) tab.findViewById(R.id.listView1)).getAdapter() != null
				&& ((ViewGroup) tab.findViewById(R.id.lay_chart)).getChildCount() == 1
				&& chart(tab, R.id.chart33) != null && chart(tab, R.id.chart444) != null);
		return tab;
	}

	private static ChartData<?> chart(View root, int id) {
		return ((Chart<?>) root.findViewById(id)).getData();
	}

	/** The data of the line chart in the first row of the list. */
	private static ChartData<?> line(View root) {
		ListView lv = (ListView) root.findViewById(R.id.listView1);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		// The first row view of the list is the trend line chart itself, so its data is read
		// straight from the adapter's view.
		return ((LineChart) lv.getAdapter().getView(0, null, lv)).getData();
	}

	/** Each data set's label followed by the sum of its values. */
	private static List<String> sums(ChartData<?> data) {
		List<String> out = new ArrayList<String>();
		for (DataSet<?> set : data.getDataSets()) {
			float sum = 0;
			for (Entry e : set.getYVals()) {
				// Each sum is truncated to an int, so the label reads, for example, 负面=6 for the
				// values 2, 1 and 3.
				sum += e.getVal();
			}
			out.add(set.getLabel() + "=" + (int) sum);
		}
		return out;
	}

	private static List<Integer> values(ChartData<?> data) {
		List<Integer> out = new ArrayList<Integer>();
		// Only the first data set is read, which is the only one the pie and bar charts compared
		// here carry.
		for (Entry e : data.getDataSets().get(0).getYVals()) {
			out.add((int) e.getVal());
		}
		return out;
	}

	/** Waits for the chart keyword menu (分类信息, 专题信息) and taps 专题信息 > 高考 in it. */
	private static void pickGaokao(ViewGroup menu) {
		// The tree is filled in by a network answer, so the wait polls until the tree exists with
		// two groups and the second group is 专题信息.
		TestSupport.waitFor(() -> {
			ExpandableListView tree = (ExpandableListView) menu.findViewById(R.id.explistview);
			return tree != null && tree.getExpandableListAdapter().getGroupCount() == 2
					&& "专题信息".equals(tree.getExpandableListAdapter().getGroup(1));
		});
		ExpandableListView tree = (ExpandableListView) menu.findViewById(R.id.explistview);
		assertEquals("高考", ((Map<?, ?>) tree.getExpandableListAdapter().getChild(1, 1)).get("name"));
		// Child 1 of group 1 is turned into the flat index the list uses, which counts the group
		// rows and expanded children that come before it. That index then serves as the view
		// index, the position and the id of the click.
		int pos = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		tree.performItemClick(tree.getChildAt(pos), pos, pos);
	}

	private static Bitmap draw(View view) {
		// A view that has not been laid out has width 0, and a 0-sized bitmap cannot be created,
		// so it gets a fixed 320 x 320 layout first. The pixel probes in the tests, such as (150,
		// 220), fall inside that square.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 320, 320);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** The fragment of the pager page at position (FragmentPagerAdapter tags its fragments by pager id and position). */
	private static Fragment fragment(FragmentActivity host, int position) {
		return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + position);
	}

	private static View page(FragmentActivity host, int position) {
		return fragment(host, position).getView();
	}

	private static FragmentActivity host(Fragment fragment) {
		// A bare activity holds the fragment alone; its container is given the pager's id, which
		// is the container id the fragment works with on the main screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(host);
		frame.setId(R.id.id_viewpager);
		host.setContentView(frame);
		// commit() is asynchronous, so callers either run executePendingTransactions or wait
		// before they expect the fragment's view.
		host.getSupportFragmentManager().beginTransaction().add(R.id.id_viewpager, fragment).commit();
		return host;
	}

	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// A single move step jumps from fromX to toX, so the scroll should equal fromX minus toX,
		// held within the chart's scroll range.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/** Sample data, last 7 days: 14 articles, 6 negative, 4 positive, 4 neutral; 高考 has one positive and one neutral. */
	@Test
	public void chartTabShowsTheFourChartsOneAtATimeAndReloadsThemForAPickedKeyword() {
		MainActivityTest main = TestSupport.loginToMain();
		View tab = chartTab(main);

		ChartData<?> trend = line(tab);
		// There are seven x labels, one for each day, and the last one is a date in the form
		// yyyy-mm-dd.
		assertEquals(7, trend.getXVals().size());
		assertTrue(trend.getXVals().get(6).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertEquals(Arrays.asList("负面=6", "正面=4", "中性=4"), sums(trend));
		assertEquals(Arrays.asList("正面", "负面", "中性"), chart(tab, R.id.chart33).getXVals());
		assertEquals(Arrays.asList(4, 6, 4), values(chart(tab, R.id.chart33)));
		assertEquals(Arrays.asList("新华网", "新浪微博", "天涯论坛", "人民网", "新浪博客"), chart(tab, R.id.chart444).getXVals());
		assertEquals(Arrays.asList(4, 3, 3, 2, 2), values(chart(tab, R.id.chart444)));
		// the channel pie starts downwards with the first channel (新闻) in the first colour
		View pie = ((ViewGroup) tab.findViewById(R.id.lay_chart)).getChildAt(0);
		assertTrue(pie instanceof SpinnerPieChart01View);
		// The test probes the point (150, 220), below the centre of the 320 px square, where the
		// first slice is drawn.
		assertEquals(color(R.color.bt1), draw(pie).getPixel(150, 220));

		int[] buttons = { R.id.radio_chart1, R.id.radio_chart2, R.id.radio_chart3, R.id.radio_chart4 };
		int[] panels = { R.id.lineschartview, R.id.piechartview1, R.id.piechartview2, R.id.barchartview };
		// The buttons are clicked from the last to the first, so each click has to hide a panel
		// that an earlier click had shown.
		for (int b = buttons.length - 1; b >= 0; b--) {
			tab.findViewById(buttons[b]).performClick();
			for (int p = 0; p < panels.length; p++) {
				assertEquals(p == b ? View.VISIBLE : View.GONE, tab.findViewById(panels[p]).getVisibility());
			}
		}

		// 专题信息 > 高考 in the right menu
		pickGaokao((ViewGroup) main.getSlidingMenu().findViewById(R.id.line_right));
		// The four charts reload independently, so the wait holds until every one reflects 高考. A
		// new pie view has to replace the old one; the count check after the wait then shows that
		// the old pie was removed, not kept next to the new one.
		TestSupport.waitFor(() -> chart(tab, R.id.chart444).getXVals().size() == 2
				&& values(chart(tab, R.id.chart33)).equals(Arrays.asList(1, 0, 1))
				&& sums(line(tab)).equals(Arrays.asList("负面=0", "正面=1", "中性=1"))
				&& ((ViewGroup) tab.findViewById(R.id.lay_chart)).getChildAt(0) != pie);
		assertEquals(Arrays.asList("新华网", "新浪博客"), chart(tab, R.id.chart444).getXVals());
		assertEquals(1, ((ViewGroup) tab.findViewById(R.id.lay_chart)).getChildCount());
	}

	@Test
	public void chartTabKeepsItsChartsWhenTheSessionHasExpired() {
		MainActivityTest main = TestSupport.loginToMain();
		View tab = chartTab(main);
		ChartData<?> trend = line(tab);
		ChartData<?> motion = chart(tab, R.id.chart33);
		ChartData<?> sites = chart(tab, R.id.chart444);
		View pie = ((ViewGroup) tab.findViewById(R.id.lay_chart)).getChildAt(0);

		// After this call the server answers every request as logged out.
		server.expireSessions();
		pickGaokao((ViewGroup) main.getSlidingMenu().findViewById(R.id.line_right));
		// Two rounds let the four requests go out and their answers be handled before the
		// fragment's fields are read.
		TestSupport.settle();
		TestSupport.settle();

		// the four requests went out for 高考 and were answered "-100" with no data
		ChartFragment fragment = (ChartFragment) fragment(main, 4);
		assertEquals(GAOKAO, fragment.theid1);
		assertEquals(0, fragment.listmap4.size());

		// assertSame shows that the failed answers left the old chart data objects in place rather
		// than replacing them with empty data.
		assertSame(trend, line(tab));
		assertSame(motion, chart(tab, R.id.chart33));
		assertSame(sites, chart(tab, R.id.chart444));
		assertSame(pie, ((ViewGroup) tab.findViewById(R.id.lay_chart)).getChildAt(0));
	}

	@Test
	public void chartTabClosesItsLoadingDialogWhenTheServerIsDown() {
		MainActivityTest main = TestSupport.loginToMain();
		chartTab(main);
		ChartFragment fragment = (ChartFragment) fragment(main, 4);

		server.stop();
		pickGaokao((ViewGroup) main.getSlidingMenu().findViewById(R.id.line_right));
		TestSupport.settle();
		assertEquals(GAOKAO, fragment.theid1);
		// The loading dialog has to be dismissed when the request fails with a network error.
		assertFalse(fragment.progressDialog.isShowing());
	}

	@Test
	public void chartPagerLoadsTheBarPieAndLinePages() {
		// Logs in through the login screen; the intent for the main screen that it starts is taken
		// and dropped, since only the session is needed here.
		TestSupport.nextStarted(TestSupport.submitLogin("demo", "admin", "123456"));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(host);
		pager.setId(R.id.id_viewpager);
		host.setContentView(pager);
		TabAdapter adapter = new TabAdapter(host.getSupportFragmentManager());
		pager.setAdapter(adapter);
		// ViewPager creates the current page and its neighbour, so only pages 0 and 1 exist at
		// this point; page 2 is made after setCurrentItem(2).
		TestSupport.settle();
		View[] pages = new View[3];
		for (int i = 0; i < 2; i++) {
			pages[i] = page(host, i);
		}

		TestSupport.waitFor(() -> chart(pages[0], R.id.chart1) != null
				&& ((ViewGroup) pages[1].findViewById(R.id.lay_chart)).getChildCount() == 1);
		assertEquals(Arrays.asList("新华网", "新浪微博", "天涯论坛", "人民网", "新浪博客"), chart(pages[0], R.id.chart1).getXVals());
		assertEquals(Arrays.asList(4, 3, 3, 2, 2), values(chart(pages[0], R.id.chart1)));
		// The pie on page 1 is drawn and probed at the same point as the pie on the chart tab.
		assertEquals(color(R.color.bt1), draw(((ViewGroup) pages[1].findViewById(R.id.lay_chart)).getChildAt(0)).getPixel(150, 220));

		pager.setCurrentItem(2);
		TestSupport.settle();
		pages[2] = page(host, 2);
		ChartData<?> trend = line(pages[2]);
		assertEquals(7, trend.getXVals().size());
		assertEquals(Arrays.asList("负面=6", "正面=4", "中性=4"), sums(trend));
		// the screen made again gets pages of its own
		assertNotSame(adapter.getItem(0), new TabAdapter(host.getSupportFragmentManager()).getItem(0));
	}

	@Test
	public void chartPagesSayServerErrorWhenTheServerIsDown() {
		server.stop();
		// Each page is hosted in an activity of its own; the toast is reset each time, so that the
		// wait sees this page's toast and not the one left by the page before.
		for (Fragment page : new Fragment[] { new PieChart1Fragment(), new LineChartFragment() }) {
			ShadowToast.reset();
			host(page);
			TestSupport.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** Opens each top-site bar page in a screen of its own; with leave, removes it before its answer arrives. */
	private static void openBarPages(boolean leave) {
		for (Fragment page : new Fragment[] { new BarChartNew2Fragment(), new BarChartFragment() }) {
			FragmentActivity host = host(page);
			host.getSupportFragmentManager().executePendingTransactions();
			if (leave) {
				// The fragment is removed before its request can be answered, and settle then lets
				// the answer arrive with no fragment left to take it.
				host.getSupportFragmentManager().beginTransaction().remove(page).commit();
				host.getSupportFragmentManager().executePendingTransactions();
				TestSupport.settle();
			} else {
				// Without leave, the wait holds until the latest dialog, the page's loading
				// dialog, has closed.
				TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			}
		}
	}

	@Test
	public void barChartPagesCloseTheirLoadingDialogOnAFailureAndOutliveAnAnswerAfterTheyClose() {
		// The three rounds run in order, logged out, logged in and leaving early, and server down,
		// with each page hosted afresh every time.
		openBarPages(false); // logged out: "-100" with no data
		TestSupport.nextStarted(TestSupport.submitLogin("demo", "admin", "123456"));
		openBarPages(true);
		server.stop();
		openBarPages(false);
	}

	@Test
	public void barChartScreenDrawsTwelveBarsOnItsScaleAndScrollsWithinBounds() {
		BarChartActivity2 screen = Robolectric.buildActivity(BarChartActivity2.class).setup().get();
		// The screen draws its bars from built-in data, so no login or server answer is needed.
		TestSupport.settle();
		ViewGroup plot = (ViewGroup) screen.findViewById(R.id.thrend_line);
		RaceBarView2 bars = (RaceBarView2) plot.getChildAt(0);
		assertTrue(((ViewGroup) screen.findViewById(R.id.axisX)).getChildAt(0) instanceof RaceAxisXView2);
		int step = RaceCommon2.barWidth + RaceCommon2.space;
		// Twelve bars of barWidth are separated by eleven gaps, so the width is 12 steps minus one
		// space.
		assertEquals(12 * step - RaceCommon2.space, bars.getWidth());

		Bitmap drawn = draw(bars);
		int[] colors = { 0xff8d77ea, 0xff43ce17, 0xffff6464 };
		int bottom = bars.getHeight() - 1;
		for (int i = 0; i < 12; i++) {
			// Bar i's centre column lies at i*step + barWidth/2, and its bottom pixel has to be
			// colour i mod 3; for example, bar 4 uses colors[1].
			assertEquals(colors[i % 3], drawn.getPixel(i * step + RaceCommon2.barWidth / 2, bottom));
		}
		// 214 reaches higher than 115 on the scale 23..500
		int mid = RaceCommon2.barWidth / 2;
		int y214 = 0;
		// Scans down the centre column of bar 0 until it reaches the top of the bar, which is the
		// first pixel in its colour.
		while (drawn.getPixel(mid, y214) != colors[0]) {
			y214++;
		}
		// Two pixels below bar 0's top, the column of bar 2 is still not in bar 2's colour, so bar
		// 2 is the shorter of the two.
		assertTrue(drawn.getPixel(2 * step + mid, y214 + 2) != colors[2]);
		// the y axis: level bands coloured from 优 (green) at the bottom to 严重 at the top
		View axisY = ((ViewGroup) screen.findViewById(R.id.axisY)).getChildAt(0);
		assertTrue(axisY instanceof AxisYView_NormalType2);
		Bitmap scale = draw(axisY);
		// The probes sit two pixels in from the axis view's right edge: one near the bottom band
		// and one at y 22 near the top band.
		assertEquals(0xff00ff00, scale.getPixel(axisY.getWidth() - 2, axisY.getHeight() - 2));
		assertEquals(0xffa52a2a, scale.getPixel(axisY.getWidth() - 2, 22));

		// The furthest the bars can scroll is the amount by which they are wider than the plot
		// that holds them.
		int max = bars.getWidth() - plot.getWidth();
		View axisX = ((ViewGroup) screen.findViewById(R.id.axisX)).getChildAt(0);
		drag(bars, 100, 40);
		assertEquals(60, bars.getScrollX());
		// The x axis scrolls along with the bars, so its labels stay under their bars.
		assertEquals(60, axisX.getScrollX());
		drag(bars, 100, -5000);
		assertEquals(max, bars.getScrollX());
		assertEquals(max, axisX.getScrollX());
		drag(bars, 0, 5000);
		assertEquals(0, bars.getScrollX());
	}

	@Test
	public void barChartFragmentDrawsTheTopSitesInTheirColours() {
		TestSupport.nextStarted(TestSupport.submitLogin("demo", "admin", "123456"));
		FragmentActivity host = host(new BarChartFragment());
		TestSupport.waitFor(() -> host.findViewById(R.id.thrend_line) != null
				&& ((ViewGroup) host.findViewById(R.id.thrend_line)).getChildCount() == 1);
		ViewGroup plot = (ViewGroup) host.findViewById(R.id.thrend_line);

		String labels = RaceCommon2.xScaleArray[0];
		// The labels are packed into a single string with spaces between them; the string is
		// passed as the message so a failure shows it.
		assertTrue(labels, labels.matches("新华网 +新浪微博 +天涯论坛 +人民网 +新浪博客 +"));
		Bitmap drawn = draw(plot.getChildAt(0));
		int step = RaceCommon2.barWidth + RaceCommon2.space;
		int[] colors = { R.color.barchart1, R.color.barchart2, R.color.barchart3, R.color.barchart4, R.color.barchart5 };
		int[] totals = { 4, 3, 3, 2, 2 };
		for (int i = 0; i < 5; i++) {
			// The totals are read from the static series that the fragment filled from its answer,
			// together with the bottom-centre pixel of each bar.
			assertEquals(totals[i], RaceCommon2.DataSeries.get(i).getData()[0]);
			assertEquals(color(colors[i]), drawn.getPixel(i * step + RaceCommon2.barWidth / 2, drawn.getHeight() - 1));
		}
	}

	@Test
	public void lineChartTabSwitchesItsPanelsAndKeepsTheKeywordPickedInTabActivity() throws Exception {
		TabActivity tabs = TestSupport.loginToTabs();
		tabs.findViewById(R.id.tv_tj).performClick();
		TabHost host = tabs.getTabHost();
		assertEquals("TAB_TIEBA", host.getCurrentTabTag());
		// The tab's content intent is built into an activity of its own so that its views can be
		// reached.
		Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		LineChartActivity charts = Robolectric.buildActivity(LineChartActivity.class, content).setup().get();

		int[] buttons = { R.id.radio_chart1, R.id.radio_chart2, R.id.radio_chart3, R.id.radio_chart4 };
		int[] panels = { R.id.lineschartview, R.id.piechartview1, R.id.piechartview2, R.id.barchartview };
		// The order 0, 3, 2, 1, 0 switches to every panel and then back to the first one.
		for (int b : new int[] { 0, 3, 2, 1, 0 }) {
			charts.findViewById(buttons[b]).performClick();
			for (int p = 0; p < panels.length; p++) {
				assertEquals(p == b, charts.findViewById(panels[p]).isShown());
			}
		}

		pickGaokao((ViewGroup) tabs.findViewById(R.id.line_right));
		TestSupport.settle();
		// The picked keyword is kept in a private field, so reflection reads it.
		Field keyword = LineChartActivity.class.getDeclaredField("theid");
		keyword.setAccessible(true);
		assertEquals(GAOKAO, keyword.get(charts));
	}
}
