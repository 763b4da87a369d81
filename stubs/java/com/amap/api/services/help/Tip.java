/*
 * Stand-in for the map company's web services (com.amap.api.services), which can't be had here: a
 * small working replacement over the table of places in stubs/resources/places.tsv. Success is 0.
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

	private final String name;
	private final String district;
	private final LatLonPoint point;

	Tip(String name, String district, LatLonPoint point) {
		this.name = name;
		this.district = district;
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
