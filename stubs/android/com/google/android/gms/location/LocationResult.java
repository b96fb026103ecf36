// Stand-in for Google Play services' LocationResult (the Play services app that the served
// library talks to is not on these machines): the fixes of one delivery, oldest first.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

	private final List<Location> locations;

	LocationResult(List<Location> locations) {
		this.locations = locations;
	}

	public List<Location> getLocations() {
		return locations;
	}
}
