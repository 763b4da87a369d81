/*
 * Stand-in for the map SDK (com.amap.api.maps): the real map renders and moves its camera only on
 * Android's GL thread with native code, which does not run here. A plain View keeps markers, camera
 * and info window, and tells the listeners as the app expects.
 */
package com.amap.api.maps.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static class Builder {
		private double south = 90, west = 180, north = -90, east = -180;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
