package com.solteno.model;

/**
 * Length and driving time of the route between two points. Everything stays 0 or null when the
 * server could not be asked.
 */
public class RouteSummary {
	private String startPoint;
	private String endPoint;
	/**
	 * Seconds.
	 */
	private int totalTime;
	/**
	 * Metres.
	 */
	private int totalDistance;

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(int totalDistance) {
		this.totalDistance = totalDistance;
	}
}
