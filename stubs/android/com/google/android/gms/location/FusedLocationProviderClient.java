// Stand-in for Google Play services' FusedLocationProviderClient (the Play services app that the
// served library talks to is not on these machines): hands on the fixes of Android's
// LocationManager, from the GPS provider and, when it is enabled, the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

	/** The LocationManager listeners of each callback, shared by all clients as in Play services. */
	private static final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

	private final LocationManager locationManager;

	FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The GPS provider, and the network provider when it is there and enabled. */
	private List<String> providers() {
		List<String> providers = new ArrayList<>();
		providers.add(LocationManager.GPS_PROVIDER);
		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	/** The newest last-known fix of the providers, or null when there is none. */
	public Task<Location> getLastLocation() {
		Location newest = null;
		for (String provider : providers()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return new Task<>(newest);
	}

	/**
	 * Fixes go to the callback on the looper's thread. A second request for the same callback
	 * replaces the first.
	 */
	public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		List<LocationListener> registered = new ArrayList<>();
		for (String provider : providers()) {
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
				}
			};
			locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, looper);
			registered.add(listener);
		}
		synchronized (listeners) {
			listeners.put(callback, registered);
		}
		return new Task<>(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		List<LocationListener> registered;
		synchronized (listeners) {
			registered = listeners.remove(callback);
		}
		if (registered != null) {
			for (LocationListener listener : registered) {
				locationManager.removeUpdates(listener);
			}
		}
		return new Task<>(null);
	}
}
