/*
 * Shows a map that plots a driving route from the device's position to the destination of a stored
 * order, then hands off to turn-by-turn navigation. onCreate loads the order on a worker thread
 * and posts it to mHandler, which sets the end coordinate. The start comes from the last known GPS
 * fix in onResume or from the navigation location callback. Whichever of these three paths first
 * finds both ends non-zero and isCalculate false requests the route, and the shared isCalculate
 * flag keeps it to one request per instance. The success callback draws the route, shows distance
 * and minutes, launches NaviCustomActivity and finishes this activity.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.zenvotec.passenger.common.application.XDApplication;
import com.zenvotec.passenger.common.list.OrderInfo;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.util.PointDouble;
import com.zenvotec.passenger.lianyungang.R;

import java.util.ArrayList;
import java.util.List;

/******************************************************************
 *
 *<p>描述:去目的地 </p>
 *
 *******************************************************************/
public class GoToDestinationActivity extends Activity implements
										 AMap.InfoWindowAdapter,
										 LocationSource,
										 GeocodeSearch.OnGeocodeSearchListener,
										 View.OnClickListener {

	/**
	 * Result codes returned by calculateDriverRoute to say whether the route request was accepted.
	 */
	private static final int CALCULATEERROR = 1;
	private static final int CALCULATESUCCESS = 2;
	/**
	 * Static and public so other classes can read it; it is true between onResume and onPause of
	 * the latest instance.
	 */
	public static boolean isForeground = false;
	/**
	 * Message what for the order loaded by the worker thread in onCreate.
	 */
	private static final int GET_INFO = 111;
	private static final int GPSNO = 0;
	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	LocationManager locationManager;
	Location currentLocation;
	private AMapNavi mAmapNavi;
	private AMapNaviPath mAMapNaviPath;
	private RouteOverLay mRouteOverLay;
	private AMapNaviListener mAmapNaviListener;
	private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	/**
	 * Set only by onCalculateRouteSuccess; until then the navigation button does nothing.
	 */
	private boolean isCalculateRouteSuccess = false;
	/**
	 * Once true it is never reset, so route calculation is requested at most once per activity
	 * instance.
	 */
	private boolean isCalculate = false;
	private Button btnNavi;
	private int orderId;
	private TextView tvDistance;
	private TextView tvTime;
	private OrderInfoDBManager mOrderInfoDBManager;
	private OrderInfo mOrderInfo;
	/**
	 * Coordinates in degrees; 0 is treated as not yet known by every guard that triggers
	 * calculateRoute.
	 */
	private double startLat;
	private double startLon;
	private double endLat;
	private double endLon;

	/**
	 * Created on the main thread, so the order posted from the worker thread is handled on the UI
	 * thread where the fields and views are used.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_INFO:
				//订单信息
				mOrderInfo = (OrderInfo) msg.obj;
				// The order stores coordinates as integers scaled by a million, so 34600000
				// becomes 34.6 degrees before the s2c conversion, the same conversion onResume
				// applies to the GPS fix.
				endLat = mOrderInfo.getEndLat()/1e6;
				endLon = mOrderInfo.getEndLon()/1e6;
				PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(endLat,endLon)); // 偏移
				endLat = pd.getLat();
				endLon = pd.getLon();
				// A start of 0 means no fix yet; the first navigation fix then calculates the route.
				if (startLat != 0 && startLon != 0) {
					//计算路径
					if (!isCalculate) {
						// The flag is set before calculateRoute so that onResume or
						// onLocationChange, arriving later, does not start a second request.
						isCalculate = true;
						calculateRoute();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must run before setContentView, which follows.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goto_destination);

		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvTime = (TextView) findViewById(R.id.tv_time);
		btnNavi = (Button) findViewById(R.id.btn_navi);
		btnNavi.setOnClickListener(this);

		mOrderInfoDBManager = new OrderInfoDBManager(this);

		//获取orderId
		orderId = getIntent().getIntExtra("orderId", -1);
		// The database query runs off the main thread; its result reaches mHandler as a GET_INFO
		// message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mOrderInfo = mOrderInfoDBManager.queryInfoById(orderId);
				mHandler.obtainMessage(GET_INFO, mOrderInfo).sendToTarget();
			}
		}).start();
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(true);// 显示默认的指南针(罗盘)
		uiSettings.setScaleControlsEnabled(true);// 控制比例尺控件是否显示
		// The overlay starts with no path; onCalculateRouteSuccess supplies one once the
		// asynchronous calculation completes.
		mAmapNavi = AMapNavi.getInstance(this);
		mRouteOverLay = new RouteOverLay(aMap, null, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mapView.onDestroy();
		mapView = null;
	}

	@Override
	protected void onPause() {
		//在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
		mapView.onPause();
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
		mapView.onResume();
		isForeground = true;
		// Registered on every resume; getAMapNaviListener returns the same cached listener each
		// time.
		AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
		// Starts the navigation positioning that feeds onLocationChange with fixes.
		mAmapNavi.startGPS();
		if (mListener == null || currentLocation == null) {
			// 小蓝点
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// May be null when the GPS provider has no stored fix; the start then stays 0 until
			// onLocationChange supplies one.
			currentLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (currentLocation != null) {
				PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(currentLocation.getLatitude(),currentLocation.getLongitude())); // 偏移
				startLat = pd.getLat();
				startLon = pd.getLon();
				moveToCenter(startLat,startLon,17);
			}
			// 设置自定义定位蓝点
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			// 设置小蓝点的图标
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.point));
			// 设置圆形的边框颜色
			myLocationStyle.strokeColor(Color.argb(100, 0, 0, 180));
			// 设置圆形的填充颜色
			myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
			// 设置边框的宽度
			myLocationStyle.strokeWidth(2);
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setMyLocationRotateAngle(180);
			// 设置定位监听
			aMap.setLocationSource(this);
			// 是否可触发定位并显示定位层
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationEnabled(true);
			// 跟随模式
			aMap.setMyLocationType(2);
			aMap.setInfoWindowAdapter(this);
		}
		// Covers the case where the order loaded and a start fix exists before this resume.
		if (startLat != 0 && startLon != 0 && endLat != 0 && endLon != 0) {
			//计算路径
			if (!isCalculate) {
				isCalculate = true;
				calculateRoute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_navi:
			// Before a route has succeeded the click is silently ignored.
			if (isCalculateRouteSuccess){
				Intent intentNavi = new Intent(GoToDestinationActivity.this, NaviCustomActivity.class);
				// NEW_TASK is set the same way as in the automatic launch after route success.
				intentNavi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentNavi);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity and reports the key as consumed; other keys use the default
		// handling.
		boolean isCancel = false;
		//点击返回
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			isCancel = true;
		}else{
			isCancel = super.onKeyDown(keyCode, event);
		}
		return isCancel;
	}

	/**
	 * 迅速移动到视图中心
	 * @param latitude
	 * @param longitude
	 * @param zoom
	 */
	private void moveToCenter(double latitude,double longitude,int zoom) {
		// -1 means leave zoom unchanged; the position is skipped only when latitude and longitude
		// are both -1.
		if (zoom != -1) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		}
		if(latitude != -1.0 || longitude != -1.0) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The map passes its listener here once setMyLocationEnabled(true) is applied with this
		// activity as location source; onResume treats a null listener as needing setup again.
		mListener = onLocationChangedListener;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}

	/**
	 * 计算路线
	 */
	private void calculateRoute() {
		// Both lists are cleared so repeated calls hold exactly one start point and one end point.
		mStartPoints.clear();
		mStartPoints.add(new NaviLatLng(startLat, startLon));
		mEndPoints.clear();
		mEndPoints.add(new NaviLatLng(endLat, endLon));

		calculateDriverRoute();
	}

	/**
	 * 通过AMapNavi算路
	 *
	 * @return 算路结果码
	 */
	private int calculateDriverRoute() {
		int code;
		// The boolean only reports whether the request was accepted; the route itself arrives
		// later through onCalculateRouteSuccess or onCalculateRouteFailure. No waypoints are
		// passed, and the default driving strategy is used.
		boolean isSuccess = mAmapNavi.calculateDriveRoute(mStartPoints,
				mEndPoints, null, AMapNavi.DrivingDefault);
		if (isSuccess) {
			code = CALCULATESUCCESS;
		} else {
			code = CALCULATEERROR;
		}
		return code;
	}

	/**
	 * 初始化AMapNaviListener
	 *
	 */
	private AMapNaviListener getAMapNaviListener() {
		// Built once and cached, so each onResume registers the same object.
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {
				@Override
				public void onTrafficStatusUpdate() {

				}

				@Override
				public void onStartNavi(int type) {

				}

				@Override
				public void onReCalculateRouteForYaw() {

				}

				@Override
				public void onReCalculateRouteForTrafficJam() {

				}

				/**
				 * 定位回调
				 * @param location
				 */
				@Override
				public void onLocationChange(AMapNaviLocation location) {
					// Navigation coordinates are stored as received, without the s2c conversion
					// onResume applies.
					startLat = location.getCoord().getLatitude();
					startLon = location.getCoord().getLongitude();
					// The order's destination may have come before any fix.
					if (endLat != 0 && endLon != 0 && !isCalculate) {
						// Same once-only guard as in mHandler and onResume.
						isCalculate = true;
						calculateRoute();
					}
				}

				@Override
				public void onInitNaviSuccess() {

				}

				@Override
				public void onInitNaviFailure() {

				}

				@Override
				public void onGetNavigationText(int i, String s) {

				}

				@Override
				public void onEndEmulatorNavi() {

				}

				/**
				 * 算路成功回调。
				 */
				@Override
				public void onCalculateRouteSuccess() {
					// Set even when getNaviPath returns null, so the button can still launch
					// navigation in that case.
					isCalculateRouteSuccess = true;
					AMapNaviPath naviPath = mAmapNavi.getNaviPath();
					if (naviPath != null) {
						mRouteOverLay.setAMapNaviPath(naviPath);
						mRouteOverLay.addToMap();
						mRouteOverLay.zoomToSpan();
						mAMapNaviPath = mAmapNavi.getNaviPath();
						// Length is divided by 1000 for kilometres and rounded to one decimal,
						// e.g. 12345 gives 12.345, then round(123.45) = 123, giving 12.3公里.
						int dis = mAMapNaviPath.getAllLength();
						//总距离
						double doubleDis = dis/1000.0;
						String strDis = String.valueOf(Math.round(doubleDis*10)/10.0);
						tvDistance.setText(strDis+"公里");

						int time = mAMapNaviPath.getAllTime();
						// Integer division truncates the seconds to whole minutes, e.g. 754
						// seconds shows 12分钟.
						time = time/60;
						//总时间
						tvTime.setText(time+"分钟");

						// Navigation starts automatically and this screen finishes, so the
						// distance and time views are visible only briefly.
						Intent intentNavi = new Intent(GoToDestinationActivity.this, NaviCustomActivity.class);
						intentNavi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentNavi);
						finish();
					}
				}

				// Nothing is done on failure; isCalculate stays true, so this instance makes no
				// further route request.
				@Override
				public void onCalculateRouteFailure(int i) {

				}

				@Override
				public void onArrivedWayPoint(int i) {

				}

				@Override
				public void onArriveDestination() {

				}

				@Override
				public void onGpsOpenStatus(boolean b) {

				}

				@Override
				public void onCalculateMultipleRoutesSuccess(int[] ints) {

				}

				@Override
				public void onNaviInfoUpdate(NaviInfo naviInfo) {

				}

				@Override
				public void showCross(AMapNaviCross aMapNaviCross) {

				}

				@Override
				public void hideCross() {

				}

				@Override
				public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos,
											byte[] bytes, byte[] bytes1) {

				}

				@Override
				public void hideLaneInfo() {

				}

				// Deprecated callbacks are still implemented because the listener interface
				// declares them.
				@Override
				@Deprecated
				public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
				}

				@Override
				@Deprecated
				public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

				}

				@Override
				public void OnUpdateTrafficFacility(
						AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

				}
			};

		}
		return mAmapNaviListener;
	}
}
