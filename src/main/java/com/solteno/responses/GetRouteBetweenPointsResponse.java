/*
 * Builds an osmdroid GeoPoint list from a Points array of Lat/Lon objects, after the LoginResponse
 * fields.
 */
package com.solteno.responses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class GetRouteBetweenPointsResponse extends LoginResponse {

	private static final String mPointsTag = "Points";
	private static final String mLatTag = "Lat";
	private static final String mLonTag = "Lon";

	private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	/**
	 * The route as the server drew it, in degrees, from the first point to the last.
	 */
	public ArrayList<GeoPoint> getPoints() {
		return points;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		// No Points key leaves an empty list, never null.
		if (json != null && json.has(mPointsTag)) {
			try {
				JSONArray arr = json.getJSONArray(mPointsTag);
				for (int i = 0; i < arr.length(); ++i) {
					JSONObject o = arr.getJSONObject(i);
					// GeoPoint takes latitude first; a point with an unreadable Lat or Lon ends
					// the loop, keeping the points already added and setting response to 3.
					this.points.add(new GeoPoint(o.getDouble(mLatTag), o.getDouble(mLonTag)));
				}
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
