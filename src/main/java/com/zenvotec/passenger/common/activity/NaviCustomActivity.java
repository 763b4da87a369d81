/*
 * Shows the route that AMapNavi has already planned. It is drawn on the map, zoomed to fit, and
 * captioned with total distance and time, plus an optional prefix built from the "orderId" extra.
 * The MapView gets each lifecycle call, and the static foreground flag is up only between onResume
 * and onPause.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.zenvotec.passenger.lianyungang.R;

/**
 * 行程导航界面：显示已规划的去往目的地的路线
 */
public class NaviCustomActivity extends Activity {

	// 导航界面是否在前台，推送据此判断订单是否在执行中
	public static boolean isForeground = false;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi_custom);
		int orderId = getIntent().getIntExtra("orderId", -1);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		TextView tv_navi_info = (TextView) findViewById(R.id.tv_navi_info);
		AMapNaviPath naviPath = AMapNavi.getInstance(this).getNaviPath();
		if (naviPath != null) {
			RouteOverLay routeOverLay = new RouteOverLay(mapView.getMap(), naviPath, this);
			routeOverLay.addToMap();
			routeOverLay.zoomToSpan();
			// Length is shown as kilometres to one decimal and time as whole minutes, e.g. 12345
			// and 1519 give 12.3 and 25. An order id of 0 or the -1 default drops the prefix.
			tv_navi_info.setText((orderId > 0 ? "订单" + orderId + "：" : "") + "全程" + Math.round(naviPath.getAllLength() / 100.0) / 10.0
					+ "公里，约" + naviPath.getAllTime() / 60 + "分钟");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
