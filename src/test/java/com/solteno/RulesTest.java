/*
 * Tests the helper classes that the screens rely on, through the calls the app makes, under
 * Robolectric. Each test builds its own context: a fresh activity from activity(), or the
 * application object. The asynchronous tests hand a callback that fills a one-element array and
 * wait until that slot is non-null. restart() clears the settings singletons, so the next
 * getInstance must build them again from storage.
 */
package com.solteno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdavex.netcab.R;
import com.solteno.asynctask.GoogleAutocomplete;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.dialogs.PhoneNumberArrayAdapter;
import com.solteno.permission.Permission;
import com.solteno.permission.PermissionPhoneActivity;
import com.solteno.util.UnitMarker;

import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/** The rules of the helper classes that the jobs rest on, through the classes as the app uses them. */
public class RulesTest extends AppTest {

	private Activity activity() {
		// setup() runs the activity through create, start and resume and makes it visible, so its
		// content view exists and the activities it starts are recorded.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** As after a process restart: the stored-settings singletons are gone, the files stay. */
	private static void restart() throws Exception {
		// Only static fields whose type is the class itself are cleared, which are the singleton
		// holders; any other static field keeps its value.
		for (Class<?> c : new Class<?>[]{Settings.class, NotificationSettings.class})
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					// setAccessible lets the reflective write reach the field whatever its access
					// modifier.
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	@Test
	public void permissionAnswersWhatIsMissingAndRequestsWithItsCodes() {
		// Only READ_PHONE_STATE is denied, so the location checks below come out granted and only
		// the list that contains the phone permission counts as lacking.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity activity = activity();
		Permission permission = new Permission(activity);
		assertTrue(permission.checkFineLocationPermission());
		assertFalse(permission.checkReadPhoneStatePermission());
		// lacksPermissions is true as soon as any one permission in the list is missing; both
		// location permissions are held here.
		assertFalse(permission.lacksPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}));
		assertTrue(permission.lacksPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}));

		// The code passed in comes back unchanged as the request code that the shadow records.
		permission.requestMultiplePermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1340);
		assertEquals(1340, shadowOf(activity).getLastRequestedPermission().requestCode);
		// The phone-state request does not ask the system directly: it opens
		// PermissionPhoneActivity for a result with its own code, 1339.
		permission.requestPermissionReadPhoneState();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1339, started.requestCode);
		assertEquals(PermissionPhoneActivity.class.getName(), started.intent.getComponent().getClassName());
		// from a service there is no activity to answer, so the screen opens in a task of its own
		new Permission(app).requestPermissionReadPhoneState();
		assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void storedSettingsSurviveARestart() throws Exception {
		// After storeUser the settings carry EMAIL, PASSWORD and an active login, as the
		// assertions below check.
		storeUser();
		Settings before = Settings.getInstance(app);
		before.setDestinationLat("44.8072");
		NotificationSettings.getInstance(app).setTaxiOnWay("2");
		restart();
		Settings after = Settings.getInstance(app);
		// A new instance proves restart dropped the old one, so the values below come from storage
		// and not from memory.
		assertNotSame(before, after);
		assertEquals(EMAIL, after.getEmail());
		assertEquals(PASSWORD, after.getPassword());
		assertTrue(after.getLoginActive());
		assertEquals("44.8072", after.getDestinationLat());
		assertEquals("2", NotificationSettings.getInstance(app).getTaxiOnWay());
	}

	@Test
	public void freshSettingsHoldWhatTheCallersCompareAndParse() {
		NotificationSettings stages = NotificationSettings.getInstance(app);
		// The stages default to the string "0" and the driving status to "false", so callers can
		// use equals on them without meeting null.
		assertTrue(stages.getTaxiOnWay().equals("0") && stages.getCustomerInCar().equals("0") && stages.getBookComplete().equals("0"));
		assertTrue(stages.getDrivingStatus().equals("false"));
		Settings settings = Settings.getInstance(app);
		assertFalse(settings.getLoginActive());
		// Both coordinates must parse, and both must be exactly 0.0, because the delta is 0.
		assertEquals(0.0, Double.parseDouble(settings.getLat()) + Double.parseDouble(settings.getDestinationLon()), 0);
	}

	@Test
	public void unitMarkersAreSortedNearestFirst() {
		// The sort measures from this static position. Terazije is about 75 m away, Nemanjina
		// about 600 m, and Zemun about 5 km.
		SendMessageTask.locationLat = 44.8125;
		SendMessageTask.locationLon = 20.4612;
		UnitMarker zemun = new UnitMarker(new GeoPoint(44.8430, 20.4110), "3", "", "BG-3", 0);
		UnitMarker terazije = new UnitMarker(new GeoPoint(44.8131, 20.4608), "1", "", "BG-1", 0);
		UnitMarker nemanjina = new UnitMarker(new GeoPoint(44.8072, 20.4600), "2", "", "BG-2", 0);
		UnitMarker[] markers = {zemun, terazije, nemanjina};
		// The activity is only constructed, not set up, because the sort needs none of its
		// lifecycle.
		Robolectric.buildActivity(MainActivity.class).get().sortUnitMarkersByDistance(markers);
		// The array is sorted in place, so the same references come back reordered.
		assertArrayEquals(new UnitMarker[]{terazije, nemanjina, zemun}, markers);
	}

	@Test
	public void aPointWithoutAddressShowsNoAddressFound() {
		Activity activity = activity();
		TextView target = new TextView(activity);
		String[] found = new String[1];
		Location point = new Location("gps");
		point.setLatitude(44.75);
		point.setLongitude(20.55);
		// The test expects this point to give no address. The no_address_found string must then
		// reach both the callback and the TextView.
		new GetLocationByCoordinates(activity, target, activity, address -> found[0] = address).getLocationByCoordinate(point);
		waitFor(() -> found[0] != null);
		assertEquals(app.getString(R.string.no_address_found), found[0]);
		assertEquals(found[0], target.getText().toString());
	}

	@Test
	public void placesPredictionsAreParsed() throws Exception {
		Object[] got = new Object[2];
		// The listener gets back the number given at construction, here 7, together with the
		// parsed list.
		new GoogleAutocomplete((number, result) -> {
			got[0] = number;
			got[1] = result;
		}, 7).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Terazije");
		waitFor(() -> got[1] != null);
		assertEquals(7, got[0]);
		// The cast is unchecked; the result is read as a list of key-to-text maps.
		HashMap<String, String> place = ((List<HashMap<String, String>>) got[1]).get(0);
		assertEquals("Terazije", place.get(PlaceJSONParser.KEY_MAIN_TEXT));
		assertEquals("Stari grad, Beograd", place.get(PlaceJSONParser.KEY_SECONDARY_TEXT));
		// a prediction without structured formatting shows its description
		place = new PlaceJSONParser().parse(new JSONObject("{\"predictions\":[{\"description\":\"Terazije 5\"}]}")).get(0);
		assertEquals("Terazije 5", place.get(PlaceJSONParser.KEY_MAIN_TEXT));
		// A prediction without structured formatting gets an empty secondary text, not null.
		assertEquals("", place.get(PlaceJSONParser.KEY_SECONDARY_TEXT));
	}

	@Test
	public void phonePrefixIsFoundByRegionInAnyCase() {
		PhoneNumberArrayAdapter adapter = new PhoneNumberArrayAdapter(app);
		// Regions match whatever their letter case, as "de" and "HR" show; element 2 of an item is
		// the dialling prefix.
		assertEquals("+49", adapter.getItem(adapter.getItemPosition("de"))[2]);
		assertEquals("+385", adapter.getItem(adapter.getItemPosition("HR"))[2]);
		// An unknown region and a null region both fall back to position 0.
		assertEquals(0, adapter.getItemPosition("XX"));
		assertEquals(0, adapter.getItemPosition(null));
	}

	@Test
	public void loadingOverlayIsAddedOnceAndHidesSafely() {
		Activity activity = activity();
		LoadingDialog loading = new LoadingDialog(activity);
		// Hiding before anything was shown must not throw.
		loading.hideLoading();
		ViewGroup content = activity.findViewById(android.R.id.content);
		int views = content.getChildCount();
		loading.showLoading("Connecting", null);
		loading.showLoading("GPS disabled", null);
		// Two shows add only one child, and the second one's text replaces the first.
		assertEquals(views + 1, content.getChildCount());
		assertTrue(visibleTexts(activity).contains("GPS disabled"));
		loading.hideLoading();
		// After hiding, the text is no longer among the visible texts.
		assertFalse(visibleTexts(activity).contains("GPS disabled"));
	}
}
