package com.solteno;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Remembers which ride-progress stages were already notified, so each stage is notified once.
 * Stage flags are "0"/"1"/"2" text and the driving status is "true"/"false"; no getter returns
 * null.
 */
public class NotificationSettings {

	// keys
	public static final String PREF_TAXI_ON_WAY = "taxiOnWay";
	public static final String PREF_CUSTOMER_IN_CAR = "customerInCar";
	public static final String PREF_BOOK_COMPLETE = "bookComplete";
	public static final String PREF_DRIVING_STATUS = "drivingStatus";
	// defaults
	public static final String DEFAULT_STAGE = "0";
	public static final String DEFAULT_DRIVING_STATUS = "false";

	// instance
	private final SharedPreferences preferences;
	private static NotificationSettings nsettings;

	/**
	 * Lazily creates one shared instance on the first call; later calls ignore their context.
	 */
	public static NotificationSettings getInstance(Context context) {
		if (nsettings == null) {
			nsettings = new NotificationSettings(context);
		}
		return nsettings;
	}

	private NotificationSettings(Context context) {
		preferences = context.getSharedPreferences("NotificationSettings", Context.MODE_PRIVATE);
	}

	private void putString(String key, String value) {
		final Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getTaxiOnWay() {
		return preferences.getString(PREF_TAXI_ON_WAY, DEFAULT_STAGE);
	}

	public void setTaxiOnWay(String taxiOnWay) {
		putString(PREF_TAXI_ON_WAY, taxiOnWay);
	}

	public String getCustomerInCar() {
		return preferences.getString(PREF_CUSTOMER_IN_CAR, DEFAULT_STAGE);
	}

	public void setCustomerInCar(String customerInCar) {
		putString(PREF_CUSTOMER_IN_CAR, customerInCar);
	}

	public String getBookComplete() {
		return preferences.getString(PREF_BOOK_COMPLETE, DEFAULT_STAGE);
	}

	public void setBookComplete(String bookComplete) {
		putString(PREF_BOOK_COMPLETE, bookComplete);
	}

	public String getDrivingStatus() {
		return preferences.getString(PREF_DRIVING_STATUS, DEFAULT_DRIVING_STATUS);
	}

	public void setDrivingStatus(String drivingStatus) {
		putString(PREF_DRIVING_STATUS, drivingStatus);
	}
}
