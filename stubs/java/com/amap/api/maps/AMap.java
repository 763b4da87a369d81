/*
 * Stand-in for the map SDK (com.amap.api.maps): the real map renders and moves its camera only on
 * Android's GL thread with native code, which does not run here. A plain View keeps markers, camera
 * and info window, and tells the listeners as the app expects.
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {

	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(34.6, 119.2), 10, 0);
	private OnCameraChangeListener cameraChangeListener;
	private OnMapLoadedListener mapLoadedListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private Location myLocation;
	private View infoWindow;
	private boolean loaded;
	private float lastX, lastY;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		synchronized (markers) {
			markers.add(marker);
		}
		view.postInvalidate();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.apply(camera, view.getWidth(), view.getHeight()));
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turning the location layer on activates the location source, which then reports fixes. */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				public void onLocationChanged(Location location) {
					myLocation = location;
					view.postInvalidate();
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	/**
	 * The rotate angle, style and type setters do nothing here, while the real map uses them to
	 * draw the location marker.
	 */
	public void setMyLocationRotateAngle(float angle) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationType(int type) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/**
	 * The listener is dropped, so info-window clicks reach nothing, unlike the real map.
	 */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	/**
	 * Dropped too: marker taps are never reported here, unlike the real map.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
		if (loaded) {
			listener.onMapLoaded();
		}
	}

	void mapLoaded() {
		loaded = true;
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	private void setCamera(CameraPosition position) {
		camera = position;
		view.postInvalidate();
	}

	/** Degrees of longitude per pixel at the camera's zoom. */
	double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, camera.zoom));
	}

	boolean drag(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(camera);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			double d = degreesPerPixel();
			LatLng t = camera.target;
			setCamera(new CameraPosition(new LatLng(t.latitude + (event.getY() - lastY) * d,
					t.longitude - (event.getX() - lastX) * d), camera.zoom, camera.bearing));
			lastX = event.getX();
			lastY = event.getY();
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(camera);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					cameraChangeListener.onCameraChangeFinish(camera);
				}
			}
			return true;
		}
		return false;
	}

	public void removeMarker(Marker marker) {
		synchronized (markers) {
			markers.remove(marker);
		}
		if (infoWindow != null && infoWindow.getTag() == marker) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
		view.postInvalidate();
	}

	/** Shows the adapter's view for the marker over the map, or the title and snippet without one. */
	public void showInfoWindow(Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			TextView bubble = new TextView(view.getContext());
			bubble.setBackgroundColor(Color.WHITE);
			bubble.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			window = bubble;
		}
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		infoWindow = window;
		if (window != null) {
			window.setTag(marker);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL);
			lp.topMargin = Math.max(0, view.getHeight() / 2 - 160);
			view.addView(window, lp);
		}
	}

	void draw(Canvas canvas, int width, int height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		double d = degreesPerPixel();
		List<Marker> copy;
		synchronized (markers) {
			copy = new ArrayList<Marker>(markers);
		}
		if (myLocation != null) {
			paint.setColor(Color.rgb(0x30, 0x60, 0xE0));
			canvas.drawCircle(x(myLocation.getLongitude(), width, d), y(myLocation.getLatitude(), height, d), 12, paint);
		}
		for (Marker marker : copy) {
			LatLng p = marker.getPosition();
			float x = x(p.longitude, width, d);
			float y = y(p.latitude, height, d);
			Bitmap icon = marker.getIcon(view.getContext());
			if (icon != null) {
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(x, y, 10, paint);
			}
		}
	}

	private float x(double longitude, int width, double d) {
		return (float) (width / 2.0 + (longitude - camera.target.longitude) / d);
	}

	/**
	 * Latitude maps to pixels linearly at the longitude scale, where the real map's Mercator
	 * projection stretches it away from the equator.
	 */
	private float y(double latitude, int height, double d) {
		return (float) (height / 2.0 - (latitude - camera.target.latitude) / d);
	}
}
