/*
 * Robolectric tests of TabActivity and the screens of its tabs against a StubServer started per
 * test. openTabs logs in through TestSupport and keeps the tabbed screen in tabs. showTab taps a
 * title and reads back the intent of the chosen tab; openTab builds that tab's activity on its
 * own, since the tab host does not run it. The right menu helpers open the menu, tap entries and
 * read the broadcast a pick sends. tapRow opens a list row and returns the article id. Async loads
 * are awaited with waitFor, waitForIds and waitForToast. Most tests need openTabs first, because
 * the helpers read tabs.
 */
package com.cyvalix;

import static com.cyvalix.TestSupport.rows;
import static com.cyvalix.TestSupport.ids;
import static com.cyvalix.TestSupport.waitForIds;
import static com.cyvalix.TestSupport.waitForToast;
import static com.cyvalix.TestSupport.pull;
import static com.cyvalix.TestSupport.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvalix.activity.ClassificationListActivity;
import com.cyvalix.activity.FacListActivity;
import com.cyvalix.activity.LineChartActivity;
import com.cyvalix.activity.NewsContentActivity;
import com.cyvalix.activity.R;
import com.cyvalix.activity.SearchActivityHome;
import com.cyvalix.activity.ThemListActivity;
import com.cyvalix.activity.YujingHomeListActivity;
import com.cyvalix.activity.setting.AddPushTimeActivity;
import com.cyvalix.activity.setting.SubjectListActivity;
import com.cyvalix.activity.setting.YujingListActivity;
import com.cyvalix.activity.tongji.TongjiAnasis;
import com.cyvalix.adapter.HomeYujingAdapter;
import com.cyvalix.view.SwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

	/**
	 * The push tag expected while push is on.
	 */
	private static final String USER_ID = "8a8a0000000000000000000000000001";

	private StubServer server;
	/**
	 * Null until openTabs; every helper that reads tabs needs it to have run.
	 */
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer(server);
	}

	private static String article(int n) {
		// "a0" followed by n zero-padded to 30 digits, 32 characters in all; for example
		// article(13) is "a0", 28 zeros, then "13".
		return String.format("a0%030d", n);
	}

	/** Logs in (so the login prefs and the session exist) and starts the tabbed screen. */
	private void openTabs() {
		tabs = TestSupport.loginToTabs();
	}

	/** Taps a tab title; answers the intent the chosen tab starts its activity with. */
	private Intent showTab(int title) {
		tabs.findViewById(title).performClick();
		// The current tab spec is read through Robolectric's ShadowTabHost, which keeps the intent
		// each tab was given.
		ShadowTabHost host = Shadow.extract(tabs.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	/** The tab host does not run its activities here, so the tab's activity is started on its own with the tab's intent. */
	private <T extends Activity> T openTab(int title, Class<T> type) {
		Intent intent = showTab(title);
		// Fails early if the tab holds another screen, before that screen is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private ViewGroup rightMenu() {
		return (ViewGroup) tabs.findViewById(R.id.line_right);
	}

	private List<String> openRightMenu(String last) {
		tabs.findViewById(R.id.rightButtons).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(rightMenu()).contains(last));
		// The menu fills asynchronously, so the wait above ends only once the expected last entry
		// is present.
		assertTrue(rightMenu().isShown());
		return TestSupport.texts(rightMenu());
	}

	/** Taps the right menu entry with the text (tree child or folder row). */
	private void pick(String text) {
		// Expects the menu's first child to hold the ListView as its first child; only rows that
		// are currently laid out are searched.
		ListView list = (ListView) ((ViewGroup) rightMenu().getChildAt(0)).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
				// Child i is on screen, so its adapter position is the first visible position plus
				// i.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// Also thrown when the entry exists but is scrolled out of view.
		throw new AssertionError("no entry " + text);
	}

	/** The "id" of the last broadcast of the action. */
	private static String broadcastId(String action) {
		// Copied before reversing, so the shadow's own list is left as it is and the newest
		// broadcast is checked first.
		List<Intent> sent = new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
		Collections.reverse(sent);
		for (Intent intent : sent) {
			if (action.equals(intent.getAction())) {
				return intent.getStringExtra("id");
			}
		}
		throw new AssertionError("no broadcast " + action);
	}







	/** Taps a data row (the pull header is position 0); answers the article id the started screen gets. */
	private static String tapRow(Activity screen, ListView list, int row) {
		// Adapter position row + 1, because the pull header is position 0; the same number is
		// passed as the id.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
		Intent open = TestSupport.nextStarted(screen);
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		return open.getStringExtra("id");
	}

	private void assertChosenTitle(int chosen) {
		// The order matches the tab indices 0 to 4, so chosen is the tab index.
		int[] titles = { R.id.tv_yj, R.id.tv_fenlei, R.id.tv_zt, R.id.tv_bg, R.id.tv_tj };
		int colour = tabs.getResources().getColor(R.color.appcolor);
		for (int i = 0; i < titles.length; i++) {
			// Exactly the chosen title has the app colour; every other title must differ from it.
			assertEquals(i == chosen, ((TextView) tabs.findViewById(titles[i])).getCurrentTextColor() == colour);
		}
	}

	@Test
	public void tabTitlesSwitchTheTabAndColourTheTitleAndTheSearchBarOpensSearch() {
		openTabs();
		// The screen opens on the second tab, index 1.
		assertEquals("TAG_AROUND", tabs.getTabHost().getCurrentTabTag());
		assertChosenTitle(1);
		int[] titles = { R.id.tv_yj, R.id.tv_fenlei, R.id.tv_zt, R.id.tv_bg, R.id.tv_tj };
		Class<?>[] screens = { YujingHomeListActivity.class, ClassificationListActivity.class, ThemListActivity.class,
				FacListActivity.class, LineChartActivity.class };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(screens[i].getName(), showTab(titles[i]).getComponent().getClassName());
			assertEquals(i, tabs.getTabHost().getCurrentTab());
			assertChosenTitle(i);
		}
		tabs.findViewById(R.id.layout_search_bar).performClick();
		assertEquals(SearchActivityHome.class.getName(), TestSupport.nextStarted(tabs).getComponent().getClassName());
	}

	@Test
	public void rightMenuShowsTheTabsTreeOrFoldersAndAPickBroadcastsItsId() {
		openTabs();
		// The tree is shown flattened, parents and children in order; a pick hides the menu and
		// broadcasts the child's id.
		assertEquals(Arrays.asList("环境保护", "空气质量", "水污染", "城市交通", "地铁"), openRightMenu("地铁"));
		pick("地铁");
		assertFalse(rightMenu().isShown());
		assertEquals("4e000000000000000000000000000003", broadcastId("BRCLASSI"));

		showTab(R.id.tv_zt);
		assertEquals(Arrays.asList("食品安全", "食品安全", "教育考试", "高考"), openRightMenu("高考"));
		pick("高考");
		assertFalse(rightMenu().isShown());
		assertEquals("4e000000000000000000000000000005", broadcastId("BRTHEM"));

		showTab(R.id.tv_bg);
		assertEquals(Arrays.asList("重点关注", "日常跟踪"), openRightMenu("日常跟踪"));
		pick("日常跟踪");
		assertEquals("f0000000000000000000000000000002", broadcastId("BRFACT"));

		showTab(R.id.tv_tj);
		// On the statistics tab both trees are listed, each under its heading, and a pick sends
		// BRCHART.
		assertEquals(Arrays.asList("分类信息", "空气质量", "水污染", "地铁", "专题信息", "食品安全", "高考"), openRightMenu("专题信息"));
		pick("水污染");
		assertFalse(rightMenu().isShown());
		assertEquals("4e000000000000000000000000000002", broadcastId("BRCHART"));

		showTab(R.id.tv_yj);
		tabs.findViewById(R.id.rightButtons).performClick();
		// The alert tab has no menu entries; the second tap closes the menu again.
		assertEquals(0, rightMenu().getChildCount());
		tabs.findViewById(R.id.rightButtons).performClick();
		// The category tree comes back from what the first answer left.
		showTab(R.id.tv_fenlei);
		// No new answer is awaited for the category tree; what the first load left is shown again.
		assertEquals(Arrays.asList("环境保护", "空气质量", "水污染", "城市交通", "地铁"), openRightMenu("地铁"));
	}

	@Test
	public void leftMenuShowsTheUserSwitchesPushOpensTheSettingsAndLogsOut() {
		openTabs();
		// The left menu is the parent of the user name view.
		View left = (View) tabs.findViewById(R.id.tv_name).getParent();
		assertFalse(left.isShown());
		tabs.findViewById(R.id.leftButton).performClick();
		assertTrue(left.isShown());
		assertEquals(Arrays.asList("管理员", "消息推送", "专题词设置", "分类词设置", "推送时间", "预警设置", "注销"), TestSupport.texts(left));

		SwitchView push = (SwitchView) tabs.findViewById(R.id.view_switch);
		push.performClick();
		// settle lets the switch's async work finish before its state and tags are checked.
		TestSupport.settle();
		assertFalse(push.isOpened());
		assertEquals("关闭推送", ShadowToast.getTextOfLatestToast());
		// Push off is expected to leave this fixed tag in place of the user tag.
		assertEquals(Collections.singleton("402881e451e2145b0151e225f18e8564"), JPushInterface.getTags());
		// the choice is kept when the app is started and logged in again
		openTabs();
		left = (View) tabs.findViewById(R.id.tv_name).getParent();
		tabs.findViewById(R.id.leftButton).performClick();
		push = (SwitchView) tabs.findViewById(R.id.view_switch);
		TestSupport.settle();
		assertFalse(push.isOpened());
		assertEquals(Collections.singleton("402881e451e2145b0151e225f18e8564"), JPushInterface.getTags());
		push.performClick();
		TestSupport.settle();
		assertTrue(push.isOpened());
		assertEquals("开启推送", ShadowToast.getTextOfLatestToast());
		// Turning push back on puts the user id back as the only tag.
		assertEquals(Collections.singleton(USER_ID), JPushInterface.getTags());

		tabs.findViewById(R.id.rl_ztcset).performClick();
		Intent subjects = TestSupport.nextStarted(tabs);
		assertEquals(SubjectListActivity.class.getName(), subjects.getComponent().getClassName());
		// The two word settings open the same screen, told apart by "type": "1" for topics, "0"
		// for categories.
		assertEquals("1", subjects.getStringExtra("type"));
		tabs.findViewById(R.id.rl_flcset).performClick();
		assertEquals("0", TestSupport.nextStarted(tabs).getStringExtra("type"));
		tabs.findViewById(R.id.rl_mytime).performClick();
		assertEquals(AddPushTimeActivity.class.getName(), TestSupport.nextStarted(tabs).getComponent().getClassName());
		tabs.findViewById(R.id.rl_yjsz).performClick();
		assertEquals(YujingListActivity.class.getName(), TestSupport.nextStarted(tabs).getComponent().getClassName());

		tabs.findViewById(R.id.leftButton).performClick();
		assertFalse(left.isShown());

		tabs.findViewById(R.id.tv_zhuxiao).performClick();
		// Logout empties the "login" preferences before it opens the login screen.
		assertTrue(tabs.getSharedPreferences("login", 0).getAll().isEmpty());
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(tabs).getComponent().getClassName());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void pushedMessagesShowBackAsksOnceAndTheLogoutDialogClearsTheUserInfo() {
		openTabs();
		tabs.sendBroadcast(new Intent(TabActivity.MESSAGE_RECEIVED_ACTION).putExtra(TabActivity.KEY_MESSAGE, "雾霾预警")
				.putExtra(TabActivity.KEY_EXTRAS, "{\"id\":\"1\"}"));
		// The toast shows the message and extras in this format, each line ending with a newline.
		waitForToast("message : 雾霾预警\nextras : {\"id\":\"1\"}\n");

		// One press only: a second one within 800 ms ends the process.
		assertTrue(tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());

		SharedPreferences userinfo = tabs.getSharedPreferences("userinfo", 0);
		userinfo.edit().putString("name", "admin").commit();
		tabs.operateDialog(tabs, "温馨提示", "确定要注销吗？", "确定", "取消");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("温馨提示", ((TextView) dialog.findViewById(com.dalmevo.R.id.title)).getText().toString());
		assertEquals("确定要注销吗？", ((TextView) dialog.findViewById(com.dalmevo.R.id.message)).getText().toString());
		assertEquals("取消", ((TextView) dialog.findViewById(com.dalmevo.R.id.cancel)).getText().toString());
		// Cancel closes the dialog and leaves userinfo as it was.
		dialog.findViewById(com.dalmevo.R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("admin", userinfo.getString("name", ""));

		tabs.operateDialog(tabs, "温馨提示", "确定要注销吗？", "确定", "取消");
		Dialog again = ShadowDialog.getLatestDialog();
		// Confirm clears userinfo, shows a success toast and sends a broadcast, checked as the
		// last one sent.
		again.findViewById(com.dalmevo.R.id.determine).performClick();
		assertFalse(again.isShowing());
		assertTrue(userinfo.getAll().isEmpty());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.weixi.action1", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void alertTabListsTheHitsRefreshesLoadsMoreAndOpensARow() {
		openTabs();
		YujingHomeListActivity alerts = openTab(R.id.tv_yj, YujingHomeListActivity.class);
		// The activity's own title bar is hidden inside the tab.
		assertFalse(alerts.findViewById(R.id.rel_title).isShown());
		ListView list = (ListView) alerts.findViewById(R.id.homelistview);
		// The order in which the server returns the hits, not sorted by id.
		String[] hits = { article(1), article(2), article(8), article(7), article(9) };
		waitForIds(list, hits);
		BaseAdapter before = rows(list);
		pull(list);
		waitForToast("刷新成功");
		// A refresh is expected to replace the adapter, so the wait checks for a different adapter
		// instance.
		TestSupport.waitFor(() -> rows(list) != before);
		waitForIds(list, hits);
		loadMore(list);
		// Nothing more to load: a toast, and the rows are unchanged.
		waitForToast("暂无数据");
		assertEquals(Arrays.asList(hits), ids(list));
		assertEquals(article(2), tapRow(alerts, list, 1));
	}

	@Test
	public void categoryTabPagesFiltersByChannelAndByTheRightMenuKeywordAndOpensARow() {
		openTabs();
		ClassificationListActivity category = openTab(R.id.tv_fenlei, ClassificationListActivity.class);
		ListView list = (ListView) category.findViewById(R.id.homelistview);
		// The first page has 10 rows, a load adds 5 to make 15, and a refresh goes back to the
		// first 10.
		TestSupport.waitFor(() -> rows(list).getCount() == 10);
		loadMore(list);
		waitForToast("加载成功");
		assertEquals(15, rows(list).getCount());
		pull(list);
		waitForToast("刷新成功");
		TestSupport.waitFor(() -> rows(list).getCount() == 10);

		category.findViewById(R.id.radio_recommend).performClick();
		// A channel narrows the list; picking a keyword from the right menu narrows it further,
		// and the keyword is then expected to shape the home channel's list too.
		waitForIds(list, article(2), article(8), article(13));
		openRightMenu("地铁");
		pick("地铁");
		waitForIds(list, article(13));
		category.findViewById(R.id.radio_home).performClick();
		waitForIds(list, article(3), article(4), article(13));
		assertEquals(article(4), tapRow(category, list, 1));
	}

	@Test
	public void topicTabListsPositiveTopicArticlesByChannelAndRightMenuKeyword() {
		openTabs();
		ThemListActivity topics = openTab(R.id.tv_zt, ThemListActivity.class);
		ListView list = (ListView) topics.findViewById(R.id.homelistview);
		waitForIds(list, article(8), article(10));
		loadMore(list);
		waitForToast("暂无数据");
		topics.findViewById(R.id.radio_recommend).performClick();
		waitForIds(list, article(8));
		openRightMenu("高考");
		pick("高考");
		// No ids: the keyword leaves the channel's list empty.
		waitForIds(list);
		topics.findViewById(R.id.radio_home).performClick();
		waitForIds(list, article(10));
		assertEquals(article(10), tapRow(topics, list, 0));
	}

	@Test
	public void reportTabShowsTheFirstFolderSwitchesFolderAndRemovesALongPressedArticle() {
		openTabs();
		FacListActivity reports = openTab(R.id.tv_bg, FacListActivity.class);
		ListView list = (ListView) reports.findViewById(R.id.homelistview);
		waitForIds(list, article(1), article(7));
		loadMore(list);
		waitForToast("暂无数据");
		assertEquals(article(7), tapRow(reports, list, 1));

		// Position 2 is the second data row, article 7, because the header is position 0; after
		// the confirm it is removed and only article 1 is left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.determine).performClick();
		waitForToast("删除成功");
		waitForIds(list, article(1));

		openRightMenu("日常跟踪");
		pick("日常跟踪");
		// The second folder has no articles.
		waitForIds(list);
	}

	@Test
	public void anExpiredSessionLogsInAgainAndRepeatsTheRequest() {
		openTabs();
		ClassificationListActivity category = openTab(R.id.tv_fenlei, ClassificationListActivity.class);
		ListView list = (ListView) category.findViewById(R.id.homelistview);
		TestSupport.waitFor(() -> rows(list).getCount() == 10);

		// The session expires before each of two requests; the menu and the channel list must
		// still load, through a re-login and a repeated call.
		server.expireSessions();
		showTab(R.id.tv_zt);
		assertEquals(Arrays.asList("食品安全", "食品安全", "教育考试", "高考"), openRightMenu("高考"));

		server.expireSessions();
		category.findViewById(R.id.radio_complaints).performClick();
		waitForIds(list, article(4), article(9), article(14));
	}

	@Test
	public void aServerFailureSaysServerError() {
		openTabs();
		YujingHomeListActivity alerts = openTab(R.id.tv_yj, YujingHomeListActivity.class);
		ListView list = (ListView) alerts.findViewById(R.id.homelistview);
		TestSupport.waitFor(() -> rows(list).getCount() == 5);
		// With the server stopped, both a refresh and a tab's first load are expected to show the
		// server error toast.
		server.stop();
		pull(list);
		waitForToast("服务器异常");
		ShadowToast.reset();
		showTab(R.id.tv_bg);
		waitForToast("服务器异常");
	}

	/**
	 * After a failed load, the loading dialog must be closed again.
	 */
	private static void waitDialogClosed() {
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void networkErrorsOnTheTabListsCloseTheLoadingDialogAndKeepThePage() {
		openTabs();
		ClassificationListActivity category = openTab(R.id.tv_fenlei, ClassificationListActivity.class);
		ListView list = (ListView) category.findViewById(R.id.homelistview);
		TestSupport.waitFor(() -> rows(list).getCount() == 10);
		int port = server.getPort();
		server.stop();
		loadMore(list);
		waitForToast("服务器异常");
		// The failed page is asked for again (the new server first makes the app log in again).
		server = StubServer.start(port);
		// Loading the same page again now brings the list to 15 rows, so the failed page was not
		// skipped.
		loadMore(list);
		TestSupport.waitFor(() -> rows(list).getCount() == 15);

		server.stop();
		ShadowToast.reset();
		pull(list);
		waitForToast("服务器异常");
		// Position 0 of the wrapping adapter is the pull header; after a failed refresh its tip is
		// back to the pull text.
		assertEquals("下拉刷新", TestSupport.texts(list.getAdapter().getView(0, null, list)).get(0));
		category.findViewById(R.id.radio_recommend).performClick();
		waitDialogClosed();
		openTab(R.id.tv_fenlei, ClassificationListActivity.class);
		waitDialogClosed();
		ThemListActivity topics = openTab(R.id.tv_zt, ThemListActivity.class);
		waitDialogClosed();
		topics.findViewById(R.id.radio_recommend).performClick();
		waitDialogClosed();
		openTab(R.id.tv_bg, FacListActivity.class);
		waitDialogClosed();
		ShadowToast.reset();
		// The report folder broadcast while the server is down must show the error and leave no
		// dialog open.
		tabs.sendBroadcast(new Intent("BRFACT").putExtra("id", "f0000000000000000000000000000002"));
		waitForToast("服务器异常");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tongjiAnasisShowsItsScreenWithTheLoadingDialogReady() {
		TongjiAnasis tongji = Robolectric.buildActivity(TongjiAnasis.class).setup().get();
		// The screen shows only its title text, and no dialog has been shown yet.
		assertEquals(Arrays.asList("统计分析"), TestSupport.texts(tongji.findViewById(android.R.id.content)));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void homeYujingAdapterFillsAListViewWithTitleSiteDateBadgeAndPicture() {
		// A picture served by the stub server, so loading it needs no other host.
		String pic = server.getUrl() + "pic/a1.png";
		List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
		// Sentiments below, at and above 0 give the three badge texts checked below.
		articles.add(item("本市今日出现重度雾霾", "新华网", -80, "pic", pic));
		articles.add(item("大家觉得早高峰地铁挤不挤", "天涯论坛", 0, null, null));
		articles.add(item("今天点的外卖很干净，点赞", "新浪微博", 60, "authorPic", pic));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(screen);
		screen.setContentView(list);
		list.setAdapter(new HomeYujingAdapter(screen, "", articles));
		TestSupport.settle();
		assertEquals(3, list.getChildCount());
		// A row's texts in order: badge, title, site, date.
		assertEquals(Arrays.asList("负", "本市今日出现重度雾霾", "新华网", "2026-12-01 08:00"), TestSupport.texts(list.getChildAt(0)));
		assertEquals("中", ((TextView) list.getChildAt(1).findViewById(R.id.iv_left)).getText().toString());
		assertEquals("正", ((TextView) list.getChildAt(2).findViewById(R.id.iv_left)).getText().toString());
		assertTrue(list.getChildAt(0).findViewById(R.id.iv_itempic).isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.iv_itempic).isShown());
		// Outside channel 5 the author picture is not shown; in channel 5 only it is.
		assertFalse(list.getChildAt(2).findViewById(R.id.iv_itempic).isShown());
		// With channel "5", the item with "pic" hides its picture and the item with "authorPic"
		// shows it.
		list.setAdapter(new HomeYujingAdapter(screen, "5", articles));
		TestSupport.settle();
		assertFalse(list.getChildAt(0).findViewById(R.id.iv_itempic).isShown());
		assertTrue(list.getChildAt(2).findViewById(R.id.iv_itempic).isShown());
	}

	/**
	 * The id is the title, and every item gets the same date; the picture key is added only when
	 * given.
	 */
	private static Map<String, Object> item(String title, String site, int sentiment, String picKey, String pic) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", title);
		item.put("title", title);
		item.put("site", site);
		item.put("date", "2026-12-01 08:00");
		item.put("sentiment", sentiment);
		if (picKey != null) {
			item.put(picKey, pic);
		}
		return item;
	}
}
