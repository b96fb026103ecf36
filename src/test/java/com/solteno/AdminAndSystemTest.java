/*
 * Robolectric tests for the admin vehicle screens, the app update check, the storage and phone
 * permission screens, push token registration, and the login choice and booking-complete screens,
 * all run against the local dispatch server that AppTest starts for each test. Orders are placed
 * through the app's own SendMessageTask, and the driver's side is then played by POSTs to the
 * server's control path. Helpers read TextViews, find buttons by label and pull started intents
 * off the shadow activity's queue. Every asynchronous step is awaited with waitFor, which keeps
 * running the main looper until the condition holds.
 */
package com.solteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdavex.netcab.BuildConfig;
import com.galdavex.netcab.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solteno.activity.ActivityActiveVehicles;
import com.solteno.activity.ActivityBookComplete;
import com.solteno.activity.ActivityVehicleDetails;
import com.solteno.dialogs.RideDetailsDialog;
import com.solteno.model.AddTarget;
import com.solteno.permission.PermissionPhoneActivity;
import com.solteno.permission.PermissionStorageActivity;
import com.solteno.responses.AddTargetResponse;
import com.solteno.service.MyFirebaseInstanceIDService;
import com.solteno.util.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import dispatch.DispatchServer;

/** Admin screens, app update, permission screens, push token and the screens nothing starts (issue 10). */
public class AdminAndSystemTest extends AppTest {

	/** An order of the stand-in user at Terazije, sent through the app's AddTarget and asked of taxi 101 (driver 11) and accepted. */
	private int acceptedOrder() throws Exception {
		// A one-element array lets the callback lambda hand the response back; waitFor then polls
		// it for non-null.
		AddTargetResponse[] reply = new AddTargetResponse[1];
		// The unit id "101" makes the request name that taxi, so its driver is the one that
		// accepts below.
		new SendMessageTask((q, r) -> reply[0] = (AddTargetResponse) r, app).execute(new AddTarget(app).setEmail(EMAIL).setPassword(PASSWORD)
				.setAddress("Terazije").setLat(44.8131).setLon(20.4608).setDestinationAddress("Glavna").setDestinationLat(44.8430)
				.setDestinationLon(20.4110).setNumberOfPeople(2).setRemark("Two bags").setUnitId("101"));
		// waitFor keeps idling the main looper so the task's result reaches the callback; it fails
		// with an AssertionError after 15 s.
		waitFor(() -> reply[0] != null);
		// Accepting the order through the driver's control path makes it count as dispatched to
		// taxi 101 in the screens tested below.
		drive(reply[0].getIdTarget(), "accept");
		return reply[0].getIdTarget();
	}

	/**
	 * Posts one driver step for the order; the tests use them in the order accept, arrive, pickup,
	 * finish.
	 */
	private void drive(int idTarget, String action) throws Exception {
		control("driver", new JSONObject().put("idTarget", idTarget).put("action", action));
	}

	/**
	 * Throws ClassCastException when the id does not name a TextView; the overload below does the
	 * same within a list row.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Button button(Activity a, String label) {
		// Only views returned by getTouchables are searched, and the label must match exactly,
		// including case.
		for (View v : a.getWindow().getDecorView().getTouchables())
			if (v instanceof Button && ((Button) v).getText().toString().equals(label))
				return (Button) v;
		// The AssertionError names the missing label, so a failing lookup shows which button it
		// was.
		throw new AssertionError("no button " + label);
	}

	@Test
	public void activeVehiclesAreListedEvery15sAndOpenTheirDetails() throws Exception {
		storeUser();
		int order = acceptedOrder();
		ActivityActiveVehicles screen = Robolectric.buildActivity(ActivityActiveVehicles.class).setup().get();
		ListView list = screen.findViewById(R.id.lvActiveVehicles);
		// The adapter is filled from a background reply, so the test waits for all three vehicles
		// the server lists before reading rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Robolectric does not lay out list children by itself, so getChildAt returns nothing
		// until populateItems is called.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("101", text(row, R.id.tvVehicleNumber));
		assertEquals("Marko Jovanovic", text(row, R.id.tvDriverName));
		assertEquals("Terazije", text(row, R.id.tvCurrentAddress));
		// Yellow marks taxi 101 while its order is only accepted; after arrive and pickup the same
		// field is expected to turn red.
		assertEquals(app.getColor(R.color.yellow), ((TextView) row.findViewById(R.id.tvVehicleNumber)).getCurrentTextColor());

		drive(order, "arrive");
		drive(order, "pickup");
		// Moving the clock 15 s lets the screen's periodic refresh fire; the rows are repopulated
		// on each poll because the new data arrives later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> {
			shadowOf(list).populateItems();
			return ((TextView) list.getChildAt(0).findViewById(R.id.tvVehicleNumber)).getCurrentTextColor() == app.getColor(R.color.red);
		});

		list.getChildAt(0).performClick();
		// The click only records an intent, so the details screen is built from it to check that
		// number and driver name were passed on.
		Activity details = Robolectric.buildActivity(ActivityVehicleDetails.class, started(screen, ActivityVehicleDetails.class).intent).setup().get();
		assertEquals("101", text(details, R.id.tvVehicleNumber));
		assertEquals("Marko Jovanovic", text(details, R.id.tvDriverName));
	}

	@Test
	public void vehicleDetailsShowShiftFiguresRidesAndRideDetails() throws Exception {
		storeUser();
		// The first order is driven through finish and a second is only accepted, giving 2
		// dispatched jobs and 1 done.
		int done = acceptedOrder();
		for (String action : new String[]{"arrive", "pickup", "finish"})
			drive(done, action);
		acceptedOrder();
		Intent intent = new Intent(app, ActivityVehicleDetails.class).putExtra("idVehicle", 1).putExtra("vehicleNumber", 101)
				.putExtra("driverName", "Marko Jovanovic").putExtra("idDriver", 11);
		ActivityVehicleDetails details = Robolectric.buildActivity(ActivityVehicleDetails.class, intent).setup().get();
		waitFor(() -> text(details, R.id.tvDispatchedJobs).equals("2"));
		assertEquals("1", text(details, R.id.tvDoneJobs));
		assertEquals("121000.0", text(details, R.id.tvTaximeterStartKm));
		assertTrue(Double.parseDouble(text(details, R.id.tvTotalDistanceTravelledTaken)) > 0);
		// Price per km must equal the total divided by the taximeter distance, to within 1e-9.
		assertEquals(Double.parseDouble(text(details, R.id.tvTotal)) / Double.parseDouble(text(details, R.id.tvTaximeterDifferenceKm)),
				Double.parseDouble(text(details, R.id.tvPricePerKmTaximeter)), 1e-9);

		details.findViewById(R.id.btnActiveRides).performClick();
		ListView rides = details.findViewById(R.id.lvActiveRides);
		// Only the order that is still open is listed, so exactly one row is expected.
		waitFor(() -> rides.getAdapter() != null && rides.getAdapter().getCount() == 1);
		shadowOf(rides).populateItems();
		assertEquals("Terazije", text(rides.getChildAt(0), R.id.tvAddress));
		// The click goes to the row's inner llActiveRide layout, which is what opens the dialog.
		rides.getChildAt(0).findViewById(R.id.llActiveRide).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RideDetailsDialog);
		RideDetailsDialog dialog = (RideDetailsDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Glavna", ((TextView) dialog.findViewById(R.id.tvDestination)).getText().toString());
		assertEquals("Two bags", ((TextView) dialog.findViewById(R.id.tvRemark)).getText().toString());
		dialog.findViewById(R.id.btnClose).performClick();
		assertTrue(shadowOf(dialog).hasBeenDismissed());
	}

	/** The admin menu's update entry, as initLeftMenuAdmin wires it on the map screen. */
	private MainActivity adminMap() {
		// initLeftMenuAdmin is called directly; the update entry is the btn_mnu_done_jobs view it
		// wires.
		storeUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.initLeftMenuAdmin();
		return main;
	}

	@Test
	public void updateCheckAsksForStorageOnItsScreenOnceThenDownloadsTheNewerVersionForTheInstaller() throws Exception {
		// Storage is denied before the map opens, so the first update check has to ask for it.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = adminMap();
		main.findViewById(R.id.btn_mnu_done_jobs).performClick();
		IntentForResult asked = started(main, PermissionStorageActivity.class);
		// Request code 1341 is how the map's result handler recognises the permission screen's
		// answer.
		assertEquals(1341, asked.requestCode);

		// The screen explains, asks the system after 2 s and closes on the answer.
		Activity screen = Robolectric.buildActivity(PermissionStorageActivity.class, asked.intent).setup().get();
		assertTrue(text(screen, R.id.tvPermissionStorageMessage).contains("storage permission"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1341, shadowOf(screen).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		// The denial is passed straight to the screen, which must finish on it.
		screen.onRequestPermissionsResult(1341, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(screen.isFinishing());

		// Whatever the answer, the map's 1341 result runs the check again, which now goes on without asking again.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		Intent[] install = new Intent[1];
		// Started activities are drained until the ACTION_VIEW installer intent appears; any
		// others taken meanwhile are dropped.
		waitFor(() -> {
			Intent i = shadowOf(main).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file must hold exactly the bytes the server sent for the newer version.
		assertEquals("PK netcab 1.0.75 stand-in payload", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
		assertEquals(100, ((ProgressBar) main.findViewById(R.id.pbUpdate)).getProgress());
		// Null means no second permission screen was started after the first had answered.
		assertNull(started(main, PermissionStorageActivity.class));
	}

	@Test
	public void updateCheckSaysUpToDateWhenNoNewerVersion() throws Exception {
		MainActivity main = adminMap();
		// The update address answers with this build's own version.
		server.stop();
		// The port is taken from the host setting, which has the form host:port, so index 1 of the
		// split is the port.
		HttpServer same = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(AppSettings.getHost().split(":")[1])), 0);
		same.createContext("/update/version", ex -> {
			// The reported VersionCode equals this build's, so no newer version is offered.
			byte[] b = ("{\"VersionCode\":" + BuildConfig.VERSION_CODE + "}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		same.start();
		try {
			main.findViewById(R.id.btn_mnu_done_jobs).performClick();
			waitFor(() -> app.getString(R.string.app_up_to_date).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stopping in finally frees the port even when waitFor times out.
			same.stop(0);
		}
	}

	@Test
	public void phonePermissionScreenExplainsAsksClosesAndTheLauncherGoesOn() {
		storeUser();
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		// Counts tasks submitted on the main looper thread, which is where the launcher's requests
		// come from.
		AtomicInteger requests = new AtomicInteger();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (Looper.getMainLooper().isCurrentThread()) // the launcher's; a timer of an earlier test's map runs on its own
				requests.incrementAndGet();
			// Every task is still run on the thread pool, so counting does not change behaviour.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		Activity launcher = Robolectric.buildActivity(ActivityAutologin.class).setup().get();
		IntentForResult[] asked = new IntentForResult[1];
		// The assignment inside the condition keeps the matching started intent for later.
		waitFor(() -> (asked[0] = started(launcher, PermissionPhoneActivity.class)) != null);
		assertEquals(1339, asked[0].requestCode);

		Activity screen = Robolectric.buildActivity(PermissionPhoneActivity.class, asked[0].intent).setup().get();
		assertTrue(text(screen, R.id.tvPermissionPhoneMessage).contains("phone permission"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1339, shadowOf(screen).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		// The shadow application's permission is granted as well as the result being passed, so
		// later permission checks see it granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		screen.onRequestPermissionsResult(1339, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(screen.isFinishing());

		// Meanwhile the launcher waits, sending nothing; the answer makes it log in and go on, once.
		assertEquals(0, requests.get());
		assertFalse(launcher.isFinishing());
		// The result code is RESULT_CANCELED, yet the launcher is expected to log in and start the
		// map anyway.
		shadowOf(launcher).receiveResult(asked[0].intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> started(launcher, MainActivity.class) != null);
		assertTrue(launcher.isFinishing());
	}

	/** Takes the started activities in turn up to the first of the given class; null when none is left. */
	private static IntentForResult started(Activity from, Class<?> cls) {
		// Each call consumes intents from the shadow's queue, and those not matching are lost, so
		// the order of calls to this helper matters; intents without a component are skipped.
		for (IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
			if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(cls.getName()))
				return i;
		}
		return null;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tokenOfANewInstallReachesTheServerForThisDevice() throws Exception {
		// A fixed ANDROID_ID gives the key under which the server is expected to store this
		// device's token.
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		storeUser();
		Robolectric.buildActivity(MainActivity.class).setup();

		// The first started service intent is the token event; resolveService confirms it targets
		// MyFirebaseInstanceIDService.
		Intent event = shadowOf(app).getNextStartedService();
		assertEquals(MyFirebaseInstanceIDService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
		Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
		// The server's private firebaseTokens map, keyed by device id, is read by reflection.
		Field tokens = DispatchServer.class.getDeclaredField("firebaseTokens");
		tokens.setAccessible(true);
		Map<String, String> stored = (Map<String, String>) tokens.get(server);
		// Until the token is stored, get returns null and equals is false, so waitFor keeps
		// polling.
		waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(stored.get("a1b2c3d4e5f60718")));
	}

	@Test
	public void registerLoginButtonsLeadWhereItsCodeSays() {
		RegisterLogin screen = Robolectric.buildActivity(RegisterLogin.class).setup().get();
		button(screen, app.getString(R.string.login)).performClick();
		IntentForResult login = started(screen, ActivityLogin.class);
		// Login is started with request code 0 and registration with 2.
		assertEquals(0, login.requestCode);
		button(screen, "Register").performClick();
		assertEquals(2, started(screen, ActivityRegisterFirst.class).requestCode);

		// A RESULT_OK login result starts the map with CONNECTION_STATE 5; continuing without an
		// account gives 4, and the default of 0 would show a missing extra.
		shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(5, started(screen, MainActivity.class).intent.getIntExtra("com.solteno.CONNECTION_STATE", 0));
		assertTrue(screen.isFinishing());

		RegisterLogin later = Robolectric.buildActivity(RegisterLogin.class).setup().get();
		button(later, "Continue without account").performClick();
		assertEquals(4, started(later, MainActivity.class).intent.getIntExtra("com.solteno.CONNECTION_STATE", 0));
		assertTrue(later.isFinishing());
	}

	@Test
	public void bookCompleteOpensAndDoneClosesIt() {
		ActivityBookComplete screen = Robolectric.buildActivity(ActivityBookComplete.class).setup().get();
		// visibleTexts only collects shown TextViews with non-empty text, so this checks that the
		// message is actually on screen.
		assertTrue(visibleTexts(screen).contains("Your taxi is ordered."));
		button(screen, app.getString(R.string.done)).performClick();
		assertTrue(screen.isFinishing());
	}
}
