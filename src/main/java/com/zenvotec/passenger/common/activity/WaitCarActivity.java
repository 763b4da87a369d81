/*
 * Shows a passenger the car assigned to their order until they board, then the route to their
 * destination. Order and driver data come either from plain launch extras or from a push payload
 * whose "msg" field is itself JSON text, and are recorded in the local message table and order
 * store. A Timer polls the vehicle position every 3 seconds and passes each reply to mHandler as
 * message 666; each update moves the car marker and, until boarding is confirmed, asks AMapNavi
 * for a pickup-to-driver route whose distance and time appear in the car marker's info window.
 * After boarding is confirmed, polling stops and the pickup-to-destination route is drawn instead.
 * Every network call runs off the main thread and returns its reply through mHandler, so all view
 * changes happen on the main thread.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.autonavi.tbt.TrafficFacilityInfo;
import com.zenvotec.passenger.common.application.XDApplication;
import com.zenvotec.passenger.common.sql.MessageSql;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.util.ImageCacheUtil;
import com.zenvotec.passenger.common.util.PointDouble;
import com.zenvotec.passenger.lianyungang.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the map's InfoWindowAdapter; onResume installs it so that getInfoWindow renders the
 * car marker's window.
 */
public class WaitCarActivity extends Activity implements View.OnClickListener, AMap.InfoWindowAdapter {

	/**
	 * CALCULATEERROR and CALCULATESUCCESS are the values calculateDriverRoute returns.
	 */
	private static final int GPSNO = 0, CALCULATEERROR = 1,
						CALCULATESUCCESS = 2;
	
	private static final String TAG = "WaitCarActivity";
	/**
	 * mHandler shows the Bitmap in msg.obj for IMG_GET_SUCCESS and a toast for IMG_GET_FAIL; the
	 * same handler is given to ImageCacheUtil in onCreate.
	 */
	public static final int IMG_GET_SUCCESS = 1111;
	public static final int IMG_GET_FAIL = 2222;
	private Button btn_not_get_in_car, btn_get_in_car, btn_call_driver,
					btn_cancel_call, btn_confirm_get_in, btn_not_get_in,
					btn_navi;
	private TextView tv_order_id,tv_lpn,tv_driverName,tv_carType;
	private LinearLayout ll_get_in_car;
	private ImageView img_driver_photo;
	private SQLiteDatabase mDB;
	private AlertDialog mAlertDialog;
	/**
	 * Static, so it holds for whichever instance last resumed or paused: onResume sets it true and
	 * onPause sets it false.
	 */
	public static boolean isForeground = false;
	/**
	 * tel stays 0 when the extra is missing or is the text "null", orderId defaults to -1 on the
	 * plain-extras path, and uid is set only from a push payload.
	 */
	long uid, vid, tel, orderId;
	/**
	 * Map-side coordinates after s2c conversion; endLat and endLon stay 0 until a destination
	 * arrives, and confirmGetInCar plans a route only when both are non-zero.
	 */
	double lat, lon, endLat, endLon;
	private double driverLat, driverLon;
	private OrderInfoDBManager mOrderInfoDBManager;
	String lpn,driverName;
	private String phoneNumber;
	private SharedPreferences preferences;
	private Dialog mDialog;
	/**
	 * Static because the static getInputStream reads it as the download URL.
	 */
	static String driverHeadImg;
	private ImageCacheUtil imageCacheUtil;
	int carType;
	
	private MapView mapView;
	private AMap aMap;
	private AMapNavi mAmapNavi;
	private RouteOverLay mRouteOverLay;
	private AMapNaviListener mAmapNaviListener;
	private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private MarkerOptions markerOption,carMarkerOption;
	private Marker marker,carMarker;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Request body for the position poll, built once in initDatas and reused by every timer run.
	 */
	JSONObject obj;
	private TextView tv_title;
	
	/**
	 * Switches what a route result means: false means pickup to driver shown as distance and time,
	 * true means pickup to destination drawn on the map.
	 */
	private boolean isConfirm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window calls precede setContentView, and requestWindowFeature must run before any
		// content is added or Android throws.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_car);
		MainActivity.isOrderBack = true;
		MessageSql mySql = new MessageSql(this, 1);
		mDB = mySql.getWritableDatabase();
		mOrderInfoDBManager = new OrderInfoDBManager(this);
		preferences = getSharedPreferences("setting", MODE_PRIVATE);
		imageCacheUtil = new ImageCacheUtil(getApplicationContext(), mHandler);
		// The receiver runs on the main thread, so no broadcast can reach it before onCreate
		// returns and the views it touches exist; onDestroy unregisters it.
		myReceiver = new IntentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.message");
		this.registerReceiver(myReceiver, filter);
		// Order matters: initDatas writes to the text views and calls setOverlayMarker, which
		// needs aMap, so both initView and initAmap must come first.
		initView();
		initAmap(savedInstanceState);
		initDatas();
	}

	private void initDatas() {

		// The launching screen picks the data format; for any other value the fields keep their
		// defaults and only the marker, labels and polling below run.
		String fromWhere = getIntent().getStringExtra("FromWhere");
		if (fromWhere.equals("MainActivity")
				|| fromWhere.equals("WaitAnswerActivity")
				|| fromWhere.equals("HistoryOrderListActivity")) {
			lpn = getIntent().getStringExtra("lpn");
			orderId = getIntent().getLongExtra("orderId", -1);
			String telStr = getIntent().getStringExtra("tel");
			// Long.parseLong throws NumberFormatException for any other non-numeric text.
			if(telStr!=null && !telStr.equals("null")){
				tel = Long.parseLong(telStr);
			}
			vid = getIntent().getLongExtra("vid", -1);
			// Intents carry degrees times one million as ints, so 34600000 becomes 34.6; s2c then
			// converts server coordinates to map coordinates.
			lat = getIntent().getIntExtra("lat", 0)/1000000.;
			lon = getIntent().getIntExtra("lon", 0)/1000000.;
			PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(lat, lon));
			lat = pd.getLat();
			lon = pd.getLon();
			carType = getIntent().getIntExtra("carType", 0);
			if(carType==1){
				tv_carType.setText(" ( 出租车 )");
			}
			driverName = getIntent().getStringExtra("driverName");
			tv_driverName.setText(driverName);
			driverHeadImg = getIntent().getStringExtra("driverHeadImg");
			//这里表明进来的话直接登记
			mOrderInfoDBManager.updateDriverInfo((int) orderId, lpn, vid, tel, "司机信息下发", driverName);
		} else if (fromWhere.equals("DriverInfo")
				|| fromWhere.equals("GetInCar")) {
			//下面这个是后台通信叫车的时候，后台返回过来的
			try {
				// The payload is nested: EXTRA_EXTRA holds JSON whose "msg" value is itself a JSON
				// string, and backslashes are stripped before that string is parsed. A missing key
				// throws JSONException, which skips the remaining fields and updateSQL but not the
				// code after the try.
				Bundle bundle = getIntent().getExtras();
				String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
				String mes = new JSONObject(message).getString("msg");
				mes = mes.replace("\\", "");
				JSONObject msg = new JSONObject(mes);
				lpn = msg.getString("lpn");
				vid = msg.getLong("vid");
				tel = msg.getLong("tel");
				uid = msg.getLong("uid");
				orderId = msg.getLong("orderId");
				carType = msg.getInt("carType");
				if(carType==1){
					tv_carType.setText(" ( 出租车 )");
				}
				lat = msg.getInt("lat")/1000000.;
				lon = msg.getInt("lon")/1000000.;
				PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(lat, lon));
				lat = pd.getLat();
				lon = pd.getLon();
				driverName = msg.getString("driverName");
				tv_driverName.setText(driverName);
				driverHeadImg = msg.getString("driverHeadImg");
				// Only the boarding payload carries end coordinates, and it reveals the
				// confirm-boarding panel.
				if (fromWhere.equals("GetInCar")) {
					ll_get_in_car.setVisibility(View.VISIBLE);
					endLat = msg.getInt("endLat")/1000000.;
					endLon = msg.getInt("endLon")/1000000.;
					PointDouble pdEnd = XDApplication.getModifyOffset().s2c(
							new PointDouble(endLat, endLon));
					endLat = pdEnd.getLat();
					endLon = pdEnd.getLon();
				}
				// Runs only after every key above parsed, so a row is never written with half the
				// fields.
				updateSQL(fromWhere);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} 
		
		tv_lpn.setText(lpn);
		tv_order_id.setText(" ( 订单号: " + orderId + " )");
		
		setOverlayMarker(lat, lon);
		
		//以服务器坐标去访问后台
		obj = new JSONObject();
		// The poll sends server coordinates, so c2s reverses the earlier s2c, and the values are
		// scaled by one million and truncated by the int cast, e.g. 34.6 becomes "34600000".
		try {
			PointDouble pd = XDApplication.getModifyOffset().c2s(new PointDouble(lat, lon));
			obj.put("lon", String.valueOf((int)(pd.getLon()*1000000)));
			obj.put("lat", String.valueOf((int)(pd.getLat()*1000000)));
			obj.put("vid", vid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The first run is immediate and later runs come every 3000 ms on the Timer's own thread,
		// where doPost blocks; with fixed-rate scheduling, runs that fall behind a slow post
		// execute back to back to catch up.
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				String ret = HttpRequester.doPost(obj,HttpRequester.getVehPositionURL);
				mHandler.obtainMessage(666, ret).sendToTarget();
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, 3000);
		
		// Fetched on its own thread because it is network I/O; ImageCacheUtil holds mHandler,
		// which is how results reach the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (driverHeadImg != null && !driverHeadImg.equals("")) {
					imageCacheUtil.getBitmapFromUrl(driverHeadImg);
				}
			}
		}).start();
	}

	private void initAmap(Bundle savedInstanceState) {
		
		// A shared singleton; its listener is attached in onResume, not here.
		mAmapNavi = AMapNavi.getInstance(this);

		mapView = (MapView)findViewById(R.id.map);
		// The MapView must receive the saved state here, and its onResume, onPause and onDestroy
		// are forwarded from the matching lifecycle methods below.
		mapView.onCreate(savedInstanceState);
		if(aMap == null){
			aMap = mapView.getMap();
		}
		// Drawn on only after boarding is confirmed, in onCalculateRouteSuccess.
		mRouteOverLay = new RouteOverLay(aMap, null, this);
		
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(true);
		uiSettings.setScaleControlsEnabled(true);
	}

	private void initView() {
		btn_not_get_in_car = (Button) findViewById(R.id.btn_not_get_in_car);
		btn_not_get_in_car.setOnClickListener(this);
		btn_get_in_car = (Button) findViewById(R.id.btn_get_in_car);
		btn_get_in_car.setOnClickListener(this);
		btn_call_driver = (Button) findViewById(R.id.btn_call_driver);
		btn_call_driver.setOnClickListener(this);
		btn_cancel_call = (Button) findViewById(R.id.btn_cancel_call);
		btn_cancel_call.setOnClickListener(this);
		
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_lpn = (TextView) findViewById(R.id.tv_lpn);
		tv_carType = (TextView) findViewById(R.id.tv_carType);
		img_driver_photo = (ImageView) findViewById(R.id.img_driver_photo);
		tv_driverName = (TextView) findViewById(R.id.tv_driverName);
		ll_get_in_car = (LinearLayout) findViewById(R.id.ll_get_in_car);
		btn_confirm_get_in = (Button) findViewById(R.id.btn_confirm_get_in);
		btn_confirm_get_in.setOnClickListener(this);
		btn_not_get_in = (Button) findViewById(R.id.btn_not_get_in);
		btn_not_get_in.setOnClickListener(this);
		btn_navi = (Button) findViewById(R.id.btn_navi);
		btn_navi.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * Writes one row to the "message" table and updates the stored order; any type other than the
	 * two handled writes nothing. The boarding case passes tel 0 and an empty driver name to
	 * updateDriverInfo.
	 */
	private void updateSQL(String type) {
		ContentValues values = new ContentValues();
		if (type.equals("DriverInfo")) {
			//在消息处显示消息（关于车的信息）
			values.put("leixing", "司机信息下发");
			values.put("lpn", lpn);
			values.put("vid", vid);
			values.put("tel", tel);
			values.put("uid", uid);
			values.put("orderId", orderId);
			values.put("lat", lat);
			values.put("lon", lon);
			values.put("amount", 0);
			values.put("flag", "请稍候，司机正在火速赶来");
			mDB.insert("message", null, values);

			//修改数据库中的订单状态
			mOrderInfoDBManager.updateDriverInfo((int) orderId, lpn, vid, tel,
					"司机信息下发", driverName);
		} else if (type.equals("GetInCar")) {
			values.put("leixing", "乘客上车信息");
			values.put("lpn", lpn);
			values.put("orderId", orderId);
			values.put("uid", uid);
			values.put("vid", vid);
			values.put("tel", tel);
			values.put("lon", lon);
			values.put("lat", lat);
			values.put("amount", 0);
			values.put("flag", "您已成功上车");
			mDB.insert("message", null, values);
			
			//修改数据库中的订单状态
			mOrderInfoDBManager.updateDriverInfo((int) orderId, lpn, vid, 0,
					"乘客上车信息", "");
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Showing dialogs are cancelled so they do not outlive the activity's window.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}

		// Must pair with the registerReceiver call in onCreate, otherwise this throws.
		unregisterReceiver(myReceiver);
		
		mapView.onDestroy();
		mapView = null;
		// Cancelling the timer stops further position polls, though a message 666 already queued
		// may still be handled.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		isForeground = true;
		
		// Re-requests the destination route when the user returns after confirming, because the
		// result is drawn only by the listener's success callback.
		if(isConfirm){
			calculateDestinationRoute();
		}
		aMap.setInfoWindowAdapter(this);
		// getAMapNaviListener returns one cached instance, so each resume re-attaches the same
		// listener to the singleton.
		AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		isForeground = false;
	}
	
	/**
	 * -1 is the skip marker: zoom is left alone when zoom is -1, and the centre is left alone only
	 * when both coordinates are -1.
	 */
	private void moveToCenter(double latitude, double longitude, int zoom){
		if(zoom != -1){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		}
		if(latitude != -1 || longitude != -1){
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
		}
	}
	
	/**
	 * 设置即时位置标志
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void setOverlayMarker(double latitude, double longitude) {
		// Removes the previous pickup marker before adding a fresh one, so repeated calls leave a
		// single marker.
		if (marker != null) {
			if (marker.isVisible()) {
				marker.remove();
			}
		}
		markerOption = new MarkerOptions();
		markerOption.position(new LatLng(latitude, longitude));
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.icon_start_all)));
		markerOption.setFlat(false);
		marker = aMap.addMarker(markerOption);
	}
	
	/**
	 * Called on every position reply, so the car marker is rebuilt with fresh options; this drops
	 * any title and snippet that showInfoWindow set until the next route result.
	 */
	private void setCarMarker(double latitude, double longitude) {
		if (carMarker != null) {
			if (carMarker.isVisible()) {
				carMarker.remove();
			}
		}
		carMarkerOption = new MarkerOptions();
		carMarkerOption.position(new LatLng(latitude, longitude));
		carMarkerOption.draggable(false);
		carMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.icon_car)));
		carMarkerOption.setFlat(false);
		carMarker = aMap.addMarker(carMarkerOption);
	}
	
	/**
	 * Callable from the panel button; after this, position updates stop and
	 * onCalculateRouteSuccess takes its drawing branch.
	 */
	private void confirmGetInCar(){
		isConfirm = true;
		btn_navi.setVisibility(View.VISIBLE);
		ll_get_in_car.setVisibility(View.GONE);
		tv_title.setText("订单执行中");
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		
		// Skipped when either coordinate is still 0, that is, when no destination has arrived.
		if(endLat!=0 && endLon!=0){
			//规划路线
			calculateDestinationRoute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_not_get_in_car:
			finish();
			break;
		case R.id.btn_navi://路线导航
			Intent intent = new Intent(this,NaviCustomActivity.class);
			// The order id is passed as an int, truncating a long id.
			intent.putExtra("orderId", (int)orderId);
			startActivity(intent);
			break;
		case R.id.btn_call_driver:
			//拨打司机电话，号码后四位隐藏显示
			String strTel = String.valueOf(tel);
			// Keeps all but the last four digits, e.g. 13812345678 shows as "1381234****"; with
			// fewer than four digits, including tel 0, only "****" remains.
			int len = strTel.length();
			strTel = strTel.substring(0, Math.max(len-4, 0))+"****";
			mAlertDialog = new AlertDialog.Builder(this)
			.setMessage(strTel)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Dials the full unmasked number; ACTION_CALL needs the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" + tel);
					callIntent.setData(data);
					startActivity(callIntent);
				}
			})
			.setCancelable(false)
			.show();
			
			break;
		case R.id.btn_cancel_call://取消叫车
			ifCancelCall();
			break;
		case R.id.btn_get_in_car://上车
			getInCar();
			break;
		case R.id.btn_confirm_get_in://确认上车
			confirmGetInCar();
			break;
		case R.id.btn_not_get_in://弹出对话框询问是否确实未上车；若是，就通知后台取消订单
			new AlertDialog.Builder(WaitCarActivity.this).setTitle("提示")
					.setMessage("请再次确认是否上车?")
					.setPositiveButton("未上车", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cancel request runs on a worker thread with reason 2, and
							// mHandler handles the reply as message 222.
							new Thread(new Runnable() {
								@Override
								public void run() {
									JSONObject obj = new JSONObject();
									try {
										obj.put("orderId", orderId);
										obj.put("reason", 2);
										String ret = HttpRequester.doPost(obj, HttpRequester.cancelCallURL);
										mHandler.obtainMessage(222, ret).sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the order to the boarding screen and closes this one.
	 */
	private void getInCar() {
		Intent getInCarIntent = new Intent(this, GetInCarActivity.class);
		try {
			// GetInCarActivity reads the order as the boarding push carries it
			JSONObject order = new JSONObject().put("lpn", lpn).put("orderId", orderId).put("uid", uid).put("vid", vid);
			// Builds the same nesting initDatas parses: outer JSON whose "msg" value is the
			// order's JSON text.
			getInCarIntent.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("msg", order.toString()).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(getInCarIntent);
		finish();
	}

	/**
	 * Two round trips: the order state is fetched first (message 678), and only then may a cancel
	 * request with reason 1 be sent (message 123). mDialog is the loading spinner, and every path
	 * of both handlers closes it.
	 */
	private void ifCancelCall() {
		mAlertDialog = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("司机正在火速赶来，请耐心等待！")
		.setPositiveButton("取消订单", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDialog = new AlertDialog.Builder(WaitCarActivity.this)
						.create();
				mDialog.show();
				mDialog.setContentView(R.layout.loading_process_dialog_anim);
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						//先查询订单状态，再决定是否取消
						JSONObject obj = new JSONObject();
						try {
							obj.put("orderId", orderId);
							String ret = HttpRequester.doPost(obj, HttpRequester.getOrderStateURL);
							Log.e("waitCarActivity_ret", ret + "");
							mHandler.obtainMessage(678,ret).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		}).setNegativeButton("继续等待", null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before confirmation the back key opens the cancel dialog; afterwards it only shows a
		// toast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isConfirm){
				ifCancelCall();
			}else{
				Toast.makeText(this,"订单正在执行，无法返回",Toast.LENGTH_SHORT).show();
			}
		}

		// Returns false without calling super, for every key.
		return false;
	}

	/**
	 * Created on the main thread during field initialisation, so it runs on the main looper;
	 * worker threads and the Timer post their results here by message code.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 666) {//更新司机车辆位置，并计算与乘客的距离
				String ret = (String) msg.obj;
				if (ret != null) {
					// A reply equal to this fixed text is shown as a toast instead of being parsed
					// as JSON.
					if (ret.equals("找不到服务器")) {
						Toast.makeText(WaitCarActivity.this, ret, Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								// Vehicle coordinates also come as degrees times one million and
								// get the same s2c conversion as the pickup point.
								int lat = json.getInt("lat");
								int lon = json.getInt("lon");
								PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(lat/1000000., lon/1000000.));
								setCarMarker(pd.getLat(), pd.getLon());
								// Stored so that calculateRoute uses this position as the route
								// end; the camera is moved to zoom 15 only when both values are
								// non-zero.
								driverLat = pd.getLat();
								driverLon = pd.getLon();
								//移动到车辆指定地点并缩放
								if(driverLat!=0 && driverLon!=0){
									moveToCenter(driverLat, driverLon,15);
								}
								// A new thread is started for each position reply, and the route
								// request is skipped once boarding is confirmed; the result comes
								// back through the navi listener.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											if (!isConfirm) {
												calculateRoute();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

				}
			} else if (msg.what == 123) {//后台返回的取消订单结果
				// Assumes mDialog was created by ifCancelCall, the only path that posts 123.
				mDialog.cancel();
				String ret = (String) msg.obj;
				System.out.println("订单取消结果：" + ret);
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						Toast.makeText(WaitCarActivity.this, ret, Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								Toast.makeText(WaitCarActivity.this, "取消订单成功",
										Toast.LENGTH_SHORT).show();
								mOrderInfoDBManager.updateState((int)orderId, 39);
								finish();
							} else {
								Toast.makeText(WaitCarActivity.this, "取消订单失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

				} else {
					Toast.makeText(WaitCarActivity.this, "取消订单失败，请重试。",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 678) {//获得订单状态，据此决定是否请求取消订单
				
				String ret = (String) msg.obj;
				System.out.println("订单状态：" + ret);
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						mDialog.cancel();
						Toast.makeText(WaitCarActivity.this, ret, Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(
									ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								int state = json.getInt("state");
								System.out.println("订单状态："+state);
								// Only state 2 leads to a cancel request; any other state closes
								// the screen.
								if (state == 2) {//请求后台取消订单
									new Thread(
											new Runnable() {
												@Override
												public void run() {
													JSONObject obj = new JSONObject();
													try {
														obj.put("orderId",
																orderId);
														obj.put("reason", 1);
														String ret = HttpRequester.doPost(
																obj,
																HttpRequester.cancelCallURL);
														Log.e("waitcaractivty_ret2",
																ret + "");
														mHandler.obtainMessage(
																123, ret)
																.sendToTarget();
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}).start();

								} else {
									// The order can no longer be cancelled from here, so the
									// screen closes.
									mDialog.cancel();
									Toast.makeText(WaitCarActivity.this, "订单已结束", Toast.LENGTH_SHORT).show();
									finish();
								}
							} else {
								mDialog.cancel();
								Toast.makeText(WaitCarActivity.this,
										"取消订单失败，请重试（状态错误）。", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							mDialog.cancel();
						}
					}
				} else {
					mDialog.cancel();
					Toast.makeText(WaitCarActivity.this, "取消订单失败，请重试。",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 888) {
				// Handles a reply with the same "rc" convention as the others: 0 is success.
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						Toast.makeText(WaitCarActivity.this, ret, Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(
									ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								Toast.makeText(WaitCarActivity.this,
										"正在通话中……", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(WaitCarActivity.this,
										"通话连接失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			} else if (msg.what == 798) {
				// 得到司机的图像
				Bitmap bm = (Bitmap) msg.obj;
				img_driver_photo.setImageBitmap(bm);
			} else if (msg.what == 222){//若乘客选择未上车，后台返回的取消结果的处理方式
				if(mDialog != null && mDialog.isShowing()){
					mDialog.cancel();
				}
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						Toast.makeText(WaitCarActivity.this, ret, Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								// On success the local order gets state 37 and the complaint
								// screen opens with the order id.
								mOrderInfoDBManager.updateState((int)orderId, 37);
								Intent complainIntent = new Intent();
								complainIntent.setClass(WaitCarActivity.this, ComplainActivity.class);
								complainIntent.putExtra("orderId", (int)orderId);
								startActivity(complainIntent);
								finish();
								Toast.makeText(WaitCarActivity.this, "取消订单成功", Toast.LENGTH_LONG).show();
								//跳转到投诉界面，把订单ID传过去
							} else {
								Toast.makeText(WaitCarActivity.this, "取消订单失败，请重试。", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			} else if (msg.what == IMG_GET_SUCCESS) {
				// Same display path as message 798.
				Bitmap bitmap = (Bitmap) msg.obj;
				img_driver_photo.setImageBitmap(bitmap);
			} else if (msg.what == IMG_GET_FAIL) {
				Toast.makeText(getApplicationContext(), "头像加载错误", Toast.LENGTH_LONG).show();
			}

		}
	};
	
	/**
	 * 开始进行路径规划
	 */
	private void calculateRoute(){
		// Route from the pickup point to the driver's last polled position; runs on the worker
		// thread started for each position reply.
		mStartPoints.clear();
		mStartPoints.add(new NaviLatLng(lat,lon));
		
		mEndPoints.clear();
		mEndPoints.add(new NaviLatLng(driverLat,driverLon));
		
		calculateDriverRoute();
	}
	
	
	/**
	 * Route from the pickup point to the destination; uses endLat and endLon even when they are
	 * still 0.
	 */
	private void calculateDestinationRoute(){
		if(!mStartPoints.isEmpty()){
			mStartPoints.clear();
			mStartPoints = new ArrayList<NaviLatLng>();
		}
		if(!mEndPoints.isEmpty()){
			mEndPoints.clear();
			mEndPoints = new ArrayList<NaviLatLng>();
		}
		
		mStartPoints.add(new NaviLatLng(lat,lon));
		
		mEndPoints.add(new NaviLatLng(endLat,endLon));
		
		calculateDriverRoute();
	}
	
	/**
	 * The boolean only says whether AMapNavi accepted the request; the route itself arrives later
	 * in onCalculateRouteSuccess.
	 */
	private int calculateDriverRoute(){
		int type = 0;
		int driveMode = AMapNavi.DrivingDefault;
		
		// Passes no waypoints.
		if(mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, driveMode)){
			type = CALCULATESUCCESS;
		}else{
			type = CALCULATEERROR;
		}
		return type;
	}
	
	/**
	 * Created lazily once and cached, so repeated onResume calls never stack up new listeners.
	 */
	private AMapNaviListener getAMapNaviListener() {
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {

				@Override
				public void onInitNaviSuccess() {

				}

				@Override
				public void onInitNaviFailure() {

				}

				@Override
				public void onStartNavi(int type) {
				}

				@Override
				public void onTrafficStatusUpdate() {
				}

				@Override
				public void onLocationChange(AMapNaviLocation location) {

				};

				@Override
				public void onGetNavigationText(int type, String text) {
				};

				@Override
				public void onEndEmulatorNavi() {
				}

				@Override
				public void onArriveDestination() {
				}

				@Override
				public void onCalculateRouteSuccess() {
					// One callback serves both route kinds, so isConfirm, read when the result
					// arrives, decides how it is used.
					AMapNaviPath mAMapNaviPath = mAmapNavi.getNaviPath();
					if (mAMapNaviPath != null) {
						if(!isConfirm){
							int intDis = mAMapNaviPath.getAllLength();
							int time = mAMapNaviPath.getAllTime();
							
							// Integer division by 60 turns the time into whole minutes, e.g. 754
							// becomes 12.
							time = time/60;
							
							showInfoWindow(intDis+"", time+"");
						}else{
							// Draws the destination route and zooms the camera to fit it.
							mRouteOverLay.setAMapNaviPath(mAMapNaviPath);
							mRouteOverLay.addToMap();
							mRouteOverLay.zoomToSpan();
						}
					}
				}

				@Override
				public void onCalculateRouteFailure(int errorInfo) {
				}

				@Override
				public void onReCalculateRouteForYaw() {
				}

				@Override
				public void onReCalculateRouteForTrafficJam() {
				}

				@Override
				public void onArrivedWayPoint(int wayID) {
				}

				@Override
				public void onGpsOpenStatus(boolean enabled) {
				}

				@Override
				@Deprecated
				public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
				}

				@Override
				public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {

				}

				@Override
				@Deprecated
				public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

				}

				@Override
				public void showCross(AMapNaviCross aMapNaviCross) {

				}

				@Override
				public void hideCross() {

				}

				@Override
				public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo,byte[] laneRecommendedInfo) {

				}

				@Override
				public void hideLaneInfo() {

				}

				@Override
				public void onCalculateMultipleRoutesSuccess(int[] routeIds) {

				}

				@Override
				public void onNaviInfoUpdate(NaviInfo naviInfo) {
					
				}

			};
		}
		return mAmapNaviListener;
	}
	
	private void showInfoWindow(String distance, String time) {
		// Does nothing until setCarMarker has created the options. The distance and time go into
		// title and snippet, and the marker is re-added so getInfoWindow can read them.
		if (carMarkerOption != null) {
			carMarkerOption.title(distance).snippet(time);
			if (carMarker != null) {
				if (carMarker.isVisible()) {
					carMarker.remove();
				}
			}
			carMarker = aMap.addMarker(carMarkerOption);
			carMarker.showInfoWindow();
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here lets the map use the full custom view from getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.waitcar_pop_window, null);
		TextView tv_dis_content = (TextView) infoWindow.findViewById(R.id.tv_distance_content);
		String title = marker.getTitle();
		if(title != null){
			// The title is always an integer string from showInfoWindow. Above 1000 it is shown to
			// one decimal, e.g. 2345 becomes 2.345, then round(23.45)/10 gives 2.3, and the
			// layout's own unit text is kept; 1000 or less shows the raw number with the unit
			// label changed.
			int intDis = Integer.parseInt(title);
			if(intDis>1000){
				double doubleDis = intDis/1000.0;
				String strDis = String.valueOf(Math.round(doubleDis*10)/10.0);
				tv_dis_content.setText(strDis);
			}else{
				tv_dis_content.setText(String.valueOf(intDis));
				TextView tv_dis_type = (TextView) infoWindow.findViewById(R.id.tv_distance_title);
				tv_dis_type.setText("米");
			}
		}
		
		String snippet = marker.getSnippet();
		if(snippet != null){
			TextView tv_time = (TextView) infoWindow.findViewById(R.id.tv_time);
			tv_time.setText(snippet);
		}
		return infoWindow;
	}
	
	/**
	 * The "ToWhere" extra routes each broadcast. Names of later screens close this one, and its
	 * own name delivers the destination: the confirm panel is shown and the cancel button hidden.
	 */
	public class IntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The comparisons call equals on this value directly.
			String toWhere = intent.getStringExtra("ToWhere");
			if (toWhere.equals("GetInCarActivity")
					|| toWhere.equals("WhereAreYouActivity")
					|| toWhere.equals("PayActivity")) {
				finish();
			} else if (toWhere.equals("WaitCarActivity")) {
				ll_get_in_car.setVisibility(View.VISIBLE);
				btn_cancel_call.setVisibility(View.GONE);
				// 接到要目的地的信息，然后显示出来
				endLat = intent.getIntExtra("endLat", 0)/1000000.;
				endLon = intent.getIntExtra("endLon", 0)/1000000.;
				//转为真实坐标
				PointDouble pdEnd = XDApplication.getModifyOffset().s2c(new PointDouble(endLat, endLon));
				// The boarding row is written with the new destination already converted.
				endLat = pdEnd.getLat();
				endLon = pdEnd.getLon();
				updateSQL("GetInCar");
			}
		}
	}

	private IntentReceiver myReceiver;
	
	/**
	 * Downloads driverHeadImg into external storage as pic.png, then decodes it into a rounded
	 * Bitmap posted to mHandler as message 798. It does network I/O, so Android requires it to run
	 * off the main thread.
	 */
	public void saveImageToDisk() {
		// 将其保存到sd卡中
		String path = Environment.getExternalStorageDirectory().getPath() + "/pic.png";
		// 从网络上获取资源，以输入流的形式写入到sd卡中
		InputStream in = getInputStream();
		// Copies the stream in 1024-byte chunks until read returns -1.
		byte[] buffer = new byte[1024];
		FileOutputStream fos = null;
		if (in != null) {
			try {
				fos = new FileOutputStream(path);
				Log.e("", "----create file suss");
				int len;
				while ((len = in.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					Log.e("", "----write file suss");
				}
				// The first decode reads only the image size, and the second decode, after
				// inJustDecodeBounds is reset, loads the pixels.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				Log.e("", "----outHeight1: " + opts.outHeight + "---outWidth1: "
						+ opts.outWidth);
				ImageCacheUtil.calculateInSampleSize(opts, 60, 60);
				opts.inJustDecodeBounds = false;
				// 转圆角效果
				Bitmap b = ImageCacheUtil.makeRoundCorner(BitmapFactory.decodeFile(path, opts));
				// A decode failure may yield null, and that null is passed on unchanged.
				mHandler.obtainMessage(798, b).sendToTarget();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns null when the URL is malformed, the connection fails or the status is not 200; the
	 * caller must close the stream.
	 */
	public static InputStream getInputStream() {
		URL url = null;
		InputStream in = null;
		try {
			url = new URL(driverHeadImg);
			if (url != null) {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Applies only to connecting; reading has no timeout set.
				conn.setConnectTimeout(3000);// 网络连接的超时的时间
				conn.setDoInput(true);// 设置可输入
				conn.setRequestMethod("GET");// 使用GET方法
				// Only an exact 200 counts as success.
				if (conn.getResponseCode() == 200) {// 连接成功
					in = conn.getInputStream();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

}
