/*
 * Runs the passenger home screen: a map whose pickup point follows either the device location or
 * the dragged map centre, with controls for destination, car type, immediate or reserved booking,
 * a tip and a note for the driver. Fixes from LocationManager and finished camera moves both go
 * through setOverlayMarker and reverseGeoCode, and the geocoder callback turns the point into
 * startPOI. The address pickers return POIs through onActivityResult. A 10-second timer polls
 * nearby cars around fromPoint, and the single mHandler, on the UI thread, turns every server
 * reply into marker, dialog or screen changes. The preference files "sp" and "setting" carry the
 * booking time, login, server choice and last order id between calls and launches.
 */
package com.zenvotec.passenger.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerviewdemo.bean.ProvinceBean;
import com.zenvotec.passenger.common.application.XDApplication;
import com.zenvotec.passenger.common.jpush.ExampleUtil;
import com.zenvotec.passenger.common.list.OrderInfo;
import com.zenvotec.passenger.common.list.TaxiInfo;
import com.zenvotec.passenger.common.permission.CheckPermission;
import com.zenvotec.passenger.common.permission.PermissionActivity;
import com.zenvotec.passenger.common.sql.DiZhi_SQL;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.sql.POIContent_poi;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.util.NetWorkUtil;
import com.zenvotec.passenger.common.util.PointDouble;
import com.zenvotec.passenger.lianyungang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the map's location source, geocode listener, camera listener and info-window
 * adapter, so AMap calls back into the methods below. Clicks from the layout views and from the
 * popup menu all go to the one onClick switch.
 */
public class MainActivity extends Activity implements View.OnClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {
	
	/**
	 * Result codes an address picker returns. Each code is handled identically for a start request
	 * and for a destination request; only the request code decides which POI is filled.
	 */
	private static final int RESULT_JIA_ADDRESS = 1;
	private static final int RESULT_GONGSI_ADDRESS = 2;
	private static final int RESULT_LIST_ADDRESS = 3;
	/**
	 * Request codes for the start and destination pickers. They share numeric values with the
	 * result codes, but onActivityResult switches on requestCode and resultCode separately, so the
	 * values are never compared with each other.
	 */
	private static final int FROM_ADDRESS_REQUEST_CODE = 1;
	private static final int GO_ADDRESS_REQUEST_CODE = 2;
	/**
	 * Request code for PermissionActivity. Its result either finishes this screen or starts
	 * location via setStartPosition.
	 */
	private static final int REQUEST_CODE = 0;
	private static final String TAG = "MainActivity";
	/**
	 * Total nearby cars from the last successful poll ("totalCount"). It is static and is shown in
	 * the marker title "附近有N辆车", which is rebuilt after each poll and each reverse geocode.
	 */
	private static int count;
	/**
	 * Overwritten with the city from every successful reverse-geocode result.
	 */
	public static String currentCityName;
	/**
	 * Read and cleared in onResume. When it is set, the screen drops the destination and returns
	 * to following the device location.
	 */
	public static boolean isOrderBack = false;
	
	private ImageView iv_addShaohua;
	private FrameLayout f1;
	private Button iv_main_message;
	private ImageView iv_wodexingcheng;
	private RelativeLayout rl_shaohua;
	private TextView et_shangche;

	/**
	 * Both listeners are created lazily in setStartPosition and reused, so onDestroy can pass them
	 * to removeUpdates.
	 */
	GpsListener gpsListener;
	NetWorkListener netWorkListener;
	/**
	 * Assigned only in setStartPosition. The handler's GPS-switch check and the GPS listener's
	 * provider callbacks read it.
	 */
	LocationManager locationManager;
	private String locationMode;

	private RelativeLayout ll_end_address_view;
	private RelativeLayout ll_my_trips;
	/**
	 * The seven runtime permissions checked on every onResume. When checkPermission.permissionSet
	 * reports on them, PermissionActivity is launched with this same array.
	 */
	static final String[] PERMISSION = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO",
		"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
	private CheckPermission checkPermission;

	/**
	 * Holds the single push tag built in setJpushTag. It is kept as a field so the timeout retry
	 * in mHandler can resend the same set.
	 */
	private Set<String> tagSet;

	// 地图控制器
	private AMap aMap;
	//地图组件
	private MapView mapView;
	
	//设置按钮
	private LinearLayout ll_server_url;
	private Button btn_server_url;
	private TextView tv_server_url;

	//私有变量
	private double latitude;
	private double longitude;
	private float accuracy;
	private float speed;
	private double angle;
	private AlertDialog mAlertDialog;
	/**
	 * Writable handle on the address database opened in initSQL. The first-run placeholder rows
	 * are written through it.
	 */
	private SQLiteDatabase mDB;
	/**
	 * Private preference file "sp". It holds the formatted booking time under "time", the last
	 * call reply text under "text", and the first-run flags. edit is its single shared editor, and
	 * every write through it is committed at once.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private Dialog mDialog;
	private Thread mThread;
	private String phoneNumber;
	/**
	 * Set by AMap through activate and cleared by deactivate. setOnLocationChanged forwards fixes
	 * through it so the map draws its location layer, and setStartPosition treats null as "not set
	 * up yet".
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private String serverUrl;
	
	private RelativeLayout rl_shezhi;
	private TextView tv_shezhi;

	//当前定位位置
	Location currentLocation;

	//等待应答界面 需要传递的了两个POI
	private POIContent_poi startPOI;
	/**
	 * startPOI comes from the start picker or from a reverse-geocode result, and endPOI only from
	 * the destination picker. A picked POI is accepted only when both its latitude and longitude
	 * are greater than 0.
	 */
	private POIContent_poi endPOI;
	//标示是否是首次定位
	boolean isFirstLoc = true;
	//管理SharePreference
	private SharedPreferences preferences;
	//正逆地理解编码搜索对象
	private GeocodeSearch geocoderSearch;
    //标注的覆盖物
    private MarkerOptions markerOption;
    /**
     * The single pickup marker. setOverlayMarker and showInfoWindow each remove the visible one
     * before adding a replacement, so at most one is on the map.
     */
    private Marker marker;
    //车的覆盖物
    private MarkerOptions carMarkerOption;
    /**
     * Car markers currently on the map. Each carries its TaxiInfo as the marker object, and the
     * 999 handler matches cars to markers by vid through it.
     */
    private List<Marker> carMarkerList;
    private List<TaxiInfo> taxiInfoList;
    //标注起始的经纬度
    private LatLng fromPoint;
    
    //标注是预约或者是立即
    private Button btn_immediate;
    private Button btn_appoint;
    //标注是网约车或者是出租车
    private Button btn_wangyueche;
    private Button btn_chuzuche;
    private Button btn_quanbu;
    //标注显示状态
    private int state = 0;
    //标识是地图移动模式还是定位模式
    private boolean isLocationMode = true;
    /**
     * isStartAddressBack is true while the pickup came from a picker or was restored by BACK, and
     * false after the user drags the map. isEndAddressBack is true once a valid destination is
     * chosen; it switches the bottom buttons and the BACK behaviour.
     */
    private boolean isStartAddressBack = false;
    private boolean isStartAddressBackLock = false;
    private boolean isEndAddressBack = false;
    private boolean isXiaoFeiVisibility = false;
    private boolean isShaoHuaVisibility = false;
    //标识地图是否移动后为false，手势停止移动为true
    private boolean isChangeStart = true;
    /**
     * Camera centres captured by onCameraChange and onCameraChangeFinish. The three distinct
     * starting values are replaced by the first camera event before any comparison uses them.
     */
    private LatLng mapStatusChangeStartCenterPoint = new LatLng(0,0);
    private LatLng mapStatusChangeEndCenterPoint = new LatLng(1,1);
    private LatLng mapStatusChangeCenterPoint = new LatLng(2,2); 

	private TextView et_go_now;
	private Button btn_send;
	private Button btn_reservation;
	
	private EditText et_shao_hua;
	private LinearLayout ll_send_button_view;
	private Button btn_location;
	private ImageView btn_menu;
	private Button btn_xiao_fei;
	private Button btn_xiao_fei_0;
	private Button btn_xiao_fei_5;
	private Button btn_xiao_fei_10;
	private Button btn_xiao_fei_20;
	private LinearLayout ll_xiao_fei;
	private LinearLayout ll_shao_hua;
	private Button btn_shao_hua;
	private Button btn_shao_hua_ok;
	/**
	 * Tip amount chosen with the 0/5/10/20 buttons. It is not sent in the call request; it is
	 * passed to WaitAnswerActivity as "XiaoFei" after a successful immediate call.
	 */
	private int xiaoFei = 0;
	/**
	 * The driver note from et_shao_hua, or null when the trimmed text is empty. It is captured
	 * when btn_send is pressed and passed on as "ShaoHua".
	 */
	private String shaoHua = null;
	/**
	 * Starts false. mHandler runs its provider checks only while it is true and resets it to false
	 * after one pass.
	 */
	private boolean checkGPSSwitch = false;
	private DrawerLayout mDrawerLayout = null;
	/**
	 * Index of the currently stored server in the server dialog. It is recomputed from preferences
	 * each time the dialog opens and keeps its old value when the stored URL matches none of the
	 * three.
	 */
	private int checkedItem = 0;
	private int currentCallType = 0;//0-立即;1-预约
	private int currentCarType = 1; //0-wangyueche;1-chuzuche;2-quanbu

	private LinearLayout ll_default_record;
	private LinearLayout ll_user_name;
	private TextView tv_user_id;
	private LinearLayout ll_user_id;
	private LinearLayout ll_user_phone_num;
	private TextView tv_user_phone_num;
	private Button btn_exit_login;

	private OrderInfoDBManager mOrderInfoDBManager;
	
	private TextView tv_main_time2;
	private RelativeLayout rl_time;
	
	//popupwindow
	private PopupWindow mPopWindow;
	
	// 自定义时间选择器
	OptionsPickerView pvOptions;
	/**
	 * Backing lists for the three picker columns, indexed in parallel: day labels, hour labels per
	 * day, and minute labels per hour per day. They are recreated on every rl1 click and filled by
	 * timeselectedReady.
	 */
	private ArrayList<ProvinceBean> options1Items = null;
	private ArrayList<ArrayList<String>> options2Items = null;
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = null;
	
	/**
	 * Hour label such as "15点" and minute label such as "40分" from the last picker selection.
	 * btn_send treats both being null as "no time chosen", and its substring(0, 2) calls take
	 * their two digits.
	 */
	String xiaoshi;
	String fen;
	View vMasker;
	/**
	 * Clock values captured when the time row is tapped, with month already converted to 1-12.
	 * Both timeselectedReady and the selection listener read them, so a selection always refers to
	 * the moment the picker was opened.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	
	/**
	 * The starting hour and the minute-list code computed by timeselectedReady. They are passed to
	 * pvOptions.setPicker.
	 */
	private int hourFlag;
	private int minuteFlag;
	
	/**
	 * Poll timer started by setStartPosition and cancelled in onPause. Its task calls
	 * getCarDataAround every 10000 ms on the timer thread.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Login id read from "setting" under "UID". -1 (or no value) means not logged in, and push
	 * tags are set only for values above 0.
	 */
	private long userID;
	
	/**
	 * Builds the screen in a fixed order: window flags, preferences and database (initSQL creates
	 * edit, which the picker listener uses), views, picker, last-order check, push tag, map, then
	 * geocoder. Location and polling start later, in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkPermission = new CheckPermission(this);
		// The title feature is requested before setContentView, as the platform requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs before anything that writes through edit, because initSQL is where the "sp" editor
		// is created.
		initSQL();
		initViews();

		// One picker instance is reused for every time selection; its data is replaced on each rl1
		// click.
		pvOptions = new OptionsPickerView(this);
		//时间选择监听
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// The second and third columns are nested by the first column's index. For
						// example, options1 = 0 and option2 = 1 at 14:37 give "16点" from
						// options2Items.get(0).
						xiaoshi = options2Items.get(options1).get(option2);
						fen = options3Items.get(options1).get(option2).get(options3);
						// In immediate mode the stored time uses the clock values captured when
						// the picker opened rather than the picked hour and minute, and none of
						// its parts are zero-padded.
						if(currentCallType == 0){
							edit.putString("time", year + "年"+ "-" + month + "月"+ "-" + day + "日"+ "-" + hour + "-"+ minute);
							edit.commit();
						}else if(currentCallType == 1){
							
						// The branch is chosen by the day label, not by its index, because at
						// 23:xx index 0 is "明天" instead of "今天".
						if (options1Items.get(options1).getPickerViewText().equals("今天")) {
							String time = options1Items.get(options1).getPickerViewText() + options2Items.get(options1).get(option2) + options3Items.get(options1).get(option2).get(options3);
							// Produces "YYYY年-MM月-DD日-15点-40分"; the send path later cuts this
							// exact layout into "YYYY-MM-DD".
							tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month) + "月" + "-"
									+ String.format("%02d", day) + "日" + "-" + xiaoshi + "-" + fen);
							edit.putString("time", year + "年"+ "-" + String.format("%02d", month) + "月" + "-"
									+ String.format("%02d", day) + "日" + "-" + xiaoshi + "-" + fen);
							edit.commit();
						} else if(options1Items.get(options1).getPickerViewText().equals("明天")){//明天
							// The first table is used when year is divisible by 4, and it treats
							// February 29 as the last day of February.
							if((year % 4 == 0 || year % 400 == 0)){
								if(month == 2){
									// For "明天" the day rolls over to the 1st of the next month
									// when it equals the month's last day in this table. For
									// example, month 4 and day 30 give "05月-01日"; otherwise the
									// day is simply day+1.
									if(day == 29){
										tv_main_time2.setText(year + "年"+ "-" + "03" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + "03" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10){//31天
									// Months 1, 3, 5, 7, 8 and 10 end on day 31. Month 12 falls to
									// the last branch, which also moves to the next year.
									if(day == 31){
										tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else if(month == 4 || month == 6 || month == 9 || month == 11){
									if(day == 30){
										tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else{
									// Only month 12 reaches this branch. Day 31 becomes "01月-01日"
									// of year+1.
									if(day == 31){
										tv_main_time2.setText(year+1 + "年"+ "-" + "01" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year+1 + "年"+ "-" + "01" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}
							}else{
								// Same "明天" table for years not divisible by 4, with February
								// ending on day 28.
								if(month == 2){
									if(day == 28){
										tv_main_time2.setText(year + "年"+ "-" + "03" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + "03" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10){
									if(day == 31){
										tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else if(month == 4 || month == 6 || month == 9 || month == 11){
									if(day == 30){
										tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else{
									if(day == 31){
										tv_main_time2.setText(year+1 + "年"+ "-" + "01" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year+1 + "年"+ "-" + "01" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+1) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}
							}
						}else{
							// For any other day label the date moves by two days. The rollover
							// test fires one day before the month end; for example, month 6 and
							// day 29 give "07月-01日", and month 6 and day 20 give day 22.
							if((year % 4 == 0 || year % 400 == 0)){
								if(month == 2){
									// In this table February 28 plus two days is written as March
									// 1.
									if(day == 28){
										tv_main_time2.setText(year + "年"+ "-" + "03" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + "03" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10){//31天
									if(day == 30){
										tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else if(month == 4 || month == 6 || month == 9 || month == 11){
									if(day == 29){
										tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else{
									if(day == 30){
										tv_main_time2.setText(year+1 + "年"+ "-" + "01" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year+1 + "年"+ "-" + "01" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}
							}else{
								if(month == 2){
									// For years not divisible by 4, February 27 plus two days is
									// written as March 1.
									if(day == 27){
										tv_main_time2.setText(year + "年"+ "-" + "03" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + "03" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10){//31天
									if(day == 30){
										tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else if(month == 4 || month == 6 || month == 9 || month == 11){
									if(day == 29){
										tv_main_time2.setText(year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year + "年"+ "-" + String.format("%02d", month+1) + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}else{
									if(day == 30){
										tv_main_time2.setText(year+1 + "年"+ "-" + "01" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.putString("time", year+1 + "年"+ "-" + "01" + "月"+ "-" + "01" + "日"+ "-" + xiaoshi + "-" + fen);
										edit.commit();
									}else{
										tv_main_time2.setText(year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.putString("time", year + "年" + "-" + String.format("%02d", month) + "月" + "-" + String.format("%02d", day+2) + "日" + "-" +xiaoshi + "-" + fen);
										edit.commit();
									}
								}
							}
						}
					}
					// Hides the dimming overlay once a selection is made, whichever branch ran.
					vMasker.setVisibility(View.GONE);
				}
			});

		// The "setting" file holds login, server and last-order data. It is assigned here before
		// setJpushTag, which also creates it lazily if it is still null.
		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// lastOrderId is written after a successful immediate call. -1 means none was stored, and
		// only ids above 0 are sent.
		long lastOrderId = preferences.getLong("lastOrderId", -1);
		if(lastOrderId != -1)
		{
			// The request blocks, so it runs on a new thread, and the reply is handed to mHandler
			// as message 345 for the resume prompt.
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject obj = new JSONObject();
					try {
						if(lastOrderId > 0){
							obj.put("orderId", lastOrderId);
							String  ret = HttpRequester.doPost(obj, HttpRequester.getOrderInfoURL);
							mHandler.obtainMessage(345,ret).sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}}).start();
		}

		// Also called from every onResume, so a login made on another screen gets its tag without
		// restarting this one.
		setJpushTag();

		//获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		//在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
		mapView.onCreate(savedInstanceState);
		// moveToCenter and onResume repeat this null check and fetch the map from mapView again if
		// aMap is null.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Built-in zoom buttons and the compass are hidden and the scale bar is shown; the
		// built-in location button is turned off later in setStartPosition.
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setScaleControlsEnabled(true);
		//初始化地理解编码对象
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnInfoWindowClickListener(this);
		// Used by btn_send to find reserved orders at the same time and by the 1111 handler to
		// store order details.
		mOrderInfoDBManager = new OrderInfoDBManager(this);
	}

	/**
	 * Looks up every view and routes its clicks to onClick. It also builds the menu popup, whose
	 * items are routed to onClick too.
	 */
	private void initViews() {
		
		vMasker = findViewById(R.id.vMasker);
		tv_main_time2 = (TextView) findViewById(R.id.tv_main_time2);
		rl_time = (RelativeLayout) findViewById(R.id.rl1);
		rl_time.setOnClickListener(this);
		
		mDrawerLayout = (DrawerLayout)findViewById(R.id.dl_main);
		f1 = (FrameLayout) findViewById(R.id.f1);
		f1.setOnClickListener(this);
		iv_wodexingcheng = (ImageView) findViewById(R.id.wodexingcheng);
		iv_wodexingcheng.setOnClickListener(this);
		rl_shaohua = (RelativeLayout) findViewById(R.id.shaohua);
		et_shangche = (TextView) findViewById(R.id.et_go_now1);
		et_shangche.setOnClickListener(this);
		et_go_now = (TextView) findViewById(R.id.et_go_now);
		et_go_now.setOnClickListener(this);
		// Built once here; btn_menu only shows it.
		initPopupWindow();

		btn_reservation = (Button) findViewById(R.id.btn_reservation);
		btn_reservation.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		btn_location = (Button) findViewById(R.id.btn_location);
		btn_location.setOnClickListener(this);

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
		
		btn_server_url = (Button) findViewById(R.id.btn_server_url);
		btn_server_url.setOnClickListener(this);
		ll_server_url = (LinearLayout) findViewById(R.id.ll_server_url);
		tv_server_url = (TextView) findViewById(R.id.tv_server_url);

		btn_wangyueche = (Button) findViewById(R.id.btn_wangyueche);
		btn_wangyueche.setOnClickListener(this);
		btn_chuzuche = (Button) findViewById(R.id.btn_chuzuche);
		btn_chuzuche.setOnClickListener(this);
		btn_quanbu = (Button) findViewById(R.id.btn_quanbu);
		btn_quanbu.setOnClickListener(this);

		//设置默认模式
		btn_wangyueche.setSelected(false);
		btn_chuzuche.setSelected(true);
		btn_quanbu.setSelected(false);

		btn_immediate = (Button) findViewById(R.id.btn_immediate);
		btn_immediate.setOnClickListener(this);
		btn_appoint = (Button) findViewById(R.id.btn_appoint);
		btn_appoint.setOnClickListener(this);

		btn_immediate.setSelected(true);
		btn_appoint.setSelected(false);

		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);

		iv_main_message = (Button) findViewById(R.id.iv_main_message);
		iv_main_message.setOnClickListener(this);

		et_shao_hua = (EditText) findViewById(R.id.et_shao_hua);
		ll_send_button_view = (LinearLayout) findViewById(R.id.ll_send_button_view);
		ll_end_address_view = (RelativeLayout) findViewById(R.id.ll_end_address_view);
		ll_xiao_fei = (LinearLayout) findViewById(R.id.ll_xiao_fei);
		ll_shao_hua = (LinearLayout) findViewById(R.id.ll_shao_hua);
		tv_user_id = (TextView) findViewById(R.id.tv_user_id);
	}

	/**
	 * Opens the address database and resets the "isopen" flag to false on every creation. On the
	 * first run it inserts two placeholder "dizhi" rows, home and company, with zero coordinates.
	 * The isInFirst flag, committed after the inserts, keeps later launches from adding them
	 * again.
	 */
	private void initSQL() {
		DiZhi_SQL mySql = new DiZhi_SQL(this, 1);
		mDB = mySql.getWritableDatabase();
		sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		edit = sp.edit();
		edit.putBoolean("isopen", false);
		edit.commit();
		boolean isInFirst = sp.getBoolean("isInFirst", true);
		if (isInFirst) {
			// 插入数据
			ContentValues values = new ContentValues();
			// Both placeholder rows use IDa 110, uid 0 and type 0; only their title text differs.
			values.put("IDa", 110);
			values.put("uid", 0);
			values.put("type", 0);
			values.put("title", "请在“常用地址”设置 家 的名称与地址，否则定位无效");
			values.put("decription", "");
			values.put("latitude", 0.0);
			values.put("longitude", 0.0);
			mDB.insert("dizhi", null, values);
			// 插入数据
			ContentValues values2 = new ContentValues();
			values2.put("IDa", 110);
			values2.put("uid", 0);
			values2.put("type", 0);
			values2.put("title", "请在“常用地址”设置 公司 的名称与地址，否则定位无效");
			values2.put("decription", "");
			values2.put("latitude", 0.0);
			values2.put("longitude", 0.0);
			mDB.insert("dizhi", null, values2);

			edit.putBoolean("isInFirst", false);
			edit.commit();
		}
	}

	/**
	 * Only passes the intent to the base class; nothing on this screen reads it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Fills the three picker columns from hour and minute, so they must be set before this call.
	 * Reservations are offered in 10-minute slots. For the current hour, only slots from 30
	 * minutes past the current ten-minute block are offered: at 14:05 the choices start at 14:30,
	 * and at 14:37 they start at 15:00.
	 */
	private void timeselectedReady() {
		ArrayList<String> options2Items_01 = new ArrayList<String>();
		// Before minute 30 the current hour is still offered. From minute 30 the list starts at
		// the next hour, except at hour 23, where this list is left empty and is not used.
		if (minute >= 0 && minute < 30) {
			for (int i = hour; i <= 23; i++) {
				options2Items_01.add(String.format("%02d", i) + "点");
			}
			hourFlag = hour;
		} else if (30 <= minute && minute < 60 && hour != 23) {
			for (int i = hour + 1; i <= 23; i++) {
				options2Items_01.add(String.format("%02d", i) + "点");
			}
			hourFlag = hour + 1;
		}
		// "明天" always offers all 24 hours, 00点 to 23点. Every hour label has two digits before 点,
		// which xiaoshi.substring(0, 2) relies on.
		ArrayList<String> options2Items_02 = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			options2Items_02.add(String.format("%02d", i) + "点");
		}
		ArrayList<String> options2Items_03 = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			options2Items_03.add(String.format("%02d", i) + "点");
		}

		// Each day gets 24 minute lists, one per hour position. For "今天" only the first list is
		// trimmed, and later hours use the full 00分 to 50分 list.
		ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> options3Items_02 = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> options3Items_03 = new ArrayList<ArrayList<String>>();

		ArrayList<String> options3Items_01_01 = new ArrayList<String>();
		// minuteFlag records which case ran: 3, 4 and 5 for minutes 0-29, and 0, 1 and 2 for
		// minutes 30-59. For example, minute 37 gives minuteFlag 0 and the list 00分 to 50分 for the
		// next hour.
		if (0 <= minute && minute < 10) {
			options3Items_01_01.add("30分");
			options3Items_01_01.add("40分");
			options3Items_01_01.add("50分");
			minuteFlag = 3;
		}
		if (10 <= minute && minute < 20) {
			options3Items_01_01.add("40分");
			options3Items_01_01.add("50分");
			minuteFlag = 4;
		}
		if (20 <= minute && minute < 30) {
			options3Items_01_01.add("50分");
			minuteFlag = 5;
		}
		if (30 <= minute && minute < 40) {
			for (int i = 0; i <= 5; i++) {
				options3Items_01_01.add(String.format("%02d", i * 10) + "分");
			}
			minuteFlag = 0;
		}
		if (40 <= minute && minute < 50) {
			// Labels here use String.valueOf, but every value is 10 or more, so the labels still
			// have two digits, as fen.substring(0, 2) expects.
			for (int i = 1; i <= 5; i++) {
				options3Items_01_01.add(String.valueOf(i * 10) + "分");
			}
			minuteFlag = 1;
		}
		if (50 <= minute && minute < 60) {
			for (int i = 2; i <= 5; i++) {
				options3Items_01_01.add(String.valueOf(i * 10) + "分");
			}
			minuteFlag = 2;
		}
		// The trimmed list is always first, so it lines up with the first hour in
		// options2Items_01.
		options3Items_01.add(options3Items_01_01);
		ArrayList<String> options3Items_01_02 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_02.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_02);
		ArrayList<String> options3Items_01_03 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_03.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_03);
		ArrayList<String> options3Items_01_04 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_04.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_04);
		ArrayList<String> options3Items_01_05 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_05.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_03);
		ArrayList<String> options3Items_01_06 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_06.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_06);
		ArrayList<String> options3Items_01_07 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_07.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_07);
		ArrayList<String> options3Items_01_08 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_08.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_08);
		ArrayList<String> options3Items_01_09 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_09.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_09);
		ArrayList<String> options3Items_01_10 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_10.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_10);
		ArrayList<String> options3Items_01_11 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_11.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_11);
		ArrayList<String> options3Items_01_12 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_12.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_12);
		ArrayList<String> options3Items_01_13 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_13.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_13);
		ArrayList<String> options3Items_01_14 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_14.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_14);
		ArrayList<String> options3Items_01_15 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_15.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_15);
		ArrayList<String> options3Items_01_16 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_16.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_16);
		ArrayList<String> options3Items_01_17 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_17.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_17);
		ArrayList<String> options3Items_01_18 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_18.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_18);
		ArrayList<String> options3Items_01_19 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_19.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_19);
		ArrayList<String> options3Items_01_20 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_20.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_20);
		ArrayList<String> options3Items_01_21 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_21.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_21);
		ArrayList<String> options3Items_01_22 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_22.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_22);
		ArrayList<String> options3Items_01_23 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_23.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_23);
		ArrayList<String> options3Items_01_24 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_01_24.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_01.add(options3Items_01_24);
		
		// Full 00分 to 50分 lists for all 24 hours of "明天".
		ArrayList<String> options3Items_02_01 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_01.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_01);
		ArrayList<String> options3Items_02_02 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_02.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_02);
		ArrayList<String> options3Items_02_03 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_03.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_03);
		ArrayList<String> options3Items_02_04 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_04.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_04);
		ArrayList<String> options3Items_02_05 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_05.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_03);
		ArrayList<String> options3Items_02_06 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_06.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_06);
		ArrayList<String> options3Items_02_07 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_07.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_07);
		ArrayList<String> options3Items_02_08 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_08.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_08);
		ArrayList<String> options3Items_02_09 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_09.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_09);
		ArrayList<String> options3Items_02_10 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_10.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_10);
		ArrayList<String> options3Items_02_11 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_11.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_11);
		ArrayList<String> options3Items_02_12 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_12.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_12);
		ArrayList<String> options3Items_02_13 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_13.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_13);
		ArrayList<String> options3Items_02_14 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_14.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_14);
		ArrayList<String> options3Items_02_15 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_15.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_15);
		ArrayList<String> options3Items_02_16 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_16.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_16);
		ArrayList<String> options3Items_02_17 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_17.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_17);
		ArrayList<String> options3Items_02_18 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_18.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_18);
		ArrayList<String> options3Items_02_19 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_19.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_19);
		ArrayList<String> options3Items_02_20 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_20.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_20);
		ArrayList<String> options3Items_02_21 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_21.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_21);
		ArrayList<String> options3Items_02_22 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_22.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_22);
		ArrayList<String> options3Items_02_23 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_23.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_23);
		ArrayList<String> options3Items_02_24 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_02_24.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_02.add(options3Items_02_24);

		// This third set of lists is built but never added to options3Items.
		ArrayList<String> options3Items_03_01 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_01.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_01);
		ArrayList<String> options3Items_03_02 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_02.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_02);
		ArrayList<String> options3Items_03_03 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_03.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_03);
		ArrayList<String> options3Items_03_04 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_04.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_04);
		ArrayList<String> options3Items_03_05 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_05.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_05);
		ArrayList<String> options3Items_03_06 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_06.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_06);
		ArrayList<String> options3Items_03_07 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_07.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_07);
		ArrayList<String> options3Items_03_08 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_08.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_08);
		ArrayList<String> options3Items_03_09 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_09.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_09);
		ArrayList<String> options3Items_03_10 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_10.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_10);
		ArrayList<String> options3Items_03_11 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_11.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_11);
		ArrayList<String> options3Items_03_12 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_12.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_12);
		ArrayList<String> options3Items_03_13 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_13.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_13);
		ArrayList<String> options3Items_03_14 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_14.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_14);
		ArrayList<String> options3Items_03_15 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_15.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_15);
		ArrayList<String> options3Items_03_16 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_16.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_16);
		ArrayList<String> options3Items_03_17 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_17.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_17);
		ArrayList<String> options3Items_03_18 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_18.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_18);
		ArrayList<String> options3Items_03_19 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_19.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_19);
		ArrayList<String> options3Items_03_20 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_20.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_20);
		ArrayList<String> options3Items_03_21 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_21.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_21);
		ArrayList<String> options3Items_03_22 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_22.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_22);
		ArrayList<String> options3Items_03_23 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_23.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_23);
		ArrayList<String> options3Items_03_24 = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			options3Items_03_24.add(String.format("%02d", i * 10) + "分");
		}
		options3Items_03.add(options3Items_03_24);

		// The lists are cleared before filling, so the three columns are rebuilt from scratch and
		// keep matching indexes.
		options1Items.clear();
		options2Items.clear();
		options3Items.clear();

		// From 23:00 only "明天" is offered, at index 0. Otherwise index 0 is "今天" and index 1 is
		// "明天", with hour and minute lists added in the same order.
		if (hour == 23) {
			options1Items.add(new ProvinceBean(1, "明天", "", ""));
			options2Items.add(options2Items_02);
			options3Items.add(options3Items_02);
		} else if (hour != 23) {
			options1Items.add(new ProvinceBean(0, "今天", "", ""));
			options1Items.add(new ProvinceBean(1, "明天", "", ""));
			options2Items.add(options2Items_01);
			options2Items.add(options2Items_02);
			options3Items.add(options3Items_01);
			options3Items.add(options3Items_02);
		}
	}

	/**
	 * 接收返回值
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three callers. The permission screen either finishes this activity or starts
		// location. The start picker fills startPOI and puts the map in picked-address mode. The
		// destination picker fills endPOI, but only after a start exists. Unknown codes and a null
		// data intent leave all state unchanged.
		switch (requestCode) {
		case REQUEST_CODE:
			// Permission denial closes the home screen. A grant starts location updates and the
			// car poll.
			if (resultCode == PermissionActivity.PERMISSIONS_DENIED) {
				finish();
			} else if (resultCode == PermissionActivity.PERMISSIONS_GRANTED) {
				setStartPosition();
			}
			break;

		case FROM_ADDRESS_REQUEST_CODE:
			switch (resultCode) {
			case RESULT_JIA_ADDRESS:
				if (data != null) {
					// The picked POI replaces startPOI before the coordinate check, so a POI with
					// no position still becomes the current start even though the map is not
					// moved.
					startPOI = (POIContent_poi) data.getSerializableExtra("StartPOIContent");
					if (startPOI.getLatitude() > 0 && startPOI.getLongitude() > 0) {
						// Turning isLocationMode off stops the next location fix from pulling the
						// map back to the device. Setting isStartAddressBack marks the pickup as
						// picked.
						isStartAddressBack = true;
						isStartAddressBackLock = true;
						isLocationMode = false;
						// Passing -1 keeps the current zoom. The map then moves to the picked
						// point, and a new pickup marker is placed there.
						moveToCenter(startPOI.getLatitude(), startPOI.getLongitude(), -1);	
						setOverlayMarker(startPOI.getLatitude(), startPOI.getLongitude());
						
						// 开始点 和 终点 都定位完毕
						if (isEndAddressBack) {
							showInfoWindow(startPOI.getTitle(), endPOI.getTitle());
							et_shangche.setText(startPOI.getTitle() + "");
							et_shangche.setTextColor(Color.BLACK);
						} else {// 还未让用户定位终点
							showInfoWindow(startPOI.getTitle(), null);
							et_shangche.setText(startPOI.getTitle() + "");
							et_shangche.setTextColor(Color.BLACK);
						}
						// 更新UI
						ll_end_address_view.setVisibility(View.VISIBLE);
						ll_send_button_view.setVisibility(View.VISIBLE);
						
					} else {
						makeToast("该poi没有位置信息！");
					}
				}
				break;
			
            case RESULT_GONGSI_ADDRESS:
				if (data != null) {
					startPOI = (POIContent_poi) data.getSerializableExtra("StartPOIContent");
					if (startPOI.getLatitude() > 0 && startPOI.getLongitude() > 0) {
						isStartAddressBack = true;
						isStartAddressBackLock = true;
						isLocationMode = false;
						moveToCenter(startPOI.getLatitude(), startPOI.getLongitude(), -1);
						setOverlayMarker(startPOI.getLatitude(), startPOI.getLongitude());

						// 开始点 和 终点 都定位完毕
						if (isEndAddressBack) {
							showInfoWindow(startPOI.getTitle(), endPOI.getTitle());
							et_shangche.setText(startPOI.getTitle() + "");
							et_shangche.setTextColor(Color.BLACK);
						} else {// 还未让用户定位终点
							showInfoWindow(startPOI.getTitle(), null);
							et_shangche.setText(startPOI.getTitle() + "");
							et_shangche.setTextColor(Color.BLACK);
						}
						// 更新UI
						ll_end_address_view.setVisibility(View.VISIBLE);
						ll_send_button_view.setVisibility(View.VISIBLE);
						
					} else
					{
						makeToast("该poi没有位置信息！");
					}
				}
				break;
				
			case RESULT_LIST_ADDRESS:
				if (data != null) {
					startPOI = (POIContent_poi) data.getSerializableExtra("StartPOIContent");
					if (startPOI.getLatitude() > 0 && startPOI.getLongitude() > 0) {
						isStartAddressBack = true;
						isStartAddressBackLock = true;
						isLocationMode = false;
						moveToCenter(startPOI.getLatitude(), startPOI.getLongitude(), -1);
						setOverlayMarker(startPOI.getLatitude(), startPOI.getLongitude());

						// 开始点 和 终点 都定位完毕
						if (isEndAddressBack) {
							showInfoWindow(startPOI.getTitle(), endPOI.getTitle());
							et_shangche.setText(startPOI.getTitle() + "");
							et_shangche.setTextColor(Color.BLACK);
						} else {// 还未让用户定位终点
							showInfoWindow(startPOI.getTitle(), null);
							et_shangche.setText(startPOI.getTitle() + "");
							et_shangche.setTextColor(Color.BLACK);
						}
						// 更新UI
						ll_end_address_view.setVisibility(View.VISIBLE);
						ll_send_button_view.setVisibility(View.VISIBLE);
					} else {
						makeToast("该poi没有位置信息！");
					}
				}
				break;
				
			default:
			break;
			}
			break;
		case GO_ADDRESS_REQUEST_CODE:
			switch (resultCode) {
			case RESULT_JIA_ADDRESS:
				// A destination is refused until startPOI exists, from a picker or from a reverse
				// geocode. Any earlier dialog is closed first, so only one prompt is ever shown.
				if (startPOI == null) {
					makeToast("请先设置出发地点");
					if (mAlertDialog != null && mAlertDialog.isShowing()) {
						mAlertDialog.cancel();
					}
					mAlertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("请先设置出发地点").setNegativeButton("返回", null).show();
					break;
				}
				if (data != null) {
					// Like startPOI, endPOI is replaced before its coordinates are checked.
					endPOI = (POIContent_poi) data.getSerializableExtra("EndPOIContent");
					if (endPOI.getLatitude() > 0 && endPOI.getLongitude() > 0) {
						isEndAddressBack = true;
						isLocationMode = false;
						// The map stays centred on the start point; the destination appears only
						// as the marker snippet and in et_go_now.
						moveToCenter(startPOI.getLatitude(), startPOI.getLongitude(),-1);
						setOverlayMarker(startPOI.getLatitude(), startPOI.getLongitude());
						showInfoWindow(startPOI.getTitle(), endPOI.getTitle());
						// 更新UI
						ll_end_address_view.setVisibility(View.VISIBLE);
						ll_send_button_view.setVisibility(View.VISIBLE);
						// Showing the destination title in red, together with btn_send, marks the
						// booking as ready to send.
						et_go_now.setText("" + endPOI.getTitle());
						et_go_now.setTextColor(Color.RED);
						btn_send.setVisibility(View.VISIBLE);
						
					} else
					{
						makeToast("该poi没有位置信息！");
					}
				}
				
				break;
			case RESULT_GONGSI_ADDRESS:
				if (startPOI == null) {
					makeToast("请先设置出发地点");
					if (mAlertDialog != null && mAlertDialog.isShowing()) {
						mAlertDialog.cancel();
					}
					mAlertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("请先设置出发地点").setNegativeButton("返回", null).show();
					break;
				}
				if (data != null) {
					endPOI = (POIContent_poi) data.getSerializableExtra("EndPOIContent");
					if (endPOI.getLatitude() > 0 && endPOI.getLongitude() > 0) {
						isEndAddressBack = true;
						isLocationMode = false;
						moveToCenter(startPOI.getLatitude(), startPOI.getLongitude(), -1);
						setOverlayMarker(startPOI.getLatitude(), startPOI.getLongitude());
						showInfoWindow(startPOI.getTitle(), endPOI.getTitle());
						// 更新UI
						ll_end_address_view.setVisibility(View.VISIBLE);
						ll_send_button_view.setVisibility(View.VISIBLE);
						et_go_now.setText("" + endPOI.getTitle());
						et_go_now.setTextColor(Color.RED);
						btn_send.setVisibility(View.VISIBLE);
					} else
					{
						makeToast("该poi没有位置信息！");
					}
				}
				break;
			case RESULT_LIST_ADDRESS:
				if (startPOI == null) {
					makeToast("请先设置出发地点");
					if (mAlertDialog != null && mAlertDialog.isShowing()) {
						mAlertDialog.cancel();
					}
					mAlertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("请先设置出发地点").setNegativeButton("返回", null).show();
					break;
				}
				if (data != null) {
					endPOI = (POIContent_poi) data.getSerializableExtra("EndPOIContent");
					if (endPOI.getLatitude() > 0 && endPOI.getLongitude() > 0) {
						isEndAddressBack = true;
						isLocationMode = false;
						moveToCenter(startPOI.getLatitude(), startPOI.getLongitude(), -1);
						setOverlayMarker(startPOI.getLatitude(), startPOI.getLongitude());
						showInfoWindow(startPOI.getTitle(), endPOI.getTitle());
						// 更新UI
						ll_end_address_view.setVisibility(View.VISIBLE);
						ll_send_button_view.setVisibility(View.VISIBLE);
						et_go_now.setText("" + endPOI.getTitle());
						et_go_now.setTextColor(Color.RED);
						btn_send.setVisibility(View.VISIBLE);
					} else
					{
						makeToast("该poi没有位置信息！");
					}
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Releases what onCreate and setStartPosition acquired: the map view, the AMap location
	 * listener, both LocationManager subscriptions and any open dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mapView is set to null right after; any later moveToCenter call that needs to refetch
		// the map would have no view to ask.
		mapView.onDestroy();
		mapView = null;
		deactivate();
		// locationManager is assigned only in setStartPosition, which also creates both listeners,
		// so neither is null when it is passed to removeUpdates here.
		if (locationManager != null) {
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(netWorkListener);
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	/**
	 * Resumes the map and push service, refreshes the push tag, and either asks for permissions or
	 * (re)starts location and polling. setStartPosition is also where the poll timer stopped in
	 * onPause is started again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		JPushInterface.onResume(this);
		
		setJpushTag();
		// When this check is true, location setup waits for PermissionActivity's result in
		// onActivityResult.
		if (checkPermission.permissionSet(PERMISSION)) {
			startPermissionActivity();
		} else {
			setStartPosition();
		}
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Another screen sets this static flag to request a reset. The destination is forgotten,
		// the send buttons are hidden, and the map goes back to the last stored fix, whose address
		// is looked up again.
		if (isOrderBack) {
			isOrderBack = false;
			ll_end_address_view.setVisibility(View.VISIBLE);
			ll_send_button_view.setVisibility(View.GONE);
			isEndAddressBack = false;
			isLocationMode = true;
			if (currentLocation != null) {
				moveToCenter(currentLocation.getLatitude(), currentLocation.getLongitude(), -1);
				setOverlayMarker(currentLocation.getLatitude(), currentLocation.getLongitude());
				// 反地理解编码
				reverseGeoCode(currentLocation.getLatitude(), currentLocation.getLongitude(), 200);
			}
		}

	}

	/**
	 * After returning from another activity with a destination still set, both bottom panels are
	 * shown again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isEndAddressBack) {
			ll_end_address_view.setVisibility(View.VISIBLE);
			ll_send_button_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the car poll while the screen is hidden; onResume starts a new timer through
	 * setStartPosition. The drawer is also closed, so the screen comes back with it shut.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		JPushInterface.onPause(this);
		if(timer != null){
			timer.cancel();
		}
		if(timerTask != null){
			timerTask.cancel();
		}
		mDrawerLayout.closeDrawers();
	}

	/**
	 * AMap's MapView keeps its own state, so the bundle is passed to it as well.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * One switch handles every clickable view and the four popup menu items. Several cases finish
	 * this activity after starting the next screen, so those screens replace the home screen
	 * instead of stacking on it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_message:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this,MessageActivity.class);
			startActivity(intent);
			// The message screen replaces this one, so onDestroy runs and location updates stop.
			MainActivity.this.finish();
			break;
		case R.id.btn_server_url:
			// The stored base URL is matched against the three known servers to preselect the
			// dialog row. A null or unknown value keeps the previous checkedItem, which is 0 on a
			// fresh screen.
			serverUrl = preferences.getString("ServerURLAddress", null);
			if(serverUrl != null){
				if (serverUrl.equals("http://203.0.113.10:8060/vn-taxi-api/")) {
					checkedItem = 0;
				}else if(serverUrl.equals("http://203.0.113.20:18002/vn-taxi-api/")){
					checkedItem = 1;
				}else if(serverUrl.equals("http://203.0.113.10:10270/vn-taxi-api/")){
					checkedItem = 2;
				}
			}
			new AlertDialog.Builder(MainActivity.this).setTitle("请选择您要连接的服务器").
			setSingleChoiceItems(new String[] { "示例", "18002", "18005" }, checkedItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int index) {
					SharedPreferences.Editor editor = preferences.edit();
					switch (index) {
					case 0:
						// Picking the row that is already selected changes nothing. Picking
						// another row clears the login, stores the new base URL, updates the menu
						// label and points HttpRequester at it at once.
						if (checkedItem != 0) {
							// The null PhoneNumber and the UID of -1 are exactly what btn_menu and
							// btn_send test for "not logged in", so the user must log in again on
							// the new server.
							editor.putString("PhoneNumber", null);
							editor.putLong("UID", -1);
							editor.putString("ServerURLAddress", "http://203.0.113.10:8060/vn-taxi-api/");	
							editor.commit();
							serverUrl = "http://203.0.113.10:8060/vn-taxi-api/";
							tv_server_url.setText("示例");
							HttpRequester.setURL("http://203.0.113.10:8060/vn-taxi-api/");
						}
						break;
					case 1:
						if (checkedItem != 1) {
							editor.putString("PhoneNumber", null);
							editor.putLong("UID", -1);
							editor.putString("ServerURLAddress", "http://203.0.113.20:18002/vn-taxi-api/");	
							editor.commit();
							serverUrl = "http://203.0.113.20:18002/vn-taxi-api/";
							tv_server_url.setText("18002");
							HttpRequester.setURL("http://203.0.113.20:18002/vn-taxi-api/");
						}
						break;
					case 2:
						if (checkedItem != 2) {
							editor.putString("PhoneNumber", null);
							editor.putLong("UID", -1);
							editor.putString("ServerURLAddress", "http://203.0.113.10:10270/vn-taxi-api/");	
							editor.commit();
							serverUrl = "http://203.0.113.10:10270/vn-taxi-api/";
							tv_server_url.setText("18005");
							HttpRequester.setURL("http://203.0.113.10:10270/vn-taxi-api/");
						}
						break;
					default:
						break;
					}
					// The dialog closes on any row, including the one already selected.
					dialog.dismiss();
				}}).setNegativeButton("取消", null).show();
			break;
		case R.id.btn_menu:
			// Login, server and UID are reread from "setting" on each tap, so changes made on
			// other screens are seen here.
			phoneNumber = preferences.getString("PhoneNumber", null);
			userID = preferences.getLong("UID", -1);
			serverUrl = preferences.getString("ServerURLAddress", null);
			//判断是否已登录
			if(phoneNumber == null || userID == -1){
				Intent inputPhoneNumberIntent = new Intent();
				inputPhoneNumberIntent.setClass(MainActivity.this, InputPhoneNumberActivity.class);
				startActivity(inputPhoneNumberIntent);
			}else{
				if(serverUrl != null){
					if (serverUrl.equals("http://203.0.113.10:8060/vn-taxi-api/")) {
						tv_server_url.setText("示例");
					}else if(serverUrl.equals("http://203.0.113.20:18002/vn-taxi-api/")){
						tv_server_url.setText("18002");
					}else if(serverUrl.equals("http://203.0.113.10:10270/vn-taxi-api/")){
						tv_server_url.setText("18005");
					}
				}
				// The menu drops down 15 px right and below the menu icon; its items are handled
				// by the n1 to n4 cases.
				mPopWindow.showAsDropDown(v, 15, 15);
			}
			break;

		case R.id.wodexingcheng:
			// 去行程界面
			startActivity(new Intent(this, HistoryOrderListActivity.class));
			finish();
			break;
		// Changing the car type triggers a one-off poll on a new thread, so the map refreshes
		// without waiting up to 10 s for the timer. The same type is sent by every later poll and
		// call.
		case R.id.btn_wangyueche:
			currentCarType = 0;
			btn_wangyueche.setSelected(true);// 设置为选中模式
			btn_chuzuche.setSelected(false);// 设置为未选中模式
			btn_quanbu.setSelected(false);// 设置为未选中模式
			startGetCarData();
			break;
		case R.id.btn_chuzuche:
			currentCarType = 1;
			btn_chuzuche.setSelected(true);// 设置为选中模式
			btn_wangyueche.setSelected(false);// 设置为未选中模式
			btn_quanbu.setSelected(false);// 设置为未选中模式
			startGetCarData();
			break;
		case R.id.btn_quanbu:
			currentCarType = 2;
			btn_quanbu.setSelected(true);// 设置为选中模式
			btn_wangyueche.setSelected(false);// 设置为未选中模式
			btn_chuzuche.setSelected(false);// 设置为未选中模式
			startGetCarData();
			break;
		// Immediate mode hides the time row. An earlier picked time stays in xiaoshi and fen but
		// is sent only in reserved mode.
		case R.id.btn_immediate:
			currentCallType = 0;
			btn_immediate.setSelected(true);
			btn_appoint.setSelected(false);
			rl_time.setVisibility(View.GONE);
			break;
			
		case R.id.btn_appoint:
			currentCallType = 1;
			btn_immediate.setSelected(false);
			btn_appoint.setSelected(true);
			rl_time.setVisibility(View.VISIBLE);
			break;
			
		case R.id.rl1:
			// The current clock values are captured once here, then shared by timeselectedReady
			// and the selection listener.
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			// Calendar.MONTH counts from 0, so it is raised to 1-12; for example, a raw value of 2
			// becomes month 3.
			month++;
			day = calendar.get(Calendar.DATE);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);

			// Fresh outer lists are created before timeselectedReady clears and fills them.
			options1Items = new ArrayList<ProvinceBean>();
			options2Items = new ArrayList<ArrayList<String>>();
			options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
			timeselectedReady();

			// The wheels are not cyclic and start at the first entry of each column.
			pvOptions.setPicker(options1Items, options2Items, options3Items, true, hourFlag, minuteFlag);
			pvOptions.setTitle("选择时间");
			pvOptions.setCyclic(false, false, false);
			pvOptions.setSelectOptions(0, 0, 0);
			pvOptions.show();
			break;
			
		// Both address rows open a picker for a result; the answer arrives in onActivityResult
		// under the matching request code.
		case R.id.et_go_now1:// 设置起始地点
			Intent fromAddressIntent = new Intent();
			fromAddressIntent.setClass(this, FormAddressActivity.class);
			startActivityForResult(fromAddressIntent,  FROM_ADDRESS_REQUEST_CODE);
			break;
		case R.id.et_go_now:// 设置目标地点
			Intent goAddressIntent = new Intent();
			goAddressIntent.setClass(this,ToAddressActivity.class);
			startActivityForResult(goAddressIntent, GO_ADDRESS_REQUEST_CODE);
			break;
		// The appointment screen replaces this one, because finish is called right after starting
		// it.
		case R.id.btn_reservation:
			Intent reservationIntent = new Intent();
			reservationIntent.setClass(MainActivity.this,DianZhaoAppointActivity.class);
			startActivity(reservationIntent);
			finish();
			break;
		// state toggles between 0 and 1 on each tap: 0 plays frame3 and opens the note panel, and
		// 1 plays frame4 and hides both panels. The tip panel is hidden either way.
		case R.id.f1:
			Animation animation;
			if (state == 0) {
				animation = AnimationUtils.loadAnimation(this,
						R.anim.frame3);
				state = 1;
				ll_xiao_fei.setVisibility(View.GONE);
				ll_shao_hua.setVisibility(View.VISIBLE);
				
			} else {
				animation = AnimationUtils.loadAnimation(this,
						R.anim.frame4);
				state = 0;
				ll_xiao_fei.setVisibility(View.GONE);
				ll_shao_hua.setVisibility(View.GONE);
			}
			f1.startAnimation(animation);

			break;
		// The note is captured first, even when the call is later refused for missing login or a
		// missing time. Blank text resets the button label and stores null.
		case R.id.btn_send:
			String shaoHuaContent = et_shao_hua.getText().toString();
			if (shaoHuaContent.trim().isEmpty()) {
				btn_shao_hua.setText("捎话");
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
				shaoHua = null;
			} else {
				btn_shao_hua.setText("已捎话");
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
				shaoHua = shaoHuaContent;
			}
			
			//判断是否已登录
			phoneNumber = preferences.getString("PhoneNumber", null);
			userID = preferences.getLong("UID", -1);
			if(phoneNumber == null || userID == -1){
				Intent inputPhoneNumberIntent = new Intent();
				inputPhoneNumberIntent.setClass(MainActivity.this, InputPhoneNumberActivity.class);
				startActivity(inputPhoneNumberIntent);
			}else{
				// A reservation needs a picked time and no local reserved order at the same time.
				// Immediate calls skip both checks.
				if (currentCallType == 1) {
					if(xiaoshi == null && fen == null){
						makeToast("请先选择预约时间！");
						
					}else{
						// The stored booking time is cut back into "YYYY-MM-DD HH:mm:00". For
						// "YYYY年-MM月-DD日-15点-40分", the pieces are "YYYY", "-MM" and "-DD", giving
						// "YYYY-MM-DD 15:40:00".
						String time = sp.getString("time", "");
						String reserve = time.substring(0,4) + time.substring(5,8) + time.substring(9,12);
						reserve = reserve + " " + xiaoshi.substring(0, 2) + ":" + fen.substring(0, 2) +":"+ "00";
						// -1 is shown as a database error and 1 as an existing reservation in that
						// slot. Any other value lets the request go ahead.
						int result = mOrderInfoDBManager.searchAppointOrderByReserve(reserve);
						if(result == -1){
							makeToast("数据库异常");
						}else if(result == 1){
							makeToast("您在该时间段已有一个预约订单");
						}else{
							// Without a connection no dialog or thread is started; the user only
							// sees a toast.
							if (NetWorkUtil.isNetworkConnected(MainActivity.this)) {
								// The loading dialog stays up until the 888 reply, or until a
								// missing destination is reported below.
								mDialog = new AlertDialog.Builder(MainActivity.this).create();
								mDialog.show();
								mDialog.setContentView(R.layout.loading_process_dialog_anim);
								// The call request blocks, so it runs on its own thread, and its
								// reply is handed to mHandler as message 888.
								mThread = new Thread(new Runnable() {
									@SuppressLint("SimpleDateFormat")
									@Override
									public void run() {
										JSONObject obj = new JSONObject();
										try {
											// 根据设置地点 发起叫车请求
											PointDouble startPD = XDApplication.getModifyOffset().c2s(new PointDouble(startPOI.getLatitude(), startPOI.getLongitude()));		
											// A missing destination stops the request. Because
											// this is a worker thread, the reset text, toast and
											// dialog close are posted to the UI thread.
											if(endPOI != null){
												PointDouble endPD = XDApplication.getModifyOffset().c2s(new PointDouble(endPOI.getLatitude(), endPOI.getLongitude()));
												
												// Coordinates are sent as degrees times 1,000,000,
												// truncated to an int and written as strings. For
												// example, 34.5 becomes "34500000".
												obj.put("startLat", ((int) (startPD.getLat() * 1000000)) + "");
												obj.put("startLon", ((int) (startPD.getLon() * 1000000)) + "");
												obj.put("endLat", ((int) (endPD.getLat() * 1000000)) + "");
												obj.put("endLon", ((int) (endPD.getLon() * 1000000)) + "");
												obj.put("uid", userID);
												obj.put("tel", phoneNumber);
												obj.put("startSite", startPOI.getTitle());
												obj.put("endSite", endPOI.getTitle());
												obj.put("carType", currentCarType);
												// In reserved mode the same "YYYY-MM-DD HH:mm:00"
												// string checked against the local database is sent
												// as "reserve".
												if(currentCallType == 0){
													obj.put("callType", 0);
												}else if(currentCallType == 1){
													obj.put("callType", 1);
													String time = sp.getString("time", "");
													String reserve = time.substring(0,4) + time.substring(5,8) + time.substring(9,12);
													reserve = reserve + " " + xiaoshi.substring(0, 2) + ":" + fen.substring(0, 2) +":"+ "00";
													obj.put("reserve", reserve);
												}
												// A null reply sends no message, so the loading
												// dialog is not closed by the 888 path.
												String ret = HttpRequester.doPost(obj, HttpRequester.callInfoURL);
												if(ret != null){
													mHandler.obtainMessage(888,ret).sendToTarget();
												}
											}else{
												MainActivity.this.runOnUiThread(new Runnable() {
													public void run() {
														et_go_now.setText("您要去哪儿？");
														makeToast("请设置您要去的地方");
														mDialog.cancel();
													}
												});
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}});
								mThread.start();
							} else {
								makeToast("网络连接失败");
							}
						}
					}
				} else {
					// The immediate path builds the same request without the reservation checks.
					if (NetWorkUtil.isNetworkConnected(MainActivity.this)) {

						mDialog = new AlertDialog.Builder(MainActivity.this).create();
						mDialog.show();
						mDialog.setContentView(R.layout.loading_process_dialog_anim);
						
						mThread = new Thread(new Runnable() {
							@SuppressLint("SimpleDateFormat")
							@Override
							public void run() {
								JSONObject obj = new JSONObject();
								try {
									// 根据设置地点 发起叫车请求
									PointDouble startPD = XDApplication.getModifyOffset().c2s(new PointDouble(startPOI.getLatitude(), startPOI.getLongitude()));		
									if(endPOI != null){
										PointDouble endPD = XDApplication.getModifyOffset().c2s(new PointDouble(endPOI.getLatitude(), endPOI.getLongitude()));
										obj.put("startLat", ((int) (startPD.getLat() * 1000000)) + "");
										obj.put("startLon", ((int) (startPD.getLon() * 1000000)) + "");
										obj.put("endLat", ((int) (endPD.getLat() * 1000000)) + "");
										obj.put("endLon", ((int) (endPD.getLon() * 1000000)) + "");
										obj.put("uid", userID);
										obj.put("tel", phoneNumber);
										obj.put("startSite", startPOI.getTitle());
										obj.put("endSite", endPOI.getTitle());
										obj.put("carType", currentCarType);
										if(currentCallType == 0){
											obj.put("callType", 0);
										}else if(currentCallType == 1){
											obj.put("callType", 1);
											String time = sp.getString("time", "");
											String reserve = time.substring(0,4) + time.substring(5,8) + time.substring(9,12);
											reserve = reserve + " " + xiaoshi.substring(0, 2) + ":" + fen.substring(0, 2) +":"+ "00";
											obj.put("reserve", reserve);
										}
										String ret = HttpRequester.doPost(obj, HttpRequester.callInfoURL);
										if(ret != null){
											mHandler.obtainMessage(888,ret).sendToTarget();
										}
									}else{
										MainActivity.this.runOnUiThread(new Runnable() {
											public void run() {
												et_go_now.setText("您要去哪儿？");
												makeToast("请设置您要去的地方");
												mDialog.cancel();
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}});
						mThread.start();
					} else {
						makeToast("网络连接失败");
					}
					
				}
			}
			break;
		case R.id.btn_location:
			// Until a fix has been stored the button does nothing. Otherwise it re-enters location
			// mode, centres on the fix at the current zoom and looks up its address within 200 m.
			if (currentLocation != null) {
				isLocationMode = true;
				moveToCenter(currentLocation.getLatitude(), currentLocation.getLongitude(), -1);
				setOverlayMarker(currentLocation.getLatitude(), currentLocation.getLongitude());
				// 反地理解编码
				reverseGeoCode(currentLocation.getLatitude(), currentLocation.getLongitude(), 200);
			}
			break;
			
		// Each tip button closes the tip panel, sets the label and stores the amount; 0 restores
		// the plain "小费" label.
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
			
		// Toggles the tip panel and always closes the note panel, so the two never show at once.
		case R.id.btn_xiao_fei:
			if (isXiaoFeiVisibility) {
				ll_xiao_fei.setVisibility(View.GONE);
				isXiaoFeiVisibility = false;
				
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
			} else {
				ll_xiao_fei.setVisibility(View.VISIBLE);
				isXiaoFeiVisibility = true;
				
				ll_shao_hua.setVisibility(View.GONE);
				isShaoHuaVisibility = false;
			}
			break;
			
			// Popup menu items open their screens and close the popup; unlike the icons on the
			// main screen, they leave this activity running.
			case R.id.n1:
				startActivity(new Intent(this, BreakRecordListActivity.class));
				mPopWindow.dismiss();
				break;
				
			case R.id.n2:
				startActivity(new Intent(this, HistoryOrderListActivity.class));
				mPopWindow.dismiss();
				break;
				
			case R.id.n3:
				startActivity(new Intent(this, MessageActivity.class));
				mPopWindow.dismiss();
				break;
				
			case R.id.n4:
				startActivity(new Intent(this, SettingActivity.class));
				mPopWindow.dismiss();
				break;
				
			default:
				break;
			}
	}
	
	/**
	 * BACK first undoes a chosen destination. Only without one does it go to the
	 * press-twice-to-exit check.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Undoing the destination hides the send buttons and recentres on startPOI. endPOI
			// itself is kept, so it is reused if a call is sent.
			if (isEndAddressBack) {
				isStartAddressBack = true;
				ll_end_address_view.setVisibility(View.VISIBLE);
				ll_send_button_view.setVisibility(View.GONE);
				isEndAddressBack = false;
				moveToCenter(startPOI.getLatitude(), startPOI.getLongitude(),-1);
			} else {
				// The first press shows a toast and arms isExit for 2000 ms; a second press within
				// that window finishes the activity.
				if (!isExit) {
					isExit = true;
					makeToast("再按一次程序将退出程序！");
					Timer tExit = new Timer();
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							isExit = false;
						}
					}, 2000);
				} else {
					finish();
					
				}
			}
		}
		// Returns false for every key, including BACK, without calling super.onKeyDown.
		return false;
	}

	/**
	 * Cleared by the Timer thread 2000 ms after the first BACK press.
	 */
	private boolean isExit = false;

	/**
	 * Sets fromPoint, which is both the next reverse-geocode point and the centre of the car poll,
	 * and replaces the pickup marker. markerOption is kept so showInfoWindow can add a title to
	 * the same position later.
	 */
	private void setOverlayMarker(double latitude, double longitude) {
		fromPoint = new LatLng(latitude, longitude);
		// Only a visible marker is removed, so a hidden one stays on the map when the new one is
		// added.
		if (marker != null && marker.isVisible()) {
			marker.remove();
		}
		markerOption = new MarkerOptions();
		markerOption.position(fromPoint);
		markerOption.draggable(false);
		// The icon bitmap is decoded from resources on every call, which happens on every
		// camera-move event.
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.map_point_on)));
		markerOption.setFlat(false);
		marker = aMap.addMarker(markerOption);
	}

	/**
	 * 响应逆地理编码
	 */
	private void reverseGeoCode(double latitude, double longitude, int dist) {
		// fromPoint is set before the asynchronous query, because onRegeocodeSearched builds
		// startPOI from fromPoint rather than from the result's coordinates.
		fromPoint = new LatLng(latitude, longitude);
		// Looks up AMap addresses within the given radius; every caller here passes 200.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), dist, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 移动地图中心点
	 * */
	private void moveToCenter(double latitude,double longitude,int number) {
		// number -1 leaves the zoom as it is, and latitude and longitude both -1 skip the pan. The
		// zoom is applied before the pan, so a fix passed with 16 ends up centred at zoom 16.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		if(number != -1){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(number));
		}
		if (!(latitude == -1 && longitude == -1)) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
		}
	}

	/**
	 * 显示信息窗口
	 * */
	private void showInfoWindow(String name, String address) {
		// Does nothing until setOverlayMarker has run at least once. A null address leaves no
		// snippet, so getInfoWindow hides the destination row.
		if (markerOption != null) {
			markerOption.title(name).snippet(address);
			if (marker != null && marker.isVisible()) {
				marker.remove();
			}
			// The marker is removed and re-added with the same options, then its info window is
			// opened.
			marker = aMap.addMarker(markerOption);
			marker.showInfoWindow();
		}
	}
	
	private void showInfoWindow2(String fromHere, String toWhere) {
		
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// AMap calls this once the location source is registered in setStartPosition; fixes still
		// come from LocationManager and are passed on in setOnLocationChanged.
		mListener = listener;
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Also called from onDestroy, so no fix is forwarded after the screen is gone.
		mListener = null;
	}
	
	/**
	 * 逆地理解编码完成后回调（获取地址）
	 * */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Turns the looked-up point into startPOI and refreshes the pickup text and marker title.
		// rCode 0 with a formatted address uses the first nearby POI's title and snippet, or
		// "当前位置" when there are none. Codes 27 and 32 change nothing, and any other code falls
		// back to "当前位置". The title shows the car count whether or not a destination is set.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				// currentCityName is updated only on this success path.
				currentCityName = result.getRegeocodeAddress().getCity();
				if (result.getRegeocodeAddress().getPois() != null && result.getRegeocodeAddress().getPois().size() > 0) {
					String startPOIname = result.getRegeocodeAddress().getPois().get(0).getTitle();
					String startPOIaddress = result.getRegeocodeAddress().getPois().get(0).getSnippet();
					// The stored coordinates are the queried point, not the POI's own position, so
					// the pickup stays where the marker is.
					double startPOIlatitude = fromPoint.latitude;
					double startPOIlongitude = fromPoint.longitude;
					startPOI = new POIContent_poi(1, 1, "type",startPOIname, startPOIaddress, startPOIlatitude,startPOIlongitude);

					if (isEndAddressBack) {
						showInfoWindow("附近有" + count + "辆车", null);
						et_shangche.setText(startPOIname);
						et_shangche.setTextColor(Color.BLACK);
					} else {
						showInfoWindow("附近有" + count + "辆车", null);
						et_shangche.setText(startPOIname);
						et_shangche.setTextColor(Color.BLACK);
					}
				}else {
					// With no nearby POIs, the start gets the fixed label "当前位置" and an empty
					// address at the queried point.
					startPOI = new POIContent_poi(1, 1, "type","当前位置", "", fromPoint.latitude,fromPoint.longitude);
					if (isEndAddressBack) {
						showInfoWindow("附近有" + count + "辆车", null);
						et_shangche.setText("当前位置");
						et_shangche.setTextColor(Color.BLACK);
					} else {// 还未让用户定位终点
						showInfoWindow("附近有" + count + "辆车", null);
						et_shangche.setText("当前位置");
						et_shangche.setTextColor(Color.BLACK);
					}
				}
								
			}else {
				// With no formatted address, the same "当前位置" fallback is used.
				startPOI = new POIContent_poi(1, 1, "type","当前位置", "", fromPoint.latitude,fromPoint.longitude);
				if (isEndAddressBack) {
					showInfoWindow("附近有" + count + "辆车", null);
					et_shangche.setText("当前位置");
					et_shangche.setTextColor(Color.BLACK);
				} else {// 还未让用户定位终点
					showInfoWindow("附近有" + count + "辆车", null);
					et_shangche.setText("当前位置");
					et_shangche.setTextColor(Color.BLACK);
				}
			}
		} else if (rCode != 27 && rCode != 32) {
			// Any other error code also resets startPOI to "当前位置" at fromPoint, replacing a title
			// chosen earlier.
			startPOI = new POIContent_poi(1, 1, "type","当前位置", "", fromPoint.latitude,fromPoint.longitude);
			
			if (isEndAddressBack) {
				showInfoWindow("附近有" + count + "辆车", null);
				et_shangche.setText("当前位置");
				et_shangche.setTextColor(Color.BLACK);
			} else {// 还未让用户定位终点
				showInfoWindow("附近有" + count + "辆车", null);
				et_shangche.setText("当前位置");
				et_shangche.setTextColor(Color.BLACK);
			}
		}

	}

	/**
	 * 正地理编码
	 * */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
		
	}

	/**
	 * toast 显示
	 * */
	private void makeToast(String string) {
		// Short toast on this activity; used only on the UI thread.
		Toast.makeText(MainActivity.this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * onCameraChange的状态
	 * */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// The first event after a finished move records the start centre. Every later event moves
		// the pickup marker to the current centre, so the pin follows the drag; small events that
		// do not move the centre leave the marker alone.
		mapStatusChangeCenterPoint = cameraPosition.target;
		if (isChangeStart) {
			mapStatusChangeStartCenterPoint = cameraPosition.target;
			isChangeStart = false;
		} else {
			mapStatusChangeCenterPoint = cameraPosition.target;
			// A change in either latitude or longitude alone counts as a move.
			if ((mapStatusChangeCenterPoint.latitude != mapStatusChangeStartCenterPoint.latitude)|| mapStatusChangeCenterPoint.longitude != mapStatusChangeStartCenterPoint.longitude) {
				setOverlayMarker(mapStatusChangeCenterPoint.latitude,mapStatusChangeCenterPoint.longitude);
			}
		}
	}

	/**
	 * onCameraChange的状态
	 * */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Re-arming isChangeStart makes the next camera event record a new start centre.
		isChangeStart = true;
		mapStatusChangeEndCenterPoint = cameraPosition.target;
		// A gesture that ends where it began leaves the marker and startPOI as they were.
		if (mapStatusChangeEndCenterPoint.latitude == mapStatusChangeStartCenterPoint.latitude&& mapStatusChangeEndCenterPoint.longitude == mapStatusChangeStartCenterPoint.longitude) {

		} else {
			// Dragging counts as choosing a pickup by hand, so the picked-address flag is cleared
			// and the address is looked up again within 200 m.
			isStartAddressBack = false;
			setOverlayMarker(mapStatusChangeEndCenterPoint.latitude,mapStatusChangeEndCenterPoint.longitude);
			reverseGeoCode(mapStatusChangeEndCenterPoint.latitude,mapStatusChangeEndCenterPoint.longitude, 200);

		}
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {

	}

	/**
	 * Builds a new view from popo_window for every request. The marker title fills the pickup row,
	 * and the divider and destination row appear only when the marker has a snippet, that is, when
	 * showInfoWindow received a destination title.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.popo_window, null);
		TextView tv_fromHere = (TextView) infoWindow.findViewById(R.id.tv_from_here);
		LinearLayout ll_from_here = (LinearLayout) infoWindow.findViewById(R.id.ll_from_here);
		String title = marker.getTitle();
		tv_fromHere.setText(title);

		// The pickup row opens the start picker with the same request code as the et_go_now1
		// field.
		ll_from_here.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent formAddressIntent = new Intent();
				formAddressIntent.setClass(MainActivity.this,FormAddressActivity.class);
				startActivityForResult(formAddressIntent, FROM_ADDRESS_REQUEST_CODE);

			}
		});

		String snippet = marker.getSnippet();
		if (snippet != null) {
			TextView tv_toWhere = (TextView) infoWindow.findViewById(R.id.tv_to_where);
			LinearLayout ll_to_where = (LinearLayout) infoWindow.findViewById(R.id.ll_to_where);
			TextView tv_fen_ge = (TextView) infoWindow.findViewById(R.id.tv_fen_ge);
			
			tv_fen_ge.setVisibility(View.VISIBLE);
			ll_to_where.setVisibility(View.VISIBLE);
			tv_toWhere.setText(snippet);

			ll_to_where.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent goAddressIntent = new Intent();
					goAddressIntent.setClass(MainActivity.this,ToAddressActivity.class);
					startActivityForResult(goAddressIntent, GO_ADDRESS_REQUEST_CODE);
				}
			});
		}

		return infoWindow;
	}
	

	/**
	 * Returns null; with getInfoWindow supplying the whole view, the map does not ask for separate
	 * contents.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Returning true marks every marker tap, pickup or car, as consumed, so the map runs no
	 * default tap handling.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		return true;
	}
	
	/**
	 * 定位成功后回调
	 * */
	private void setOnLocationChanged(Location location) {
		// Forwards the fix to AMap's listener when one is active, keeping the location icon turned
		// to the camera bearing. It then always recentres at zoom 16, moves the pickup marker and
		// starts an address lookup.
		if (mListener != null && location != null) {
			mListener.onLocationChanged(location);// 显示系统小蓝点
			if (aMap != null) {
				CameraPosition cp = aMap.getCameraPosition();
				if (cp != null) {
					float bearing = cp.bearing;
					aMap.setMyLocationRotateAngle(bearing);
				}
			}
		}
		// Callers pass fixes delivered by the location listeners, which are non-null.
		moveToCenter(location.getLatitude(), location.getLongitude(), 16);
		setOverlayMarker(location.getLatitude(), location.getLongitude());
		// 进行反地理解编码
		reverseGeoCode(location.getLatitude(), location.getLongitude(), 200);

	}

	/**
	 * GPS定位监听器
	 */
	private class GpsListener implements LocationListener {
		/**
		 * 定位成功后调用
		 * */
		@Override
		public void onLocationChanged(Location location) {
			// Each fix is rewritten in place with s2c before it is stored, so currentLocation
			// always uses the same coordinates as the map.
			PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(location.getLatitude(), location.getLongitude()));
			location.setLatitude(pd.getLat());
			location.setLongitude(pd.getLon());
			currentLocation = location;
			// The first fix always recentres the map. After that, a fix recentres only while
			// isLocationMode is on; the flag is cleared here, so each location-mode request moves
			// the map once.
			if (isFirstLoc) {
				isFirstLoc = false;
				//设置定位后回调
				setOnLocationChanged(location);
			}
			if( isLocationMode){
				isLocationMode  = false;
				//设置定位后回调
				setOnLocationChanged(location);
			}
			
		}
		
		/**
		 * 定位功能不可用
		 * */
		@Override
		public void onProviderDisabled(String provider) {
			// When GPS is turned off, network updates every 5000 ms or 10 m take over.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, netWorkListener);
		}

		/**
		 * 定位开启时，停止启动网络定位
		 * */
		@Override
		public void onProviderEnabled(String provider) {
			// When GPS comes back, the network subscription is dropped so only GPS keeps
			// reporting.
			locationManager.removeUpdates(netWorkListener);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * 网络定位监听器
	 */
	private class NetWorkListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Applies the same conversion and first-fix and location-mode rules as the GPS
			// listener, but ignores provider changes.
			PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(location.getLatitude(), location.getLongitude()));
			location.setLatitude(pd.getLat());
			location.setLongitude(pd.getLon());
			currentLocation = location;
			if (isFirstLoc) {
				isFirstLoc = false;
				//设置定位后回调
				setOnLocationChanged(location);
			}
			if( isLocationMode){
				isLocationMode  = false;
				//设置定位后回调
				setOnLocationChanged(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * 显示定位设置对话框
	 * @param title 对话框标题
	 * @param message 对话框内容
	 */
	public void showSettingsAlert(String title, String message) {
		// Only one alert is kept; any showing dialog in mAlertDialog is closed first. Choosing
		// "去设置" opens the system location settings and finishes this screen.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
		}
		mAlertDialog = new AlertDialog.Builder(MainActivity.this).setTitle(title).setMessage(message).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				finish();
			}
		}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * 移动车辆的覆盖层
	 * @param moveCarMarker
	 * @param startLatLon
	 * @param endLatLon
	 */
	private void startMoveCar(final Marker moveCarMarker,final LatLng startLatLon,final LatLng endLatLon) {
		// 1.获取图标开始时的方向，车子结束的方向。以及开始经纬度、结束经纬度
		int totalTime = 10000;// 总时间
		// Animates one car marker over about 10 s on two threads. One thread turns the marker from
		// its current angle toward the new heading in 50 steps of 20 ms. The other waits 1000 ms,
		// then moves the marker in 20 ms steps, finishing just before the next 10-second poll.
		final float startOrientation = moveCarMarker.getRotateAngle();
		// getAngle returns a bearing in degrees and the marker angle is its negative; for example,
		// a north-east move gives 45 and so -45.
		final float endOrientation = (float) -getAngle(startLatLon.latitude, startLatLon.longitude, endLatLon.latitude, endLatLon.longitude);
		// Turning from 0 to -45 gives -0.9 per step. The loop stops at step 49, at -44.1.
		final float gapAngle = (endOrientation - startOrientation) / 50;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					float angle = startOrientation;
					for (int i = 0; i < 50; i++) {
						moveCarMarker.setRotateAngle(angle + gapAngle * i);// 设置每次的角度
						Thread.sleep(20);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// ----------------子线程移动车子 , 设置每次车子的经纬度移动
		int moveTotalTime = totalTime - 1000;// 移动时间
		// 9000 ms of movement divided into 20 ms steps gives 450 steps, each covering 1/450 of the
		// latitude and longitude difference.
		final int moveTimes = moveTotalTime / 20;
		final double gapLat = (endLatLon.latitude - startLatLon.latitude) / moveTimes;
		final double gapLon = (endLatLon.longitude - startLatLon.longitude) / moveTimes;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					double startLat = startLatLon.latitude;
					double startLon = startLatLon.longitude;
					for (int i = 0; i < moveTimes; i++) {
						// The position is set only while the marker is visible. The last step is i
						// = 449, one increment short of endLatLon, and the next poll starts from
						// wherever the marker is.
						if (moveCarMarker != null && moveCarMarker.isVisible()) {
							moveCarMarker.setPosition(new LatLng(startLat + i* gapLat, startLon + i * gapLon));
						}
						Thread.sleep(20);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns a bearing in degrees, clockwise from north, from the latitude and longitude
	 * differences: east 90, south 180, west 270. North, and no movement at all, give 0.
	 */
	private double getAngle(final double startLat, final double startLon,
			final double endLat, final double endLon) {
		double angleToReturn = 0;
		double directionvectorx = (endLon - startLon);
		double directionvectory = (endLat - startLat);
		// On the same latitude, a positive longitude change means east (90) and a negative one
		// west (270).
		if (directionvectory == 0) {// 正东方向还是正西方向
			if (directionvectorx > 0) {// y=0,x>0的情况
				angleToReturn = 90;
			} else if (directionvectorx < 0) {// y=0,x<0的情况
				angleToReturn = 270;
			}
		} else if (directionvectorx == 0) {// 正北还是正南方向
			// On the same longitude, south gives 180 and north stays at the default 0.
			if (directionvectory < 0) {// x=0,Y<0
				angleToReturn = 180;
			}
		} else {// 在四个象限内
			// The angle above or below the east-west axis. For example, differences of 1 and 1
			// give atan(1), which is 45 degrees.
			double angle = Math.abs(directionvectory)/ Math.abs(directionvectorx);
			angle = Math.atan(angle) * 180 / Math.PI;
			if (directionvectorx > 0) {
				if (directionvectory > 0) {// 第一象限
					// North-east is 90 minus that angle and south-east is 90 plus it, so (1, 1)
					// gives 45 and (lat -1, lon 1) gives 135.
					angleToReturn = 90 + (-1 * angle);
				} else {// 第四象限
					angleToReturn = 90 + 1 * angle;
				}
			} else if (directionvectorx < 0) {
				if (directionvectory > 0) {// 第2象限
					// North-west is 270 plus the angle and south-west is 270 minus it, so (1, -1)
					// gives 315 and (-1, -1) gives 225.
					angleToReturn = 270 + (1 * angle);
				} else {// 第3象限
					angleToReturn = 270 + (-1 * angle);
				}
			}
		}
		return angleToReturn;
	}
	
	// 格式化时间
    public static String getStringDate(Long date) {
   	 // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the Long is formatted
   	 // as "yyyy-MM-dd HH:mm:ss" in the default time zone.
   	 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   	 String dateString = formatter.format(date);
   	 return dateString;
    }
    
    private void initPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.city_area_layout, null);
		// The popup spans the full width and takes focus.
		mPopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// An empty background drawable is set because a PopupWindow without a background may not
		// handle outside touches or BACK on older platform versions.
		Drawable bg = new BitmapDrawable();
		mPopWindow.setBackgroundDrawable(bg);
		// The four menu items use this activity as listener and are handled by the n1 to n4 cases
		// in onClick.
		contentView.findViewById(R.id.n1).setOnClickListener(this);
		contentView.findViewById(R.id.n2).setOnClickListener(this);
		contentView.findViewById(R.id.n3).setOnClickListener(this);
		contentView.findViewById(R.id.n4).setOnClickListener(this);
	}

	/**
	 * 开始权限申请
	 */
	private void startPermissionActivity() {
		// The result comes back to onActivityResult as REQUEST_CODE.
		PermissionActivity.startActivityForResult(this, REQUEST_CODE, PERMISSION);
	}

	/**
	 * 设置初始位置
	 */
	private void setStartPosition() {
		// Full setup runs until AMap has activated the location source and a fix is stored. After
		// that, a call only restarts the poll timer.
		if (mListener == null || currentLocation == null) {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			// The last GPS fix, if any, is shown right away at zoom 13 and becomes fromPoint, so
			// the first poll has a centre before any new fix arrives.
			currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (currentLocation != null) {
				PointDouble pd = XDApplication.getModifyOffset().s2c(new PointDouble(currentLocation.getLatitude(), currentLocation.getLongitude()));
				// Offset as the location listeners offset their fixes.
				currentLocation.setLatitude(pd.getLat());
				currentLocation.setLongitude(pd.getLon());
				fromPoint = new LatLng(pd.getLat(), pd.getLon());
				moveToCenter(pd.getLat(), pd.getLon(), 13);
			}
			// The listeners are kept, so a second request replaces the first instead of adding one.
			if (gpsListener == null) {
				gpsListener = new GpsListener();
			}
			// Each provider is subscribed only while it is enabled, at 5000 ms or 10 m. Losing or
			// regaining GPS later is handled by GpsListener's provider callbacks.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, gpsListener);
			}

			if (netWorkListener == null) {
				netWorkListener = new NetWorkListener();
			}
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, netWorkListener);
			}

			// Custom location icon with a translucent blue accuracy circle.
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.point));
			myLocationStyle.strokeColor(Color.argb(100, 0, 0, 180));
			myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
			myLocationStyle.strokeWidth(2);
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setMyLocationRotateAngle(180);
			// Registering this activity as the location source is what leads AMap to call activate
			// with the listener that setOnLocationChanged uses.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE); // 设置定位的类型为定位模式
			aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
			// Pickup and car markers draw their info windows through getInfoWindow.
			aMap.setInfoWindowAdapter(this);
		}

		// A timer from an earlier call (the permission result, then onResume) stops, so one polls.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				getCarDataAround();
			}
		};
		// The first poll runs immediately, then every 10000 ms on the timer's own thread, which is
		// where the blocking request in getCarDataAround runs.
		timer.scheduleAtFixedRate(timerTask, 0, 10000);
	}
	
	private void setJpushTag(){
		if(preferences == null){
			preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		}
		// The tag is the fixed prefix plus the UID. For example, UID 42 gives
		// "passengermsg_ha_42". Users who are logged out (UID -1) get no tag.
		userID  = preferences.getLong("UID", -1);
		if(userID > 0){
			tagSet = new LinkedHashSet<String>();
			String formerTag = "passengermsg_ha_";
			Log.e(TAG, "set tag: " + formerTag +userID);
			tagSet.add(formerTag + userID);
			// The result arrives in mTagsCallback; a timeout is retried through mHandler.
			JPushInterface.setTags(MainActivity.this, tagSet, mTagsCallback);
		}
	}
	
	/**
	 * Must run off the UI thread, because HttpRequester.doPost blocks; the timer and
	 * startGetCarData both call it from background threads.
	 */
	private void getCarDataAround() {
		// This empty message (what 0) reaches only the GPS-switch check at the top of
		// handleMessage.
		mHandler.obtainMessage().sendToTarget();
		// Before the first fix or camera move there is no centre, and no request is sent.
		if(fromPoint != null){
			JSONObject obj = new JSONObject();
			try {
				PointDouble pd = XDApplication.getModifyOffset().c2s(new PointDouble(fromPoint.latitude, fromPoint.longitude));
				Log.i(TAG, "高德坐标：" +fromPoint.latitude + ";" + fromPoint.longitude);
				Log.i(TAG, "GPS坐标" +pd.getLon() + ";" + pd.getLat());
				// The centre is converted with c2s and sent as degrees times 1,000,000, with the
				// current car type.
				obj.put("lat", ((int) (pd.getLat() * 1000000)) + "");
				obj.put("lon", ((int) (pd.getLon() * 1000000)) + "");
				obj.put("carType", currentCarType);
				String ret = HttpRequester.doPost(obj, HttpRequester.upCurGpsURL);
				Log.i(TAG, "服务器地址:"+ HttpRequester.upCurGpsURL);
				// The reply, even null, goes to mHandler as 999, where a null reply is ignored.
				mHandler.obtainMessage(999,ret).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void startGetCarData() {
		// A one-off poll on a new thread, used when the car type changes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getCarDataAround();
			}
		}).start();
	}

	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs on the UI
	 * thread. It handles message 999 (car list), 888 (call result), 345 (last order on launch),
	 * 1111 (reserved order details), JPUSH_MESSAGE (tag retry) and the empty poll message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs only while checkGPSSwitch is true and clears it in every case. When a provider
			// is off, the settings prompt explains which one.
			if(checkGPSSwitch){
				boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if (isGPSEnabled || isNetworkEnabled) {
				} else {
					showSettingsAlert("提示", "亲，您的定位功能没有开启，将无法找到您的位置，赶快去设置吧。");
					checkGPSSwitch = false;
				}
				if (!isGPSEnabled && isNetworkEnabled) {
					showSettingsAlert("提示", "亲，为确保获取到准确的位置信息，请您开启GPS定位功能。");
					checkGPSSwitch = false;
				} else if (isGPSEnabled && !isNetworkEnabled) {
					showSettingsAlert("提示", "亲，为确保更快获取到位置信息，请您开启网络定位功能。");
					checkGPSSwitch = false;
				}
				checkGPSSwitch = false;
			}
			if (msg.what == 999) {
				String ret = (String) msg.obj;
				System.out.println("车辆位置："+ ret);
				if (ret != null) {
					// A reply equal to the literal "找不到服务器" is shown as a toast instead of being
					// parsed as JSON.
					if(ret.equals("找不到服务器")){
						makeToast(ret);
					}else{
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							// Only rc 0 updates the map; other codes leave the existing car
							// markers as they are.
							if (rc == 0) {
								JSONArray jsonArray = json.getJSONArray("list");
								// count is taken from totalCount, not from the length of the list,
								// so the title can report more cars than are drawn.
								count = json.getInt("totalCount");
								taxiInfoList = new ArrayList<TaxiInfo>();
								for (int i = 0; i < jsonArray.length(); i++) {
									TaxiInfo taxiInfo = new TaxiInfo();
									JSONObject latLon = jsonArray.getJSONObject(i);
									String lat = latLon.getString("lat");
									String lon = latLon.getString("lon");
									
									long vid = latLon.getLong("vid");
									// lat and lon arrive as strings of degrees times 1,000,000 and
									// are stored as ints.
									taxiInfo.setLat(Integer.parseInt(lat));
									taxiInfo.setLon(Integer.parseInt(lon));
									taxiInfo.setVid(vid);
									taxiInfoList.add(taxiInfo);
								}
								// A non-empty list is merged with the existing markers by vid. An
								// empty list clears every car marker.
								if(taxiInfoList.size() > 0){// 有车
									//判断道路上的车是否移动
									if(carMarkerList != null && carMarkerList.size() != 0){
										// First pass: markers whose vid is not in the new list are
										// removed from both the map and carMarkerList through the
										// iterator, which allows removal while looping.
										for (Iterator<Marker> iterator = carMarkerList.iterator(); iterator.hasNext();) {
											Marker carMarker = iterator.next();
											boolean hasThisCar = false;
											for (Iterator<TaxiInfo> taxiIterator = taxiInfoList.iterator(); taxiIterator.hasNext();) {
												TaxiInfo info = taxiIterator.next();
												if (info.getVid() == ((TaxiInfo)carMarker.getObject())
														.getVid()) {
													hasThisCar = true;
													Log.e("是否真的有车", taxiInfoList.toString());
													break;
												}
											}
											showInfoWindow("附近有" + count+ "辆车", null);
											if(!hasThisCar){
												carMarker.remove();
												iterator.remove();
												showInfoWindow("附近有" + count+ "辆车", null);
											}
										}
										// Second pass: server positions are divided by 1,000,000.0
										// and converted with s2c. For example, "34500000" becomes
										// 34.5 before the conversion.
										for (TaxiInfo forTaxiInfo : taxiInfoList) {
											boolean hasSameCar = false;
											PointDouble pd = XDApplication
													.getModifyOffset().s2c(
															new PointDouble(forTaxiInfo
																	.getLat() / 1000000.0,
																	forTaxiInfo
																			.getLon() / 1000000.0));
											// A known vid is animated from its marker's current
											// position to the new point.
											for (Marker carMarker : carMarkerList) {
												if (forTaxiInfo.getVid() == ((TaxiInfo)carMarker.getObject()).getVid()) {
														startMoveCar(carMarker,
																carMarker.getPosition(),
																new LatLng(pd.getLat(),
																		pd.getLon()));
													hasSameCar = true;
													break;
												}
											}
											// An unknown vid gets a new flat taxi marker anchored
											// at its centre, carrying its TaxiInfo so later polls
											// can match it.
											if (!hasSameCar) {
												carMarkerOption = new MarkerOptions();
												carMarkerOption.position(new LatLng(pd.getLat(), pd.getLon()));
												Log.e("出租车信息", pd.getLat()+"");
												Log.e("出租车信息2", pd.getLat()+"");
												Log.e("是否有出租车", hasSameCar+"");
												carMarkerOption.draggable(false);
												carMarkerOption.icon(BitmapDescriptorFactory
														.fromBitmap(BitmapFactory.decodeResource(
																getResources(),
																R.drawable.taxi_bearing)));
												carMarkerOption.setFlat(true);
												carMarkerOption.anchor(0.5f, 0.5f);
												Marker carMarker = aMap.addMarker(carMarkerOption);
												carMarker.setObject(forTaxiInfo);
												carMarkerList.add(carMarker);
											}
										}
									}else{
										// On the first list with cars, a marker is created for
										// every car.
										carMarkerList = new ArrayList<Marker>();
										for (TaxiInfo forTaxiInfo : taxiInfoList) {
											PointDouble pd = XDApplication.getModifyOffset().s2c(
															new PointDouble(forTaxiInfo.getLat() / 1000000.0,forTaxiInfo.getLon() / 1000000.0));
											Log.e("forTaxiInfo.getLat()", forTaxiInfo.getLat() / 1000000.0+"");
											Log.e("forTaxiInfo.getLon()", forTaxiInfo.getLon() / 1000000.0+"");
											carMarkerOption = new MarkerOptions();
											carMarkerOption.position(new LatLng(pd.getLat(),pd.getLon()));
											carMarkerOption.draggable(false);
											carMarkerOption.icon(BitmapDescriptorFactory
													.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.taxi_bearing)));
											carMarkerOption.setFlat(true);
											carMarkerOption.anchor(0.5f, 0.5f);
											Marker carMarker = aMap.addMarker(carMarkerOption);
											carMarker.setObject(forTaxiInfo);
											carMarkerList.add(carMarker);
											
											showInfoWindow("附近有" + count+ "辆车", null);
										}
									}
								}else{//道路上没有车，删除之前的车
									// No cars in the reply: every marker is removed from the map
									// and the list is emptied, but the list object is kept.
									if(carMarkerList != null){
										for (Iterator<Marker> iterator = carMarkerList.iterator(); iterator.hasNext();) {
											Marker carMarker = iterator.next();
											iterator.remove();
											carMarker.remove();
										}
									}
								}
								// The pickup title is refreshed with the new count after every
								// successful reply, including one with no cars.
								showInfoWindow("附近有" + count + "辆车", null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (msg.what == 888) {
				// The loading dialog from btn_send is closed first, whatever the reply says.
				String ret = (String) msg.obj;
				mDialog.cancel();
				if (ret != null) {
					if(ret.equals("找不到服务器")){
						makeToast(ret);
					}else{
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							String text = json.getString("text");
							// The server's reply text is stored under "text" in "sp" before it is
							// checked.
							edit.putString("text", text);
							edit.commit();
							Log.e("888text", text.toString());

							if (rc == 0) {
								// With rc 0 the outcome is read from the text: "进入黑名单" means
								// blocked, and "召车成功" means the call was accepted.
								if(text.contains("进入黑名单")){
									mDialog.cancel();
									runOnUiThread(new Runnable() {
										public void run() {
											makeToast("您已进入黑名单");
										}
									});
								}
								if(text.contains("召车成功")){
									makeToast("召车成功");
									final long orderId =  json.getLong("orderId");
									
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy年-MM月-dd日-HH时-mm分");
									Date curDate = new Date(System.currentTimeMillis());
									String strCurTime = formatter.format(curDate);
									
									// An immediate call goes straight to the waiting screen. A
									// reservation instead fetches the new order's details first
									// (message 1111).
									if(currentCallType == 0){
										edit.putString("time", strCurTime);
										edit.commit();
										SharedPreferences.Editor editor = preferences.edit();
										// lastOrderId and lastOrderState 0 are stored in
										// "setting"; the next onCreate uses them to offer resuming
										// this order.
										editor.putLong("lastOrderId", orderId);
										editor.putInt("lastOrderState", 0);
										editor.commit();
										Intent sendIntent = new Intent();
										sendIntent.setClass(MainActivity.this,WaitAnswerActivity.class);
										Bundle mBundle = new Bundle();
										mBundle.putSerializable("StartPOIContent_poi", startPOI);
										mBundle.putSerializable("EndPOIContent_poi", endPOI);
										sendIntent.putExtras(mBundle);
										// The tip, the note, the login and the order id travel
										// with the two POIs to WaitAnswerActivity, which is
										// started without finishing this screen.
										sendIntent.putExtra("XiaoFei", xiaoFei);
										sendIntent.putExtra("ShaoHua", shaoHua);
										sendIntent.putExtra("PhoneNumber", phoneNumber);
										sendIntent.putExtra("UserID", userID);
										sendIntent.putExtra("orderId", orderId);
										MainActivity.this.startActivity(sendIntent);
									}else if(currentCallType == 1){
										// Fetching the reserved order blocks, so it runs on its
										// own thread and replies as 1111.
										new Thread(new Runnable() {
											@Override
											public void run() {
												JSONObject obj = new JSONObject();
												try {
													if(orderId > 0){
														obj.put("orderId",orderId);
														String ret = HttpRequester.doPost(obj,HttpRequester.getOrderInfoURL);
														mHandler.obtainMessage(1111,ret).sendToTarget();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}}).start();
									}
								}
							} else {
								// A non-zero rc is reported by matching the text: no free car,
								// blocked, or a generic failure.
								if(text.contains("没有空车")){
									makeToast("附近没有空车，召车失败！");
								}else if(text.contains("进入黑名单")){
									makeToast("您已进入黑名单！");
								}else{
									makeToast("召车失败，请重新下单。");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					makeToast("召车失败，请重新下单。");
				}
			} else if(msg.what == 345){
				// Reply to the launch-time last-order query sent from onCreate.
				String ret = (String) msg.obj;
				if (ret != null) {
					if(ret.equals("找不到服务器")){
						makeToast(ret);
					}else{
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								int state = json.getInt("state");
								System.out.println("上一个订单状态:"+ state);
								// Only state 2 leads to the resume prompt; other states are
								// ignored here.
								if(state == 2){
									final long id = json.getLong("id");
									final String lpn = json.getString("lpn");
									final String tel = json.getString("tel");
									final int lat = json.getInt("lat");
									final int lon = json.getInt("lon");
									final long vid = json.getLong("vid");
									final int carType = json.getInt("carType");
									final String driverName = json.getString("driverName");
									final String driverHeadImg = json.getString("driverHeadImg");
									
									// The dialog cannot be dismissed by BACK; the user must choose
									// "恢复" or "取消". Choosing "恢复" passes the order, driver and car
									// fields to WaitCarActivity and closes this screen.
									mAlertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("您的上一个订单状态已经改变，是否恢复？").setCancelable(false).setPositiveButton("恢复", new DialogInterface.OnClickListener() {  
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent waitCarIntent = new Intent();
											waitCarIntent.setClass(MainActivity.this, WaitCarActivity.class);
											waitCarIntent.putExtra("FromWhere", "MainActivity");
											waitCarIntent.putExtra("orderId", id);
											waitCarIntent.putExtra("lpn", lpn);
											waitCarIntent.putExtra("tel", tel);
											waitCarIntent.putExtra("lat", lat);
											waitCarIntent.putExtra("lon", lon);
											waitCarIntent.putExtra("vid", vid);
											waitCarIntent.putExtra("carType", carType);
											waitCarIntent.putExtra("driverName", driverName);
											waitCarIntent.putExtra("driverHeadImg", driverHeadImg);
											MainActivity.this.startActivity(waitCarIntent);
											MainActivity.this.finish();
										}}).setNegativeButton("取消", null).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if(msg.what == 1111){
				// Details of a newly created reservation, stored locally and then shown.
				String ret = (String) msg.obj;
				if (ret != null) {
					if(ret.equals("找不到服务器")){
						makeToast(ret);
					}else{
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								// The long id is narrowed to int for OrderInfo, and the server's
								// int coordinates are stored unchanged.
								OrderInfo orderInfo = new OrderInfo();
								long id = json.getLong("id");
								int lat = json.getInt("lat");
								int lon = json.getInt("lon");
								int state = json.getInt("state");
								int callType = json.getInt("callType");
								String reserve = json.getString("reserve");
								int carType = json.getInt("carType");
								String startSite = json.getString("startSite");
								String endSite = json.getString("endSite");
								String ct = json.getString("ct");
								int endLon = json.getInt("endLon");
								int endLat = json.getInt("endLat");
								
								orderInfo.setOrderId((int)id);
								orderInfo.setStartLat(lat);
								orderInfo.setStartLon(lon);
								orderInfo.setState(state);
								orderInfo.setCallType(callType);
								orderInfo.setReserve(reserve);
								orderInfo.setCarType(carType);
								orderInfo.setStartSite(startSite);
								orderInfo.setEndSite(endSite);
								orderInfo.setCt(ct);
								orderInfo.setEndLon(endLon);
								orderInfo.setEndLat(endLat);
								
								if(orderInfo != null){
									// The order saved here is what searchAppointOrderByReserve
									// finds when another reservation for the same time is
									// attempted.
									mOrderInfoDBManager.saveOrderInfo(orderInfo);
								}
								Intent orderInfoIntent = new Intent(MainActivity.this,OrderInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("OrderInfo", orderInfo);
								orderInfoIntent.putExtras(bundle);
								startActivity(orderInfoIntent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (msg.what == JPUSH_MESSAGE) {
				// Delayed retry from mTagsCallback, using the tagSet field rather than the message
				// object.
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setTags(getApplicationContext(), tagSet, mTagsCallback);
			}
		}
	};
	/**
	 * The what-code of the delayed push-tag retry sent from mTagsCallback.
	 */
	private static final int JPUSH_MESSAGE = 222;
	
	/**
	 * Push-tag result handler: 0 is logged as success, 6002 (timeout) is retried after 10 s if the
	 * network is up, and any other code is only logged.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 10s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					// The retry goes through mHandler with a 10000 ms delay. It is skipped when
					// ExampleUtil reports no connection, and the next setJpushTag call from
					// onResume tries again.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(JPUSH_MESSAGE, tags), 1000 * 10);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};
}
