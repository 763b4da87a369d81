/*
 * Stand-in for the map company's web services (com.amap.api.services), which can't be had here: a
 * small working replacement over the table of places in stubs/resources/places.tsv. Success is 0.
 */
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.Places.Place;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers on the main thread: the places within the radius, nearest first; the address and city
	 * of the nearest place in the table.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		// The table is searched on the caller's thread before posting; the SDK's search does its
		// work in the background.
		List<Place> sorted = new ArrayList<Place>(Places.all());
		Collections.sort(sorted, new Comparator<Place>() {
			public int compare(Place a, Place b) {
				return Double.compare(a.distanceTo(query.point), b.distanceTo(query.point));
			}
		});
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (Place place : sorted) {
			if (place.distanceTo(query.point) <= query.radius) {
				pois.add(new PoiItem(place.name, place.address));
			}
		}
		Place nearest = sorted.get(0);
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
				nearest.city + nearest.district + nearest.address, nearest.city, pois));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
