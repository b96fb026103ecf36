package com.solteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdavex.netcab.R;
import com.solteno.model.GetStatus;
import com.solteno.responses.GetStatusResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The map and address jobs, run from the map screen against the dispatch stand-in. */
public class MapTest extends AppTest {

	private final List<ActivityController<MainActivity>> maps = new ArrayList<>();

	@After
	public void closeMaps() {
		for (ActivityController<MainActivity> map : maps)
			map.pause().stop().destroy();
	}

	/** Opens the map screen as the launcher does. */
	private MainActivity open() {
		maps.add(Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("com.solteno.CONNECTION_STATE", 4)).setup());
		return maps.get(maps.size() - 1).get();
	}

	private MainActivity startMap() {
		storeUser();
		MainActivity map = open();
		map.findViewById(R.id.btnYes).performClick(); // the privacy notice
		// The taxis are on the map, and the map has come to rest on the device's position (its first
		// move ends following, after which replies no longer re-centre it).
		waitFor(() -> map.taxiLocationsOverlay != null && map.taxiLocationsOverlay.size() == 3 && !map.enableUpdateLocation);
		return map;
	}

	private static boolean near(IGeoPoint p, double lat, double lon) {
		return Math.abs(p.getLatitude() - lat) < 1e-4 && Math.abs(p.getLongitude() - lon) < 1e-4;
	}

	@Test
	public void homeMapShowsMyPositionTheCentreAddressAndTheTaxis() {
		MainActivity map = startMap();
		assertTrue(near(map.currentLocationOverlay.getItem(0).getPoint(), 44.8125, 20.4612));
		assertEquals("102", map.taxiLocationsOverlay.getItem(1).getSnippet());
		waitFor(() -> visibleTexts(map).contains("Nearest taxi in 1 min"));
		waitFor(() -> visibleTexts(map).contains("Terazije, Stari grad, Beograd"));

		// The count panel, which the nearest-taxi panel may replace at once.
		List<String> panels = new ArrayList<>();
		map.frameMap.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				panels.add(((TextView) child.findViewById(R.id.myalertCenter)).getText().toString());
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		map.onGetAvailableTaxiNumber();
		waitFor(() -> panels.contains("3 taxis available"));

		map.mMapView.getController().setCenter(new GeoPoint(44.83, 20.42));
		assertTrue(near(map.mMapView.getMapCenter(), 44.83, 20.42));
		map.findViewById(R.id.locateMeButton).performClick();
		waitFor(() -> near(map.mMapView.getMapCenter(), 44.8125, 20.4612));

		// a tracker started with the device's last fix gives the newer fixes that follow it
		GPSTracker tracker = new GPSTracker(map, map, null);
		setLocation(44.8079, 20.4640);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(44.8079, tracker.getLatitude(), 1e-6);
		assertEquals(20.4640, tracker.getLongitude(), 1e-6);
		tracker.stopUsingGPS();
	}

	/** Types into the field and picks the first suggestion once it shows the expected text. */
	private static void suggest(TextView field, ListView list, String typed, String shown) {
		field.setText(typed);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText().toString().equals(shown));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	private static Intent search(SearchActivity search, String typed, String shown) {
		suggest(search.findViewById(R.id.searchetEmail), search.findViewById(R.id.listView1), typed, shown);
		assertTrue(search.isFinishing());
		return shadowOf(search).getResultIntent();
	}

	@Test
	public void addressSearchCentresTheMapOnThePickedAddress() {
		MainActivity map = startMap();
		map.findViewById(R.id.btn_mnu_find_loc).performClick();
		Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
		maps.get(0).pause().stop(); // behind the search screen
		Intent picked = search(Robolectric.buildActivity(SearchActivity.class, asked).setup().get(), "teraz", "Terazije");
		maps.get(0).restart();
		shadowOf(map).receiveResult(asked, Activity.RESULT_OK, picked);
		maps.get(0).resume();
		assertEquals("Terazije", ((TextView) map.findViewById(R.id.tvCenter)).getText().toString());
		assertTrue(near(map.mMapView.getMapCenter(), 44.8125, 20.4612));
		// back in front, the map follows the phone's position again
		setLocation(44.8079, 20.4640);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.locateMeButton).performClick();
		assertTrue(near(map.currentLocationOverlay.getItem(0).getPoint(), 44.8079, 20.4640));

		// No street of that name: the Places answer, its position from the geocoder. A character typed
		// while the answer to the text before is still to be parsed gets its own answer shown.
		SearchActivity places = Robolectric.buildActivity(SearchActivity.class, asked).setup().get();
		TextView typed = places.findViewById(R.id.searchetEmail);
		ListView shown = places.findViewById(R.id.listView1);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		typed.setText("Novi ");
		for (int step = 0; step < 2; step++) { // the street search, then Places; their parse waits
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		typed.setText("Novi S");
		waitFor(() -> background.runAll() >= 0 && shown.getAdapter() != null && shown.getAdapter().getCount() == 1
				&& ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.text1)).getText().toString().equals("Zmaj Jovina"));
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.shutdown();
		picked = search(places, "Vracar", "Kralja Milana");
		shadowOf(map).receiveResult(asked, Activity.RESULT_OK, picked);
		assertEquals("Kralja Milana Vracar, Beograd", ((TextView) map.findViewById(R.id.tvCenter)).getText().toString());
		assertTrue(near(map.mMapView.getMapCenter(), 44.8079, 20.4640));

		// The booking overview asking for a destination gets its own request back, filled.
		Intent destination = new Intent(app, SearchActivity.class).putExtra("is_destination_address", true);
		picked = search(Robolectric.buildActivity(SearchActivity.class, destination).setup().get(), "Nemanj", "Nemanjina");
		assertTrue(picked.getBooleanExtra("is_destination_address", false));
		assertEquals(44.8072, picked.getDoubleExtra("searchLat", 0), 1e-6);
	}

	private static Polyline route(MainActivity map) {
		for (Overlay overlay : map.mMapView.getOverlays())
			if (overlay instanceof Polyline)
				return (Polyline) overlay;
		return null;
	}

	@Test
	public void pickupAndDestinationPreviewTheRouteThenGoOnToOrdering() {
		MainActivity map = startMap();
		// A taxi poll reply landing while a picked address is still being centred pulls the map back
		// to the device (the pick turns following on); keep the poll out of this run.
		map.stopRepeatingTask();
		map.findViewById(R.id.btnBookNow).performClick();
		TextView address = map.findViewById(R.id.acAddress), destination = map.findViewById(R.id.acDestination);
		ListView list = map.findViewById(R.id.listView1);
		// the focus moves between the fields first: the typed text is still searched once, the pick not at all
		destination.requestFocus();
		address.requestFocus();
		suggest(address, list, "Knez", "Knez Mihailova, Stari grad, Beograd");
		assertEquals(1, map.sentSearchRequest);
		assertTrue(destination.isFocused());
		// a destination that the geocoder cannot place is asked for again, not marked on the map
		destination.setText("Cvijiceva");
		map.findViewById(R.id.btnContinue).performClick();
		assertTrue(destination.isFocused() && map.selectedDestinationOverlay == null);
		suggest(destination, list, "Nemanjina", "Nemanjina, Savski venac, Beograd");
		assertEquals("Knez Mihailova, Stari grad, Beograd", address.getText().toString());
		waitFor(() -> list.getHeight() == 0); // the emptied suggestion list takes no room

		map.findViewById(R.id.btnContinue).performClick();
		waitFor(() -> route(map) != null);
		List<GeoPoint> route = route(map).getActualPoints();
		assertTrue(near(route.get(0), 44.8176, 20.4569) && near(route.get(route.size() - 1), 44.8072, 20.4600));
		assertTrue(near(map.selectedAddressOverlay.getItem(0).getPoint(), 44.8176, 20.4569));
		assertTrue(near(map.selectedDestinationOverlay.getItem(0).getPoint(), 44.8072, 20.4600));
		waitFor(() -> map.mMapView.getBoundingBox().contains(route.get(0))
				&& map.mMapView.getBoundingBox().contains(route.get(route.size() - 1)) && map.mMapView.getZoomLevelDouble() < 17);

		map.findViewById(R.id.btnContinue).performClick();
		// the picked pickup is some 650 m from the device
		assertTrue(visibleTexts(map).contains("The pickup address is away from your location. Order anyway?"));
		map.findViewById(R.id.btnYes).performClick();
		Intent order = shadowOf(map).getNextStartedActivity();
		assertEquals(ZandraNumberOfPeopleActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("Knez Mihailova, Stari grad, Beograd", order.getStringExtra("com.solteno.LOCATION"));
		assertEquals("Nemanjina, Savski venac, Beograd", order.getStringExtra("destinationAddress"));
		assertEquals(44.8072, order.getDoubleExtra("destinationLatitude", 0), 1e-6);

		map.findViewById(R.id.btnBack).performClick();
		assertTrue(!address.isShown() && !map.mMapView.getOverlays().contains(map.selectedAddressOverlay)
				&& route(map) == null);

		// Select location on map: the destination becomes the address of the map centre.
		map.findViewById(R.id.btnBookNow).performClick();
		int searched = map.sentSearchRequest;
		address.setText("Knez"); // opened again, the form searches a text once
		assertEquals(searched + 1, map.sentSearchRequest);
		destination.requestFocus();
		destination.setText("Slavija"); // the form's second use suggests again
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		map.findViewById(R.id.btnSelectLocationOnMap).performClick();
		map.mMapView.getController().setCenter(new GeoPoint(44.8079, 20.4640));
		waitFor(() -> destination.getText().toString().equals("Kralja Milana, Vracar, Beograd"));
		// the route runs there, not to the destination of the form left before
		map.findViewById(R.id.btnContinue).performClick();
		waitFor(() -> route(map) != null && near(route(map).getActualPoints().get(route(map).getActualPoints().size() - 1), 44.8079, 20.4640));

		// The clear icon at the field's right end empties it.
		address.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, address.getRight() - 2, 5, 0));
		assertEquals("", address.getText().toString());
	}

	@Test
	public void tappedTaxiShowsItsDetailsAndCanBeOrdered() throws Exception {
		MainActivity map = startMap();
		OverlayItem taxi = map.taxiLocationsOverlay.getItem(2);
		Point at = map.mMapView.getProjection().toPixels(taxi.getPoint(), null);
		map.taxiLocationsOverlay.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 10, 0), map.mMapView);
		waitFor(() -> visibleTexts(map).contains("BG-103-TX"));
		assertTrue(!map.findViewById(R.id.ibCallDriver).isShown()); // not ordered: no driver to call
		assertTrue(visibleTexts(map).contains("103"));
		assertEquals(4.2f, map.ratingBarAverageRide.getRating(), 0.5f);
		assertEquals(4, map.ivDriverImage.getDrawable().getIntrinsicWidth()); // the driver's photo

		map.llDriverMain.performClick();
		assertTrue(visibleTexts(map).contains("Do you want to order taxi 103?"));
		// The map goes to the taxi; ordering waits until the centre's address is no longer being looked up.
		TextView centre = map.findViewById(R.id.tvCenter);
		waitFor(() -> !map.mMapView.isAnimating() && near(map.mMapView.getMapCenter(), 44.8210, 20.4480)
				&& !centre.getText().toString().equals(map.getString(R.string.searching_address)));
		map.findViewById(R.id.btnYes).performClick();
		Activity order = follow(map);
		assertEquals("103", order.getIntent().getStringExtra("unitId"));
		order.findViewById(R.id.nopConfirm).performClick();
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

		// The stand-in's driver takes the order: it goes to the taxi that was asked for, not the nearest one.
		control("driver", new JSONObject().put("idTarget", 1).put("action", "accept"));
		GetStatusResponse[] status = new GetStatusResponse[1];
		new SendMessageTask((request, response) -> status[0] = (GetStatusResponse) response, app)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetStatus(app).setEmail(EMAIL).setPassword(PASSWORD));
		waitFor(() -> status[0] != null);
		assertEquals("103", status[0].getUnitId());
	}

	@Test
	public void callCentreWebsiteAndClosingTheApp() {
		MainActivity map = startMap();
		map.findViewById(R.id.callCenterButton).performClick();
		Intent dial = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+381110000000", dial.getDataString());

		map.findViewById(R.id.ivFollowLink).performClick();
		assertEquals("https://example.com/taxi", shadowOf(map).getNextStartedActivity().getDataString());

		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(visibleTexts(map).contains("Do you want to close the application?"));
		map.findViewById(R.id.btnYes).performClick();
		assertTrue(shadowOf(map).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(map.isFinishing());
	}

	private View launch() {
		MainActivity map = open();
		View prompt = map.findViewById(R.id.rlRateAppDialog);
		return prompt != null && prompt.isShown() ? prompt : null;
	}

	private void firstLaunchDaysAgo(int days) {
		app.getSharedPreferences("AppRate", 0).edit().putLong("date_first_launch", System.currentTimeMillis() - days * 24 * 3600 * 1000L).commit();
	}

	@Test
	public void rateTheAppPromptFromTheThirdLaunchThreeDaysOnUntilNever() {
		assertNull(launch());
		firstLaunchDaysAgo(3);
		assertNull(launch()); // second launch
		firstLaunchDaysAgo(0);
		assertNull(launch()); // third launch, same day
		firstLaunchDaysAgo(3);
		View prompt = launch();
		assertTrue(visibleTexts((Activity) prompt.getContext()).contains("Do you like Taxi Booking? Please rate it."));
		prompt.findViewById(R.id.btnRate).performClick();
		assertEquals("market://details?id=com.galdavex.netcab", shadowOf(app).getNextStartedActivity().getDataString());
		launch().findViewById(R.id.btnNeverShowAgain).performClick();
		assertNull(launch());
	}
}
