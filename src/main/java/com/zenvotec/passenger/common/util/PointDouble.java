/*
 * Immutable pair of latitude and longitude in degrees, read through getters.
 */
package com.zenvotec.passenger.common.util;

/**
 * 经纬度点（度）
 */
public class PointDouble {

	double lat;
	double lon;

	public PointDouble(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
