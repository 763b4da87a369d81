/*
 * Stand-in for the map SDK (com.amap.api.maps): the real map renders and moves its camera only on
 * Android's GL thread with native code, which does not run here. A plain View keeps markers, camera
 * and info window, and tells the listeners as the app expects.
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;

public class Marker {

	private final AMap map;
	private final BitmapDescriptor icon;
	private final String title;
	private final String snippet;
	private volatile LatLng position;
	private volatile float rotateAngle;
	private boolean visible = true;
	private Object object;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.icon = options.icon;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		visible = false;
		map.removeMarker(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	/**
	 * The SDK's Marker has no such method; this one gives the icon's bitmap, or null when the
	 * options set no icon.
	 */
	public Bitmap getIcon(Context context) {
		return icon == null ? null : icon.getBitmap(context);
	}
}
