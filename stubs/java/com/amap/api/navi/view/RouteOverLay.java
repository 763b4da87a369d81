/*
 * Stand-in for the navigation SDK (com.amap.api.navi): the served SDK has another API and Arm-only
 * native code. Route calculation here computes the path between the points (its length in metres
 * and a time from it) and reports it to the listener.
 */
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;

/** Keeps the path; on the map it marks the path's start and end. */
public class RouteOverLay {

	private final AMap map;
	private AMapNaviPath path;

	public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
		this.map = map;
		this.path = path;
	}

	public void setAMapNaviPath(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		if (path != null) {
			map.addMarker(new MarkerOptions().position(latLng(true)));
			map.addMarker(new MarkerOptions().position(latLng(false)));
		}
	}

	public void zoomToSpan() {
		if (path != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(
					new LatLngBounds.Builder().include(latLng(true)).include(latLng(false)).build(), 100));
		}
	}

	private LatLng latLng(boolean start) {
		return start ? new LatLng(path.getStartPoint().getLatitude(), path.getStartPoint().getLongitude())
				: new LatLng(path.getEndPoint().getLatitude(), path.getEndPoint().getLongitude());
	}
}
