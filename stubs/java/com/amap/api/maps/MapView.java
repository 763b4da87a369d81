/*
 * Stand-in for the map SDK (com.amap.api.maps): the real map renders and moves its camera only on
 * Android's GL thread with native code, which does not run here. A plain View keeps markers, camera
 * and info window, and tells the listeners as the app expects.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing here, while the real view creates, pauses and releases its
	 * GL map through them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				map.mapLoaded();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		map.draw(canvas, getWidth(), getHeight());
	}

	/** A drag moves the camera: the camera-change listener hears each step, and the end. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.drag(event);
	}
}
