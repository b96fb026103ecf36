package com.solteno;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.solteno.dialogs.HapticDialog;
import com.solteno.model.CreditCardModel;
import com.solteno.model.Model;
import com.solteno.util.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

/**
 * Runs the app as the launcher sets it up, against a fresh dispatch stand-in on the port that the
 * host setting names, with the device's permissions granted and a GPS fix in Belgrade.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String EMAIL = "ana@example.com";
	protected static final String PASSWORD = "secret12";

	protected Application app;
	protected DispatchServer server;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test is a fresh install: the stored-settings singletons let go of the last one's files,
		// and Firebase starts anew.
		for (Class<?> c : new Class<?>[]{Settings.class, UnregisterSettings.class, NotificationSettings.class, CreditCardModel.class, FirebaseApp.class})
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
		// HapticDialog shows one dialog at a time across all screens; the last test's one stays open.
		Field alertOn = HapticDialog.class.getDeclaredField("alertOn");
		alertOn.setAccessible(true);
		alertOn.set(null, false);
		MainActivity.alertOnRateRide = false;
		MainActivity.mapHasMoved = false;
		AppSettings.initialize(app);
		Model.loadModelState(app);
		SendMessageTask.currentConnection = AppSettings.getHost();
		server = new DispatchServer(Integer.parseInt(AppSettings.getHost().split(":")[1]));
		server.start();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		setLocation(44.8125, 20.4612);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void setLocation(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(location);
	}

	/** Stores the stand-in user as a logged-in one, as a successful login leaves it. */
	protected void storeUser() {
		Settings settings = Settings.getInstance(app);
		settings.setEmail(EMAIL);
		settings.setPassword(PASSWORD);
		settings.setName("Ana");
		settings.setSurname("Petrovic");
		settings.setMobile("+381641234567");
		settings.setLoginActive(true);
	}

	/**
	 * Runs the main looper, its clock moving on, until the condition holds; background requests
	 * run meanwhile.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a user sees on the activity's screen. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** A call on the stand-in's control path, e.g. the driver's part of an order. */
	protected Object control(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppSettings.getHost() + "/control/" + path).openConnection();
		c.setRequestMethod("POST");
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
}
