package com.cyvalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyvalix.activity.R;
import com.cyvalix.activity.fragment.MainActivityTest;
import com.cyvalix.http.RequestManager;
import com.cyvalix.utils.UrlConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the tests: the stand-in server, waiting for answers, logging in through the login screen. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts a fresh stand-in server on a free port and points the app's lookup setting at it. */
	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start(0);
		UrlConstants.setLookupServer(server.getUrl());
		return server;
	}

	/**
	 * Stops the server and the work still running for the test that ends (queued requests, picture loads),
	 * so that none of it lands in the next test.
	 */
	public static void stopServer(StubServer server) throws Exception {
		server.stop();
		Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		if (queue.get(null) != null) {
			((RequestQueue) queue.get(null)).cancelAll(request -> true);
		}
		ImageLoader.getInstance().stop();
		settle();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from Volley's threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets pending answers arrive for a while, for steps whose result is that nothing changes. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the activity starts another screen and returns its intent. */
	public static Intent nextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Fills the login form and presses login; returns the login screen. */
	public static LoginActivity submitLogin(String code, String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_code)).setText(code);
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		return login;
	}

	/** Logs in with the sample user and opens the main screen the login starts. */
	public static MainActivityTest loginToMain() {
		LoginActivity login = submitLogin("demo", "admin", "123456");
		Intent main = nextStarted(login);
		return Robolectric.buildActivity(MainActivityTest.class, main).setup().get();
	}

	/**
	 * Logs in with the sample user and opens the tabbed screen. It opens on 分类 and loads that tree into the
	 * right menu; this waits for it, so that a tab's own tree does not race it.
	 */
	public static TabActivity loginToTabs() {
		nextStarted(submitLogin("demo", "admin", "123456"));
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		waitFor(() -> ((ViewGroup) tabs.findViewById(R.id.line_right)).getChildCount() > 0);
		return tabs;
	}

	/** The texts of the shown text views below a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			out.add(text.getText().length() > 0 || text.getHint() == null ? text.getText().toString() : text.getHint().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static BaseAdapter rows(ListView list) {
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	public static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			ids.add(((Map<?, ?>) rows(list).getItem(i)).get("id").toString());
		}
		return ids;
	}

	public static void waitForIds(ListView list, String... expected) {
		try {
			TestSupport.waitFor(() -> ids(list).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), ids(list));
		}
	}

	public static void waitForToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 450; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	public static void loadMore(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
	}
}
