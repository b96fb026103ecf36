package com.solteno;

/**
 * The last GPS fix and the last network fix, each with the System.currentTimeMillis() it was
 * stored at. Coordinates are 0 and times 0 until a fix arrives.
 */
public class GPSCoordinates {

	private static double gpsLat;
	private static double gpsLon;
	private static long gpsTime;
	private static double networkLat;
	private static double networkLon;
	private static long networkTime;

	public static double getGpsLat() {
		return gpsLat;
	}

	public static void setGpsLat(double lat) {
		gpsLat = lat;
	}

	public static double getGpsLon() {
		return gpsLon;
	}

	public static void setGpsLon(double lon) {
		gpsLon = lon;
	}

	public static long getGpsTime() {
		return gpsTime;
	}

	public static void setGpsTime(long time) {
		gpsTime = time;
	}

	public static double getNetworkLat() {
		return networkLat;
	}

	public static void setNetworkLat(double lat) {
		networkLat = lat;
	}

	public static double getNetworkLon() {
		return networkLon;
	}

	public static void setNetworkLon(double lon) {
		networkLon = lon;
	}

	public static void setNetworkTime(long time) {
		networkTime = time;
	}
}
