// Stand-in for Google Play services' LocationRequest (the Play services app that the served
// library talks to is not on these machines): how often and after how far a move fixes are wanted.
// The stood-in client asks LocationManager by interval and distance; priority and the fastest
// interval are taken and have no further effect there.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	long interval = 3600000;
	float smallestDisplacement;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		this.smallestDisplacement = meters;
		return this;
	}
}
