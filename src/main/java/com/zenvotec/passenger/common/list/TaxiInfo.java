/*
 * Position and id of one nearby vehicle. Coordinates are whole millionths of a degree, so 34.6021°
 * is stored as 34602100, which fits an int for any valid latitude or longitude.
 */
package com.zenvotec.passenger.common.list;

/**
 * 附近车辆，经纬度为度×1e6
 */
public class TaxiInfo {

	private int lat;
	private int lon;
	private long vid;

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public long getVid() {
		return vid;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}
}
