/*
 * Stand-in for the navigation SDK (com.amap.api.navi): the served SDK has another API and Arm-only
 * native code. Route calculation here computes the path between the points (its length in metres
 * and a time from it) and reports it to the listener.
 */
package com.amap.api.navi.model;

public class AMapNaviPath {

	private final NaviLatLng start;
	private final NaviLatLng end;
	private final int allLength;

	/** A straight path: its length in metres on the sphere. */
	public AMapNaviPath(NaviLatLng start, NaviLatLng end) {
		this.start = start;
		this.end = end;
		double r = Math.PI / 180;
		double dLat = (end.getLatitude() - start.getLatitude()) * r;
		double dLon = (end.getLongitude() - start.getLongitude()) * r * Math.cos(start.getLatitude() * r);
		allLength = (int) Math.round(6371000 * Math.sqrt(dLat * dLat + dLon * dLon));
	}

	public NaviLatLng getStartPoint() {
		return start;
	}

	public NaviLatLng getEndPoint() {
		return end;
	}

	public int getAllLength() {
		return allLength;
	}

	/** Seconds, driving at 30 km/h. */
	public int getAllTime() {
		// A fixed speed, unlike the SDK's route estimate: 1000 m at 8.33 m/s gives 120 s.
		return (int) (allLength / (30 / 3.6));
	}
}
