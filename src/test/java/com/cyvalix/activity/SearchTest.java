/*
 * Drives the search flow end to end under Robolectric against a stub server that each test starts
 * and stops. Every test logs in and opens the search screen through the main screen's search bar.
 * It then reaches the results screen either by tapping a keyword tag or by typing text and
 * pressing search. Each started intent is checked for its target class and extras and then built
 * into a real activity. Results are read back as row titles from the list adapter. Other tests
 * cover paging and pull-to-refresh, how the tag layout wraps, and what happens when the server is
 * down.
 */
package com.cyvalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalix.TestSupport;
import com.cyvalix.activity.fragment.MainActivityTest;
import com.cyvalix.view.BGAFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Started fresh before each test and stopped after it, so no state from the server carries
	 * over between tests.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer(server);
	}

	/** Logs in and opens the search screen through the main screen's search bar; waits for its tags. */
	private SearchActivityHome openSearch() {
		MainActivityTest main = TestSupport.loginToMain();
		main.findViewById(R.id.layout_search_bar).performClick();
		Intent open = TestSupport.nextStarted(main);
		assertEquals(SearchActivityHome.class.getName(), open.getComponent().getClassName());
		// The started intent is not launched by Robolectric on its own, so the test builds the
		// search activity from that intent itself; setup() runs it through to the resumed state.
		SearchActivityHome search = Robolectric.buildActivity(SearchActivityHome.class, open).setup().get();
		BGAFlowLayout flow = (BGAFlowLayout) search.findViewById(R.id.flowlayout);
		// The tags arrive through a network answer, so the helper polls until all five are in the
		// flow layout before any test reads them.
		TestSupport.waitFor(() -> flow.getChildCount() == 5);
		return search;
	}

	private static SearchListActivity openList(Intent open) {
		assertEquals(SearchListActivity.class.getName(), open.getComponent().getClassName());
		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, open).setup().get();
		// Polls until at least one result row has loaded; a search with no results would never get
		// past this, so the server-down test builds its list without this helper.
		TestSupport.waitFor(() -> rows(list).size() > 0);
		return list;
	}

	private static ListView listView(SearchListActivity list) {
		return (ListView) list.findViewById(R.id.homelistview);
	}

	/** The titles of the rows, between the list's header and footer. */
	@SuppressWarnings("unchecked")
	private static List<String> rows(SearchListActivity list) {
		ListView lv = listView(list);
		List<String> titles = new ArrayList<String>();
		// Adapter position 0 is the pull header and the last position is the load-more footer, so
		// only the positions between them are read; for example, an adapter count of 5 yields the
		// titles at positions 1, 2 and 3.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			titles.add(((Map<String, Object>) lv.getAdapter().getItem(i)).get("title").toString());
		}
		return titles;
	}

	private static SearchListActivity searchFor(SearchActivityHome search, String text) {
		((EditText) search.findViewById(R.id.et_search)).setText(text);
		// Tapping search starts the results screen, and the intent it started is then built
		// through openList.
		search.findViewById(R.id.tv_search).performClick();
		return openList(TestSupport.nextStarted(search));
	}

	@Test
	public void tagsOfAllKeywordsOpenTheirArticlesAndARowOpensTheArticle() {
		SearchActivityHome search = openSearch();
		ViewGroup flow = (ViewGroup) search.findViewById(R.id.flowlayout);
		assertEquals("[空气质量, 水污染, 地铁, 食品安全, 高考]", TestSupport.texts(flow).toString());

		// Child 2 is the third tag, 地铁, so the intent carries a keyword id and an empty text.
		flow.getChildAt(2).performClick();
		Intent open = TestSupport.nextStarted(search);
		assertEquals("4e000000000000000000000000000003", open.getStringExtra("id"));
		assertEquals("", open.getStringExtra("text"));
		SearchListActivity list = openList(open);
		assertEquals("搜索结果", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("[地铁新线路开通 市民出行更便捷, 大家觉得早高峰地铁挤不挤, 周末坐地铁去看展览]", rows(list).toString());

		// Position 2 is the second result, because position 0 is the list's header.
		listView(list).performItemClick(null, 2, 2);
		Intent article = TestSupport.nextStarted(list);
		assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("a0000000000000000000000000000004", article.getStringExtra("id"));

		list.findViewById(R.id.leftButton).performClick();
		assertTrue(list.isFinishing());
		search.findViewById(R.id.img_back).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void typedTextIsSearchedAndAnEmptyBoxIsRefused() {
		SearchActivityHome search = openSearch();
		((EditText) search.findViewById(R.id.et_search)).setText("  ");
		search.findViewById(R.id.tv_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// The surrounding spaces are trimmed before the text is passed on, as the assertion on the
		// extra below shows; a typed search sends an empty id.
		SearchListActivity list = searchFor(search, " 高考 ");
		assertEquals("高考", list.getIntent().getStringExtra("text"));
		assertEquals("", list.getIntent().getStringExtra("id"));
		assertEquals("[高考报名人数再创新高 招生计划扩大, 写给即将参加高考的考生]", rows(list).toString());
	}

	@Test
	public void resultsRefreshAndLoadMorePages() {
		// Every article's text holds a full stop: 15 results, 10 a page.
		SearchListActivity list = searchFor(openSearch(), "。");
		ListView lv = listView(list);
		assertEquals(10, rows(list).size());

		// The footer is the last adapter position, and its first child is what the user taps to
		// load the next page.
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.getChildAt(0).performClick();
		TestSupport.waitFor(() -> rows(list).size() == 15);
		assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
		// A second load-more asks for a third page, which the 15 results do not reach, so the row
		// count stays at 15.
		footer.getChildAt(0).performClick();
		TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, rows(list).size());

		long now = SystemClock.uptimeMillis();
		// Together with the moves below, this sends a downward drag of 450 px starting at y 10:
		// nine move steps of 50 px, ending at y 460, which is far enough to trigger a refresh. The
		// refresh reloads only the first page, so the list returns to 10 rows.
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 460, 0));
		TestSupport.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, rows(list).size());
	}

	private static void layoutAt(View view, int width) {
		// The width is exact and the height is unspecified, so the flow layout picks its own
		// height from the rows it wraps into; the layout then uses that measured height.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}

	@Test
	public void flowLayoutWrapsTagsIntoRows() {
		BGAFlowLayout flow = (BGAFlowLayout) openSearch().findViewById(R.id.flowlayout);
		// The first pass is there so that the tags have measured widths before the widest one is
		// looked up.
		layoutAt(flow, 480);
		int widest = 0;
		for (int i = 0; i < flow.getChildCount(); i++) {
			widest = Math.max(widest, flow.getChildAt(i).getMeasuredWidth());
		}
		layoutAt(flow, 480);
		View first = flow.getChildAt(0);
		View second = flow.getChildAt(1);
		// At 480 px the first two tags share a row: the second has the same top and starts to the
		// right of the first.
		assertEquals(first.getTop(), second.getTop());
		assertTrue(second.getLeft() > first.getRight());

		// Room for one tag a row only: each tag starts a new row at the left padding.
		layoutAt(flow, flow.getPaddingLeft() + flow.getPaddingRight() + widest + 1);
		for (int i = 1; i < flow.getChildCount(); i++) {
			assertEquals(flow.getPaddingLeft(), flow.getChildAt(i).getLeft());
			assertTrue(flow.getChildAt(i).getTop() > flow.getChildAt(i - 1).getBottom());
		}
		// The measured height has to cover the fifth tag's bottom plus the bottom padding, so the
		// last row is not clipped.
		assertTrue(flow.getMeasuredHeight() >= flow.getChildAt(4).getBottom() + flow.getPaddingBottom());
	}

	@Test
	public void anUnreachableServerShowsAnErrorInTheResults() {
		SearchActivityHome search = openSearch();
		server.stop();
		((EditText) search.findViewById(R.id.et_search)).setText("地铁");
		search.findViewById(R.id.tv_search).performClick();
		// The result list is built directly rather than through openList, because openList waits
		// for rows that never come when the server is down.
		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, TestSupport.nextStarted(search)).setup().get();
		TestSupport.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list).size());
		// The loading dialog has to be closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
