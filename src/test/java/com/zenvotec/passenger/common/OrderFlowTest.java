/*
 * Drives the passenger app's order screens under Robolectric: a call placed from the main screen,
 * the wait for a driver, the driver-assigned and boarding pushes, cancelling in several server
 * states, and the screen that heads for the destination. Each test moves the order along through
 * server and push. It then follows the intent the app started by starting that activity itself,
 * because Robolectric only records started activities. Results are read from the latest
 * AlertDialog, toasts, view texts and the TextViews inside the map view. The no-server cases point
 * HttpRequester at a port where nothing listens, or at a path under the server's base address.
 */
package com.zenvotec.passenger.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zenvotec.passenger.common.activity.ComplainActivity;
import com.zenvotec.passenger.common.activity.GetInCarActivity;
import com.zenvotec.passenger.common.activity.GoToDestinationActivity;
import com.zenvotec.passenger.common.activity.MainActivity;
import com.zenvotec.passenger.common.activity.NaviCustomActivity;
import com.zenvotec.passenger.common.activity.WaitAnswerActivity;
import com.zenvotec.passenger.common.activity.WaitCarActivity;
import com.zenvotec.passenger.common.list.OrderInfo;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

public class OrderFlowTest extends AppTestBase {

	/** A server address where nothing answers. */
	private static final String NO_SERVER = "http://127.0.0.1:1/vn-taxi-api/";

	/** A call made from the main screen, and the waiting screen it opens. */
	private WaitAnswerActivity callFromMain() {
		// Every flow starts here; the tests that name order 1001 take it to be the id this first
		// call gets.
		logIn(app, "13812345678", 1);
		MainActivity main = startMainWithFix();
		MainScreenTest.chooseDestination(main);
		click(main, R.id.btn_send);
		return follow(main, WaitAnswerActivity.class);
	}

	/** The waiting-for-the-car screen as the driver-assigned push opens it. */
	private WaitCarActivity driverAssigned(long orderId) throws Exception {
		// The order is marked taken with 101 on the server before the push arrives, so it is
		// already taken when the app reacts to the push.
		server.accept(orderId, 101);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1, driverInfo(orderId));
		// A receiver, not an activity, handles the push, so the new screen is looked for in the
		// application's record of started intents.
		return follow(app, WaitCarActivity.class);
	}

	/** Starts the activity that the app started from outside an activity, as a receiver does. */
	private <T extends android.app.Activity> T follow(Context from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each start is followed once and
		// a later call reads the next one.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Starting with the very intent the app built hands the new screen its extras, such as
		// orderId.
		return start(type, next);
	}

	private static AlertDialog dialog() {
		// Robolectric keeps the latest dialog even after it is dismissed, which is why tests check
		// isShowing to see a dialog close.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		// getMessage gives a CharSequence; toString is needed because String.equals is false for
		// anything that is not a String.
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void j20WaitingCountsTheNotifiedCarsAndEndsWhenNoDriverAnswers() {
		WaitAnswerActivity wait = callFromMain();
		View map = wait.findViewById(R.id.map);
		// Only the text up to the opening parenthesis is fixed; it is the count of cars notified.
		waitFor(() -> mapText(map).startsWith("已通知 2 辆车 ("));
		// State 40 is what this test takes as no driver answering: the app must show the dialog
		// and store the state.
		server.setState(1001, 40);
		waitFor(() -> dialog() != null && message(dialog()).equals("没有司机应答，请重新叫车。"));
		// -1 as the default makes a missing lastOrderState key fail instead of pass.
		assertEquals(40, app.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("lastOrderState", -1));
	}

	@Test
	public void j20WaitingGoesOnAfterTheScreenWasLeft() {
		WaitAnswerActivity wait = callFromMain();
		// The first poll is done before the screen is left.
		waitFor(() -> server.log().contains("getOrderInfo.do"));
		// Leaving and returning runs onPause then onResume; the dialog must still come, so polling
		// has to survive that pair of calls.
		controller(wait).pause();
		controller(wait).resume();
		server.setState(1001, 40);
		waitFor(() -> dialog() != null && message(dialog()).equals("没有司机应答，请重新叫车。"));
	}

	@Test
	public void j21CancelAWaitingCall() {
		WaitAnswerActivity wait = callFromMain();
		click(wait, R.id.btn_cancel);
		// dialog() is the confirmation the cancel button opened; its positive button sends the
		// cancel.
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> "取消叫车成功".equals(toast()));
		assertTrue(wait.isFinishing());
	}

	@Test
	public void j21CancelWithoutTheServerKeepsWaiting() {
		WaitAnswerActivity wait = callFromMain();
		View map = wait.findViewById(R.id.map);
		// Switched after the call is placed, so the call succeeds and only later requests fail.
		HttpRequester.setURL(NO_SERVER);
		click(wait, R.id.btn_cancel);
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// The confirmation closes even though the cancel request fails.
		waitFor(() -> !dialog().isShowing());
		String shown = mapText(map);
		// A change in the map text after the failed cancel is taken as the wait still running.
		waitFor(() -> !mapText(map).equals(shown));
	}

	@Test
	public void j21CancelAfterTheDriverTookItGoesToTheDriver() {
		WaitAnswerActivity wait = callFromMain();
		// No push is sent here; the order is taken only on the server.
		server.accept(1001, 101);
		click(wait, R.id.btn_cancel);
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> message(dialog()).equals("已经有司机接单了，请与司机联系后再取消订单。"));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// This start is read from the waiting activity's own shadow.
		assertEquals(WaitCarActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j22DriverAssignedPushOpensWaitingForTheCar() throws Exception {
		WaitAnswerActivity wait = callFromMain();
		server.accept(1001, 101);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1, driverInfo(1001));
		assertTrue(wait.isFinishing());
		WaitCarActivity car = follow(app, WaitCarActivity.class);
		// Name and plate must match what driverInfo and server.accept set up for order 1001.
		assertEquals("张师傅", text(car, R.id.tv_driverName));
		assertEquals("苏G10101", text(car, R.id.tv_lpn));
	}

	@Test
	public void j23WaitingForTheCarDrawsItAndCancels() throws Exception {
		// The id comes from the waiting screen's intent (-1 if absent), so the driver is assigned
		// to the order the call made.
		WaitCarActivity car = driverAssigned(callFromMain().getIntent().getLongExtra("orderId", -1));
		View map = car.findViewById(R.id.map);
		// The car's distance from the pick-up, as the route from it says.
		waitFor(() -> mapText(map).contains("米"));
		click(car, R.id.btn_call_driver);
		// The number is shown masked; with the literal tel "null" in the test below only the mask
		// is left.
		assertEquals("1390000****", message(dialog()));
		// The negative button closes the dialog without calling, so the cancel can follow.
		click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		click(car, R.id.btn_cancel_call);
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> "取消订单成功".equals(toast()));
		assertTrue(car.isFinishing());
	}

	@Test
	public void j23CancelWhenTheServerIsGoneOrNotFound() throws Exception {
		WaitCarActivity car = driverAssigned(callFromMain().getIntent().getLongExtra("orderId", -1));
		HttpRequester.setURL(NO_SERVER);
		click(car, R.id.btn_cancel_call);
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> "取消订单失败，请重试。".equals(toast()));
		assertFalse(dialog().isShowing());

		// A path under the running server, reported with a different toast than a refused
		// connection.
		HttpRequester.setURL(server.baseUrl() + "gone/");
		click(car, R.id.btn_cancel_call);
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> !dialog().isShowing());
		// The toast is read only after the dialog has closed, by when it must already be set.
		assertEquals("找不到服务器", toast());
	}

	@Test
	public void j23DriverWithoutANumber() {
		// Started directly with the extras the assignment flow passes; tel is the string "null",
		// not a missing extra.
		WaitCarActivity car = start(WaitCarActivity.class, new Intent(app, WaitCarActivity.class).putExtra("FromWhere", "WaitAnswerActivity")
				.putExtra("orderId", 1001L).putExtra("lpn", "苏G10101").putExtra("tel", "null").putExtra("vid", 101L)
				.putExtra("driverName", "张师傅").putExtra("driverHeadImg", ""));
		click(car, R.id.btn_call_driver);
		assertEquals("****", message(dialog()));
	}

	@Test
	public void j23NotBoardedCancelsAndComplains() throws Exception {
		WaitCarActivity car = driverAssigned(callFromMain().getIntent().getLongExtra("orderId", -1));
		click(car, R.id.btn_not_get_in);
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> "取消订单成功".equals(toast()));
		Intent complain = shadowOf(car).getNextStartedActivity();
		assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
		// getIntExtra gives -1 if orderId was stored as a long, so this also checks that it is an
		// int.
		assertEquals(1001, complain.getIntExtra("orderId", -1));
	}

	@Test
	public void j24BoardingPushShowsThePanelAndConfirmRunsTheOrder() throws Exception {
		WaitCarActivity car = driverAssigned(callFromMain().getIntent().getLongExtra("orderId", -1));
		server.board(1001);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2, new JSONObject().put("type", 1).put("orderId", 1001)
				.put("endLat", 34598500).put("endLon", 119207000));
		// Checked without waiting: the panel must be visible as soon as push returns.
		assertEquals(View.VISIBLE, car.findViewById(R.id.ll_get_in_car).getVisibility());
		click(car, R.id.btn_confirm_get_in);
		assertEquals("订单执行中", text(car, R.id.tv_title));
		click(car, R.id.btn_navi);
		NaviCustomActivity navi = follow(car, NaviCustomActivity.class);
		assertTrue(NaviCustomActivity.isForeground);
		assertTrue(text(navi, R.id.tv_navi_info).startsWith("订单1001："));
	}

	@Test
	public void j24GetInCarRecordsBoardingAndGoesOn() throws Exception {
		WaitCarActivity car = driverAssigned(callFromMain().getIntent().getLongExtra("orderId", -1));
		click(car, R.id.btn_get_in_car);
		GetInCarActivity getIn = follow(car, GetInCarActivity.class);
		// Reads the app's message table directly; orderId is compared as text.
		android.database.Cursor boarded = new com.zenvotec.passenger.common.sql.MessageSql(app, 1).getReadableDatabase()
				.rawQuery("select lpn from message where leixing='乘客上车信息' and orderId='1001'", null);
		// Exactly one row, so a boarding recorded twice fails too.
		assertEquals(1, boarded.getCount());
		click(getIn, R.id.btn_ok);
		Intent navi = shadowOf(getIn).getNextStartedActivity();
		assertEquals(NaviCustomActivity.class.getName(), navi.getComponent().getClassName());
		// An int extra again; a long would read as -1.
		assertEquals(1001, navi.getIntExtra("orderId", -1));
	}

	@Test
	public void j25DestinationScreenShowsDistanceAndTimeThenNavigates() {
		// The screen is given only orderId 77, so its destination must come from this saved row.
		OrderInfo order = new OrderInfo();
		order.setOrderId(77);
		order.setEndLat(34598500);
		order.setEndLon(119207000);
		new OrderInfoDBManager(app).saveOrderInfo(order);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(START_LAT);
		fix.setLongitude(START_LON);
		// This last known GPS fix is the start from which distance and time are measured.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		GoToDestinationActivity go = start(GoToDestinationActivity.class, new Intent(app, GoToDestinationActivity.class).putExtra("orderId", 77));
		assertEquals("1.4公里", text(go, R.id.tv_distance));
		assertEquals("2分钟", text(go, R.id.tv_time));
		// Navigation is started as soon as the screen opens, with no click.
		assertEquals(NaviCustomActivity.class.getName(), shadowOf(go).getNextStartedActivity().getComponent().getClassName());
	}

	/** The texts the map shows over itself: its info window. */
	private static String mapText(View map) {
		// The map view shows its info window as a child view, so walking its children finds the
		// texts.
		StringBuilder text = new StringBuilder();
		collect(map, text);
		return text.toString();
	}

	/**
	 * Texts are joined depth first with no separator, so startsWith checks see the first
	 * TextView's text first.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view instanceof android.widget.TextView) {
			text.append(((android.widget.TextView) view).getText());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
