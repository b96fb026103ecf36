// Stand-in for osmbonuspack's OSRMRoadManager (routing library not served by Maven Central; no
// OSRM server is reached): the road runs straight from waypoint to waypoint, and its length and
// duration are computed from those legs at a fixed speed.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class OSRMRoadManager extends RoadManager {

	/** Average driving speed in km/h used for the duration. */
	static final double SPEED_KMH = 40.0;

	public OSRMRoadManager(Context context) {
	}

	@Override
	public Road getRoad(ArrayList<GeoPoint> waypoints) {
		Road road = new Road();
		if (waypoints == null || waypoints.size() < 2) {
			return road;
		}
		road.mRouteHigh = new ArrayList<>(waypoints);
		for (int i = 1; i < waypoints.size(); i++) {
			road.mLength += waypoints.get(i - 1).distanceToAsDouble(waypoints.get(i)) / 1000.0;
		}
		road.mDuration = road.mLength / SPEED_KMH * 3600.0;
		road.mStatus = Road.STATUS_OK;
		return road;
	}
}
