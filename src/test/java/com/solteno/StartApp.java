package com.solteno;

import android.app.Activity;
import android.widget.EditText;

import com.galdavex.netcab.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, hosted by Robolectric: launches the launcher against the dispatch stand-in, follows
 * the screens it opens, logs in the stand-in user on the login screen, and prints what each shows.
 * Run by the README's start command; not a test.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(ActivityAutologin.class).setup().get();
		print(screen);
		while (!(screen instanceof MainActivity)) {
			Activity from = screen;
			waitFor(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
			screen = follow(from);
			print(screen);
			if (screen instanceof ActivityLogin) {
				System.out.println("-- logging in " + EMAIL);
				((EditText) screen.findViewById(R.id.etEmail)).setText(EMAIL);
				((EditText) screen.findViewById(R.id.etPassword)).setText(PASSWORD);
				((ActivityLogin) screen).onLoginClick(null);
			}
		}
		Activity map = screen;
		waitFor(() -> visibleTexts(map).toString().matches(".*\\d.*(taxi|min).*"));
		print(map);
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + visibleTexts(screen));
	}
}
