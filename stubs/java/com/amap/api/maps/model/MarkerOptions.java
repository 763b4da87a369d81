/*
 * Stand-in for the map SDK (com.amap.api.maps): the real map renders and moves its camera only on
 * Android's GL thread with native code, which does not run here. A plain View keeps markers, camera
 * and info window, and tells the listeners as the app expects.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * draggable, setFlat and anchor are ignored here; the SDK applies them to the marker.
	 */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
