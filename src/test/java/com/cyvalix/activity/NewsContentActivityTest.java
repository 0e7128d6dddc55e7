/*
 * Robolectric tests that drive the article screen against a fresh stub server per test. Each test
 * either logs in and taps a row of the 预警 list, or builds the screen straight from an article id.
 * It then checks the red keyword marks, the sentiment label and its colour, the pictures, the
 * original-page link, sharing, starring into a folder, deleting, and the screen's state once the
 * server is gone. Answers arrive on Volley's threads, so every check of a loaded value goes
 * through TestSupport.waitFor, which also runs the main looper.
 */
package com.cyvalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalix.BaseApplication;
import com.cyvalix.TestSupport;
import com.cyvalix.activity.fragment.MainActivityTest;
import com.cyvalix.activity.fragment.YjFragment;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest {

	/**
	 * Article ids carried as the "id" extra; the asserts show that list row 1 opens A01 and row 2
	 * opens A02.
	 */
	private static final String A01 = "a0000000000000000000000000000001";
	private static final String A02 = "a0000000000000000000000000000002";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// A new server on a free port for each test; tearDown also cancels queued requests and
		// picture loads, so late answers from one test cannot reach the next.
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer(server);
	}

	/** Logs in, taps the given row of the 预警 list and opens the article it starts. */
	private NewsContentActivity openFromAlertList(int row) {
		MainActivityTest main = TestSupport.loginToMain();
		// The keywords to mark in red are those the 分类 tab stores.
		main.findViewById(R.id.tv_fenlei).performClick();
		// Waits until the 分类 tab has saved "result" in the "allkey" preferences before switching
		// to 预警, so the keywords exist when the article is marked.
		TestSupport.waitFor(() -> main.getSharedPreferences("allkey", 0).contains("result"));
		main.findViewById(R.id.tv_yj).performClick();
		// Page 0 of the view pager is found by the tag that FragmentPagerAdapter gives its pages:
		// "android:switcher:" plus the pager id, a colon, and the position.
		YjFragment yj = (YjFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":0");
		ListView list = (ListView) yj.getView().findViewById(R.id.homelistview);
		// More than two adapter entries are needed so that positions 1 and 2 both exist; the
		// adapter is a header-wrapping one, so its count includes header and footer views.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(null, row, row);
		Intent open = TestSupport.nextStarted(main);
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		// The article loads asynchronously, so callers get the screen only after its title is
		// filled.
		waitLoaded(news);
		return news;
	}

	private static void waitLoaded(NewsContentActivity news) {
		TextView title = (TextView) news.findViewById(R.id.tv_newstitle);
		TestSupport.waitFor(() -> title.getText().length() > 0);
	}

	private static String text(NewsContentActivity news, int id) {
		return ((TextView) news.findViewById(id)).getText().toString();
	}

	/**
	 * Looks only at the first occurrence of the word. It is red when some ForegroundColorSpan
	 * covers it whole and matches red in its RGB bits; the alpha is masked off. For a word at
	 * index 5 of length 4, the span must start at or before 5 and end at or after 9.
	 */
	private static boolean red(CharSequence text, String word) {
		Spanned spanned = (Spanned) text;
		int at = text.toString().indexOf(word);
		for (ForegroundColorSpan span : spanned.getSpans(at, at + word.length(), ForegroundColorSpan.class)) {
			if ((span.getForegroundColor() & 0xffffff) == (Color.RED & 0xffffff) && spanned.getSpanStart(span) <= at
					&& spanned.getSpanEnd(span) >= at + word.length()) {
				return true;
			}
		}
		return false;
	}

	private static void confirm(Dialog dialog) {
		dialog.findViewById(R.id.determine).performClick();
	}

	@Test
	public void alertRowOpensTheArticleWithKeywordsSentimentAndPictures() {
		NewsContentActivity news = openFromAlertList(1);
		assertEquals(A01, news.getIntent().getStringExtra("id"));
		TextView title = (TextView) news.findViewById(R.id.tv_newstitle);
		assertEquals("本市今日出现重度雾霾 空气质量持续恶化", title.getText().toString());
		assertTrue(red(title.getText(), "空气质量"));
		assertEquals("新华网", text(news, R.id.tv_infoitem1));
		assertTrue(text(news, R.id.tv_infoitem2).length() > 0);
		TextView motion = (TextView) news.findViewById(R.id.tv_motion);
		assertEquals("负", motion.getText().toString());
		// A negative (负) article uses the fucolor resource; the positive case is checked in
		// sentimentBandsAndAnUnreachableServer.
		assertEquals(news.getResources().getColor(R.color.fucolor), motion.getCurrentTextColor());

		TextView content = (TextView) news.findViewById(R.id.tv_newscontent);
		assertTrue(content.getText().toString().contains("多个监测点PM2.5浓度超标"));
		assertTrue(red(content.getText(), "空气质量"));
		ImageView picture = (ImageView) news.findViewById(R.id.iv_news);
		// Pictures come in through the image loader. The test waits for the header picture, and
		// for exactly one inline ImageSpan whose drawable has a non-zero width, which means the
		// inline image has been loaded and sized.
		TestSupport.waitFor(() -> picture.getDrawable() != null);
		TestSupport.waitFor(() -> {
			ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
			return images.length == 1 && images[0].getDrawable().getBounds().width() > 0;
		});
	}

	@Test
	public void globeOpensTheOriginalShareSendsTheLinkAndBackCloses() {
		NewsContentActivity news = openFromAlertList(1);
		news.findViewById(R.id.iv_yw).performClick();
		// The globe starts ACTION_VIEW on the article's page, without waiting for a server round
		// trip.
		Intent view = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/news/" + A01 + ".html", view.getDataString());

		List<WeiXinShareContent> shared = UMSocialService.getInstance().getSharedContents();
		// The share list may hold entries from earlier tests, so only the entry added by this
		// click is checked.
		int before = shared.size();
		news.findViewById(R.id.iv_share).performClick();
		assertEquals(before + 1, shared.size());
		WeiXinShareContent share = shared.get(before);
		assertEquals("本市今日出现重度雾霾 空气质量持续恶化", share.getTitle());
		assertEquals("受不利气象条件影响，本市今日出现重度雾霾", share.getShareContent());
		assertEquals(server.getUrl() + "web/public/viewInfo/" + A01, share.getTargetUrl());
		// The share link is the "web" preference plus "public/viewInfo/" plus the id, and that
		// preference equals the server URL plus "web/".
		assertEquals(BaseApplication.getShare().getString("web", "") + "public/viewInfo/" + A01, share.getTargetUrl());

		news.findViewById(R.id.leftButton).performClick();
		assertTrue(news.isFinishing());
	}

	@Test
	public void starAsksForAFolderAndAddsTheArticleOnce() {
		NewsContentActivity news = openFromAlertList(2);
		assertEquals(A02, news.getIntent().getStringExtra("id"));
		news.findViewById(R.id.iv_colle).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.determine) != null);
		confirm(ShadowDialog.getLatestDialog());
		// Confirming before any folder is picked gives 请选择收藏夹 instead of adding the article.
		assertEquals("请选择收藏夹", ShadowToast.getTextOfLatestToast());

		news.findViewById(R.id.iv_colle).performClick();
		// The first dialog is kept so that the wait below accepts only a newly shown dialog.
		Dialog first = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.determine) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("选择收藏夹", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The wheel's first child holds the item views; item 3 is the 日常跟踪 folder.
		ViewGroup items = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.wheel_view_wv)).getChildAt(0);
		TextView folder = (TextView) items.getChildAt(3);
		assertEquals("日常跟踪", folder.getText().toString());
		folder.performClick();
		confirm(dialog);
		TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		news.findViewById(R.id.iv_colle).performClick();
		// Once added, the star answers 您已经收藏 without a dialog, and a freshly built screen for the
		// same id does the same, so the state outlives this instance.
		assertEquals("您已经收藏", ShadowToast.getTextOfLatestToast());
		NewsContentActivity again = reopen(A02);
		again.findViewById(R.id.iv_colle).performClick();
		assertEquals("您已经收藏", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the star and waits for the folder wheel dialog. */
	private static Dialog openFolders(NewsContentActivity news) {
		// Remembering the previous dialog keeps the wait from returning a dialog that is already
		// shown.
		Dialog before = ShadowDialog.getLatestDialog();
		news.findViewById(R.id.iv_colle).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.determine) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aFolderPickedThenCancelledIsNotAddedToWhenTheWheelOpensAgain() {
		NewsContentActivity news = openFromAlertList(2);
		Dialog dialog = openFolders(news);
		((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.wheel_view_wv)).getChildAt(0)).getChildAt(3).performClick();
		dialog.findViewById(R.id.cancel).performClick();
		// After a pick followed by cancel, confirming the next wheel still asks for a folder, so
		// the cancelled pick is not kept.
		confirm(openFolders(news));
		assertEquals("请选择收藏夹", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the screen with a bare id intent, skipping login and the list, and returns once the
	 * title has loaded.
	 */
	private static NewsContentActivity reopen(String id) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class);
		open.putExtra("id", id);
		NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		waitLoaded(news);
		return news;
	}

	@Test
	public void binAsksThenDeletesTheArticleAndAFailedDeleteSaysSo() {
		NewsContentActivity news = openFromAlertList(2);
		news.findViewById(R.id.iv_delete).performClick();
		// The confirmation dialog shows at once, with no wait.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除吗？删除之后无法恢复", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		TestSupport.settle();
		// Reopening A02 after a cancel and a settle, and waiting for its title, shows that the
		// article was not deleted.
		reopen(A02);

		news.findViewById(R.id.iv_delete).performClick();
		confirm(ShadowDialog.getLatestDialog());
		TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful delete closes the screen. A second delete of the same id makes the server
		// answer with a failure, shown as 删除失败.
		assertTrue(news.isFinishing());

		news.findViewById(R.id.iv_delete).performClick();
		confirm(ShadowDialog.getLatestDialog());
		TestSupport.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sentimentBandsAndAnUnreachableServer() {
		// Logs in and stores the keywords first; the ids below then show 正 (with zhengcolor), 中
		// and 负.
		openFromAlertList(1);
		NewsContentActivity positive = reopen("a0000000000000000000000000000003");
		assertEquals("正", text(positive, R.id.tv_motion));
		assertEquals(positive.getResources().getColor(R.color.zhengcolor), ((TextView) positive.findViewById(R.id.tv_motion)).getCurrentTextColor());
		assertEquals("中", text(reopen("a0000000000000000000000000000004"), R.id.tv_motion));
		assertEquals("负", text(reopen("a0000000000000000000000000000009"), R.id.tv_motion));

		server.stop();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class);
		open.putExtra("id", A01);
		NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		// With the server stopped, the load ends in the 服务器异常 toast and the title stays empty.
		TestSupport.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(news, R.id.tv_newstitle));
		// With no article loaded, share and star do nothing.
		news.findViewById(R.id.iv_share).performClick();
		news.findViewById(R.id.iv_colle).performClick();
	}
}
