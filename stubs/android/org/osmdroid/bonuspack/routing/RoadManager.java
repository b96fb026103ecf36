// Stand-in for osmbonuspack's RoadManager (routing library not served by Maven Central): gives a
// road for waypoints and draws it as a map line.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

public abstract class RoadManager {

	public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

	/**
	 * A line through the road's points; the caller sets its colour and width.
	 */
	public static Polyline buildRoadOverlay(Road road) {
		Polyline line = new Polyline();
		line.setPoints(road.mRouteHigh);
		return line;
	}
}
