/*
 * Stand-in for the navigation SDK (com.amap.api.navi): the served SDK has another API and Arm-only
 * native code. Route calculation here computes the path between the points (its length in metres
 * and a time from it) and reports it to the listener.
 */
package com.amap.api.navi;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class AMapNavi {

	public static final int DrivingDefault = 0;

	private static AMapNavi instance;
	private AMapNaviListener listener;
	private AMapNaviPath naviPath;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true without starting anything; the SDK starts GPS positioning.
	 */
	public boolean startGPS() {
		return true;
	}

	/** Computes the path from the first start to the first end and reports it on the main thread. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		// Way points, strategy and all but the first start and end are ignored here, unlike the
		// SDK.
		naviPath = new AMapNaviPath(from.get(0), to.get(0));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}
}
