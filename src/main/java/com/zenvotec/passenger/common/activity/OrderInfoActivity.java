/*
 * Shows one ride order: it takes an OrderInfo from the launching intent, or rebuilds one from a
 * JPush extra when opened with fromWhere "waitForExcute". initDatas then fills the text views by
 * state code and places start and end markers on an AMap map, and onMapLoaded frames both markers
 * once the map is ready. For orders in state 0 or 3 the button cancels the order: a confirm dialog
 * starts a worker thread that posts to the cancel URL and hands the reply to mHandler as message
 * 123, which stores state 39 and closes the screen. In other states the button opens
 * ComplainActivity. A broadcast receiver closes the screen or applies driver, plate and state
 * updates while it exists.
 */
package com.zenvotec.passenger.common.activity;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.zenvotec.passenger.common.application.XDApplication;
import com.zenvotec.passenger.common.list.OrderInfo;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.sql.POIContent;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.util.PointDouble;
import com.zenvotec.passenger.lianyungang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends Activity implements View.OnClickListener, AMap.OnMapLoadedListener {

	private static final String TAG = "OrderInfoActivity";
	/**
	 * Set true in onResume and false in onPause, so it reads true only while this screen is
	 * visible; being static, it is shared by every instance.
	 */
	public static boolean isForeground = false;
	
	private Button btn_back, btn_complain;
	private TextView tv_order_state, tv_order_time, tv_order_id, tv_order_result_or_money, tv_start_site;
	private TextView tv_end_site, tv_callType, tv_reserve, tv_carType, tv_driverName, tv_carLpn;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Replaced on every setOverlayMarker call, so after initDatas it holds only the end marker's
	 * options.
	 */
	private MarkerOptions markerOption;
	private SharedPreferences preferences;
	private IntentReceiver myReceiver;
	private AlertDialog mAlertDialog;
	private OrderInfoDBManager mOrderInfoDBManager;
	private Dialog mDialog;
	
	private long userID;// 用户ID
	private String phoneNumber;// 电话号码
	private POIContent startPOI, endPOI;
	private OrderInfo orderInfo;//订单信息
	
	/**
	 * Built during construction on the main thread, so messages posted from the cancel worker
	 * thread are handled there, where toasts and dialog calls are allowed.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 123:
				// mDialog is the loading dialog that ifCancelCall showed before starting the
				// request; it is closed first so it goes away whatever the outcome.
				mDialog.cancel();
				String ret = (String) msg.obj;
				System.out.println("订单取消结果："+ret);
				if(ret!= null){
					// A reply equal to this text is shown to the user as is, instead of being
					// parsed as JSON.
					if(ret.equals("找不到服务器")){
						Toast.makeText(OrderInfoActivity.this, ret, Toast.LENGTH_SHORT).show();
					}
					else{
						try {
							JSONObject jso = new JSONObject(ret);
							//获取返回结果
							int rc = jso.getInt("rc");
							// rc 0 stores state 39, which initDatas shows as a passenger
							// cancellation when the order is opened again; any other rc, or a body
							// without rc (getInt throws), shows the failure toast.
							if (rc == 0) {//取消成功
								
								//保存订单状态
								mOrderInfoDBManager.updateState(orderInfo.getOrderId(), 39);
								
								Toast.makeText(OrderInfoActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
								
								// The one-second wait runs off the main thread, so the success
								// toast can show before the activity closes without blocking the
								// UI.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											finish();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

								}).start();
								
							} else {// 取消失败
								Toast.makeText(OrderInfoActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderInfoActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
						} 
					}
				}
				else{
					// A null reply means the post returned no body, so the user is asked to retry.
					Toast.makeText(OrderInfoActivity.this, "取消订单失败，请重试。",Toast.LENGTH_SHORT).show();
				}
				
				break;

			default:
				break;
			}
		};
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must come before setContentView, or the framework rejects the title
		// change.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);

		// Used by both the cancel result and the broadcast receiver to persist state changes for
		// this order.
		mOrderInfoDBManager = new OrderInfoDBManager(this);
		
		myReceiver = new IntentReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.intent.action.message");
		// Registered here and unregistered in onDestroy, so broadcasts reach this screen for its
		// whole lifetime, not only while it is in the foreground.
		registerReceiver(myReceiver, iFilter);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_complain = (Button) findViewById(R.id.btn_complain);
		btn_complain.setOnClickListener(this);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_result_or_money = (TextView) findViewById(R.id.tv_order_result_or_money);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_start_site = (TextView) findViewById(R.id.tv_start_site);
		tv_end_site = (TextView) findViewById(R.id.tv_end_site);
		tv_callType = (TextView) findViewById(R.id.tv_callType);
		tv_reserve = (TextView) findViewById(R.id.tv_reserve);
		tv_carType = (TextView) findViewById(R.id.tv_carType);
		tv_driverName = (TextView) findViewById(R.id.tv_driverName);
		tv_carLpn = (TextView) findViewById(R.id.tv_carNum);
		mapView = (MapView) findViewById(R.id.map);// 获取地图控件
		
		// MapView needs its lifecycle calls forwarded; onResume, onPause and onDestroy below do
		// the rest.
		mapView.onCreate(savedInstanceState);// 创建地图
		// On a fresh instance aMap is always null here, so the map is taken from the view every
		// time.
		if (aMap == null) {
			aMap = mapView.getMap();

		}
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(true);
		uiSettings.setScaleControlsEnabled(true);
		// The listener lets onMapLoaded fit the camera to both markers once tiles are ready.
		aMap.setOnMapLoadedListener(this);// 设置加载完地图可监听

		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		
		// Default source of the order: a serialized OrderInfo under the "OrderInfo" extra.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
		String fromWhere = getIntent().getStringExtra("fromWhere");
		// From a push, the extra is JSON whose "msg" field holds another JSON object as an escaped
		// string, for example "{\"orderId\":5}", which becomes {"orderId":5} once backslashes are
		// removed.
		if( fromWhere!= null && fromWhere.equals("waitForExcute")){
			try {
				Bundle extras = getIntent().getExtras();
				String message = extras.getString(JPushInterface.EXTRA_EXTRA);
				String strJson = new JSONObject(message).getString("msg");

				// Removes every backslash, including any that appear inside field values.
				strJson = strJson.replace("\\", "");

				JSONObject msg = new JSONObject(strJson);
				orderInfo = new OrderInfo();

				// Coordinates arrive as integers scaled by one million, which getStartPOI and
				// getEndPOI divide back out.
				orderInfo.setOrderId(msg.getInt("orderId"));
				orderInfo.setState(msg.getInt("state"));
				orderInfo.setStartLat(msg.getInt("lat"));
				orderInfo.setStartLon(msg.getInt("lon"));
				orderInfo.setLpn(msg.getString("lpn"));
				orderInfo.setCallType(msg.getInt("callType"));
				orderInfo.setReserve(msg.getString("reserve"));
				orderInfo.setCarType(msg.getInt("carType"));
				orderInfo.setDriverName(msg.getString("driverName"));
				orderInfo.setStartSite(msg.getString("startSite"));
				orderInfo.setEndSite(msg.getString("endSite"));
				orderInfo.setCt(msg.getString("ct"));
				orderInfo.setEndLat(msg.getInt("endLat"));
				orderInfo.setEndLon(msg.getInt("endLon"));

			} catch (JSONException e) {
				e.printStackTrace();
				// A push that cannot be read leaves no order to show.
				Toast.makeText(this, "JSON解析错误", Toast.LENGTH_SHORT).show();
				finish();
				// Returning keeps initDatas from running on an order that may be only partly
				// filled.
				return;
			}
		}
		// initDatas needs orderInfo to be non-null, from either the serialized extra or the push.
		initDatas();
	}

	@SuppressWarnings("deprecation")
	private void initDatas() {
		
		// Only 0 (immediate) and 1 (reserved) change the label; for 1 the reserve line is made
		// visible and filled only when the time is non-empty.
		int callType = orderInfo.getCallType();
		if(callType == 0){
			tv_callType.setText("电召类型：即时电召");
		}else if(callType == 1){
			tv_callType.setText("电召类型：预约电召");
			tv_reserve.setVisibility(View.VISIBLE);
			String strReserve = orderInfo.getReserve();
			if(strReserve != null && !strReserve.equals(""))
			tv_reserve.setText("预约时间："+ strReserve);
		}
		
		// Codes other than 0, 1 and 2 leave the car type text as the layout defines it.
		int carType = orderInfo.getCarType();
		if(carType == 0){
			tv_carType.setText("车辆类型：网约车");
		}else if(carType == 1){
			tv_carType.setText("车辆类型：出租车");
		}else if(carType == 2){
			tv_carType.setText("车辆类型：不限");
		}

		// Both Java null and the text "null" count as no value; org.json's getString returns that
		// text for a JSON null.
		if(orderInfo.getDriverName()!= null && !orderInfo.getDriverName().equals("null")){
			tv_driverName.setText("司机姓名：" + orderInfo.getDriverName());
		}else{
			tv_driverName.setText("司机姓名：");
		}
		if(orderInfo.getLpn()!= null && !orderInfo.getLpn().equals("null")){
			tv_carLpn.setText("车牌号码：" + orderInfo.getLpn());
		}else{
			tv_carLpn.setText("车牌号码：");
		}
		
		// The converted points are kept in fields because onMapLoaded needs them later to build
		// the camera bounds.
		startPOI = getStartPOI(orderInfo);
		endPOI = getEndPOI(orderInfo);
		

		// Only 0 and 3 turn the button into cancel; 16, 17, 33–35, 37 and 38 enable complaints
		// through setIsComplain; other cancelled states keep the button as laid out; unknown codes
		// leave the order texts unset.
		switch (orderInfo.getState()) {
		case 0:// 等待司机接单
			btn_complain.setVisibility(View.VISIBLE);
			btn_complain.setText("取消订单");
			setTextView("等待司机接单", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
					orderInfo.getEndSite(), "提        醒：请耐心等待司机接单");
			break;
			
		case 3:// 等待司机执行
			btn_complain.setVisibility(View.VISIBLE);
			btn_complain.setText("取消订单");
			setTextView("等待司机执行", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
					orderInfo.getEndSite(), "提        醒：请耐心等待司机的到来");
			break;

		case 16:
		case 17:// 已上车，有金额时显示订单已完成
			setIsComplain();
			// Example: an amount of 25.5 shows "金额：25.5元" under "订单已完成", while 0.0 keeps the
			// boarding reminder.
			if (orderInfo.getAmount() > 0.0) {
				setTextView("订单已完成", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
						orderInfo.getEndSite(), "金        额：" + orderInfo.getAmount()+"元");
			} else {
				setTextView("您已上车", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
						orderInfo.getEndSite(), "提        醒：下车时请带好您的随身物品");
			}
			break;
			
		case 32:// 未找到空车
			setTextView("订单已取消", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
					orderInfo.getEndSite(), "取消原因：未找到空车");
			break;

		case 33:
		case 34:
		case 35:
		case 37:
		case 38:// 司机取消
			setIsComplain();
			setTextView("订单已取消", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
					orderInfo.getEndSite(), "取消原因：司机临时有事取消订单");
			break;
		
		case 36:// 乘客不在上车位置，司机取消
			setTextView("订单已取消", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
					orderInfo.getEndSite(), "取消原因：您不在上车位置，司机取消订单。");
			break;

		case 39:// 乘客主动取消
			setTextView("订单已取消", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
					orderInfo.getEndSite(), "取消原因：您主动取消订单");
			break;
			
		case 40:// 没有司机抢答
			setTextView("订单已取消", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
					orderInfo.getEndSite(), "取消原因：没有司机抢答");
			break;
			
		case 41:// 订单超过抢答时效
			setTextView("订单已取消", orderInfo.getCt(), orderInfo.getOrderId(), orderInfo.getStartSite(),
					orderInfo.getEndSite(), "取消原因：订单超过抢答时效");
			break;

		default:
			break;
		}

		// Markers are added right away; the camera is fitted to them only later, in onMapLoaded.
		setOverlayMarker(startPOI.getLatitude(), startPOI.getLongitude(), R.drawable.ic_carpool_location_start);
		setOverlayMarker(endPOI.getLatitude(), endPOI.getLongitude(), R.drawable.ic_carpool_location_end);
	}
	
	/**
	 * isComplain 1 shows a disabled "已投诉" button; 2 relabels it "投诉"; any other value keeps the
	 * layout text with the button enabled.
	 */
	private void setIsComplain(){
		btn_complain.setVisibility(View.VISIBLE);
		if(orderInfo.getIsComplain() == 1){
			btn_complain.setText("已投诉");
			btn_complain.setEnabled(false);
		}else if(orderInfo.getIsComplain() == 2){
			btn_complain.setText("投诉");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map is released and the view dropped when the screen is torn down.
		mapView.onDestroy();
		mapView = null;
		// Open dialogs are cancelled so none stays attached to the destroyed window.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
		}

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		unregisterReceiver(myReceiver);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		isForeground = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		isForeground = false;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_complain:
			// The state held in memory, possibly updated by the receiver, decides between
			// cancelling and complaining; the complaint path passes orderId and closes this
			// screen.
			switch (orderInfo.getState()) {
			case 0:
			case 3:
				ifCancelCall();
				break;

			default:
				Intent complainIntent = new Intent(OrderInfoActivity.this, ComplainActivity.class);
				complainIntent.putExtra("orderId", orderInfo.getOrderId());
				startActivity(complainIntent);
				finish();
				break;
			}
			
			break;

		default:
			break;
		}

	}

	/** 点击返回键时的处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen here and then still passes the key to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 在地图上添加指定图标的标记 */
	private void setOverlayMarker(double lat, double lon, int drawable) {
		// A fresh MarkerOptions is built on each call, so the two markers never share options.
		markerOption = new MarkerOptions();
		markerOption.position(new LatLng(lat, lon));
		markerOption.draggable(false);// 设置Marker不可拖动
		// The drawable is decoded into a new bitmap on each call.
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), drawable)));
		markerOption.setFlat(false);// 设置marker平贴地图效果
		aMap.addMarker(markerOption);
	}

	/*
	 * 获取终点POI
	 * @param 订单信息类
	 */
	private POIContent getEndPOI(OrderInfo orderInfo){
		String endSite = orderInfo.getEndSite();
		double endLat;// 纬度
		double endLong;// 经度
		POIContent endPOI;// 终点POI
		
		// Example: a stored 119220000 becomes 119.22 before being passed to s2c.
		endLat = (double) orderInfo.getEndLat() / 1000000;
		endLong = (double) orderInfo.getEndLon() / 1000000;

		PointDouble dEndPoint = new PointDouble(endLat, endLong);
		// 偏转后的终点坐标
		PointDouble gEndPoint = XDApplication.getModifyOffset().s2c(dEndPoint);

		endPOI = new POIContent(endSite, null, gEndPoint.getLat(), gEndPoint.getLon());
		return endPOI;
	}
	
	/*
	 * 获取起点POI
	 * @param 订单信息类
	 */
	private POIContent getStartPOI(OrderInfo orderInfo){
		String startSite = orderInfo.getStartSite();
		double startLat;// 纬度
		double startLong;// 经度
		POIContent startPOI;// 起点POI

		// Same scaling as the end point, for example 34600000 becomes 34.6.
		startLat = (double) orderInfo.getStartLat() / 1000000;
		startLong = (double) orderInfo.getStartLon() / 1000000;

		PointDouble dStartPoint = new PointDouble(startLat, startLong);
		// 偏转后的起点坐标
		PointDouble gStartPoint = XDApplication.getModifyOffset().s2c(dStartPoint);

		startPOI = new POIContent(startSite, null, gStartPoint.getLat(), gStartPoint.getLon());
		return startPOI;
	}
	
	/*
	 * 设置界面显示
	 * @param 订单状态
	 * @param 下单时间
	 * @param 订单ID
	 * @param 起点
	 * @param 终点
	 * @param 金额或原因
	 */
	private void setTextView(String state, String time, int id, String startSite, String endSite, String resultOrMoney){
		// The labels are rebuilt on every call, so each state case in initDatas sets all six
		// fields together.
		tv_order_state.setText(state);
		tv_order_time.setText("下单时间：" + time);
		tv_order_result_or_money.setText(resultOrMoney);
		tv_order_id.setText("单        号：" + id);
		tv_start_site.setText("起        点：" + startSite);
		tv_end_site.setText("终        点：" + endSite);
	}

	
	@Override
	public void onMapLoaded() {
		
		LatLng startLatlon = new LatLng(startPOI.getLatitude(), startPOI.getLongitude());
		LatLng endLatlon = new LatLng(endPOI.getLatitude(), endPOI.getLongitude());

		// The bounds are the smallest box holding both points; 200 is the padding in pixels kept
		// around them when the camera moves.
		LatLngBounds bounds = new LatLngBounds.Builder().include(startLatlon).include(endLatlon).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
		
	}
	
	/** 电召前提示，是否确认取消dialog */
	private void ifCancelCall() {

		// The positive button shows a loading dialog and posts the cancel request on a worker
		// thread; the negative button only dismisses.
		mAlertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("确认取消订单？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						mDialog = new AlertDialog.Builder(OrderInfoActivity.this).create();
						mDialog.show();
						// The content view is set after show because the dialog's window is
						// created by show.
						mDialog.setContentView(R.layout.loading_process_dialog_anim);
						
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Request body is {"orderId": id, "reason": 1}.
								JSONObject obj = new JSONObject();
								try {
									obj.put("orderId", orderInfo.getOrderId());
									obj.put("reason", 1);
									String ret2 = HttpRequester.doPost(obj, HttpRequester.cancelCallURL);
									Log.e("waitcaractivty_ret2", String.valueOf(ret2));
									// The reply, which may be null, goes to mHandler as message
									// 123, so the result is handled on the main thread.
									mHandler.obtainMessage(123,ret2).sendToTarget();

								} catch (JSONException e) {
									e.printStackTrace();
								} 

							}
						}).start();
					}
				}).setNegativeButton("取消", null).show();

	}
	
/**
 * Reads the "ToWhere" extra: "WaitCarActivity" closes this screen, and "OrderInfoActivity" applies
 * the new state, driver name and plate number.
 */
public class IntentReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String toWhere = intent.getStringExtra("ToWhere");
			
			if(toWhere.equals("WaitCarActivity")){
				finish();
			}else if(toWhere.equals("OrderInfoActivity")){
				//开始执行
				
				mOrderInfoDBManager.updateState(orderInfo.getOrderId(), intent.getIntExtra("state", -1));
				// A missing "state" extra becomes -1; the value written to the database just above
				// is also kept in memory, so later button clicks choose cancel or complain from
				// it.
				orderInfo.setState(intent.getIntExtra("state", -1));
				orderInfo.setDriverName(intent.getStringExtra("driverName"));
				orderInfo.setLpn(intent.getStringExtra("lpn"));
				
				// A null extra leaves the earlier driver text in place; the same holds for the
				// plate below.
				if(orderInfo.getDriverName() != null)
					tv_driverName.setText("司机姓名：" + orderInfo.getDriverName());
				
				if(orderInfo.getLpn() != null)
					tv_carLpn.setText("车牌号码：" + orderInfo.getLpn());
				// Only state 3 changes the headline and reminder; other states update just the
				// driver and plate lines, and the button is left as it was.
				if(orderInfo.getState() == 3){
					tv_order_state.setText("等待司机执行");
					tv_order_result_or_money.setText("提        醒：请耐心等待司机的到来");
				}
				
			}
			
		}

	}
}
