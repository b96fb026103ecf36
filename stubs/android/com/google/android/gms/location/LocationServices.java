// Stand-in for Google Play services' LocationServices (the Play services app that the served
// library talks to is not on these machines): gives the fused client that reads LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}
}
