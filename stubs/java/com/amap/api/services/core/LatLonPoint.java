/*
 * Stand-in for the map company's web services (com.amap.api.services), which can't be had here: a
 * small working replacement over the table of places in stubs/resources/places.tsv. Success is 0.
 */
package com.amap.api.services.core;

public class LatLonPoint {

	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
