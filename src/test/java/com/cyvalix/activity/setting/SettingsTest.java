/*
 * Runs the app's settings screens end to end under Robolectric against a local stub server: alert
 * rules, category and topic words, their keywords, and push times. Each test logs in to the main
 * screen and opens a settings screen from its left menu. Every started intent is followed by
 * building its target activity here, so navigation is checked through the intent's class and
 * extras. Results that depend on the server are awaited by polling rows and toasts. Several tests
 * then check that changes reach the main screen's tabs and right-hand menu.
 */
package com.cyvalix.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalix.TestSupport;
import com.cyvalix.activity.R;
import com.cyvalix.activity.fragment.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Stub server for the current test; some tests call expireSessions or stop on it to see how
	 * the app copes.
	 */
	private StubServer server;
	/**
	 * Logged-in main screen; every settings screen is reached through its left menu, and the alert
	 * tab, article tab and right menu are read from it.
	 */
	private MainActivityTest main;

	/**
	 * Runs before every test, so each test starts a new server and a new login; the exact row
	 * lists asserted below assume that starting state.
	 */
	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		main = TestSupport.loginToMain();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer(server);
	}

	@Test
	public void alertRulesListOpensChangeDeletesAndOpensAdd() {
		ActivityController<YujingListActivity> list = fromLeftMenu(R.id.rl_yjsz, YujingListActivity.class);
		// Waiting for a known row also waits for the list's data to arrive.
		ListView lv = listShowing(list.get(), "食品安全预警");
		assertEquals("预警设置", text(list.get(), R.id.tv_title));

		menuItem(lv, "雾霾预警", "修改");
		Intent change = TestSupport.nextStarted(list.get());
		assertEquals(XiugaiYuJingActivity.class.getName(), change.getComponent().getClassName());
		assertEquals("雾霾预警", change.getStringExtra("name"));
		assertEquals("雾霾", change.getStringExtra("ciyu"));
		// The change screen receives the rule's fields as string extras; list carries the chosen
		// numbers joined by commas, here "1,5".
		assertEquals("1,5", change.getStringExtra("list"));
		assertEquals("-1", change.getStringExtra("sentimentType"));
		assertEquals("e0000000000000000000000000000001", change.getStringExtra("id"));

		menuItem(lv, "食品安全预警", "删除");
		// Delete asks for confirmation first; the latest dialog is that prompt, and determine
		// confirms it.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains("确定要删除吗？删除之后无法恢复"));
		ask.findViewById(R.id.determine).performClick();
		waitToast("删除成功");
		// Removal follows the server's reply, so it is polled; the other rule must stay.
		TestSupport.waitFor(() -> !rows(lv).contains("食品安全预警"));
		assertTrue(rows(lv).contains("雾霾预警"));

		list.get().findViewById(R.id.bt_addztc).performClick();
		follow(list.get(), AddYuJingActivity.class);
	}

	@Test
	public void addedAlertRuleShowsInTheListAndDrivesTheAlertTab() {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
		// position 0 gives the first tab's fragment, whose homelistview shows the alerts.
		ListView alerts = (ListView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":0").getView().findViewById(R.id.homelistview);
		TestSupport.waitFor(() -> TestSupport.texts(alerts).contains("雾霾又来了，出门记得戴口罩"));
		// The subway article must be absent before the new rule with word 地铁 exists, so its later
		// appearance is caused by that rule.
		assertFalse(TestSupport.texts(alerts).contains("地铁新线路开通 市民出行更便捷"));
		ActivityController<YujingListActivity> list = fromLeftMenu(R.id.rl_yjsz, YujingListActivity.class);
		listShowing(list.get(), "雾霾预警");
		list.get().findViewById(R.id.bt_addztc).performClick();
		Activity form = follow(list.get(), AddYuJingActivity.class).get();
		assertEquals("添加预警", text(form, R.id.tv_title));
		setText(form, R.id.ac_add_address_et_username, "地铁预警");
		setText(form, R.id.ac_add_address_et_ciyu, "地铁");
		// rb1 plus rbqb are expected to come back as list "1" and sentimentType "0" in the change
		// intent below.
		form.findViewById(R.id.rb1).performClick();
		form.findViewById(R.id.rbqb).performClick();
		submit(form, R.id.bt_addztc);
		waitToast("添加成功");
		assertTrue(form.isFinishing());

		// The list screen gets no new intent; it only goes through its stop and restart callbacks.
		returnTo(list);
		ListView lv = listShowing(list.get(), "地铁预警");
		menuItem(lv, "地铁预警", "修改");
		Intent change = TestSupport.nextStarted(list.get());
		assertEquals("1", change.getStringExtra("list"));
		assertEquals("0", change.getStringExtra("sentimentType"));

		// Refreshing the alert tab makes it fetch again with the new rule in place.
		pullToRefresh(alerts);
		TestSupport.waitFor(() -> TestSupport.texts(alerts).contains("地铁新线路开通 市民出行更便捷"));
	}

	@Test
	public void changedAlertRuleComesFilledAndIsSaved() {
		ActivityController<YujingListActivity> list = fromLeftMenu(R.id.rl_yjsz, YujingListActivity.class);
		ListView lv = listShowing(list.get(), "雾霾预警");
		menuItem(lv, "雾霾预警", "修改");
		Activity form = follow(list.get(), XiugaiYuJingActivity.class).get();
		assertEquals("修改预警", text(form, R.id.tv_title));
		assertEquals("雾霾预警", text(form, R.id.ac_add_address_et_username));
		assertEquals("雾霾", text(form, R.id.ac_add_address_et_ciyu));
		String checked = "";
		// Reads the eight buttons in this fixed order into one character each; "10010001" means
		// rb1, rb5 and rbfm are checked, which is how the form shows the stored list "1,5" with
		// sentimentType "-1".
		for (int id : new int[] { R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb5, R.id.rb6, R.id.rb7, R.id.rbqb, R.id.rbfm }) {
			checked += ((CompoundButton) form.findViewById(id)).isChecked() ? "1" : "0";
		}
		assertEquals("10010001", checked);

		setText(form, R.id.ac_add_address_et_ciyu, "雾霾 口罩");
		// rb5 is unchecked and rb2 checked, giving "1,2"; rbqb is the same choice that produced
		// sentimentType "0" when adding.
		form.findViewById(R.id.rb5).performClick();
		form.findViewById(R.id.rb2).performClick();
		form.findViewById(R.id.rbqb).performClick();
		submit(form, R.id.bt_addztc);
		// The change form shows the same success text as the add form.
		waitToast("添加成功");
		assertTrue(form.isFinishing());

		returnTo(list);
		TestSupport.settle();
		// lv is still the right ListView because returnTo resumes the existing activity instead of
		// recreating it.
		menuItem(lv, "雾霾预警", "修改");
		Intent again = TestSupport.nextStarted(list.get());
		assertEquals("雾霾 口罩", again.getStringExtra("ciyu"));
		assertEquals("1,2", again.getStringExtra("list"));
		assertEquals("0", again.getStringExtra("sentimentType"));
	}

	@Test
	public void categoryAndTopicWordListsShowWordsWithTheirKeywords() {
		Activity categories = fromLeftMenu(R.id.rl_flcset, SubjectListActivity.class).get();
		assertEquals("分类词设置", text(categories, R.id.tv_title));
		ListView lv = listShowing(categories, "城市交通");
		// Each word is followed by its keywords, indented four spaces, in display order.
		assertEquals("[环境保护,     空气质量,     水污染, 城市交通,     地铁]", rows(lv).toString());

		// Both menu items open SubjectListActivity; only the title tells category words from topic
		// words.
		Activity topics = fromLeftMenu(R.id.rl_ztcset, SubjectListActivity.class).get();
		assertEquals("专题词设置", text(topics, R.id.tv_title));
		assertEquals("[食品安全,     食品安全, 教育考试,     高考]", rows(listShowing(topics, "教育考试")).toString());
	}

	@Test
	public void addedAndChangedWordsShowInTheListsAndTheRightMenu() {
		ActivityController<SubjectListActivity> topics = fromLeftMenu(R.id.rl_ztcset, SubjectListActivity.class);
		listShowing(topics.get(), "教育考试");
		topics.get().findViewById(R.id.bt_addztc).performClick();
		Activity add = follow(topics.get(), AddCategActivity.class).get();
		assertEquals("添加专题词", text(add, R.id.tv_title));
		setText(add, R.id.ets_name, "交通安全");
		setText(add, R.id.ets_px, "3");
		// line_check1 and line_check2 act as a pair: choosing one shows checked on its image and
		// unchecked on the other.
		add.findViewById(R.id.line_check2).performClick();
		assertEquals(R.drawable.checked, drawable(add, R.id.iv_check2));
		assertEquals(R.drawable.unchecked, drawable(add, R.id.iv_check1));
		submit(add, R.id.bt_submit);
		waitToast("添加成功");
		assertTrue(add.isFinishing());
		returnTo(topics);
		// The new topic is appended last, with no keyword rows under it.
		assertEquals("[食品安全,     食品安全, 教育考试,     高考, 交通安全]", rows(listShowing(topics.get(), "交通安全")).toString());

		ActivityController<SubjectListActivity> categories = fromLeftMenu(R.id.rl_flcset, SubjectListActivity.class);
		menuItem(listShowing(categories.get(), "城市交通"), "城市交通", "修改");
		Activity change = follow(categories.get(), AddCategActivity.class).get();
		assertEquals("修改分类词", text(change, R.id.tv_title));
		assertEquals("城市交通", text(change, R.id.ets_name));
		// The change form comes filled with the word's name, its order "2" and its scope choice.
		assertEquals("2", text(change, R.id.ets_px));
		assertEquals(R.drawable.checked, drawable(change, R.id.iv_check2));
		setText(change, R.id.ets_name, "交通出行");
		change.findViewById(R.id.line_check1).performClick();
		submit(change, R.id.bt_submit);
		waitToast("修改成功");
		returnTo(categories);
		ListView lv = listShowing(categories.get(), "交通出行");
		assertFalse(rows(lv).contains("城市交通"));
		menuItem(lv, "交通出行", "修改");
		// After choosing line_check1 the word's scope extra is "0".
		assertEquals("0", TestSupport.nextStarted(categories.get()).getStringExtra("scope"));

		// The right menu lists words of the kind picked by tv_fenlei or tv_zt; it loads them, so
		// both the renamed category and the new topic are polled for.
		View right = main.findViewById(R.id.line_right);
		main.findViewById(R.id.tv_fenlei).performClick();
		main.findViewById(R.id.rightButtons).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(right).contains("交通出行"));
		main.findViewById(R.id.tv_zt).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(right).contains("交通安全"));
	}

	@Test
	public void addedAndChangedKeywordsShowUnderTheirWordAndFilterTheArticles() {
		ActivityController<SubjectListActivity> categories = fromLeftMenu(R.id.rl_flcset, SubjectListActivity.class);
		menuItem(listShowing(categories.get(), "环境保护"), "环境保护", "加关键词");
		Activity add = follow(categories.get(), AddKeyWordActivity.class).get();
		assertEquals("添加关键词", text(add, R.id.tv_title));
		// The word field is filled after the screen opens, so the test waits before opening the
		// picker.
		TestSupport.waitFor(() -> "环境保护".equals(text(add, R.id.ets00)));
		add.findViewById(R.id.ets00).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		// The wheel's first child holds the item views; the third is picked and the assertion
		// below expects 城市交通, so the keyword is saved under that word although the form was opened
		// from 环境保护.
		ViewGroup items = (ViewGroup) ((ViewGroup) wheel.findViewById(R.id.wheel_view_wv)).getChildAt(0);
		items.getChildAt(2).performClick();
		wheel.findViewById(R.id.determine).performClick();
		assertEquals("城市交通", text(add, R.id.ets00));
		setText(add, R.id.ets1, "展览");
		setText(add, R.id.ets3, "博物馆");
		submit(add, R.id.bt_submit);
		waitToast("添加成功");
		assertTrue(add.isFinishing());
		returnTo(categories);
		// Keyword rows carry four leading spaces, so they are looked up with them.
		ListView lv = listShowing(categories.get(), "    展览");
		assertEquals("[环境保护,     空气质量,     水污染, 城市交通,     地铁,     展览]", rows(lv).toString());

		menuItem(lv, "    空气质量", "修改");
		Activity change = follow(categories.get(), AddKeyWordActivity.class).get();
		assertEquals("修改关键词", text(change, R.id.tv_title));
		assertEquals("空气质量", text(change, R.id.ets1));
		// ets3 and ets5 come filled with the keyword's stored values.
		assertEquals("雾霾 PM2.5", text(change, R.id.ets3));
		assertEquals("蓝天", text(change, R.id.ets5));
		setText(change, R.id.ets1, "空气");
		submit(change, R.id.bt_submit);
		waitToast("修改成功");
		returnTo(categories);
		assertEquals("[环境保护,     空气,     水污染, 城市交通,     地铁,     展览]",
				rows(listShowing(categories.get(), "    空气")).toString());
		// a keyword of another word is changed under its own word
		menuItem(listShowing(categories.get(), "    展览"), "    展览", "修改");
		// The edit form for 展览 shows the word it was saved under, not the row it was opened from,
		// and saving it unchanged leaves the list as it was.
		Activity other = follow(categories.get(), AddKeyWordActivity.class).get();
		TestSupport.waitFor(() -> "城市交通".equals(text(other, R.id.ets00)));
		submit(other, R.id.bt_submit);
		waitToast("修改成功");
		returnTo(categories);
		assertEquals("[环境保护,     空气,     水污染, 城市交通,     地铁,     展览]",
				rows(listShowing(categories.get(), "    展览")).toString());

		// Position 1 of the same pager is the article tab.
		ListView articles = (ListView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":1").getView().findViewById(R.id.homelistview);
		main.findViewById(R.id.tv_fenlei).performClick();
		main.findViewById(R.id.rightButtons).performClick();
		// explistview exists only after the right menu is built, so both the view and the keyword
		// are polled for.
		TestSupport.waitFor(() -> main.findViewById(R.id.explistview) != null && find((ViewGroup) main.findViewById(R.id.explistview), "展览") != null);
		ListView menu = (ListView) main.findViewById(R.id.explistview);
		View keyword = find(menu, "展览");
		// Choosing the keyword should narrow the article tab to matching articles, so the subway
		// news must vanish.
		menu.performItemClick(keyword, menu.getPositionForView(keyword), 0);
		TestSupport.waitFor(() -> TestSupport.texts(articles).contains("周末坐地铁去看展览"));
		assertFalse(TestSupport.texts(articles).contains("地铁新线路开通 市民出行更便捷"));
	}

	@Test
	public void keywordSavedWithoutOpeningThePickerGoesUnderTheShownWord() {
		ActivityController<SubjectListActivity> categories = fromLeftMenu(R.id.rl_flcset, SubjectListActivity.class);
		menuItem(listShowing(categories.get(), "环境保护"), "环境保护", "加关键词");
		Activity add = follow(categories.get(), AddKeyWordActivity.class).get();
		TestSupport.waitFor(() -> "环境保护".equals(text(add, R.id.ets00)));
		setText(add, R.id.ets1, "噪声");
		submit(add, R.id.bt_submit);
		waitToast("添加成功");
		returnTo(categories);
		// With the picker untouched, the keyword goes under the word shown in ets00, so 噪声 follows
		// 水污染 under 环境保护.
		assertEquals("[环境保护,     空气质量,     水污染,     噪声, 城市交通,     地铁]",
				rows(listShowing(categories.get(), "    噪声")).toString());
	}

	@Test
	public void nightPushTimeChosenInTheDaytimeIsApplied() {
		TimeZone zone = TimeZone.getDefault();
		// Moves the default zone so that local time is noon whatever the real time: at GMT hour 3,
		// (48 - 3) % 24 - 12 gives 9 and zone "GMT+9", where it is 12:00; at hour 20 it gives -8,
		// and 20 - 8 is 12.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (48 - hour) % 24 - 12))); // noon there
		try {
			// Starts from an 8 to 21 window with no days, so the screen opens from a known state.
			JPushInterface.setPushTime(main, new HashSet<Integer>(), 8, 21);
			Activity time = fromLeftMenu(R.id.rl_mytime, AddPushTimeActivity.class).get();
			time.findViewById(R.id.line_date2).performClick();
			submit(time, R.id.ac_add_date_bt_add);
			// At local noon, choosing line_date2 from that state is expected to give 21 to 23.
			assertEquals(21, JPushInterface.getPushStartHour());
			assertEquals(23, JPushInterface.getPushEndHour());
		} finally {
			// Restored in finally so a failed assertion cannot leave the shifted zone for later
			// tests in the same JVM.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void pushTimeIsSetKeptAndConfirmed() {
		Activity time = fromLeftMenu(R.id.rl_mytime, AddPushTimeActivity.class).get();
		assertEquals("时间设置", text(time, R.id.tv_title));
		// line_dates1 toggles the ivs1 image between icon_select and icon_noselect.
		time.findViewById(R.id.line_dates1).performClick();
		assertEquals(R.drawable.icon_select, drawable(time, R.id.ivs1));
		submit(time, R.id.ac_add_date_bt_add);
		// This save reports at once, so the toast is asserted without waiting.
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(time.isFinishing());
		// Days 0 to 6 mean every day of the week, with the window kept at 8 to 21.
		assertEquals("[0, 1, 2, 3, 4, 5, 6]", JPushInterface.getPushDays().toString());
		assertEquals(8, JPushInterface.getPushStartHour());
		assertEquals(21, JPushInterface.getPushEndHour());

		// Reopening the screen shows the saved choice.
		Activity again = fromLeftMenu(R.id.rl_mytime, AddPushTimeActivity.class).get();
		assertEquals(R.drawable.icon_select, drawable(again, R.id.ivs1));
		assertEquals(R.drawable.icon_noselect, drawable(again, R.id.ivs2));
		again.findViewById(R.id.line_date2).performClick();
		submit(again, R.id.ac_add_date_bt_add);
		// With line_date2 chosen here the window becomes 0 to 23.
		assertEquals(0, JPushInterface.getPushStartHour());
		assertEquals(23, JPushInterface.getPushEndHour());

		Activity off = fromLeftMenu(R.id.rl_mytime, AddPushTimeActivity.class).get();
		// Both choices are turned off before saving; the tags and the count1 entry in the "ttime"
		// preferences are then checked against fixed values.
		off.findViewById(R.id.line_dates1).performClick();
		off.findViewById(R.id.line_date2).performClick();
		submit(off, R.id.ac_add_date_bt_add);
		TestSupport.settle();
		assertEquals("[402881e451e2145b0151e225f18e8564]", JPushInterface.getTags().toString());
		assertEquals("2", off.getSharedPreferences("ttime", 0).getString("count1", ""));
	}

	@Test
	public void formsRefuseAnEmptyNameOrWord() {
		ActivityController<YujingListActivity> list = fromLeftMenu(R.id.rl_yjsz, YujingListActivity.class);
		listShowing(list.get(), "雾霾预警");
		list.get().findViewById(R.id.bt_addztc).performClick();
		Activity alert = follow(list.get(), AddYuJingActivity.class).get();
		TextView name = (TextView) alert.findViewById(R.id.ac_add_address_et_username);
		name.setText("地铁预警");
		// Index 2 of getCompoundDrawables is the right-hand drawable, which a non-empty name
		// shows.
		assertTrue(name.getCompoundDrawables()[2] != null);
		// Taps two pixels inside the right padding edge at y 10, which falls on that right-hand
		// icon; down and up are 10 ms apart.
		float x = name.getWidth() - name.getPaddingRight() - 2;
		long t = SystemClock.uptimeMillis();
		name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		name.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 10, 0));
		// The tap empties the field and the icon goes away with the text.
		assertEquals("", name.getText().toString());
		assertTrue(name.getCompoundDrawables()[2] == null);
		submit(alert, R.id.bt_addztc);
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("地铁预警");
		// A word of only spaces is refused like an empty one.
		setText(alert, R.id.ac_add_address_et_ciyu, "  ");
		submit(alert, R.id.bt_addztc);
		assertEquals("词语不能为空", ShadowToast.getTextOfLatestToast());

		ActivityController<SubjectListActivity> categories = fromLeftMenu(R.id.rl_flcset, SubjectListActivity.class);
		listShowing(categories.get(), "环境保护");
		categories.get().findViewById(R.id.bt_addztc).performClick();
		Activity word = follow(categories.get(), AddCategActivity.class).get();
		submit(word, R.id.bt_submit);
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		setText(word, R.id.ets_name, "公共安全");
		submit(word, R.id.bt_submit);
		// The order field is checked only after the name passes.
		assertEquals("排序不能为空", ShadowToast.getTextOfLatestToast());

		menuItem(listShowing(categories.get(), "环境保护"), "环境保护", "加关键词");
		Activity keyword = follow(categories.get(), AddKeyWordActivity.class).get();
		submit(keyword, R.id.bt_submit);
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		TestSupport.settle();
		// None of the refused forms may close.
		assertFalse(alert.isFinishing() || word.isFinishing() || keyword.isFinishing());
	}

	@Test
	public void expiredSessionLogsInAgainAndSavesAndAStoppedServerIsReported() {
		ActivityController<SubjectListActivity> categories = fromLeftMenu(R.id.rl_flcset, SubjectListActivity.class);
		listShowing(categories.get(), "环境保护");
		categories.get().findViewById(R.id.bt_addztc).performClick();
		Activity word = follow(categories.get(), AddCategActivity.class).get();
		setText(word, R.id.ets_name, "公共安全");
		setText(word, R.id.ets_px, "3");
		// Sessions are expired before each save; the save is still expected to succeed, so the app
		// must log in again on its own.
		server.expireSessions();
		submit(word, R.id.bt_submit);
		waitToast("添加成功");

		// Expired again so that reloading the list also needs a fresh login.
		server.expireSessions();
		returnTo(categories);
		listShowing(categories.get(), "公共安全");

		menuItem(listShowing(categories.get(), "环境保护"), "环境保护", "加关键词");
		// Expired before the keyword form opens; it must still load its word.
		server.expireSessions();
		Activity keyword = follow(categories.get(), AddKeyWordActivity.class).get();
		TestSupport.waitFor(() -> "环境保护".equals(text(keyword, R.id.ets00)));

		ActivityController<YujingListActivity> list = fromLeftMenu(R.id.rl_yjsz, YujingListActivity.class);
		listShowing(list.get(), "雾霾预警");
		list.get().findViewById(R.id.bt_addztc).performClick();
		Activity alert = follow(list.get(), AddYuJingActivity.class).get();
		setText(alert, R.id.ac_add_address_et_username, "地铁预警");
		setText(alert, R.id.ac_add_address_et_ciyu, "地铁");
		server.expireSessions();
		submit(alert, R.id.bt_addztc);
		waitToast("添加成功");
		returnTo(list);
		listShowing(list.get(), "地铁预警");

		// The keyword form, opened earlier, is still live and is saved last.
		setText(keyword, R.id.ets1, "展览");
		// With the server stopped the save fails, the error toast appears, and the form stays
		// open.
		server.stop();
		submit(keyword, R.id.bt_submit);
		waitToast("服务器异常");
		assertFalse(keyword.isFinishing());
	}

	// ---- helpers

	/** The names of the list's rows, keywords indented under their word. */
	private static List<String> rows(ListView lv) {
		// A ListView has children only for rows laid out on screen, so rows further down are not
		// returned.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			names.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	/**
	 * Opens the left menu, checks the item is visible, taps it and follows the intent it starts.
	 */
	private <T extends Activity> ActivityController<T> fromLeftMenu(int item, Class<T> screen) {
		main.findViewById(R.id.leftButton).performClick();
		assertTrue(main.findViewById(item).isShown());
		main.findViewById(item).performClick();
		return follow(main, screen);
	}

	/**
	 * Takes the next intent started from the given screen, checks its target class and builds that
	 * activity with it; setup runs create, start and resume, and the returned controller lets
	 * returnTo drive its lifecycle later.
	 */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
		Intent intent = TestSupport.nextStarted(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Back to a screen that opened another one: it stops and shows again. */
	private static void returnTo(ActivityController<?> screen) {
		// Same callback order Android uses when a covering screen finishes, so anything these
		// screens reload in these callbacks runs again.
		screen.pause().stop().restart().start().resume();
	}

	private static ListView listShowing(Activity screen, String name) {
		// The list screens share the listView id; waiting for the named row also waits for their
		// data.
		ListView lv = (ListView) screen.findViewById(R.id.listView);
		TestSupport.waitFor(() -> rows(lv).contains(name));
		return lv;
	}

	/** Swipes the row left and taps the menu item with the given title. */
	private static void menuItem(ListView lv, String row, String item) {
		// The row must be on screen: otherwise indexOf gives -1 and getChildAt gives null.
		View view = lv.getChildAt(rows(lv).indexOf(row));
		// The swipe starts at 80% of the width on the row's vertical centre and moves 200 px left
		// over 20 ms.
		float x = lv.getWidth() * 0.8f;
		float y = view.getTop() + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 200, y, 0));
		// The item is looked up only among the row's visible views.
		find((ViewGroup) view, item).performClick();
	}

	private static View find(ViewGroup group, String text) {
		// Depth-first search for the first visible TextView whose whole text equals the given
		// text; returns null when none matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.isShown() && child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
				return find((ViewGroup) child, text);
			}
		}
		return null;
	}

	private static void pullToRefresh(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Presses at y 10, then moves at y 60, 110 and on to 410 (eight moves, each stamped t plus
		// y), and releases at 450 at t + 500: a 440 px downward drag.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 450; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	private static int drawable(Activity screen, int id) {
		// Robolectric's shadow records which resource a drawable was created from, so images are
		// compared by resource id.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Presses a screen's button, forgetting earlier toasts. */
	private static void submit(Activity screen, int id) {
		// Forgets earlier toasts so a following wait sees only this press's result, even when two
		// saves both show 添加成功.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void setText(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static void waitToast(String text) {
		// Polls until the latest toast has this text; without the reset in submit, an older toast
		// with the same text would pass at once.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
