/*
 * Stand-in for the map SDK (com.amap.api.maps): the real map renders and moves its camera only on
 * Android's GL thread with native code, which does not run here. A plain View keeps markers, camera
 * and info window, and tells the listeners as the app expects.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate changeLatLng(final LatLng target) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(target, current.zoom, current.bearing);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(current.target, zoom, current.bearing);
			}
		};
	}

	/** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current, int width, int height) {
				LatLng sw = bounds.southwest, ne = bounds.northeast;
				LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
				// Latitude span is weighed like longitude here, while the real map's Mercator
				// projection stretches it away from the equator.
				double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
				int pixels = Math.max(1, Math.min(width, height) - 2 * padding);
				float zoom = span <= 0 ? 18 : (float) Math.min(18, Math.log(360.0 * pixels / (256 * span)) / Math.log(2));
				return new CameraPosition(centre, zoom, current.bearing);
			}
		};
	}
}
