/*
 * Shows the details of one message and its order, with start and end markers on an AMap map. The
 * "message" and "orderInfo" extras put by MessageActivity fill the text fields. The order's
 * coordinates, stored as degrees times 1E6, are divided down and passed through
 * XDApplication.getModifyOffset().s2c before the markers are placed. The camera first zooms to 15,
 * and onMapLoaded then refits it to show both points. The MapView follows the activity's create,
 * resume, pause and destroy callbacks, and leaving by the back button or key starts a new
 * MessageActivity.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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
import com.zenvotec.passenger.common.sql.Message;
import com.zenvotec.passenger.common.sql.POIContent;
import com.zenvotec.passenger.common.util.PointDouble;
import com.zenvotec.passenger.lianyungang.R;

public class MessageInfoActivity extends Activity implements View.OnClickListener, AMap.OnMapLoadedListener {

	private Button btn_back;
	private TextView dingdangID;
	private TextView chepaihao;
	private TextView chetaidianhua;
	private TextView chufadi;
	private TextView zhongdiandi;
	private TextView tv_messageInfo_title,tv_messageinfo_time,tv_messageinfo_xiangqing;
	
	private double startLon,startLat;     //起点的经纬度
	private double endLon,endLat;         //终点的经纬度
	private Message message;
	private OrderInfo orderinfo;
	private String leixing;
	private String lpn;
	private long orderId;
	private int orderInfoId;
	private long tel;
	private long uid;
	private long vid;
	private int amount;
	private String flag;

	//地图控件
	private MapView mapView;
	private AMap aMap;
	private MarkerOptions markerOption;
	
	private POIContent startPOI;	// 起始地点
	private POIContent endPOI;		// 目的地点
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		// initView() also reads the "message" extra, so it must run before message is used below.
		initView();
		//拿到orderinfo;
		orderinfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");

		mapView.onCreate(savedInstanceState);// 显示地图需要跟Activity生命周期同步
		
		amount = message.getAmount();
		// aMap is assigned only here; the UI settings, markers and camera calls below all depend
		// on it.
		if (aMap == null ) {
			aMap = mapView.getMap();
		}
		leixing = message.getLeixing();

		lpn = message.getLpn();
		orderId = message.getOrderId();
		tel = message.getTel();
		Log.e("tel",tel+"");
		uid = message.getUid();
		vid = message.getVid();
		flag = message.getFlag();
		
		orderInfoId = orderinfo.getOrderId();
		String startSite = orderinfo.getStartSite();
		String endSite = orderinfo.getEndSite();
		String time = orderinfo.getCt();
		Log.e("time", ""+time);
		//设置地图上各种空件
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(true);
		uiSettings.setScaleControlsEnabled(true); //比例尺
		
		//把坐标由度*1E6的整型值，除以1E6换成double型
		startLat = orderinfo.getStartLat()/1E6;         //起点的纬度
		startLon = orderinfo.getStartLon()/1E6;         //起点的经度
		endLat = orderinfo.getEndLat()/1E6;				 //终点的纬度
		endLon = orderinfo.getEndLon()/1E6;				 //终点的经度
		// Example: a stored 34600000 becomes 34.6 above; s2c then shifts each point, and the
		// shifted values replace the raw ones so the markers and onMapLoaded use the same
		// coordinates.
		PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(startLat,startLon));
		PointDouble pe = XDApplication.getModifyOffset().s2c(new PointDouble(endLat,endLon));
		startLat = pd.getLat(); 
		startLon = pd.getLon(); 
		endLat = pe.getLat(); 
		endLon = pe.getLon(); 
		
		
		dingdangID.setText(orderId+"");
		chepaihao.setText(lpn);
		// chetaidianhua shows the message's amount followed by a unit suffix.
		chetaidianhua.setText(amount+"元");
		chufadi.setText(startSite+"");
		zhongdiandi.setText(endSite+"");
		
		tv_messageInfo_title.setText(leixing);
		tv_messageinfo_xiangqing.setText(flag);
		tv_messageinfo_time.setText(time);
		
		
		//加载带上内容的icon标记
		setOverlayMarker(startLat,startLon,R.drawable.ic_carpool_location_start);
		setOverlayMarker(endLat,endLon,R.drawable.ic_carpool_location_end);
		
		// Registered after the markers are added; the zoom below is a first view that onMapLoaded
		// replaces with a fit to both points.
		aMap.setOnMapLoadedListener(this);
	//放大地图尺寸
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15f)); 
		
	}
	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		dingdangID = (TextView) findViewById(R.id.dingdangID);
		chufadi = (TextView) findViewById(R.id.chufadi);
		chepaihao = (TextView) findViewById(R.id.chepaihao);
		zhongdiandi = (TextView) findViewById(R.id.zhongdiandi);
		chetaidianhua = (TextView) findViewById(R.id.chetaidianhua);
		tv_messageinfo_time = (TextView) findViewById(R.id.tv_messageinfo_time);
		tv_messageinfo_xiangqing = (TextView) findViewById(R.id.tv_messageinfo_xiangqing);
		tv_messageInfo_title = (TextView)findViewById(R.id.tv_messageInfo_title);
		message = (Message) getIntent().getSerializableExtra("message");
		mapView = (MapView) this.findViewById(R.id.map);   //地图控件
	}
	/**
	 * 根据图片生成新图标
	 */
	private void setOverlayMarker(double lat, double lon,int iconID){
		markerOption = new MarkerOptions();
		markerOption.position( new LatLng(lat , lon ));
		markerOption.draggable(false);//设置Marker不可拖动
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), iconID)));
		// 不将Marker设置为贴地显示
		markerOption.setFlat(false);
		aMap.addMarker(markerOption);
	}	
	/**
	 * 确定地图范围，准备处理
	 */
	public void onMapLoaded() {
		//把获取到的两个地点的经纬度生成坐标
		LatLng point1 = new LatLng(startLat,startLon);
		LatLng point2 = new LatLng(endLat,endLon);
		//设置边界阈值
		LatLngBounds bounds = new LatLngBounds.Builder().include(point1).include(point2).build(); 
		//加载显示
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放地图
		mapView.onDestroy();
		mapView = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back starts a new MessageActivity, because MessageActivity finished itself when it
		// opened this screen; the new instance reloads the list from the table.
		case R.id.btn_back:
			Intent intent = new Intent();
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as btn_back before the event is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
