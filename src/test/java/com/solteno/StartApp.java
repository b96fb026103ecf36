package com.solteno;

import android.app.Activity;
import android.widget.EditText;

import com.galdavex.netcab.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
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
		waitFor(() -> taxis(map).size() > 0 && !visibleTexts(map).contains(map.getString(R.string.no_address_found))
				&& !visibleTexts(map).contains(map.getString(R.string.searching_address)));
		print(map);
		System.out.println("-- taxis on the map: " + taxis(map));
	}

	private static List<String> taxis(Activity map) {
		List<String> units = new ArrayList<>();
		for (Object o : ((MapView) map.findViewById(R.id.map)).getOverlays())
			if (o instanceof ItemizedIconOverlay)
				for (int i = 0; i < ((ItemizedIconOverlay<?>) o).size(); i++) {
					OverlayItem item = (OverlayItem) ((ItemizedIconOverlay<?>) o).getItem(i);
					if ("CarMarker".equals(item.getTitle()))
						units.add(item.getSnippet());
				}
		return units;
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + visibleTexts(screen));
	}
}
