// Stand-in for osmbonuspack's Road (routing library not served by Maven Central): the route
// that OSRMRoadManager builds: its status, points, length and duration.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road {

	public static final int STATUS_OK = 0;
	/** Fewer than two waypoints: there is no route. */
	public static final int STATUS_INVALID = -1;

	public int mStatus = STATUS_INVALID;
	/** Length in km. */
	public double mLength;
	/** Duration in seconds. */
	public double mDuration;
	/** The points of the route, in driving order. */
	public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();
}
