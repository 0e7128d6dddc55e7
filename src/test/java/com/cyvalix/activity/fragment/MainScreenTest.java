/*
 * Tests the main screen's tabs, side menus and list actions against a stub server, with a fresh
 * login before each test. Each pager tab is found by the tag the fragment pager adapter gives it,
 * and tab views are reached through that fragment. The right menu is filled for whichever tab is
 * open, and a pick in it reloads that tab's list. Rows are checked by article id, title spans and
 * time text. Dialogs opened from rows (folder wheel, delete confirm) are driven through
 * ShadowDialog. Other tests stop the server or expire sessions to check retries, cached lists and
 * what network errors leave behind.
 */
package com.cyvalix.activity.fragment;

import static com.cyvalix.TestSupport.rows;
import static com.cyvalix.TestSupport.ids;
import static com.cyvalix.TestSupport.waitForIds;
import static com.cyvalix.TestSupport.waitForToast;
import static com.cyvalix.TestSupport.pull;
import static com.cyvalix.TestSupport.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvalix.LoginActivity;
import com.cyvalix.TestSupport;
import com.cyvalix.activity.NewsContentActivity;
import com.cyvalix.activity.R;
import com.cyvalix.activity.SearchActivityHome;
import com.cyvalix.activity.setting.AddPushTimeActivity;
import com.cyvalix.activity.setting.SubjectListActivity;
import com.cyvalix.activity.setting.YujingListActivity;
import com.cyvalix.view.SwitchView;
import com.cyvalix.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The id that the push switch sets as the JPush tag once push is turned back on.
	 */
	private static final String USER_ID = "8a8a0000000000000000000000000001";

	private StubServer server;
	/**
	 * Replaced in tests that start or log in to the main screen again, so helpers always read the
	 * latest screen.
	 */
	private MainActivityTest main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		main = TestSupport.loginToMain();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer(server);
	}

	private static String article(int n) {
		// Builds a 32-character article id: "a0" followed by n padded with zeros to 30 digits; for
		// example, article(3) ends in ...0003.
		return String.format("a0%030d", n);
	}

	/** What the 专题 tab loads when it is created, before a topic keyword is picked. */
	private static final String[] TOPIC_ARTICLES = { article(8), article(7), article(9), article(10), article(11) };

	/** The tab at position (FragmentPagerAdapter tags its fragments by pager id and position). */
	private Fragment tab(int position) {
		// Only tabs that the pager has already created are found; a tab that is never visited
		// returns null.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + position);
	}

	private View inTab(int position, int id) {
		return tab(position).getView().findViewById(id);
	}

	private ListView tabList(int position) {
		return (ListView) inTab(position, R.id.homelistview);
	}





	private ViewGroup rightMenu() {
		return (ViewGroup) main.findViewById(R.id.line_right);
	}

	/** Opens the right menu and waits for the entries of the open tab. */
	private List<String> openRightMenu(String entry) {
		// The menu fills in asynchronously for the open tab, so the wait holds for an entry known
		// to belong to that tab.
		main.findViewById(R.id.rightButtons).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(rightMenu()).contains(entry));
		assertTrue(rightMenu().isShown());
		return TestSupport.texts(rightMenu());
	}

	/** Taps the last right menu entry with the text (a tree child comes after its group of the same name, or a folder row). */
	private void pickInRightMenu(String text) {
		// The entries are read from the first child of the menu's first child, the list the menu
		// shows.
		ListView list = (ListView) ((ViewGroup) rightMenu().getChildAt(0)).getChildAt(0);
		for (int i = list.getChildCount() - 1; i >= 0; i--) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
				// The view index i is turned into an adapter position by adding the first visible
				// position, so the click still hits the right item when the list has scrolled.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}



	private static void tapRow(ListView list, int row) {
		// Adds 1 to skip the pull header at position 0; for example, row 1 is clicked at adapter
		// position 2.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
	}

	private static View rowView(ListView list, int row) {
		// Takes row numbers on the adapter that rows() returns, with no header offset, unlike
		// tapRow, which goes through the list's own adapter.
		return rows(list).getView(row, null, list);
	}

	/** Whether the list's pull header shows its refreshing state. */
	private static boolean refreshing(ListView list) {
		// The header is adapter position 0, and its texts contain "正在刷新..." only while a refresh
		// is running.
		return TestSupport.texts(list.getAdapter().getView(0, null, list)).contains("正在刷新...");
	}

	/** Runs a step while the server is down and lets its error answers arrive. */
	private static void failing(Runnable step) {
		// Clears the last toast first so the wait below only matches a toast that this step
		// caused.
		ShadowToast.reset();
		step.run();
		waitForToast("服务器异常");
		// Lets the other error answers arrive, so later assertions see the final state.
		TestSupport.settle();
	}

	/** Taps the row's star and returns the folder wheel it opens. */
	private static WheelView starWheel(View row) {
		row.findViewById(R.id.iv_listcon).performClick();
		// Waits for the dialog to be showing and to hold the wheel layout, since it opens after
		// the folder list has loaded.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.lineswheel) != null);
		return (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Asserts the latest dialog is showing before pressing its confirm button, so a dialog
		// that never opened fails here.
		dialog.findViewById(R.id.determine).performClick();
	}

	@Test
	public void tabTitlesAndSwipingSwitchTheTabAndColourTheChosenTitle() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		int[] titles = { R.id.tv_yj, R.id.tv_fenlei, R.id.tv_zt, R.id.tv_bg, R.id.tv_tj };
		assertEquals(Arrays.asList("预警", "分类", "专题", "报告", "图表"), TestSupport.texts((View) main.findViewById(R.id.tv_yj).getParent()));
		main.findViewById(R.id.tv_zt).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
		int chosen = main.getResources().getColor(R.color.appcolor);
		for (int i = 0; i < titles.length; i++) {
			// Only the title of the current page, position 3, has the app colour.
			assertEquals(i == 3, ((TextView) main.findViewById(titles[i])).getCurrentTextColor() == chosen);
		}
		main.findViewById(R.id.tv_tj).performClick();
		TestSupport.settle();
		assertEquals(4, pager.getCurrentItem());

		main.findViewById(R.id.layout_search_bar).performClick();
		assertEquals(SearchActivityHome.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void rightMenuShowsTheTabsTreeOrFoldersAndAPickReloadsTheTab() {
		main.findViewById(R.id.tv_fenlei).performClick();
		TestSupport.waitFor(() -> rows(tabList(1)).getCount() == 10);
		assertEquals(Arrays.asList("环境保护", "空气质量", "水污染", "城市交通", "地铁"), openRightMenu("地铁"));
		pickInRightMenu("地铁");
		assertFalse(rightMenu().isShown());
		// Picking 地铁 closes the menu and reloads the 分类 list with that keyword's articles.
		waitForIds(tabList(1), article(3), article(4), article(13));

		main.findViewById(R.id.tv_zt).performClick();
		waitForIds(tabList(2), TOPIC_ARTICLES);
		assertEquals(Arrays.asList("食品安全", "食品安全", "教育考试", "高考"), openRightMenu("高考"));
		pickInRightMenu("高考");
		assertFalse(rightMenu().isShown());
		waitForIds(tabList(2), article(10), article(11));

		main.findViewById(R.id.tv_bg).performClick();
		waitForIds(tabList(3), article(1), article(7));
		assertEquals(Arrays.asList("重点关注", "日常跟踪"), openRightMenu("日常跟踪"));
		pickInRightMenu("日常跟踪");
		assertFalse(rightMenu().isShown());
		// The 日常跟踪 folder holds no articles here, so the list has to become empty.
		waitForIds(tabList(3));

		main.findViewById(R.id.tv_tj).performClick();
		List<String> chart = openRightMenu("专题信息");
		assertEquals(Arrays.asList("分类信息", "空气质量", "水污染", "地铁", "专题信息", "食品安全", "高考"), chart);
		pickInRightMenu("高考");
		assertFalse(rightMenu().isShown());

		main.findViewById(R.id.tv_yj).performClick();
		// The 预警 tab has nothing in the right menu.
		assertEquals(0, rightMenu().getChildCount());
		main.findViewById(R.id.tv_fenlei).performClick();
		// the tab's view was made again on the way back and reloads 地铁; a pick would race that
		TestSupport.waitFor(() -> !refreshing(tabList(1)));
		openRightMenu("水污染");
		pickInRightMenu("水污染");
		waitForIds(tabList(1), article(5), article(12));
	}

	@Test
	public void alertTabShowsTheHitsRefreshesLoadsMoreWithoutRepeatsAndOpensARow() {
		ListView list = tabList(0);
		String[] hits = { article(1), article(2), article(8), article(7), article(9) };
		// The five hits come back from the server as they were loaded when the tab was created.
		waitForIds(list, hits);
		BaseAdapter before = rows(list);
		pull(list);
		// A refresh gives the list a new adapter, so the wait checks both for a different instance
		// and for the five rows.
		TestSupport.waitFor(() -> rows(list) != before && rows(list).getCount() == 5);
		// 查看更多 asks for page 2, which the five hits do not reach
		loadMore(list);
		waitForToast("暂无数据");
		// The ids are unchanged, so the failed page 2 neither added nor duplicated rows.
		assertEquals(Arrays.asList(hits), ids(list));
		tapRow(list, 1);
		Intent open = TestSupport.nextStarted(main);
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(article(2), open.getStringExtra("id"));
	}

	@Test
	public void categoryTabFiltersByChannelPagesAndOpensARow() {
		ListView list = tabList(1);
		String[] all = { article(1), article(2), article(3), article(4), article(5), article(6), article(12), article(13), article(14), article(15) };
		waitForIds(list, all);
		// Each channel radio reloads the list with that channel's articles only; radio_home
		// returns to all ten.
		inTab(1, R.id.radio_recommend).performClick();
		waitForIds(list, article(2), article(13));
		inTab(1, R.id.radio_complaints).performClick();
		waitForIds(list, article(4), article(14));
		inTab(1, R.id.radio_home).performClick();
		waitForIds(list, all);
		loadMore(list);
		waitForToast("暂无数据");
		// The load-more without data leaves the ten rows in place.
		assertEquals(10, rows(list).getCount());
		BaseAdapter before = rows(list);
		pull(list);
		TestSupport.waitFor(() -> rows(list) != before && rows(list).getCount() == 10);
		tapRow(list, 2);
		// Row 2 of the ten ids is article(3).
		assertEquals(article(3), TestSupport.nextStarted(main).getStringExtra("id"));
	}

	@Test
	public void topicTabListsTheChosenTopicKeywordByChannel() {
		main.findViewById(R.id.tv_zt).performClick();
		ListView list = tabList(2);
		waitForIds(list, TOPIC_ARTICLES);
		openRightMenu("食品安全");
		pickInRightMenu("食品安全");
		// Picking 食品安全 narrows the topic list to three articles, and the recommend channel narrows
		// it again to one.
		waitForIds(list, article(8), article(7), article(9));
		inTab(2, R.id.radio_recommend).performClick();
		waitForIds(list, article(8));
		tapRow(list, 0);
		assertEquals(article(8), TestSupport.nextStarted(main).getStringExtra("id"));
	}

	@Test
	public void reportTabPagesAndRemovesALongPressedArticleAfterAsking() {
		main.findViewById(R.id.tv_bg).performClick();
		ListView list = tabList(3);
		waitForIds(list, article(1), article(7));
		// The liness view of the report tab is hidden on this screen.
		assertFalse(inTab(3, R.id.liness).isShown());
		loadMore(list);
		waitForToast("暂无数据");
		// The long click at position 1 is the first article, since position 0 is the header; after
		// the delete only article(7) is left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("确定要删除吗？删除之后无法恢复", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		confirm();
		waitForToast("删除成功");
		waitForIds(list, article(7));
		tapRow(list, 0);
		assertEquals(article(7), TestSupport.nextStarted(main).getStringExtra("id"));
	}

	/** Opens the 分类 tab, whose keyword tree is also what rows colour in red, and waits for its list. */
	private ListView categoryListWithKeywords() {
		main.findViewById(R.id.tv_fenlei).performClick();
		// Waits for the keyword tree in the right menu as well, because the rows colour their
		// keywords from it.
		TestSupport.waitFor(() -> rightMenu().getChildCount() > 0);
		ListView list = tabList(1);
		TestSupport.waitFor(() -> rows(list).getCount() == 10);
		return list;
	}

	@Test
	public void rowsColourKeywordsShowTheSentimentAndTodaysTime() {
		ListView list = categoryListWithKeywords();
		View today = rowView(list, 0);
		Spanned title = (Spanned) ((TextView) today.findViewById(R.id.tv_title)).getText();
		ForegroundColorSpan[] red = title.getSpans(0, title.length(), ForegroundColorSpan.class);
		// Only the one keyword found in the title is coloured, and it is matched from the span's
		// start and end.
		assertEquals(1, red.length);
		assertEquals("空气质量", title.subSequence(title.getSpanStart(red[0]), title.getSpanEnd(red[0])).toString());
		assertEquals("负", ((TextView) today.findViewById(R.id.iv_left)).getText().toString());
		TextView time = (TextView) today.findViewById(R.id.tv_date);
		// A row from today shows only its time, in red; an older row shows a 10-character date
		// instead.
		assertEquals("09:15:00", time.getText().toString());
		assertEquals(main.getResources().getColor(R.color.red), time.getCurrentTextColor());
		View older = rowView(list, 2);
		assertEquals("正", ((TextView) older.findViewById(R.id.iv_left)).getText().toString());
		assertEquals(10, ((TextView) older.findViewById(R.id.tv_date)).getText().length());
		assertEquals("中", ((TextView) rowView(list, 3).findViewById(R.id.iv_left)).getText().toString());
	}

	@Test
	public void starAddsTheArticleToTheFolderPickedInTheWheel() {
		ListView list = categoryListWithKeywords();
		rowView(list, 2).findViewById(R.id.iv_listcon).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lineswheel) != null);
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
		// The wheel pads its two folder names with an empty entry at each end, so child 2 is 日常跟踪.
		assertEquals(Arrays.asList("", "重点关注", "日常跟踪", ""), TestSupport.texts(wheel));
		((ViewGroup) wheel.getChildAt(0)).getChildAt(2).performClick();
		BaseAdapter before = rows(list);
		confirm();
		waitForToast("收藏成功");
		// A successful star reloads the list into a new adapter that still has ten rows.
		TestSupport.waitFor(() -> rows(list) != before && rows(list).getCount() == 10);
		rowView(list, 2).findViewById(R.id.iv_listcon).performClick();
		// Starring the same article again is refused with a toast instead of a dialog.
		assertEquals("您已经收藏", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.tv_bg).performClick();
		waitForIds(tabList(3), article(1), article(7));
		openRightMenu("日常跟踪");
		pickInRightMenu("日常跟踪");
		// The starred article appears in the 日常跟踪 folder of the report tab.
		waitForIds(tabList(3), article(3));
	}

	@Test
	public void aReopenedWheelAddsToTheFolderItShows() {
		ListView list = categoryListWithKeywords();
		((ViewGroup) starWheel(rowView(list, 2)).getChildAt(0)).getChildAt(2).performClick();
		// The pick of 日常跟踪 is made and then cancelled.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		starWheel(rowView(list, 3));
		confirm();
		waitForToast("收藏成功");
		main.findViewById(R.id.tv_bg).performClick();
		// article(4) shows up in the report tab's default list beside article(1) and article(7),
		// so the reopened wheel added it to the folder it showed, not to the cancelled 日常跟踪.
		waitForIds(tabList(3), article(4), article(1), article(7));
	}

	@Test
	public void binDeletesTheArticleAfterAConfirm() {
		ListView list = categoryListWithKeywords();
		rowView(list, 2).findViewById(R.id.iv_deletes).performClick();
		// Cancelling the delete leaves all ten rows in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		TestSupport.settle();
		assertEquals(10, rows(list).getCount());
		rowView(list, 2).findViewById(R.id.iv_deletes).performClick();
		confirm();
		waitForToast("删除成功");
		TestSupport.waitFor(() -> rows(list).getCount() == 9);
		// Confirming removes only that row, article(3), leaving nine.
		assertFalse(ids(list).contains(article(3)));
	}

	@Test
	public void leftMenuShowsTheUserSwitchesPushOpensSettingsAndLogsOut() {
		View name = main.findViewById(R.id.tv_name);
		// The user's name is hidden until the left menu slides open.
		assertFalse(name.isShown());
		main.findViewById(R.id.leftButton).performClick();
		assertTrue(name.isShown());
		assertEquals("管理员", ((TextView) name).getText().toString());
		main.findViewById(R.id.view_switch).performClick();
		assertEquals("关闭推送", ShadowToast.getTextOfLatestToast());
		// Turning push off shows a toast and sets the JPush tags to a fixed tag other than the
		// user id.
		assertEquals(Collections.singleton("402881e451e2145b0151e225f18e8564"), JPushInterface.getTags());
		// the choice is kept when the app is started and logged in again
		main = TestSupport.loginToMain();
		TestSupport.settle();
		// After a new login the switch is still off and the tags are unchanged, so the choice was
		// stored rather than reset.
		assertFalse(((SwitchView) main.findViewById(R.id.view_switch)).isOpened());
		assertEquals(Collections.singleton("402881e451e2145b0151e225f18e8564"), JPushInterface.getTags());
		main.findViewById(R.id.view_switch).performClick();
		assertEquals(Collections.singleton(USER_ID), JPushInterface.getTags());

		main.findViewById(R.id.rl_ztcset).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SubjectListActivity.class.getName(), open.getComponent().getClassName());
		// The two keyword setting rows open the same list screen, told apart by the type extra:
		// "1" here and "0" for the next row.
		assertEquals("1", open.getStringExtra("type"));
		main.findViewById(R.id.rl_flcset).performClick();
		assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
		main.findViewById(R.id.rl_mytime).performClick();
		assertEquals(AddPushTimeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rl_yjsz).performClick();
		assertEquals(YujingListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.tv_zhuxiao).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Logging out opens the login screen, finishes this one and drops the saved name from the
		// "login" preferences.
		assertFalse(main.getSharedPreferences("login", 0).contains("name"));
	}

	@Test
	public void aPushedMessageShowsAsAToast() {
		Intent push = new Intent(MainActivityTest.MESSAGE_RECEIVED_ACTION);
		push.putExtra(MainActivityTest.KEY_MESSAGE, "新预警");
		push.putExtra(MainActivityTest.KEY_EXTRAS, "{\"id\":\"1\"}");
		main.sendBroadcast(push);
		TestSupport.settle();
		// The toast joins the message and its extras on separate lines, each followed by a
		// newline.
		assertEquals("message : 新预警\nextras : {\"id\":\"1\"}\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExpiredSessionLogsInAgainAndADownServerKeepsTheCachedList() {
		ListView alerts = tabList(0);
		TestSupport.waitFor(() -> rows(alerts).getCount() == 5);
		// Each expiry is followed by an action that needs the server, and every action still gets
		// its answer, so the screen logs in again each time.
		server.expireSessions();
		BaseAdapter before = rows(alerts);
		pull(alerts);
		TestSupport.waitFor(() -> rows(alerts) != before && rows(alerts).getCount() == 5);
		server.expireSessions();
		main.findViewById(R.id.tv_fenlei).performClick();
		openRightMenu("地铁");
		server.expireSessions();
		main.findViewById(R.id.tv_bg).performClick();
		waitForIds(tabList(3), article(1), article(7));

		server.stop();
		main.findViewById(R.id.tv_yj).performClick();
		ListView list = tabList(0);
		pull(list);
		waitForToast("服务器异常");
		// With the server down the failed refresh keeps the five cached rows, and a main screen
		// made afresh shows them too.
		assertEquals(5, rows(list).getCount());
		main = Robolectric.buildActivity(MainActivityTest.class).setup().get();
		assertEquals(5, rows(tabList(0)).getCount());
	}

	@Test
	public void chartTabOpenedFirstListsTheCategoryKeywordsToo() {
		main.findViewById(R.id.tv_tj).performClick();
		// The chart menu also lists the category keywords (分类信息) even though the 分类 tab was never
		// opened in this test.
		assertEquals(Arrays.asList("分类信息", "空气质量", "水污染", "地铁", "专题信息", "食品安全", "高考"), openRightMenu("专题信息"));
	}

	@Test
	public void leavingTheMainScreenBeforeItsListsAnswerDoesNotCrash() {
		// A second main screen is built on top of the one setUp made, so its requests are still in
		// flight when it is destroyed.
		ActivityController<MainActivityTest> screen = Robolectric.buildActivity(MainActivityTest.class).setup();
		main = screen.get();
		main.findViewById(R.id.tv_zt).performClick();
		pull(tabList(1));
		main.findViewById(R.id.tv_tj).performClick();
		// the answers of the 预警, 分类, 专题 and 报告 lists and of the charts arrive after the screen is gone
		screen.destroy();
		// The test passes if the late answers are handled without an exception.
		TestSupport.settle();
	}

	@Test
	public void networkErrorsOnTheAlertCategoryAndTopicTabsStopTheHeaderAndKeepThePage() {
		ListView category = tabList(1);
		TestSupport.waitFor(() -> rows(category).getCount() == 10 && rows(tabList(0)).getCount() == 5);
		server.stop();
		failing(() -> loadMore(tabList(0)));
		// A failed load-more leaves each tab's page counter at 1 instead of moving on to the next
		// page.
		assertEquals(1, ((YjFragment) tab(0)).page);
		failing(() -> main.findViewById(R.id.tv_zt).performClick());
		ListView topic = tabList(2);
		// After each failure the pull header has left its refreshing state.
		assertFalse(refreshing(topic));
		failing(() -> inTab(2, R.id.radio_recommend).performClick());
		assertFalse(refreshing(topic));
		failing(() -> loadMore(topic));
		assertEquals(1, ((ThemListFragment) tab(2)).page);
		failing(() -> pull(category));
		assertFalse(refreshing(category));
		failing(() -> inTab(1, R.id.radio_recommend).performClick());
		assertFalse(refreshing(category));
		failing(() -> loadMore(category));
		assertEquals(1, ((ClassificationListFragment) tab(1)).page);
	}

	@Test
	public void reportTabKeepsThePickedFolderAndStopsItsHeaderOnNetworkErrors() {
		main.findViewById(R.id.tv_bg).performClick();
		waitForIds(tabList(3), article(1), article(7));
		openRightMenu("日常跟踪");
		pickInRightMenu("日常跟踪");
		waitForIds(tabList(3));
		main.findViewById(R.id.tv_yj).performClick();
		main.findViewById(R.id.tv_bg).performClick();
		TestSupport.settle();
		// Switching away and back keeps the 日常跟踪 pick, so the report list stays empty.
		assertEquals(Collections.emptyList(), ids(tabList(3)));

		FacListFragment report = (FacListFragment) tab(3);
		ListView list = tabList(3);
		server.stop();
		openRightMenu("重点关注");
		failing(() -> pickInRightMenu("重点关注"));
		assertFalse(refreshing(list));
		failing(() -> loadMore(list));
		assertEquals(1, report.page);
		// what the folder list's answer starts: the first folder's page
		failing(() -> report.getNewsList());
		assertFalse(refreshing(list));
	}
}
