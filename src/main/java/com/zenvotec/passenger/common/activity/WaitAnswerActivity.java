/*
 * Shows the waiting screen for a placed taxi order. It uses an AMap map centred on the start
 * point, with a start marker whose info window counts seconds and notified cars, and taxi markers
 * that slide between polls. Two java.util.Timer threads drive it: a 1 s counter that posts message
 * 777, and a 10 s polling task that posts the start position and then queries the order, posting
 * 333 and 321. All background replies go back through mHandler on the main thread, which redraws
 * markers, shows prompts, hands over to WaitCarActivity or finishes, depending on the reply.
 * Cancelling runs through ifCancel, a state query (789) and a cancel request (111). onPause stops
 * both timers and onResume restarts those that were running.
 */
package com.zenvotec.passenger.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenvotec.passenger.common.application.XDApplication;
import com.zenvotec.passenger.common.list.TaxiInfo;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.sql.POIContent_poi;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.util.PointDouble;
import com.zenvotec.passenger.lianyungang.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mHandler is an anonymous inner Handler, which this lint annotation silences; it is built during
 * construction on the main thread, so its messages are handled there.
 */
@SuppressLint("HandlerLeak")
public class WaitAnswerActivity extends Activity implements View.OnClickListener{
	/**
	 * Taken from mapView in onCreate; every marker on this screen is added through it.
	 */
	private AMap aMap;
	/**
	 * Set from the XiaoFei extra and by the four amount buttons to 0, 5, 10 or 20.
	 */
	private int xiaoFei = 0;
	/**
	 * null means none; the ok button stores the edit text, or null when that text is blank after
	 * trimming.
	 */
	private String shaoHua = null;
	/**
	 * Mirror the visibility of ll_shao_hua and ll_xiao_fei; onClick keeps at most one of the two
	 * panels open and updates the flag with each change.
	 */
	private boolean isShaoHuaVisibility = false;
	private boolean isXiaoFeiVisibility = false;
	private Button btn_send, btn_shao_hua, btn_xiao_fei, btn_xiao_fei_0, btn_xiao_fei_5, btn_xiao_fei_10,
	btn_xiao_fei_20,btn_shao_hua_ok, btn_control_call, btn_cancel;
	private EditText et_shao_hua;
	private LinearLayout ll_shao_hua, ll_xiao_fei;

	/**
	 * The start-point marker; setOverlayMarker and showInfoWindow replace it by adding a new
	 * Marker, so showInfoWindow needs markerOption to be set first.
	 */
	private Marker marker;
	private MarkerOptions markerOption;
	
	private POIContent_poi startPOI, endPOI;
	
	/**
	 * -1 when the Intent has no orderId; the order queries in pollingTask and ifCancel are sent
	 * only when it is above 0.
	 */
	private long orderId = -1;
	
	private long userID = -1;
	private String phoneNumber;
	
	private MapView mapView;
	/**
	 * timer drives the 1 s count and pollingTimer runs pollingTask every 10 s; a cancelled Timer
	 * or TimerTask cannot be scheduled again, so every restart builds new ones.
	 */
	private Timer timer, pollingTimer;
	private TimerTask timerTask, pollingTask;
	// Whether the counter and the polling were running when onPause stopped them.
	private boolean isCounting, isPolling;

	private MarkerOptions carMarkerOption;
	/**
	 * One Marker per taxi vid; each carries its TaxiInfo through setObject, and the 333 branch
	 * reads it back through getObject to match vids.
	 */
	private List<Marker> carMarkerList;
	/**
	 * Rebuilt from each successful 333 reply and only used while syncing carMarkerList.
	 */
	private List<TaxiInfo> taxiInfoList;
	
	private Set<String> tagSet;
	
	private SharedPreferences preferences;
	
	private static final String TAG = "WaitAnswerActivity";
	/**
	 * true between onResume and onPause; public and static, so it can be read without a reference
	 * to this activity.
	 */
	public static boolean isForeground = false;
	
	/**
	 * Loading dialog opened after the cancel prompt's 确定; the 111, 789 and state 2 paths close it.
	 */
	private Dialog mDialog;
	
	/**
	 * Holds the most recent prompt; the timeout and order-state prompts cancel the one showing
	 * before replacing it, and onDestroy cancels whatever is left.
	 */
	private AlertDialog mAlertDialog;
	
	private Thread mThread;
	
	private OrderInfoDBManager mOrderInfoDBManager;
	
	private IntentReceiver myReceiver;
	
	/**
	 * Raised on each 777 tick, about once per second while timer runs; restarts keep its value,
	 * and it gates both the timeout prompt and the state 2 hand-off.
	 */
	private int waitSecond = 0;
	/**
	 * Taken from each successful 321 reply and shown in the start marker's info window.
	 */
	private int notifyCarNum = 0;
	
	/**
	 * Only read in the 777 branch; while it is false the timeout prompt fires after 90 counted
	 * seconds.
	 */
	private boolean ifContinue = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window setup comes before super.onCreate and setContentView, because
		// requestWindowFeature must be called before any content is set.
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wait_answer);
		
		mOrderInfoDBManager = new OrderInfoDBManager(WaitAnswerActivity.this);
		
		btn_send = (Button) findViewById(R.id.btn_sendWait);
		btn_send.setOnClickListener(this);
		
		btn_shao_hua = (Button) findViewById(R.id.btn_shao_hua);
		btn_shao_hua.setOnClickListener(this);
		
		btn_xiao_fei = (Button) findViewById(R.id.btn_xiao_fei);
		btn_xiao_fei.setOnClickListener(this);
		
		btn_xiao_fei_0 = (Button) findViewById(R.id.btn_xiao_fei_0);
		btn_xiao_fei_0.setOnClickListener(this);
		
		btn_xiao_fei_5 = (Button) findViewById(R.id.btn_xiao_fei_5);
		btn_xiao_fei_5.setOnClickListener(this);
		
		btn_xiao_fei_10 = (Button) findViewById(R.id.btn_xiao_fei_10);
		btn_xiao_fei_10.setOnClickListener(this);
		
		btn_xiao_fei_20 = (Button) findViewById(R.id.btn_xiao_fei_20);
		btn_xiao_fei_20.setOnClickListener(this);
		
		btn_shao_hua_ok = (Button) findViewById(R.id.btn_shao_hua_ok);
		btn_shao_hua_ok.setOnClickListener(this);
		
		btn_control_call = (Button) findViewById(R.id.btn_control_call);
		btn_control_call.setOnClickListener(this);
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		et_shao_hua = (EditText) findViewById(R.id.et_shao_hua);
		
		ll_xiao_fei = (LinearLayout) findViewById(R.id.ll_xiao_fei);
		ll_shao_hua = (LinearLayout) findViewById(R.id.ll_shao_hua);
		
		MainActivity.isOrderBack = true;
		
		// Same "setting" file in which the 321 branch records lastOrderState.
		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		
		// Registered for the whole lifetime, from onCreate to onDestroy, including while the
		// screen is paused.
		myReceiver = new IntentReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.intent.action.message");
		WaitAnswerActivity.this.registerReceiver(myReceiver , mFilter);
		
		//mapview
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(true);
		uiSettings.setScaleControlsEnabled(true);
		
		// StartPOIContent_poi must be present, since startPOI is dereferenced below with no null
		// check; UserID and orderId fall back to -1 when missing.
		Intent it = getIntent();
		startPOI = (POIContent_poi) it.getSerializableExtra("StartPOIContent_poi");
		endPOI = (POIContent_poi) it.getSerializableExtra("EndPOIContent_poi");
		xiaoFei = it.getIntExtra("XiaoFei", 0);
		shaoHua = it.getStringExtra("ShaoHua");
		phoneNumber = it.getStringExtra("PhoneNumber");
		userID = it.getLongExtra("UserID", -1l);
		orderId = it.getLongExtra("orderId", -1l);
		
		//如果含有召车信息的话，更新召车信息
		if(xiaoFei == 5){
			btn_xiao_fei.setText("5元");
		}else if(xiaoFei == 10){
			btn_xiao_fei.setText("10元");
		}else if(xiaoFei == 20){
			btn_xiao_fei.setText("20元");
		}
		
		if(shaoHua != null){
			btn_shao_hua.setText("已捎话");
			et_shao_hua.setText(shaoHua);
		}
		
		// Centres at zoom 16 and places the start marker, which showInfoWindow then retitles every
		// second.
		moveToCenter(startPOI.getLatitude(), startPOI.getLongitude(), 16);
		setOverlayMarker(startPOI.getLatitude(), startPOI.getLongitude());
		
		// gpsObj and orderObj are built once here and reused by every run of pollingTask. The
		// posted position is therefore always the start POI's, and the order query always uses
		// the orderId from the Intent.
		gpsObj = new JSONObject();
		orderObj = new JSONObject();
        
		try {
			PointDouble pd = XDApplication.getModifyOffset().c2s(new PointDouble(startPOI.getLatitude(),startPOI.getLongitude()));
			// Coordinates pass through getModifyOffset().c2s, are scaled by 1E6 and truncated to
			// int, then sent as strings; a longitude of 120.25 becomes "120250000".
			gpsObj.put("lon", String.valueOf((int)(pd.getLon()*1E6)));
			gpsObj.put("lat", String.valueOf((int)(pd.getLat()*1E6)));
			orderObj.put("orderId", orderId);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        
        //在不同的线程中刷新 
		timer = new Timer();
		// The task only posts 777; the count and all UI work happen in mHandler on the main
		// thread, not on the Timer thread.
		timerTask = new TimerTask(){
			public void run(){
			    mHandler.obtainMessage(777).sendToTarget();
		    }
		};
		// Delay 0, so the first tick shows 0S at once.
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
		
		//10秒后再次取当前GPS
		pollingTimer = new Timer();
		// Runs on pollingTimer's own thread, so the blocking doPost calls stay off the main
		// thread; replies return as 333 and 321.
		pollingTask = new TimerTask(){
			public void run(){
				String ret = HttpRequester.doPost(gpsObj, HttpRequester.upCurGpsURL);
				mHandler.obtainMessage(333, ret).sendToTarget();
				try {
					// Within each run the order query follows the position post by about 3 s.
					Thread.sleep(3000);
				} catch (InterruptedException e3) {
					e3.printStackTrace();
				}
				// Without an order id only positions are polled, so no 321 reply arrives and none
				// of the state-driven prompts can fire.
				if(orderId > 0){
					String ret3 = HttpRequester.doPost(orderObj, HttpRequester.getOrderInfoURL);
					mHandler.obtainMessage(321, ret3).sendToTarget();
				}
			}
		};
		// Each run takes at least 3 s plus two requests; a Timer runs its tasks one at a time on
		// one thread, and at fixed rate a late run is followed by quick catch-up runs.
		pollingTimer.scheduleAtFixedRate(pollingTask, 0, 10000);
	}

	@Override
	protected void onDestroy() {
		// Open dialogs are cancelled so they do not outlive the activity's window.
		super.onDestroy();
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
		}
		if(mDialog != null && mDialog.isShowing()){
			mDialog.cancel();
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(myReceiver);
		mapView.onDestroy();// 此方法必须重写
		mapView = null;
		// Stopping both timers ends the 777, 333 and 321 posts that they schedule.
		if(timer != null){
			timer.cancel();
		}
		if(timerTask != null){
			timerTask.cancel();
		}
		if(pollingTimer != null){
			pollingTimer.cancel();
		}
		if(pollingTask != null){
			pollingTask.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		mapView.onResume();// 此方法必须重写
		// After onCreate both flags are still false, so the first onResume restarts nothing; the
		// timers started in onCreate are already running.
		if(isCounting){
			restartCounter();
		}
		if(isPolling){
			// A cancelled TimerTask cannot be scheduled again, so a new one runs the same work.
			final TimerTask polling = pollingTask;
			pollingTimer = new Timer();
			pollingTask = new TimerTask(){
				public void run(){
					// polling is the cancelled task, and calling run directly still executes its
					// body; after several pause and resume cycles these wrappers nest one inside
					// another.
					polling.run();
				}
			};
			// Delay 0, so polling runs at once on return.
			pollingTimer.scheduleAtFixedRate(pollingTask, 0, 10000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		mapView.onPause();// 此方法必须重写
		// Timers are cancelled here, and onResume starts again those that were running.
		if(timer != null){
			timer.cancel();
		}
		if(timerTask != null){
			// TimerTask.cancel returns true only if it stopped a pending run, so a counter already
			// stopped by ifCancel or by the timeout gives false and onResume leaves it stopped.
			isCounting = timerTask.cancel();
		}
		if(pollingTimer != null){
			pollingTimer.cancel();
		}
		if(pollingTask != null){
			// Same rule: polling already stopped by a state 40 reply gives false here and stays
			// stopped.
			isPolling = pollingTask.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// The panel buttons change only views and the xiaoFei and shaoHua fields; the last two
		// cases hand off to callControlPhone and ifCancel.
		switch(v.getId()){
		case R.id.btn_shao_hua:
			// Tapping while this panel is open closes both panels; otherwise it opens this panel
			// and closes the other.
			if(isShaoHuaVisibility){
				ll_xiao_fei.setVisibility(View.GONE);
				isXiaoFeiVisibility = false;
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
			}else{
				ll_xiao_fei.setVisibility(View.GONE);
				isXiaoFeiVisibility = false;
				ll_shao_hua.setVisibility(View.VISIBLE);
				isShaoHuaVisibility = true;
			}
			break;
			
		case R.id.btn_shao_hua_ok:
			// Whitespace-only text counts as empty, which resets shaoHua to null and the label to
			// 捎话; otherwise the untrimmed text is kept.
			String shaoHuaContent = et_shao_hua.getText().toString();
			if(shaoHuaContent.trim().isEmpty()){
				btn_shao_hua.setText("捎话");
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
				shaoHua = null;
			}else{
				btn_shao_hua.setText("已捎话");
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
				shaoHua = shaoHuaContent;
			}
			break;
		case R.id.btn_xiao_fei:
			if(isXiaoFeiVisibility){
				ll_xiao_fei.setVisibility(View.GONE);
				isXiaoFeiVisibility = false;
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
			}else{
				ll_xiao_fei.setVisibility(View.VISIBLE);
				isXiaoFeiVisibility = true;
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
			}
			break;
		// Each amount button closes the panel, relabels btn_xiao_fei and stores the amount; 0
		// restores the label 小费.
		case R.id.btn_xiao_fei_0:
			ll_xiao_fei.setVisibility(View.GONE);
			isXiaoFeiVisibility = false;
			btn_xiao_fei.setText("小费");
			xiaoFei = 0;
			break;
		case R.id.btn_xiao_fei_5:
			ll_xiao_fei.setVisibility(View.GONE);
			isXiaoFeiVisibility = false;
			btn_xiao_fei.setText("5元");
			xiaoFei = 5;
			break;
		case R.id.btn_xiao_fei_10:
			ll_xiao_fei.setVisibility(View.GONE);
			isXiaoFeiVisibility = false;
			btn_xiao_fei.setText("10元");
			xiaoFei = 10;
			break;
		case R.id.btn_xiao_fei_20:
			ll_xiao_fei.setVisibility(View.GONE);
			isXiaoFeiVisibility = false;
			btn_xiao_fei.setText("20元");
			xiaoFei = 20;
			break;
		case R.id.btn_control_call:
			callControlPhone();
			break;
		case R.id.btn_cancel:
			ifCancel();
			break;
		default:
			break;
		}
	}
	
	//移动到中心, -1表示不修改
	private void moveToCenter(double latitude, double longitude, int zoom){
		// -1 skips the zoom; the move is skipped only when both coordinates are -1, so a single -1
		// still moves the camera.
		if(zoom != -1){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		}
		if(!(latitude == -1 && longitude == -1)){
			aMap.moveCamera( CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude))); 
		}
	}
	
	//marker
	private void setOverlayMarker(double latitude, double longitude) {
		// The old marker is removed only if it is visible before a new one is added from fresh
		// options.
		if (marker != null) {
			if(marker.isVisible()){
				marker.remove();
			}
		}
		// markerOption is kept so that showInfoWindow can add the same marker again with a title.
		markerOption = new MarkerOptions();
		markerOption.position(new LatLng(latitude, longitude));

		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.map_point_on)));
		markerOption.setFlat(false);

		marker = aMap.addMarker(markerOption);
	}
	
	private void showInfoWindow(String content) {
		// Rebuilds the marker instead of retitling it: the title goes on the stored options, the
		// old marker is removed, and a new one is added with its info window open. Called on every
		// 777 tick.
		markerOption.title(content);
		if (marker != null) {
			if(marker.isVisible()){
				marker.remove();
			}
		}
		marker = aMap.addMarker(markerOption);
		marker.showInfoWindow();
	}
	
	//不再等待，取消叫车
	private void ifCancel(){
		// Only the 1 s counter pauses while this dialog is up. pollingTimer keeps polling, so a 40,
		// 41 or state 2 reply can still arrive. waitSecond keeps its value, so 返回 resumes the
		// count where it stopped.
		if(timer != null){
			timer.cancel();
		}
		if(timerTask != null){
			timerTask.cancel();
		}
		// setCancelable(false), so only the two buttons close this prompt.
		mAlertDialog = new AlertDialog.Builder(WaitAnswerActivity.this)
		.setTitle("提示").setMessage("正在为您寻找空车，您确定要取消叫车吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opened before the thread starts; the 789 and 111 branches close it.
						mDialog = new AlertDialog.Builder(WaitAnswerActivity.this).create();
						mDialog.show();
						mDialog.setContentView(R.layout.loading_process_dialog_anim);
						// The query runs off the main thread and its reply comes back as 789; when
						// orderId is 0 or below, nothing is sent.
						new Thread(new Runnable() {
	
							public void run() {
								
								JSONObject obj = new JSONObject();
								try {
									if(orderId > 0){
										obj.put("orderId", orderId);
										String ret = HttpRequester.doPost(obj, HttpRequester.getOrderInfoURL);
										mHandler.obtainMessage(789, ret).sendToTarget();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 返回 restarts only the counter, which ifCancel stopped; polling never paused.
				restartCounter();
			}
		}).setCancelable(false).show();
	}
	
	/**
	 * Starts the 1 s counter again; waitSecond goes on from where it stopped. A cancelled Timer
	 * cannot schedule again, so a new Timer and task are made.
	 */
	private void restartCounter(){
		// Called from 返回, after a failed 789 query, after a 111 reply that did not finish, and
		// from onResume.
		timer = new Timer();
		timerTask = new TimerTask(){
			public void run(){
				mHandler.obtainMessage(777).sendToTarget();
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}
	
	private void callControlPhone(){
		// ACTION_DIAL opens the dialer with the number filled in and places no call; the activity
		// then finishes.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:13800000000");
		intent.setData(data);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Built during construction on the main thread, so every message runs there: 333 carries taxi
	 * positions, 777 is a counter tick, 111 the cancel reply, 321 the polled order state and 789
	 * the order state during cancelling.
	 */
	private Handler mHandler = new Handler(){
	    @SuppressWarnings("unchecked")
	    @Override
	    public void handleMessage(Message msg) {
			// Reply to the position post; its list holds taxis whose lat and lon are integer
			// strings, each with a vid. An rc other than 0 is ignored.
			if(msg.what == 333){
				String ret = (String)msg.obj;
				System.out.println("车辆位置：" + ret);
				if(ret != null){
					// That exact text is treated as a failed request and is only shown as a toast.
					if (ret.equals("找不到服务器")) {
						Toast.makeText(WaitAnswerActivity.this, ret, Toast.LENGTH_SHORT).show();
					}else{
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if(rc == 0){
								
								JSONArray jsonArray = json.getJSONArray("list");
								taxiInfoList = new ArrayList<TaxiInfo>();
								for (int i = 0; i < jsonArray.length(); i++) {
									TaxiInfo tf = new TaxiInfo();
									JSONObject latLon = jsonArray.getJSONObject(i);
									String lat = latLon.getString("lat");
									String lon = latLon.getString("lon");
									long vid = latLon.getLong("vid");
									// lat and lon stay as integers scaled by 1E6 and are converted
									// below, so 30500000 becomes 30.5.
									tf.setLat(Integer.parseInt(lat));
									tf.setLon(Integer.parseInt(lon));
									tf.setVid(vid);
									taxiInfoList.add(tf);
								}
								
								// Markers are synced by vid: with markers for vids 1 and 2 and a
								// reply holding 2 and 3, marker 1 is removed, marker 2 slides to
								// its new place and marker 3 is added.
								if(taxiInfoList.size() > 0){
									//已经生成了carMarkerList，移动
									if(carMarkerList != null && carMarkerList.size() != 0){
										//先剔除不存在的点
										Iterator<Marker> removeIterator = carMarkerList.iterator();
										while(removeIterator.hasNext()){
											Marker deleteMarker = removeIterator.next();
											boolean isCarNotToShow = true;
											for(TaxiInfo ti : taxiInfoList){
												if(ti.getVid() == ((TaxiInfo)(deleteMarker.getObject())).getVid()){
													isCarNotToShow = false;
													break;
												}
											}
											if(isCarNotToShow){
												deleteMarker.remove();
												removeIterator.remove();
											}
										}
										
										for(TaxiInfo ti : taxiInfoList){
											
											boolean isPointExist = false;
											
											// The 1E6 integers are turned back into degrees and
											// passed through getModifyOffset().s2c before they are
											// used on the map.
											PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(ti.getLat()/1E6 , ti.getLon()/1E6));
											
											for(Iterator<Marker> iterator = carMarkerList.iterator();iterator.hasNext();){												
												Marker carMarker = iterator.next();
												if(ti.getVid() == ((TaxiInfo)(carMarker.getObject())).getVid()){
													// The slide starts from where the marker is now, not
													// from the last reported point.
													startMoveCar(carMarker, carMarker.getPosition(), new LatLng(pd.getLat(), pd.getLon()));
													isPointExist = true;
													break;
												}
											}
											if(!isPointExist){
												carMarkerOption = new MarkerOptions();
												carMarkerOption.position(new LatLng(pd.getLat(), pd.getLon()));

												carMarkerOption.draggable(false);
												carMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.taxi_bearing)));
												carMarkerOption.setFlat(true);
												// Flat and anchored at its centre, so setRotateAngle
												// turns the icon about its middle.
												carMarkerOption.anchor(0.5f, 0.5f);
												
												Marker carMarker = aMap.addMarker(carMarkerOption);
												carMarker.setObject(ti);
												carMarkerList.add(carMarker);
											}
										}
									}else{
										//还没生成carMarkerList，生成
										carMarkerList = new ArrayList<Marker>();
										for(TaxiInfo ti : taxiInfoList){
											PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(ti.getLat()/1E6 , ti.getLon()/1E6));
											carMarkerOption = new MarkerOptions();
											carMarkerOption.position(new LatLng(pd.getLat(), pd.getLon()));

											carMarkerOption.draggable(false);
											carMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.taxi_bearing)));
											carMarkerOption.setFlat(true);
											carMarkerOption.anchor(0.5f, 0.5f);
											
											Marker carMarker = aMap.addMarker(carMarkerOption);
											carMarker.setObject(ti);
											carMarkerList.add(carMarker);
										}
									}
								}else{
									// An empty list clears all taxi markers but keeps the list
									// object.
									if(carMarkerList != null){
										Iterator<Marker> removeIterator = carMarkerList.iterator();
										for(;removeIterator.hasNext();){
											Marker deleteMarker = removeIterator.next();
											deleteMarker.remove();
											removeIterator.remove();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(msg.what == 777){
				
				// waitSecond is shown and then incremented, so this fires on the tick that sees
				// 91, about 91 s after start. Only the 1 s timer stops; pollingTimer keeps polling.
				// This tick still redraws the info window and increments the count.
				if(waitSecond > 90 && ifContinue == false){
					if(timer != null){
						timer.cancel();
					}
					if(timerTask != null){
						timerTask.cancel();
					}
					if (mAlertDialog != null && mAlertDialog.isShowing()) {
						mAlertDialog.cancel();
					}
					mAlertDialog = new AlertDialog.Builder(WaitAnswerActivity.this).setTitle("提示").setMessage("等待时间超出司机抢答时效，请您重新叫车。")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setPositiveButton("电召中心", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									mAlertDialog = new AlertDialog.Builder(WaitAnswerActivity.this).setMessage("0000-12345").setNegativeButton(
											"取消", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
													finish();
												}
											}).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
	
										public void onClick(DialogInterface dialog, int which) {
											// ACTION_CALL places the call at once and needs the
											// CALL_PHONE permission, unlike the ACTION_DIAL in
											// callControlPhone.
											Intent intent = new Intent(Intent.ACTION_CALL);
											Uri data = Uri.parse("tel:000012345");
											intent.setData(data);
											startActivity(intent);
											finish();
										}
									}).setCancelable(false).show();
								}
							}).setCancelable(false).show();
				}
				
				// With notifyCarNum 3 and waitSecond 12 the title reads 已通知 3 辆车 (12S); the count
				// is then raised for the next tick.
				showInfoWindow("已通知 " + notifyCarNum + " 辆车 (" + waitSecond + "S) ");
				waitSecond++;
			}else if(msg.what == 111){
				String ret = (String)msg.obj;
				// The loading dialog opened in ifCancel is closed whatever the reply is.
				mDialog.cancel();
				if(ret != null){
					if (ret.equals("找不到服务器")) {
						Toast.makeText(WaitAnswerActivity.this, ret, Toast.LENGTH_SHORT).show();
					}else{
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if(rc == 0){
								Toast.makeText(WaitAnswerActivity.this, "取消叫车成功", Toast.LENGTH_SHORT).show();
								//修改数据库信息
								mOrderInfoDBManager.updateState((int)orderId, 39);
								finish();
							}else{
								Toast.makeText(WaitAnswerActivity.this, "取消叫车失败，请重试。", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// The call goes on when it was not cancelled, and so does its count.
				if(!isFinishing()){
					restartCounter();
				}
			}else if(msg.what == 321){
				String ret = (String)msg.obj;
				if(ret != null){
					// Error replies are matched by exact text. Any other reply that is not JSON ends
					// in the JSONException catch and is only printed.
					if (ret.equals("找不到服务器")) {
						Toast.makeText(WaitAnswerActivity.this, ret, Toast.LENGTH_SHORT).show();
					}else{
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if(rc == 0){
								// notifyCarNum is refreshed on every rc 0 reply, before the state
								// is checked, so the 777 text follows the latest count.
								notifyCarNum = json.getInt("notifyCarNum");
								
								int state = json.getInt("state");
								
								System.out.println("订单状态：" + state);
								// State 40 is the only state that stops both timers before
								// prompting; its buttons finish the activity, as in the timeout
								// prompt.
								if(state == 40){
									
									SharedPreferences.Editor editor = preferences.edit();
									// The last order state is kept in the "setting" preferences
									// under lastOrderState for states 40, 41 and 2.
									editor.putInt("lastOrderState", state);
									editor.commit();
									
									if(pollingTimer != null){
										pollingTimer.cancel();
									}
									if(pollingTask != null){
										pollingTask.cancel();
									}
									
									if(timer != null){
										timer.cancel();
									}
									if(timerTask != null){
										timerTask.cancel();
									}
									if (mAlertDialog != null && mAlertDialog.isShowing()) {
										mAlertDialog.cancel();
									}
									mAlertDialog = new AlertDialog.Builder(WaitAnswerActivity.this).setTitle("提示").setMessage("没有司机应答，请重新叫车。")
											.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).setPositiveButton("电召中心", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													
													mAlertDialog = new AlertDialog.Builder(WaitAnswerActivity.this).setMessage("0000-12345").setNegativeButton(
															"取消", new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	dialog.cancel();
																	finish();
																}
															}).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			
														public void onClick(DialogInterface dialog, int which) {
															
															Intent intent = new Intent(Intent.ACTION_CALL);
															Uri data = Uri.parse("tel:000012345");
															intent.setData(data);
															startActivity(intent);
															finish();
														}
													}).setCancelable(false).show();
												}
											}).setCancelable(false).show();
								}else if(state == 41){//叫车环节超时
									// Records the state and prompts like 40, but the counter and
									// polling keep running.
									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt("lastOrderState", state);
									editor.commit();
									
									if (mAlertDialog != null && mAlertDialog.isShowing()) {
										mAlertDialog.cancel();
									}
									if (mAlertDialog != null && mAlertDialog.isShowing()) {
										mAlertDialog.cancel();
									}
									mAlertDialog = new AlertDialog.Builder(WaitAnswerActivity.this).setTitle("提示").setMessage("订单超过时效，请重新叫车。")
											.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).setPositiveButton("电召中心", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													
													mAlertDialog = new AlertDialog.Builder(WaitAnswerActivity.this).setMessage("0000-12345").setNegativeButton(
															"取消", new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	dialog.cancel();
																	finish();
																}
															}).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
														
														public void onClick(DialogInterface dialog, int which) {
															
															Intent intent = new Intent(Intent.ACTION_CALL);
															Uri data = Uri.parse("tel:000012345");
															intent.setData(data);
															startActivity(intent);
															finish();
														}
													}).setCancelable(false).show();
												}
											}).setCancelable(false).show();
								}
								else if(state == 2 && waitSecond > 40){
									
									// State 2 is acted on only after 40 counted seconds: a state 2
									// reply at 35 is skipped, and the next poll about 10 s later,
									// near 45, goes through.
									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt("lastOrderState", state);
									editor.commit();
									
									// Every field is read before the Intent is built, so a missing
									// field throws JSONException and nothing is started.
									long id = json.getLong("id");
									String lpn = json.getString("lpn");
									String tel = json.getString("tel");
									int lat = json.getInt("lat");
									int lon = json.getInt("lon");
									long vid = json.getLong("vid");
									int carType = json.getInt("carType");
									String driverName = json.getString("driverName");
									String driverHeadImg = json.getString("driverHeadImg");

									// FromWhere names the sending screen; the order id passed on
									// is the reply's id, not the orderId field.
									Intent waitCarIntent = new Intent();  
									waitCarIntent.setClass(WaitAnswerActivity.this,WaitCarActivity.class);  
									waitCarIntent.putExtra("FromWhere", "WaitAnswerActivity");  
									waitCarIntent.putExtra("orderId", id);
									waitCarIntent.putExtra("lpn", lpn);
									waitCarIntent.putExtra("tel", tel);
									waitCarIntent.putExtra("lat", lat);
									waitCarIntent.putExtra("lon", lon);
									waitCarIntent.putExtra("vid", vid);
									waitCarIntent.putExtra("carType", carType);
									waitCarIntent.putExtra("driverName", driverName);
									waitCarIntent.putExtra("driverHeadImg", driverHeadImg);
									startActivity(waitCarIntent); 
									finish();
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(msg.what == 789){
				String ret = (String)msg.obj;
				// Set once the cancel request is sent, so the loading dialog stays up until 111
				// arrives.
				boolean isCancelSent = false;
				System.out.println("订单状态：" + ret);
				if(ret != null){
					if (ret.equals("找不到服务器")) {
						Toast.makeText(WaitAnswerActivity.this, ret, Toast.LENGTH_SHORT).show();
					}else{
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if(rc == 0){
								int state = json.getInt("state");
								System.out.println("订单状态：" + state);
								if(state == 1){//等待应答，可以取消
									isCancelSent = true;
									//调用取消叫车服务
									new Thread(new Runnable(){
							            public void run(){
							            	JSONObject obj = new JSONObject();
							            	try {
												obj.put("orderId", orderId);
												obj.put("reason", 1);
												String ret2 = HttpRequester.doPost(obj, HttpRequester.cancelCallURL);
												mHandler.obtainMessage(111, ret2).sendToTarget();
											} catch (JSONException e) {
												e.printStackTrace();
											}
							            }
									}).start();
								}else if(state == 2){//司机已经前往中，不能取消
									// Closing the loading dialog here means the check at the end
									// of this branch does not restart the counter; the hand-off
									// then waits for this prompt's 确定.
									mDialog.cancel();
									
									long id = json.getLong("id");
									String lpn = json.getString("lpn");
									String tel = json.getString("tel");
									int lat = json.getInt("lat");
									int lon = json.getInt("lon");
									long vid = json.getLong("vid");
									int carType = json.getInt("carType");
									String driverName = json.getString("driverName");
									String driverHeadImg = json.getString("driverHeadImg");
									
									mAlertDialog = new AlertDialog.Builder(WaitAnswerActivity.this).setTitle("提示").setMessage("已经有司机接单了，请与司机联系后再取消订单。").setCancelable(false)
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Intent waitCarIntent = new Intent();  
													waitCarIntent.setClass(WaitAnswerActivity.this,WaitCarActivity.class);  
													waitCarIntent.putExtra("FromWhere", "WaitAnswerActivity");  
													waitCarIntent.putExtra("orderId", id);
													waitCarIntent.putExtra("lpn", lpn);
													waitCarIntent.putExtra("tel", tel);
													waitCarIntent.putExtra("lat", lat);
													waitCarIntent.putExtra("lon", lon);
													waitCarIntent.putExtra("vid", vid);
													waitCarIntent.putExtra("carType", carType);
													waitCarIntent.putExtra("driverName", driverName);
													waitCarIntent.putExtra("driverHeadImg", driverHeadImg);
													startActivity(waitCarIntent); 
													finish();
													finish();
												}
											}).show();
				
								}else{//订单已结束
									// Any other state closes the loading dialog and finishes.
									mDialog.cancel();
									
									Toast.makeText(WaitAnswerActivity.this, "订单已结束", Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// A state query that failed closes the loading dialog, and the count goes on.
				if(!isCancelSent && mDialog.isShowing()){
					mDialog.cancel();
					restartCounter();
				}
			}
	    }
	};
	
	/**
	 * Package-private, built once in onCreate and read by pollingTask from its Timer thread.
	 */
	JSONObject gpsObj;
	JSONObject orderObj;
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back always opens the cancel prompt; every key returns false without calling
            // super.onKeyDown.
            switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                    ifCancel();
                    return false;
            default:
                    return false;
            }
	}
	
	/**
	 * 50 frames at 20 ms make up the 1 s turn that the slide waits out.
	 */
	private static final int numberOfFrame = 50;
	private int transitionInterval = 20;
	/**
	 * Animates one taxi marker over 10 s, the same as the pollingTimer interval. First, 50 frames of
	 * 20 ms turn it during the first second. Then 9000 / 20 = 450 steps of 20 ms slide it. Both
	 * loops run on their own threads and call the marker setters directly.
	 */
	private void startMoveCar(final Marker moveCarMarker, final LatLng startLatLon, final LatLng endLatLon){
		int totalTime = 10000;
		
		// The target angle is getAngle's heading, negated; with start at 0 and end at -90, each of
		// the 50 frames adds -1.8 degrees.
		final float startOrientation = moveCarMarker.getRotateAngle();
		final float endOrientation = (float) -getAngle(startLatLon.latitude, startLatLon.longitude, endLatLon.latitude, endLatLon.longitude);
		final float gapAngle = (endOrientation - startOrientation) / numberOfFrame; 
		new Thread(new Runnable(){
            public void run(){
            	try {
            		float angle = startOrientation;
            		for(int i = 0; i < numberOfFrame; i++){
            			moveCarMarker.setRotateAngle(angle + i * gapAngle);
            			Thread.sleep(20);
            		}
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
            }
        }).start();
		
		// 第一秒用于转向，剩余时间用于平移
		totalTime = totalTime - 1000;
		final int moveTimes =  totalTime / transitionInterval;
		// Change per step: a latitude move of 0.0045 degrees over 450 steps is 0.00001 every 20
		// ms.
		final double gapLat = (endLatLon.latitude - startLatLon.latitude) / moveTimes;
		final double gapLon = (endLatLon.longitude - startLatLon.longitude) / moveTimes;
		
		new Thread(new Runnable(){
            public void run(){
            	try {
        			Thread.sleep(1000);
        			double startLat = startLatLon.latitude;
        			double startLon = startLatLon.longitude;
        			for(int i = 0; i < moveTimes; i++){
        				// Steps are skipped while isVisible is false, but the loop still runs all
        				// 450 steps.
        				if(moveCarMarker != null && moveCarMarker.isVisible()){
        					moveCarMarker.setPosition(new LatLng(startLat + i * gapLat, startLon + i * gapLon));
        				}
        				Thread.sleep(transitionInterval);
        			}
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
            }
        }).start();
		
	}
	//根据点获取图标转的角度
	private  double getAngle(double fromLat , double fromLon, double toLat , double toLon){
		
		// Heading in degrees, clockwise from rising latitude: 0 north, 90 east, 180 south, 270
		// west, and equal points give 0. For dLat 1 and dLon 1, atan(1) is 45 and the result is 90
		// - 45 = 45; for dLat -1 and dLon -1 it is 270 - 45 = 225.
		double slope = 0;
		
		double dLon = toLon - fromLon;
		double dLat = toLat - fromLat;
		if(dLat == 0){
			if(dLon > 0){
				slope = 90;
			}else if(dLon < 0){
				slope = 270;
			}
		}else if(dLon == 0){
			if(dLat < 0){
				slope = 180;
			}
		}else{
			double fudu = Math.abs(dLat) / Math.abs(dLon);
			// Converts the radians from atan to degrees, with pi written out.
			double degrees = Math.atan(fudu) * (180 / 3.14159265359);
			if(dLon > 0 ){
				slope = 90 + (dLat < 0 ? 1 : -1) * degrees ;
			}else if(dLon < 0){
				slope = 270 + (dLat < 0 ? -1 : 1) * degrees ;
			}
		}
		return slope;
	}
	
	/**
	 * Finishes only when the ToWhere extra equals WaitCarActivity; any other value, or no extra at
	 * all, is ignored.
	 */
	public class IntentReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String where = intent.getStringExtra("ToWhere");
			if("WaitCarActivity".equals(where)){
				finish();
			}
		}
	}



}
