// Stand-in for Splunk MINT's Mint (the MINT SDK is not served by Maven Central; no crash-report
// service is reached): the session start and the events go to android.util.Log.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;

public class Mint {

	private static final String TAG = "Mint";

	public static void initAndStartSession(Application application, String apiKey) {
		Log.i(TAG, "session started for " + application.getPackageName() + " with key " + apiKey);
	}

	public static void logEvent(String name, MintLogLevel level, HashMap<String, Object> data) {
		Log.println(level.priority, TAG, name + " " + data);
	}
}
