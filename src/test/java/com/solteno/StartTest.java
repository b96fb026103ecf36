/*
 * Checks where the launcher leads. launch() builds ActivityAutologin, waits until it has started
 * another activity, and follows to that activity. With a stored user the launcher reaches
 * MainActivity with the login active; without one, it reaches the login screen.
 */
package com.solteno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	private Activity launch() {
		Activity launcher = Robolectric.buildActivity(ActivityAutologin.class).setup().get();
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		return follow(launcher);
	}

	@Test
	public void storedUserIsLoggedInAndReachesTheMap() {
		storeUser();
		Activity next = launch();
		assertEquals(MainActivity.class, next.getClass());
		assertEquals(true, Settings.getInstance(app).getLoginActive());
	}

	@Test
	public void noStoredUserReachesTheLoginScreen() {
		assertEquals(ActivityLogin.class, launch().getClass());
	}
}
