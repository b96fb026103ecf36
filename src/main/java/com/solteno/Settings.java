package com.solteno;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solteno.payment.PaymentClass;

/**
 * The logged-in user, the last booked pickup and destination, and the app's stored choices, kept
 * in their own preferences file. No getter returns null.
 */
public class Settings {

	// keys
	public static final String PREF_EMAIL = "email";
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_NAME = "name";
	public static final String PREF_SURNAME = "surname";
	public static final String PREF_MOBILE = "mobile";
	public static final String PREF_LOGIN_ACTIVE = "loginActive";
	public static final String PREF_EKSTRA_ID_APP_USER = "ekstraIdAppUser";
	public static final String PREF_LAT = "lat";
	public static final String PREF_LON = "lon";
	public static final String PREF_LOCATION = "location";
	public static final String PREF_DESTINATION_LAT = "destinationLat";
	public static final String PREF_DESTINATION_LON = "destinationLon";
	public static final String PREF_DEFAULT_PAYMENT_TYPE = "defaultPaymentType";
	// defaults
	public static final String DEFAULT_TEXT = "";
	/**
	 * Callers parse the stored coordinates without a check, so they default to numeric text.
	 */
	public static final String DEFAULT_COORDINATE = "0.0";
	/**
	 * "0.0" is what the map reads as "no destination".
	 */
	public static final String DEFAULT_DESTINATION = "0.0";

	// instance
	private final SharedPreferences preferences;
	private static Settings settings;

	/**
	 * Lazily creates one shared instance on the first call; later calls ignore their context.
	 */
	public static Settings getInstance(Context context) {
		if (settings == null) {
			settings = new Settings(context);
		}
		return settings;
	}

	private Settings(Context context) {
		preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key, so its getter gives the default again.
	 */
	private void putString(String key, String value) {
		final Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getEmail() {
		return preferences.getString(PREF_EMAIL, DEFAULT_TEXT);
	}

	public void setEmail(String email) {
		putString(PREF_EMAIL, email);
	}

	public String getPassword() {
		return preferences.getString(PREF_PASSWORD, DEFAULT_TEXT);
	}

	public void setPassword(String password) {
		putString(PREF_PASSWORD, password);
	}

	public String getName() {
		return preferences.getString(PREF_NAME, DEFAULT_TEXT);
	}

	public void setName(String name) {
		putString(PREF_NAME, name);
	}

	public String getSurname() {
		return preferences.getString(PREF_SURNAME, DEFAULT_TEXT);
	}

	public void setSurname(String surname) {
		putString(PREF_SURNAME, surname);
	}

	public String getMobile() {
		return preferences.getString(PREF_MOBILE, DEFAULT_TEXT);
	}

	public void setMobile(String mobile) {
		putString(PREF_MOBILE, mobile);
	}

	/**
	 * Primitive on purpose: callers hand the value to Intent.putExtra and read it back with
	 * getBoolean.
	 */
	public boolean getLoginActive() {
		return preferences.getBoolean(PREF_LOGIN_ACTIVE, false);
	}

	public void setLoginActive(boolean loginActive) {
		final Editor editor = preferences.edit();
		editor.putBoolean(PREF_LOGIN_ACTIVE, loginActive);
		editor.commit();
	}

	public int getEkstraIdAppUser() {
		return preferences.getInt(PREF_EKSTRA_ID_APP_USER, 0);
	}

	public void setEkstraIdAppUser(int ekstraIdAppUser) {
		final Editor editor = preferences.edit();
		editor.putInt(PREF_EKSTRA_ID_APP_USER, ekstraIdAppUser);
		editor.commit();
	}

	/**
	 * Pickup of the current order. Coordinates are kept as text, as the callers write them.
	 */
	public String getLat() {
		return preferences.getString(PREF_LAT, DEFAULT_COORDINATE);
	}

	public void setLat(String lat) {
		putString(PREF_LAT, lat);
	}

	public String getLon() {
		return preferences.getString(PREF_LON, DEFAULT_COORDINATE);
	}

	public void setLon(String lon) {
		putString(PREF_LON, lon);
	}

	public String getLocation() {
		return preferences.getString(PREF_LOCATION, DEFAULT_TEXT);
	}

	public void setLocation(String location) {
		putString(PREF_LOCATION, location);
	}

	/**
	 * Destination of the current order; "0.0" means there is none.
	 */
	public String getDestinationLat() {
		return preferences.getString(PREF_DESTINATION_LAT, DEFAULT_DESTINATION);
	}

	public void setDestinationLat(String destinationLat) {
		putString(PREF_DESTINATION_LAT, destinationLat);
	}

	public String getDestinationLon() {
		return preferences.getString(PREF_DESTINATION_LON, DEFAULT_DESTINATION);
	}

	public void setDestinationLon(String destinationLon) {
		putString(PREF_DESTINATION_LON, destinationLon);
	}

	/**
	 * Stored by constant name; a missing or unknown name gives Cash.
	 */
	public PaymentClass.PaymentType getDefaultPaymentType() {
		try {
			return PaymentClass.PaymentType.valueOf(preferences.getString(PREF_DEFAULT_PAYMENT_TYPE, DEFAULT_TEXT));
		} catch (IllegalArgumentException e) {
			return PaymentClass.PaymentType.Cash;
		}
	}
}
