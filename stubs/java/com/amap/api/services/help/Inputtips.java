/*
 * Stand-in for the map company's web services (com.amap.api.services), which can't be had here: a
 * small working replacement over the table of places in stubs/resources/places.tsv. Success is 0.
 */
package com.amap.api.services.help;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.Places.Place;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread with the places of the city whose name holds the keyword. */
	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null || keyword.trim().isEmpty()) {
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		final List<Tip> tips = new ArrayList<Tip>();
		for (Place place : Places.all()) {
			if ((city == null || place.city.equals(city)) && place.name.contains(keyword.trim())) {
				// The tip's district gets the district and the address joined, where the SDK's Tip
				// gives the district alone.
				tips.add(new Tip(place.name, place.district + place.address, place.point));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}
}
