package com.solteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdavex.netcab.R;
import com.solteno.activity.ActivityPayment;
import com.solteno.dialogs.RateRideDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The ordering jobs, from the map screen against the dispatch stand-in, whose control call plays the driver. */
public class OrderTest extends AppTest {

	private ActivityController<MainActivity> mapController;
	private final List<String> shared = new ArrayList<>();
	private MainActivity main;

	/** The map stops following its order once the test is done. */
	@After
	public void closeMap() {
		if (mapController != null)
			mapController.destroy();
	}

	/** The map of the logged-in stand-in user, centred on the device's fix with its address shown. */
	private void map() {
		storeUser();
		openMap();
		// Here the first fix comes before the map has a size, when its centre still reads 0,0; the
		// centre is looked up again once the map is moved.
		MapView mapView = main.findViewById(R.id.map);
		waitFor(() -> mapView.getWidth() > 0);
		moveMap(44.8125, 20.4612, "Terazije, Stari grad, Beograd");
	}

	private void openMap() {
		mapController = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("com.solteno.CONNECTION_STATE", 4)).setup();
		main = mapController.get();
		if (shows(main, "We store your name"))
			click(main, "Done"); // the privacy notice, shown until answered once
	}

	private void moveMap(double lat, double lon, String address) {
		((MapView) main.findViewById(R.id.map)).getController().setCenter(new GeoPoint(lat, lon));
		waitFor(() -> shows(main, address));
	}

	/**
	 * Back on the device's fix after the map has zoomed out to show an order's route, as a user who
	 * zooms in, pans away and back.
	 */
	private void backToTheFix() {
		((MapView) main.findViewById(R.id.map)).getController().setZoom(17.0);
		moveMap(44.8079, 20.4640, "Kralja Milana, Vracar, Beograd");
		moveMap(44.8125, 20.4612, "Terazije, Stari grad, Beograd");
	}

	/** Book now from the map for the given people, through the confirmation back to the map. */
	private void bookNow(int adults, int kids) {
		main.findViewById(R.id.book_now_button).performClick();
		Activity people = leaveMap();
		((NumberPicker) people.findViewById(R.id.adults)).setValue(adults);
		((NumberPicker) people.findViewById(R.id.kids)).setValue(kids);
		people.findViewById(R.id.nopConfirm).performClick();
		confirmed(people);
	}

	/**
	 * The confirmation that the last of the booking screens opens once the order is taken; its Done
	 * leads back through them to the map.
	 */
	private void confirmed(Activity... screens) {
		Activity last = screens[screens.length - 1];
		waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
		Activity complete = follow(last);
		assertEquals(BookingComplete.class, complete.getClass());
		// the share buttons open their pages in the browser
		shared.clear();
		for (int site : new int[]{R.id.btnShareFB, R.id.btnShareGP, R.id.btnShareTW, R.id.btnShareTA}) {
			complete.findViewById(site).performClick();
			Intent page = shadowOf(complete).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			shared.add(page.getDataString());
		}
		click(complete, "Done");
		back(complete, last);
		for (int i = screens.length - 1; i > 0; i--)
			back(screens[i], screens[i - 1]);
		backToMap(screens[0]);
	}

	/** The map asks for the order's status now (as its timer does every 10 s) until the condition holds. */
	private void poll(String text) {
		main.onStatus();
		waitFor(() -> shows(main, text));
	}

	private static boolean shows(Activity activity, String text) {
		for (String shown : visibleTexts(activity))
			if (shown.startsWith(text))
				return true;
		return false;
	}

	private void drive(String action) throws Exception {
		control("driver", new JSONObject().put("idTarget", MainActivity.idTarget).put("action", action));
	}

	/** A call to the stand-in's web service, as the app makes it. */
	private Object ask(String method, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + com.solteno.util.AppSettings.getHost()
				+ "/NetCabAppServer.asmx/" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString("UTF-8")).get("d");
	}

	private JSONObject order() throws Exception {
		return (JSONObject) ask("GetTarget", new JSONObject().put("idTarget", MainActivity.idTarget));
	}

	private static void click(Activity activity, String text) {
		Button b = find(activity.getWindow().getDecorView(), text);
		if (b == null)
			throw new AssertionError("no button " + text + " in " + visibleTexts(activity));
		b.performClick();
	}

	private static Button find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof Button && ((Button) v).getText().toString().equals(text))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Hands the finished screen's result to the one that started it. */
	private static void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Opens the screen that the map started, the map going to the background as on a device. */
	private Activity leaveMap() {
		mapController.pause().stop();
		return follow(main);
	}

	/** Back on the map from the finished screen, with its result. */
	private void backToMap(Activity child) {
		mapController.restart();
		back(child, main);
		mapController.resume();
	}

	/** Picks the first suggestion that the list shows for the typed text. */
	private static void pick(ListView list, EditText field, String typed) {
		field.requestFocus();
		field.setText(typed);
		waitFor(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText().toString().startsWith(typed));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/** Picks in a field of the map's address form from its suggestions. */
	private void pick(int field, String typed) {
		pick(main.findViewById(R.id.listView1), main.findViewById(field), typed);
	}

	/** Picks in a field of the map's address form by moving the map to the point. */
	private void pickOnMap(int field, double lat, double lon, String address) {
		EditText text = main.findViewById(field);
		text.requestFocus();
		main.findViewById(R.id.btnSelectLocationOnMap).performClick();
		((MapView) main.findViewById(R.id.map)).getController().setCenter(new GeoPoint(lat, lon));
		waitFor(() -> text.getText().toString().equals(address));
	}

	/**
	 * Order now or later with the pickup and the destination that the steps fill into the map's
	 * address form, up to the second Continue, the route's preview ending at the given point.
	 */
	private void fromTo(String button, double toLat, double toLon, Runnable form) {
		click(main, button);
		form.run();
		click(main, "Continue");
		waitFor(() -> routeEndsAt(toLat, toLon));
		// the phone's next fix, which may take the map back to the device or leave it on the preview;
		// either way its centre's address is in before the second Continue
		setLocation(44.8126, 20.4612);
		MapView map = main.findViewById(R.id.map);
		TextView centre = main.findViewById(R.id.tvCenter);
		waitFor(() -> !map.isAnimating()
				&& List.of("Terazije, Stari grad, Beograd", main.getString(R.string.no_address_found)).contains(centre.getText().toString()));
		click(main, "Continue");
	}

	/** Whether a route that the map shows ends at the point. */
	private boolean routeEndsAt(double lat, double lon) {
		for (Object o : ((MapView) main.findViewById(R.id.map)).getOverlays())
			if (o instanceof Polyline) {
				List<GeoPoint> points = ((Polyline) o).getActualPoints();
				if (!points.isEmpty() && points.get(points.size() - 1).distanceToAsDouble(new GeoPoint(lat, lon)) < 10)
					return true;
			}
		return false;
	}

	@Test
	public void bookNowOrdersATaxiForThePeopleChosen() throws Exception {
		map();
		bookNow(2, 1);
		JSONObject order = order();
		assertEquals("Terazije, Stari grad, Beograd", order.getString("Address"));
		assertEquals(2, order.getInt("NumberOfCustomers"));
		assertTrue(shows(main, "Cancel taxi"));
		assertEquals(List.of("http://www.facebook.com/sharer/sharer.php?u=https://example.com/taxi&title=Taxi+Booking",
				"https://plus.google.com/share?url=https://example.com/taxi",
				"http://twitter.com/intent/tweet?status=Taxi+Booking+https://example.com/taxi",
				"https://example.com/taxi/reviews"), shared);
		poll("Waiting for a driver to accept your order…");
		// the map opened again with the GPS off follows the order on its own
		mapController.pause().stop().destroy();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		openMap();
		waitFor(() -> shows(main, "Waiting for a driver to accept your order…"));
		assertTrue(shows(main, "Cancel taxi"));
	}

	@Test
	public void aPickupAwayFromTheDeviceIsConfirmedFirstAndOneOutsideTheServiceAreaRefused() throws Exception {
		map();
		moveMap(45.2551, 19.8452, "Zmaj Jovina, Stari grad, Novi Sad");
		main.findViewById(R.id.book_now_button).performClick();
		assertTrue(shows(main, "The pickup address is away from your location. Order anyway?"));
		click(main, "Yes");
		Activity people = leaveMap();
		people.findViewById(R.id.nopConfirm).performClick();
		waitFor(() -> shows(people, "The pickup address is out of the service area."));
		// the refusal closed, the order can be sent again
		click(people, "Close");
		people.findViewById(R.id.nopConfirm).performClick();
		waitFor(() -> shows(people, "The pickup address is out of the service area."));
		assertNull(shadowOf(people).peekNextStartedActivity());
	}

	@Test
	public void preorderIsSentWithTheChosenTimeAndPrice() throws Exception {
		map();
		// a pick on the map left with Back ends: the map's later moves leave the field alone
		click(main, "Order later");
		pickOnMap(R.id.acDestination, 44.8079, 20.4640, "Kralja Milana, Vracar, Beograd");
		click(main, "Back");
		moveMap(44.8184, 20.4653, "Skadarska, Stari grad, Beograd");
		moveMap(44.8125, 20.4612, "Terazije, Stari grad, Beograd");
		assertEquals("Kralja Milana, Vracar, Beograd", ((TextView) main.findViewById(R.id.acDestination)).getText().toString());
		// the destination picked on the map, some 230 m from the airport's address
		fromTo("Order later", 44.8184, 20.3120, () -> {
			pickOnMap(R.id.acDestination, 44.8184, 20.3120, "Aerodrom Nikola Tesla, Surcin, Beograd");
			pick(R.id.acAddress, "Terazije");
		});
		Activity time = leaveMap();
		assertEquals(ZandraPreorderActivity.class, time.getClass());
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 10);
		setTime(time, at);
		click(time, "Confirm");
		assertTrue(shows(time, "The chosen time is too early. Pick a later time."));
		click(time, "Close");
		at.add(Calendar.HOUR_OF_DAY, 2);
		setTime(time, at);
		click(time, "Confirm");
		Activity people = follow(time);
		people.findViewById(R.id.nopConfirm).performClick();
		// the Zandra price that the stand-in computes from the ride's 11.8 km
		assertTrue(shows(people, "Estimated price: 1054 RSD. Order the taxi?"));
		click(people, "Yes");
		confirmed(time, people);
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.UK).format(at.getTime()), order().getString("DispatchAt"));
		assertEquals("Terazije, Stari grad, Beograd", order().getString("Address"));
		assertEquals("Aerodrom Nikola Tesla, Surcin, Beograd", order().getString("Destination"));
		poll("Waiting for a driver to accept your order…");
	}

	private static void setTime(Activity screen, Calendar at) {
		((NumberPicker) screen.findViewById(R.id.year)).setValue(at.get(Calendar.YEAR));
		((NumberPicker) screen.findViewById(R.id.month)).setValue(at.get(Calendar.MONTH) + 1);
		((NumberPicker) screen.findViewById(R.id.day)).setValue(at.get(Calendar.DAY_OF_MONTH));
		((NumberPicker) screen.findViewById(R.id.hours)).setValue(at.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) screen.findViewById(R.id.minutes)).setValue(at.get(Calendar.MINUTE));
	}

	@Test
	public void theMapFollowsTheOrderUntilTheRideIsPaidAndRated() throws Exception {
		map();
		// the pickup picked on the map, which the route preview then moves
		fromTo("Order now", 44.8184, 20.3091, () -> {
			pick(R.id.acDestination, "Aerodrom");
			pickOnMap(R.id.acAddress, 44.8184, 20.4653, "Skadarska, Stari grad, Beograd");
		});
		assertTrue(shows(main, "The pickup address is away from your location. Order anyway?"));
		click(main, "Yes");
		Activity people = leaveMap();
		people.findViewById(R.id.nopConfirm).performClick();
		click(people, "Yes");
		confirmed(people);
		assertEquals("Skadarska, Stari grad, Beograd", order().getString("Address"));
		poll("Waiting for a driver to accept your order…");
		drive("accept");
		// some 560 m at 30 km/h: a minute and 8 seconds, counted down a second at a time
		poll("Taxi BG-101-TX arrives in 01:0");
		drive("arrive");
		poll("Taxi BG-101-TX is on its way to you.");
		// the taxi came to the order's point at the stand-in: the picked pickup, the map's centre to some metres
		JSONObject taxi = (JSONObject) ask("GetStatus", new JSONObject().put("email", EMAIL).put("password", PASSWORD));
		assertEquals(44818400, taxi.getLong("UnitLat"), 100);
		assertEquals(20465300, taxi.getLong("UnitLon"), 100);
		assertTrue(shows(main, "Your taxi has arrived."));
		click(main, "Close");
		for (String detail : new String[]{"Marko Jovanovic", "101", "BG-101-TX", "Skoda Octavia"})
			assertTrue(detail, shows(main, detail));
		// the route of the taxi to the pickup
		waitFor(() -> routeEndsAt(44.8184, 20.4653));
		ImageView photo = main.findViewById(R.id.ivDriverImage);
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 4);
		// the panel's phone button calls the driver's number that the stand-in sent
		main.findViewById(R.id.ibCallDriver).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+381641110101", call.getDataString());
		drive("pickup");
		poll("Enjoy your ride");
		assertTrue(shows(main, "I did not get a taxi"));
		View callButton = main.findViewById(R.id.ibCallDriver);
		assertTrue(callButton == null || !callButton.isShown());
		// the route of the ride to the destination
		waitFor(() -> !routeEndsAt(44.8125, 20.4612) && routeEndsAt(44.8184, 20.3091));
		drive("finish");
		main.onStatus();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity payment = leaveMap();
		click(payment, "Pay");
		backToMap(payment);
		Activity rating = leaveMap();
		assertEquals(RateRideDialog.class, rating.getClass());
		((RatingBar) rating.findViewById(R.id.ratingBarRide)).setRating(4);
		((EditText) rating.findViewById(R.id.etNote)).setText("Quick and friendly");
		click(rating, "Send rating");
		backToMap(rating);
		assertTrue(shows(main, "Book now"));
		// the stand-in keeps the rating with the order: the driver's average of ten 4.8s gets a 4
		waitFor(() -> unitRating() == 4.73);
		// the form's next use suggests addresses again
		click(main, "Order now");
		pick(R.id.acAddress, "Nemanj");
	}

	private double unitRating() {
		try {
			return ((JSONObject) ask("GetInformationAboutUnit", new JSONObject().put("unitId", "101"))).getDouble("AverageRating");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void cancellingBringsBackBookNowAndTheTaxis() throws Exception {
		map();
		// the destination filled first, typed over the picked one and not picked: the typed one counts,
		// and the pickup picked after it leaves it as it is
		fromTo("Order now", 44.8184, 20.3091, () -> {
			pick(R.id.acDestination, "Slavija");
			EditText destination = main.findViewById(R.id.acDestination);
			destination.requestFocus();
			destination.setText("AERODROM Nikola Tesla");
			pick(R.id.acAddress, "Terazije");
		});
		Activity people = leaveMap();
		people.findViewById(R.id.nopConfirm).performClick();
		// the Zandra price of the ride's 12 km, with the airport's surcharge
		assertTrue(shows(people, "Estimated price: 1571 RSD. Order the taxi?"));
		click(people, "Yes");
		confirmed(people);
		assertEquals("AERODROM Nikola Tesla", order().getString("Destination"));
		poll("Waiting for a driver to accept your order…");
		assertFalse(taxisShown());
		main.findViewById(R.id.cancel_taxi_button).performClick();
		assertTrue(shows(main, "Do you want to cancel the taxi?"));
		click(main, "Yes");
		waitFor(() -> shows(main, "Your order has been cancelled."));
		click(main, "Close");
		waitFor(this::taxisShown);
		assertTrue(shows(main, "Book now"));
		assertFalse(shows(main, "Waiting for a driver to accept your order…"));
		assertEquals(6, lastOrderInHistory()); // cancelled by the user
		// the centre's address is looked up again
		TextView centre = main.findViewById(R.id.tvCenter);
		waitFor(() -> centre.getText().toString().equals("Terazije, Stari grad, Beograd"));
		// the next order from the map has no destination of the cancelled one's
		backToTheFix();
		bookNow(1, 0);
		assertEquals("", order().getString("Destination"));
	}

	@Test
	public void didntGetATaxiCancelsTheRideAndAsksForNoRating() throws Exception {
		map();
		bookNow(1, 0);
		for (String action : new String[]{"accept", "arrive", "pickup"})
			drive(action);
		poll("Enjoy your ride");
		assertTrue(shows(main, "You are in the taxi. Have a nice ride!"));
		click(main, "Close");
		main.findViewById(R.id.didnt_get_taxi_button).performClick();
		assertTrue(shows(main, "No taxi?"));
		click(main, "Yes");
		waitFor(() -> shows(main, "Your order has been cancelled."));
		click(main, "Close");
		waitFor(this::taxisShown);
		assertEquals(6, lastOrderInHistory());
		main.onStatus();
		assertNull(shadowOf(main).peekNextStartedActivity());
		// the next ride is paid again, and so is the one after a payment left with Back
		for (int ride = 0; ride < 2; ride++) {
			backToTheFix();
			bookNow(1, 0);
			for (String action : new String[]{"accept", "arrive", "pickup"})
				drive(action);
			poll("Enjoy your ride");
			drive("finish");
			main.onStatus();
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Activity payment = leaveMap();
			assertEquals(ActivityPayment.class, payment.getClass());
			payment.onBackPressed();
			backToMap(payment);
		}
	}

	@Test
	public void anOrderTheServerEndsIsExplained() throws Exception {
		map();
		bookNow(1, 0);
		poll("Waiting for a driver to accept your order…");
		drive("refuse");
		main.onStatus();
		waitFor(() -> shows(main, "Your order has been cancelled."));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		click(main, "Close");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		bookNow(1, 0);
		poll("Waiting for a driver to accept your order…");
		drive("unhandled");
		main.onStatus();
		waitFor(() -> shows(main, "No taxi could take your order."));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void messagesGoBetweenTheRiderAndTheDriver() throws Exception {
		map();
		bookNow(1, 0);
		drive("accept");
		control("driver", new JSONObject().put("idTarget", MainActivity.idTarget).put("action", "message").put("message", "I am at the corner"));
		// as the push of the driver's message leaves it (no pushes arrive here)
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("msgs_unread", 1).apply();
		poll("Taxi BG-101-TX arrives in");
		Button messages = main.findViewById(R.id.message_btn);
		assertEquals("Messages (1)", messages.getText().toString());
		messages.performClick();
		Activity chat = leaveMap();
		waitFor(() -> shows(chat, "I am at the corner"));
		((EditText) chat.findViewById(R.id.txb_message)).setText("Coming down");
		click(chat, "Send");
		waitFor(() -> shows(chat, "Coming down"));
		// the driver ends the order meanwhile: the next message is not sent, and stays in its field
		drive("nocustomer");
		EditText field = chat.findViewById(R.id.txb_message);
		field.setText("Where are you?");
		click(chat, "Send");
		waitFor(() -> field.getText().toString().equals("Where are you?"));
		click(chat, "Back");
		backToMap(chat);
		main.onStatus();
		waitFor(() -> messages.getText().toString().equals("Messages"));
	}

	@Test
	public void theOverviewOfALoggedOutOrderShowsThePriceAndBooks() throws Exception {
		// the form that an order made while logged out leaves before the login screen opens
		UnregisterSettings form = UnregisterSettings.getInstance(app);
		form.setStatus("true");
		form.setAddress("Terazije 23");
		form.setLatu("44.8125");
		form.setLonu("20.4612");
		form.setPersons("2");
		form.setNote("Two suitcases");
		Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.etEmail)).setText(EMAIL);
		((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
		click(login, "Login");
		waitFor(login::isFinishing);
		Activity overview = Robolectric.buildActivity(BookingOverview.class, shadowOf(login).getResultIntent()).setup().get();
		assertTrue(shows(overview, "Terazije 23"));
		// the form holds no preorder time: the order is for now
		assertTrue(((CheckBox) overview.findViewById(R.id.bookAtNow)).isChecked());
		waitFor(() -> overview.findViewById(R.id.orderOnCmpy).isShown());
		overview.findViewById(R.id.linearLayoutDestination).performClick();
		Activity search = follow(overview);
		pick(search.findViewById(R.id.listView1), search.findViewById(R.id.searchetEmail), "Aerodrom");
		back(search, overview);
		waitFor(() -> overview.findViewById(R.id.linearLayoutPrice).isShown());
		// a booking that fails on the connection can be made again
		server.stop();
		overview.findViewById(R.id.btnBookONow).performClick();
		click(overview, "Yes");
		waitFor(() -> shows(overview, "Cannot reach the server."));
		click(overview, "Close");
		server.start();
		overview.findViewById(R.id.btnBookONow).performClick();
		// the Zandra price that the stand-in computes from the ride's 12 km
		assertTrue(shows(overview, "You can expect to pay 1071 RSD for this ride"));
		click(overview, "Yes");
		waitFor(() -> shadowOf(overview).peekNextStartedActivity() != null);
		assertEquals(BookingComplete.class, follow(overview).getClass());
		JSONObject order = order();
		assertEquals("Aerodrom Nikola Tesla", order.getString("Destination"));
		assertEquals("Two suitcases", order.getString("Remark"));
		assertEquals(2, order.getInt("NumberOfCustomers"));
	}

	private boolean taxisShown() {
		for (Object o : ((MapView) main.findViewById(R.id.map)).getOverlays())
			if (o instanceof ItemizedIconOverlay && ((ItemizedIconOverlay<?>) o).size() == 3
					&& ((OverlayItem) ((ItemizedIconOverlay<?>) o).getItem(0)).getTitle().equals("CarMarker"))
				return true;
		return false;
	}

	private int lastOrderInHistory() throws Exception {
		JSONArray history = (JSONArray) ask("GetAppUserHistory", new JSONObject().put("email", EMAIL).put("password", PASSWORD));
		return history.getJSONObject(0).getInt("Status");
	}
}
