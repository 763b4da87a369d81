/*
 * Serializable place with a title, description and coordinates in degrees. Only latitude and
 * longitude can be read back, and the constructor takes latitude before longitude.
 */
package com.zenvotec.passenger.common.sql;

import java.io.Serializable;

/**
 * 地点：名称、描述、纬度、经度
 */
public class POIContent implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String decription;
	private double latitude;
	private double longitude;

	public POIContent(String title, String decription, double latitude, double longitude) {
		this.title = title;
		this.decription = decription;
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
