package com.solteno.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's ANDROID_ID, which the app sends as its device id.
 */
public class AndroidId {

	private Context context;

	public AndroidId(Context context) {
		this.context = context;
	}

	/**
	 * Empty, never null, when the device has no id.
	 */
	public String getAndroidId() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}
}
