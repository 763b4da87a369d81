/*
 * Stand-in for the map company's web services (com.amap.api.services), which can't be had here: a
 * small working replacement over the table of places in stubs/resources/places.tsv. Success is 0.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;
	final float radius;

	/**
	 * The type is dropped; the SDK keeps it as the point's coordinate system.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String type) {
		this.point = point;
		this.radius = radius;
	}
}
