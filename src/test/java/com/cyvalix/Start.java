package com.cyvalix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start here: runs the stand-in server on its default port (the one the lookup_server setting names)
 * and opens the launcher screen, LoginActivity, in Robolectric, printing what the screen shows.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(8089);
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			System.out.println("LoginActivity shows: " + TestSupport.texts(login.getWindow().getDecorView()));
		} finally {
			server.stop();
		}
	}
}
