/*
 * Exercises MainActivity from launch onward: locating the passenger and nearby taxis, permission
 * handling and polling, map dragging, and car-type filters. It also covers call-now and booked
 * calls, restoring a taken order, switching servers, the menu, and leaving with back. Most tests
 * start with startMainWithFix and write a login into the setting preferences first when a call
 * needs one. Results are read from views, toasts or the intents the screen starts. Orders that
 * must already exist are posted directly through callNow, and on each test's new server the first
 * order comes back as 1001, as j07 and j08 expect.
 */
package com.zenvotec.passenger.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenvotec.passenger.common.activity.BreakRecordListActivity;
import com.zenvotec.passenger.common.activity.DianZhaoAppointActivity;
import com.zenvotec.passenger.common.activity.HistoryOrderListActivity;
import com.zenvotec.passenger.common.activity.InputPhoneNumberActivity;
import com.zenvotec.passenger.common.activity.MainActivity;
import com.zenvotec.passenger.common.activity.MessageActivity;
import com.zenvotec.passenger.common.activity.OrderInfoActivity;
import com.zenvotec.passenger.common.activity.SettingActivity;
import com.zenvotec.passenger.common.activity.ToAddressActivity;
import com.zenvotec.passenger.common.activity.WaitAnswerActivity;
import com.zenvotec.passenger.common.activity.WaitCarActivity;
import com.zenvotec.passenger.common.permission.PermissionActivity;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.sql.POIContent_poi;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

public class MainScreenTest extends AppTestBase {

	@Test
	public void j01StartFindsThePassengerAndTheTaxisNear() {
		MainActivity main = startMainWithFix();
		// The start field shows the place found for the fix, and the count shows two of the three
		// vehicles placed.
		assertEquals("万达广场", text(main, R.id.et_go_now1));
		assertEquals("附近有2辆车", text(main, R.id.tv_from_here));
	}

	@Test
	public void j01RefusedPermissionsCloseTheApp() {
		// Without granted permissions the screen asks PermissionActivity for a result instead of
		// locating.
		MainActivity main = start(MainActivity.class, null);
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
		// Answering with result code 1 finishes the main screen.
		shadowOf(main).receiveResult(ask, 1, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void j01GrantedPermissionsListenAndPollOnce() {
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is enabled but no fix is set, so only the listener path can locate.
		MainActivity main = start(MainActivity.class, null);
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(app).grantPermissions(PERMISSIONS);
		// The permission screen's answer, then the main screen shown again, still with no fix.
		controller(main).pause();
		shadowOf(main).receiveResult(ask, 0, null);
		controller(main).resume();
		// Exactly one GPS listener is registered after the resume.
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(START_LAT);
		fix.setLongitude(START_LON);
		lm.simulateLocation(fix);
		// The first poll after the fix may take a moment, so waitFor settles until the server log
		// shows it.
		waitFor(() -> server.log().contains("upCurGps.do"));
		controller(main).pause();
		String polled = server.log();
		// Longer than the 10 s poll: no timer polls on behind the paused screen.
		for (int i = 0; i < 22; i++) {
			settle();
		}
		assertEquals(polled, server.log());
		controller(main).stop().destroy();
		// Destroying the screen removes its GPS listener.
		assertEquals(0, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void j02DraggingTheMapTakesTheNewCentreAsStart() {
		MainActivity main = startMainWithFix();
		View map = main.findViewById(R.id.map);
		long t = SystemClock.uptimeMillis();
		// A drag down by 180 pixels, in three touch events 50 ms apart, moves the map centre.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 280, 0));
		settle();
		assertEquals("市第一人民医院", text(main, R.id.et_go_now1));
	}

	@Test
	public void j05CarTypeButtonsAskAgainForThatType() {
		MainActivity main = startMainWithFix();
		click(main, R.id.btn_wangyueche);
		assertEquals("附近有1辆车", text(main, R.id.tv_from_here));
		click(main, R.id.btn_quanbu);
		assertEquals("附近有3辆车", text(main, R.id.tv_from_here));
	}

	@Test
	public void j06BookedCallTakesTheTimePicked() {
		MainActivity main = startMainWithFix();
		pickBookingTime(main);
		String time = app.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("time", "");
		// The picked time is saved under time in the sp preferences: a four-digit year, then
		// two-digit month, day, hour and minute, each with its unit and joined by dashes.
		assertTrue(time, time.matches("\\d{4}年-\\d\\d月-\\d\\d日-\\d\\d点-\\d\\d分"));
		assertEquals(time, text(main, R.id.tv_main_time2));
	}

	@Test
	public void j07CallNowAsksForLoginFirst() {
		MainActivity main = startMainWithFix();
		// Without a login, calling opens the phone-number screen instead of sending an order.
		click(main, R.id.btn_send);
		assertEquals(InputPhoneNumberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j07CallNowOpensTheWaitingScreenWithTipAndMessage() {
		logIn(app, "13812345678", 1);
		MainActivity main = startMainWithFix();
		chooseDestination(main);
		// The 5 tip button becomes the XiaoFei extra of 5.
		click(main, R.id.btn_xiao_fei_5);
		click(main, R.id.f1);
		((EditText) main.findViewById(R.id.et_shao_hua)).setText("我在北门");
		click(main, R.id.btn_send);
		Intent wait = shadowOf(main).getNextStartedActivity();
		assertEquals(WaitAnswerActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals(1001, wait.getLongExtra("orderId", -1));
		assertEquals(5, wait.getIntExtra("XiaoFei", 0));
		assertEquals("我在北门", wait.getStringExtra("ShaoHua"));
	}

	@Test
	public void j07NoFreeCarIsRefused() {
		logIn(app, "13812345678", 1);
		MainActivity main = startMainWithFix();
		chooseDestination(main);
		// Vehicles 101 and 102 take two direct calls first, so the screen's own call finds no free
		// car.
		server.accept(callNow(), 101);
		server.accept(callNow(), 102);
		click(main, R.id.btn_send);
		assertEquals("附近没有空车，召车失败！", toast());
	}

	@Test
	public void j08BookingIsSavedAndShownOnce() {
		logIn(app, "13812345678", 1);
		MainActivity main = startMainWithFix();
		chooseDestination(main);
		pickBookingTime(main);
		click(main, R.id.btn_send);
		// A booked call opens the order details instead of the waiting screen and saves the order
		// in the local table.
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("连云港火车站", new OrderInfoDBManager(app).queryInfoById(1001).getEndSite());
		// A second booking at the same time is refused with the toast for an existing booking.
		click(main, R.id.btn_send);
		assertEquals("您在该时间段已有一个预约订单", toast());
	}

	@Test
	public void j09TakenLastOrderIsRestored() throws Exception {
		logIn(app, "13812345678", 1);
		server.placeVehicle(101, START_LAT, START_LON, 1, "苏G10101", "13900000101", "张师傅");
		long orderId = callNow();
		server.accept(orderId, 101);
		// The taken order is saved as lastOrderId in the setting preferences before the screen
		// starts.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putLong("lastOrderId", orderId).commit();
		MainActivity main = startMainWithFix();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the restore dialog opens WaitCarActivity with the taken order's plate and
		// finishes the main screen.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent waitCar = shadowOf(main).getNextStartedActivity();
		assertEquals(WaitCarActivity.class.getName(), waitCar.getComponent().getClassName());
		assertEquals("苏G10101", waitCar.getStringExtra("lpn"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void j10ServerSwitchSavesLogsOutAndShowsTheLabel() {
		logIn(app, "13812345678", 1);
		// No permissions: nothing on the main screen asks a server while the choice is made.
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_server_url);
		// Item 1 of the server list: its port becomes the label, its URL becomes HttpRequester's,
		// and the login is cleared.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("18002", text(main, R.id.tv_server_url));
		assertEquals("http://203.0.113.20:18002/vn-taxi-api/", HttpRequester.getURL());
		assertEquals(null, app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("PhoneNumber", null));
		// HttpRequester, not the screen, holds the URL, so it is pointed back at this test's
		// server before the test ends.
		HttpRequester.setURL(server.baseUrl());
	}

	@Test
	public void j11MenuAndShortcutsOpenTheirScreens() {
		logIn(app, "13812345678", 1);
		MainActivity main = startMainWithFix();
		click(main, R.id.btn_menu);
		// The menu opens as a popup window whose items n1 to n4 start, in order, the four screens
		// below.
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		int[] items = { R.id.n1, R.id.n2, R.id.n3, R.id.n4 };
		Class<?>[] screens = { BreakRecordListActivity.class, HistoryOrderListActivity.class, MessageActivity.class, SettingActivity.class };
		for (int i = 0; i < items.length; i++) {
			click(menu.findViewById(items[i]));
			// getNextStartedActivity takes each intent only once, so every item is checked against
			// its own start.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		click(main, R.id.btn_reservation);
		assertEquals(DianZhaoAppointActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.iv_main_message);
		assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j12BackTwiceLeaves() {
		MainActivity main = startMainWithFix();
		// The first back press only warns with a toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次程序将退出程序！", toast());
		assertFalse(main.isFinishing());
		// A second press straight after finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** A call now, as the app sends it, straight to the server. */
	private long callNow() {
		// JSON exceptions become an AssertionError so callers need not declare them.
		try {
			// carType 2 and callType 0, with coordinates in degrees times one million.
			JSONObject ret = new JSONObject(HttpRequester.doPost(new JSONObject().put("startLat", "34603500").put("startLon", "119193000")
					.put("endLat", "34598500").put("endLon", "119207000").put("uid", 1).put("tel", "13812345678")
					.put("startSite", "万达广场").put("endSite", "连云港火车站").put("carType", 2).put("callType", 0), HttpRequester.callInfoURL));
			return ret.getLong("orderId");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The destination screen answers with a place, as ToAddressActivity does. */
	static void chooseDestination(MainActivity main) {
		click(main, R.id.et_go_now);
		// The destination field starts ToAddressActivity for a result, and the reply comes back
		// with result code 3 and the place in the EndPOIContent extra.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ToAddressActivity.class.getName(), asked.getComponent().getClassName());
		shadowOf(main).receiveResult(asked, 3, new Intent().putExtra("EndPOIContent",
				new POIContent_poi(1, 1, "type", "连云港火车站", "朝阳东路", 34.5985, 119.2070)));
		settle();
		assertEquals("连云港火车站", text(main, R.id.et_go_now));
	}

	static void pickBookingTime(MainActivity main) {
		// The booking button shows the rl1 time row; tapping the row opens the picker, and its
		// positive button accepts the time the picker opens on.
		click(main, R.id.btn_appoint);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl1).getVisibility());
		click(main, R.id.rl1);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(picker);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}
}
