// Stand-in for Google Play services' LocationCallback (the Play services app that the served
// library talks to is not on these machines): receives the fixes the fused client hands on.
package com.google.android.gms.location;

public abstract class LocationCallback {

	public void onLocationResult(LocationResult locationResult) {
	}
}
