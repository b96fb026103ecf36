// Stand-in for Google Play services' GoogleApiAvailability (the Play services app that the served
// library talks to is not on these machines): the stood-in services are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** Nothing to install or update: the task succeeds at once. */
	public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
		return new Task<>(null);
	}
}
