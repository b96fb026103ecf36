package com.solteno.util;

import android.location.Location;

import org.osmdroid.util.GeoPoint;

/**
 * A taxi unit shown on the map. Location is in degrees; AlternateHostId is 0 when the unit's
 * orders go to the main server.
 */
public class UnitMarker {
	public Location Location;
	public String UnitId;
	public String Imsi;
	public String CarPlate;
	public int Status;
	public int AlternateHostId;

	public UnitMarker(GeoPoint point, String unitId, String imsi, String carPlate, int status) {
		this(point, unitId, imsi, carPlate, status, 0);
	}

	public UnitMarker(GeoPoint point, String unitId, String imsi, String carPlate, int status, int idAlternateHost) {
		this.Location = new Location("unit");
		this.Location.setLatitude(point.getLatitude());
		this.Location.setLongitude(point.getLongitude());
		this.UnitId = unitId;
		this.Imsi = imsi;
		this.CarPlate = carPlate;
		this.Status = status;
		this.AlternateHostId = idAlternateHost;
	}
}
