/*
 * Robolectric tests of LoginActivity against a StubServer that TestSupport starts before each test
 * and stops after it. They check the form, a login that stores the user and remembers the form,
 * the tick that forgets it, the refusal of empty fields, the server's messages, failed or non-JSON
 * answers, and a re-login after an expired session. Network answers arrive asynchronously, so
 * results are awaited with TestSupport.waitFor or waitForToast rather than read at once.
 */
package com.cyvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalix.activity.NewsContentActivity;
import com.cyvalix.activity.R;
import com.cyvalix.activity.fragment.MainActivityTest;
import com.cyvalix.utils.UrlConstants;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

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
public class LoginActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, so expired sessions or a stopped server do not carry into
		// the next test.
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer(server);
	}

	private SharedPreferences prefs(String name) {
		// Reads a named preference file of the test application, the same files the activity
		// writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void launcherShowsTheLoginForm() {
		// setup() runs the activity through create, start and resume, so its views are laid out
		// and shown.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.et_code).isShown());
		assertTrue(login.findViewById(R.id.et_username).isShown());
		assertTrue(login.findViewById(R.id.et_pwd).isShown());
		assertTrue(login.findViewById(R.id.login_submit).isShown());
	}

	@Test
	public void loginStoresTheUserRemembersTheFormAndOpensTheMainScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_select).performClick();
		((EditText) login.findViewById(R.id.et_code)).setText("demo");
		((EditText) login.findViewById(R.id.et_username)).setText("admin");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		// Waits for the activity to start its next screen and returns that intent.
		Intent next = TestSupport.nextStarted(login);

		assertEquals(MainActivityTest.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		SharedPreferences user = prefs("login");
		assertEquals("管理员", user.getString("name", ""));
		assertEquals("admin", user.getString("username", ""));
		// The stored id is checked only for its length of 32 characters.
		assertEquals(32, user.getString("id", "").length());
		// The web address stored in the shared settings is the server URL with "web/" appended.
		assertEquals(server.getUrl() + "web/", BaseApplication.getShare().getString("web", ""));

		// A new instance fills the code and password back in from what the first login remembered.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", ((TextView) again.findViewById(R.id.et_code)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void loginWithoutTheTickForgetsTheSavedForm() {
		// A form saved beforehand under str1 to str3; after one tap on the tick and a login, str3
		// is expected to be gone.
		prefs("logins").edit().putString("str1", "demo").putString("str2", "admin").putString("str3", "123456").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_select).performClick();
		login.findViewById(R.id.login_submit).performClick();
		TestSupport.nextStarted(login);
		assertFalse(prefs("logins").contains("str3"));
	}

	@Test
	public void emptyFieldsAreRefusedWithoutARequest() {
		// Each call builds a new activity and submits the form; the username " " shows that a
		// blank value is refused like an empty one.
		LoginActivity login = TestSupport.submitLogin("", "admin", "123456");
		assertEquals("服务码不能为空", ShadowToast.getTextOfLatestToast());
		login = TestSupport.submitLogin("demo", " ", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login = TestSupport.submitLogin("demo", "admin", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Lets pending work finish before checking that no screen was started, so a late request
		// would be seen.
		TestSupport.settle();
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unknownCodeAndWrongPasswordShowTheServersMessage() {
		LoginActivity login = TestSupport.submitLogin("nocode", "admin", "123456");
		// The server answers these cases with an error message, and the activity is expected to
		// show it as a toast.
		TestSupport.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
		login = TestSupport.submitLogin("demo", "admin", "wrong");
		TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void failedOrNonJsonAnswersCloseTheLoadingDialogAndKeepTheLoginScreen() throws Exception {
		// an error page instead of JSON, from the lookup, the login and the background re-login
		HttpServer page = HttpServer.create(new InetSocketAddress(0), 0);
		// Port 0 picks a free port; every path gets a 200 answer with an HTML body instead of
		// JSON.
		page.createContext("/", exchange -> {
			byte[] body = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			// The lookup step now asks this server, so the lookup, the login and the re-login all
			// read HTML.
			UrlConstants.setLookupServer("http://localhost:" + page.getAddress().getPort() + "/");
			LoginActivity login = TestSupport.submitLogin("demo", "admin", "123456");
			// A lookup answer that is not JSON is expected to show the same toast as an unknown
			// code.
			TestSupport.waitForToast("邀请码不存在");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			ShadowToast.reset();
			// Calls the login request directly; the toast count shows that exactly one message
			// came from it.
			login.LoginRequest();
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The overload with an index and a Handler is the background re-login; a second toast
			// is expected from it.
			login.LoginRequest(0, new Handler(Looper.getMainLooper()));
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals(null, shadowOf(login).getNextStartedActivity());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			page.stop(0);
		}

		// no answer at all
		UrlConstants.setLookupServer(server.getUrl());
		// The lookup points back at the stub server, which is then stopped, so nothing answers and
		// the error toast is expected.
		server.stop();
		LoginActivity login = TestSupport.submitLogin("demo", "admin", "123456");
		TestSupport.waitForToast("服务器异常");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		login.LoginRequest();
		TestSupport.waitForToast("服务器异常");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anExpiredSessionLogsInAgainAndRepeatsTheCall() {
		// A real login first, so there is a session that expireSessions can invalidate.
		Intent main = TestSupport.nextStarted(TestSupport.submitLogin("demo", "admin", "123456"));
		server.expireSessions();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class);
		open.putExtra("id", "a0000000000000000000000000000001");
		NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		TextView title = (TextView) news.findViewById(R.id.tv_newstitle);
		// The title fills only if the request is repeated after the automatic re-login succeeds.
		TestSupport.waitFor(() -> title.getText().length() > 0);
	}
}
