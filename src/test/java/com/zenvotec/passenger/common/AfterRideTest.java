/*
 * Drives the screens a passenger meets once a driver has the order: paying and rating, the
 * separate evaluation, the not-boarded complaint, the driver-did-not-find-you notice, booked-order
 * details and cancelling, and the WeChat pay result. Most tests first make an order taken by
 * vehicle 101 through takenOrder, which talks to the TaxiServer directly. They then reach a screen
 * in one of two ways: by a push broadcast, whose started intent opened picks up, or by starting
 * the activity with extras built by hand. Server state set before a screen starts decides what the
 * screen hears back. Each test checks the text the screen shows or the latest toast.
 */
package com.zenvotec.passenger.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import cn.jpush.android.api.JPushInterface;

import com.zenvotec.passenger.common.activity.ComplainActivity;
import com.zenvotec.passenger.common.activity.EvaluationActivity;
import com.zenvotec.passenger.common.activity.GetInCarActivity;
import com.zenvotec.passenger.common.activity.NaviCustomActivity;
import com.zenvotec.passenger.common.activity.NotReceivePassengerActivity;
import com.zenvotec.passenger.common.activity.OrderInfoActivity;
import com.zenvotec.passenger.common.activity.PayActivity;
import com.zenvotec.passenger.common.list.OrderInfo;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.wxapi.WXPayEntryActivity;
import com.zenvotec.passenger.lianyungang.R;

public class AfterRideTest extends AppTestBase {

	/** An order placed and taken by vehicle 101, as the driver side leaves it. */
	private long takenOrder(int callType) throws Exception {
		// Vehicle 101 stands exactly at the start point so the call below has a car, and accept
		// then gives the order to 101, leaving it taken without any driver app.
		server.placeVehicle(101, START_LAT, START_LON, 1, "苏G10101", "13900000101", "张师傅");
		// Coordinates go as strings of degrees times one million, so 34603500 is START_LAT
		// 34.6035; callers pass callType 0 in the ride tests and 1 in the booked-order tests.
		JSONObject call = new JSONObject().put("startLat", "34603500").put("startLon", "119193000").put("endLat", "34598500")
				.put("endLon", "119207000").put("uid", 1).put("tel", "13812345678").put("startSite", "万达广场")
				.put("endSite", "连云港火车站").put("carType", 1).put("callType", callType).put("reserve", "2026-12-17 09:30:00");
		// The call is posted as the app posts it, and the server's JSON answer carries the new
		// orderId.
		long orderId = new JSONObject(HttpRequester.doPost(call, HttpRequester.callInfoURL)).getLong("orderId");
		server.accept(orderId, 101);
		return orderId;
	}

	/** The screen the push receiver opened. */
	private <T extends Activity> T opened(Class<T> type) {
		// getNextStartedActivity removes the oldest intent the application started, so this must
		// come right after the push that started the screen.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Going through start registers the controller, so teardown takes this screen down too.
		return start(type, next);
	}

	private static void confirm() {
		// Presses the positive button of the most recent AlertDialog, the confirmation the cancel
		// tests raise.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void j26TripOverPushOpensPayAndRates() throws Exception {
		long orderId = takenOrder(0);
		// The navigation screen takes orderId as an int extra, hence the cast; it is running when
		// the trip-over push arrives.
		start(NaviCustomActivity.class, new Intent(app, NaviCustomActivity.class).putExtra("orderId", (int) orderId));
		// The server marks the trip finished at 23.5, the same amount the push carries and the pay
		// screen must show.
		server.finish(orderId, 23.5);
		// A type 2 push that is only received, not opened, is enough for the receiver to start
		// PayActivity.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2, new JSONObject().put("type", 2).put("orderId", orderId)
				.put("lpn", "苏G10101").put("uid", 1).put("vid", 101).put("amount", 23.5));
		PayActivity pay = opened(PayActivity.class);
		assertEquals("金额：23.5 元", text(pay, R.id.tv_money));
		((RadioGroup) pay.findViewById(R.id.rg_pay)).check(R.id.rb_cash);
		((RatingBar) pay.findViewById(R.id.rb_evaluation)).setRating(4);
		// Paying by cash with a rating of 4 ends with the rating toast.
		click(pay, R.id.btn_pay);
		assertEquals("评价成功", toast());
	}

	@Test
	public void j27EvaluationRatesAKnownOrderOnly() throws Exception {
		long orderId = takenOrder(0);
		// orderId, uid and vid go as long extras.
		Intent rate = new Intent(app, EvaluationActivity.class).putExtra("FromWhere", "PayActivity").putExtra("orderId", orderId)
				.putExtra("uid", 1L).putExtra("vid", 101L);
		EvaluationActivity evaluation = start(EvaluationActivity.class, rate);
		((RatingBar) evaluation.findViewById(R.id.rb_evaluation)).setRating(5);
		click(evaluation, R.id.btn_submit);
		assertEquals("评价成功", toast());

		// putExtra changes the same Intent, so the second screen gets order 99, which the server
		// never issued, with the same uid and vid, and submitting shows the failure toast.
		evaluation = start(EvaluationActivity.class, rate.putExtra("orderId", 99L));
		click(evaluation, R.id.btn_submit);
		assertEquals("评价失败,请检查您的网络！", toast());
	}

	@Test
	public void j28NotBoardedLeadsToAComplaintThatIsSent() throws Exception {
		long orderId = takenOrder(0);
		// The extras are built by hand in the shape push builds them: an outer type and a msg that
		// is itself a JSON string.
		Intent boarded = new Intent(app, GetInCarActivity.class).putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("type", 2)
				.put("msg", new JSONObject().put("lpn", "苏G10101").put("orderId", orderId).put("uid", 1).put("vid", 101).toString()).toString());
		GetInCarActivity getIn = start(GetInCarActivity.class, boarded);
		click(getIn, R.id.btn_not_get_in_car);
		// follow starts the complaint screen the not-boarded button asked for, and fails if any
		// other screen was asked for.
		ComplainActivity complain = follow(getIn, ComplainActivity.class);
		ListView reasons = (ListView) complain.findViewById(R.id.listview);
		// Picks the third reason; position and id are both 2, and getChildAt can use 2 directly
		// because the list starts at its first row.
		reasons.performItemClick(reasons.getChildAt(2), 2, 2);
		click(complain, R.id.btn_commit_complain);
		assertEquals("投诉成功！", toast());
	}

	@Test
	public void j29DriverDidNotFindThePassenger() throws Exception {
		long orderId = takenOrder(0);
		// An opened type 3 push carries the driver's phone as a number; with flag 0 the screen
		// shows the arrived-but-not-found reason checked below.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 3, new JSONObject().put("orderId", orderId).put("lpn", "苏G10101")
				.put("tel", 13900000101L).put("vid", 101).put("flag", 0));
		NotReceivePassengerActivity notFound = opened(NotReceivePassengerActivity.class);
		assertEquals("司机师傅已到达您叫车位置，但未找到您，请确定您的位置。", text(notFound, R.id.tv_reason));
		click(notFound, R.id.btn_call_driver);
		// The call button starts an intent whose data is a tel: URI built from the push's tel
		// value.
		assertEquals("tel:13900000101", shadowOf(notFound).getNextStartedActivity().getData().toString());
	}

	@Test
	public void j30BookedOrderIsShownAndCancelled() throws Exception {
		long orderId = takenOrder(1);
		// The server order goes back to state 0, matching the state 0 OrderInfo below, and the
		// cancel that follows is accepted.
		server.setState(orderId, 0);
		OrderInfo booked = new OrderInfo();
		booked.setOrderId((int) orderId);
		booked.setCallType(1);
		booked.setState(0);
		// The order arrives as a parcelled OrderInfo extra rather than as an orderId.
		OrderInfoActivity info = start(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("OrderInfo", booked));
		assertEquals("等待司机接单", text(info, R.id.tv_order_state));
		// On this screen btn_complain raises a cancel confirmation, and confirm presses its
		// positive button.
		click(info, R.id.btn_complain);
		confirm();
		assertEquals("取消订单成功", toast());
	}

	@Test
	public void j30BookedOrderPushesOpenAndUpdateTheScreen() throws Exception {
		long orderId = takenOrder(1);
		OrderInfo booked = new OrderInfo();
		booked.setOrderId((int) orderId);
		booked.setCallType(1);
		// The order is stored locally first, so the later push has a row to update.
		new OrderInfoDBManager(app).saveOrderInfo(booked);
		JSONObject assigned = new JSONObject().put("orderId", orderId).put("state", 3).put("driverName", "张师傅").put("lpn", "苏G10101")
				.put("lat", 34603500).put("lon", 119193000).put("callType", 1).put("reserve", "2026-12-17 09:30:00").put("carType", 1)
				.put("startSite", "万达广场").put("endSite", "连云港火车站").put("ct", "2026-12-16 08:00:00").put("endLat", 34598500).put("endLon", 119207000);
		// Opening a type 5 push with state 3 starts the order screen with the driver-waiting text.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 5, assigned);
		OrderInfoActivity info = opened(OrderInfoActivity.class);
		assertEquals("等待司机执行", text(info, R.id.tv_order_state));

		// put changes and returns the same object, so this received push is the same message with
		// state 16; the receiver writes the state into the local table without opening a screen.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 5, assigned.put("state", 16));
		assertEquals(16, new OrderInfoDBManager(app).queryInfoById((int) orderId).getState());
	}

	@Test
	public void j30BookedOrderPushThatCannotBeReadOpensNoOrder() throws Exception {
		// A type 5 push with only orderId and state is too little for the order screen to read.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 5, new JSONObject().put("orderId", 1001).put("state", 3));
		// A screen that finishes in onCreate goes on to onDestroy, as Android takes it.
		ActivityController<OrderInfoActivity> info = Robolectric.buildActivity(OrderInfoActivity.class, shadowOf(app).getNextStartedActivity()).create();
		// Built here rather than through start, so teardown does not know this controller and the
		// test destroys it by hand below.
		assertTrue(info.get().isFinishing());
		assertEquals("JSON解析错误", toast());
		info.destroy();
	}

	@Test
	public void j30CancelRefusedOnceTheOrderMovedOn() throws Exception {
		long orderId = takenOrder(1);
		// board moves the server's order on while the screen still holds a state 3 object, so the
		// cancel request is refused.
		server.board(orderId);
		OrderInfo stale = new OrderInfo();
		stale.setOrderId((int) orderId);
		stale.setCallType(1);
		stale.setState(3);
		OrderInfoActivity info = start(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("OrderInfo", stale));
		click(info, R.id.btn_complain);
		confirm();
		assertEquals("取消订单失败", toast());
	}

	@Test
	public void j31WeChatPayAnswersUnpaid() {
		// With no intent at all the WeChat result screen shows the failed result.
		WXPayEntryActivity result = start(WXPayEntryActivity.class, null);
		assertEquals("支付结果：失败", text(result, R.id.tv_wxpay_result));
	}
}
