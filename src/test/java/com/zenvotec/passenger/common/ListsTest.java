/*
 * Covers the list screens: trip history with paging, reopening and clearing, the message list with
 * its edit-and-delete mode, the breach-record list, and the booking screen's date wheels. Data is
 * put in place before each screen starts, so the screen's first load finds it. Orders and records
 * go to the server through HttpRequester and TaxiServer, and message rows go straight into the
 * app's SQLite table. Rows are tapped through ListView item clicks, and tapRow turns a list
 * position into the child view that the click needs.
 */
package com.zenvotec.passenger.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.passenger.common.activity.BreakRecordListActivity;
import com.zenvotec.passenger.common.activity.DianZhaoAppointActivity;
import com.zenvotec.passenger.common.activity.HistoryOrderListActivity;
import com.zenvotec.passenger.common.activity.MessageActivity;
import com.zenvotec.passenger.common.activity.MessageInfoActivity;
import com.zenvotec.passenger.common.activity.OrderInfoActivity;
import com.zenvotec.passenger.common.activity.WaitCarActivity;
import com.zenvotec.passenger.common.province.wheel.WheelView;
import com.zenvotec.passenger.common.sql.MessageSql;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

public class ListsTest extends AppTestBase {

	private long call(int carType) throws Exception {
		// Posts a call-now order of the given car type straight to the server and returns its id.
		return new JSONObject(HttpRequester.doPost(new JSONObject().put("startLat", "34603500").put("startLon", "119193000")
				.put("endLat", "34598500").put("endLon", "119207000").put("uid", 1).put("tel", "13812345678")
				.put("startSite", "万达广场").put("endSite", "连云港火车站").put("carType", carType).put("callType", 0),
				HttpRequester.callInfoURL)).getLong("orderId");
	}

	private static void tapRow(ListView list, int position) {
		// getChildAt counts only the rows on screen, so the position is made relative to the first
		// visible row: with row 15 at the top, position 20 is child 5.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		settle();
	}

	@Test
	public void j32TripHistoryPagesAndOpensOrders() throws Exception {
		logIn(app, "13812345678", 1);
		server.placeVehicle(101, START_LAT, START_LON, 1, "苏G10101", "13900000101", "张师傅");
		// One taken order here, then 20 more set to state 39, 21 orders in all for this passenger.
		long taken = call(1);
		server.accept(taken, 101);
		server.placeVehicle(102, START_LAT, START_LON, 1, "苏G10102", "13900000102", "李师傅");
		for (int i = 0; i < 20; i++) {
			server.setState(call(1), 39);
		}
		HistoryOrderListActivity history = start(HistoryOrderListActivity.class, null);
		ListView list = (ListView) history.findViewById(R.id.lv_my_trips);
		// The first page shows 20 of the 21 orders plus one footer row.
		assertEquals(20 + 1, list.getCount());
		// Shown again, the first page loads again under one footer.
		controller(history).pause();
		controller(history).resume();
		settle();
		assertEquals(20 + 1, list.getCount());
		// The list tells its scroll listener that its last row is shown, and the scroll has ended.
		history.onScroll(list, 0, 21, 21);
		history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(21 + 1, list.getCount());

		// A tap on the footer at position 21 must start nothing, or the check below would read its
		// intent first.
		list.performItemClick(null, 21, 21);
		tapRow(list, 0);
		assertEquals(OrderInfoActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		// Scrolling row 20 into view makes it a child the tap can reach; its confirmation dialog
		// then leads to WaitCarActivity.
		list.setSelection(20);
		settle();
		tapRow(list, 20);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		assertEquals(WaitCarActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

		// The edit button raises a custom dialog that is confirmed through its tv_confirm view;
		// clearing hides the list and shows the cleared toast.
		click(history, R.id.tv_edit);
		click(ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_confirm));
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("系统已经清除所有行程", toast());
	}

	@Test
	public void j32NoTripsShowsTheEmptyView() {
		logIn(app, "13812345678", 1);
		HistoryOrderListActivity history = start(HistoryOrderListActivity.class, null);
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_result).getVisibility());
		assertEquals("您还没有行程记录", text(history, R.id.tv_result));
		// An empty history leaves no alert dialog showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void j33MessagesOpenAndDeleteTheSelected() {
		// Rows go straight into the app's message table before the screen opens.
		SQLiteDatabase db = new MessageSql(app, 1).getWritableDatabase();
		// The boarding of order 1003, shown last.
		ContentValues boarded = new ContentValues();
		boarded.put("leixing", "乘客上车信息");
		boarded.put("orderId", 1003);
		db.insert("message", null, boarded);
		// Three driver messages for orders 1001 to 1003 with plates ending 1 to 3, written after
		// the boarding row.
		for (int i = 1; i <= 3; i++) {
			ContentValues values = new ContentValues();
			values.put("leixing", "司机信息下发");
			values.put("lpn", "苏G1010" + i);
			values.put("orderId", 1000 + i);
			values.put("flag", "请稍候，司机正在火速赶来");
			db.insert("message", null, values);
		}
		MessageActivity messages = start(MessageActivity.class, null);
		ListView list = (ListView) messages.findViewById(R.id.lv_message);
		// All four rows are listed; row 0 opens the last driver message written, the plate ending
		// 3, so the newest comes first and the boarding row last.
		assertEquals(4, list.getCount());
		click(list.getChildAt(0));
		MessageInfoActivity info = follow(messages, MessageInfoActivity.class);
		assertEquals("苏G10103", text(info, R.id.chepaihao));
		assertEquals("请稍候，司机正在火速赶来", text(info, R.id.tv_messageinfo_xiangqing));

		// Left by its back icon, the next screen starts out of edit mode.
		click(messages, R.id.iv_message_back);
		messages = start(MessageActivity.class, null);
		list = (ListView) messages.findViewById(R.id.lv_message);
		click(messages, R.id.btn_message_bianji);
		// A fresh screen opened in edit mode starts with nothing selected.
		assertEquals("共选择了0项", text(messages, R.id.txtcount));
		// In edit mode a row click selects the row instead of opening it, raising the count to 2.
		click(list.getChildAt(0));
		click(list.getChildAt(1));
		assertEquals("共选择了2项", text(messages, R.id.txtcount));
		// Delete removes the two selected rows from both the list and the message table, leaving 2
		// of the 4.
		click(messages, R.id.delete);
		assertEquals(2, list.getCount());
		assertEquals(2, db.rawQuery("select * from message", null).getCount());
	}

	@Test
	public void j34BreakRecordsAreListedAndCounted() {
		logIn(app, "13812345678", 1);
		// Two records for this passenger, from which the screen reports one unexpired record and 2
		// chances left.
		server.addBreakRecord(1, "13812345678", 0, 3, "苏G10101", "2026-12-01 08:00:00", "万达广场", "连云港火车站");
		server.addBreakRecord(2, "13812345678", 1, 1, "苏G10102", "2026-11-01 08:00:00", "苍梧绿园", "花果山风景区");
		BreakRecordListActivity records = start(BreakRecordListActivity.class, null);
		ListView list = (ListView) records.findViewById(R.id.lv_default_record);
		// Two record rows plus one more row after them.
		assertEquals(2 + 1, list.getCount());
		assertEquals("    您已有1个未过期违约记录，还有2次违约机会，请谨慎下单。", text(records, R.id.tv_break_info));
		StringBuilder reasons = new StringBuilder();
		// Only the two record rows are read, and one of them must carry the passenger-cancelled
		// reason.
		for (int i = 0; i < 2; i++) {
			reasons.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_reason)).getText()).append(';');
		}
		assertTrue(reasons.toString(), reasons.toString().contains("乘客单方面取消订单违约"));
	}

	@Test
	public void j35DayWheelFollowsTheMonth() {
		DianZhaoAppointActivity appoint = start(DianZhaoAppointActivity.class, null);
		WheelView year = (WheelView) appoint.findViewById(R.id.wv_year);
		WheelView month = (WheelView) appoint.findViewById(R.id.wv_month);
		WheelView day = (WheelView) appoint.findViewById(R.id.wv_day);
		// Year items count from 2016, so item 12 is 2028; month item 1 is February, whose first
		// day shows as a Tuesday.
		year.setCurrentItem(2028 - 2016);
		month.setCurrentItem(1);
		assertEquals("01日周二", current(day));
		// Item 40 lies past any month's end, and the wheel stops at the last day: 29 in 2028, a
		// leap year.
		day.setCurrentItem(40);
		assertEquals("29日周二", current(day));
		// Setting day 40 again in 2027 gives 28, so the day range follows the year as well as the
		// month.
		year.setCurrentItem(2027 - 2016);
		day.setCurrentItem(40);
		assertEquals("28日周日", current(day));
	}

	/** The text of the wheel's middle row, its current item. */
	private static String current(WheelView wheel) {
		// The middle child is the child count halved: with 5 rows shown it is child 2.
		return ((TextView) ((ViewGroup) wheel).getChildAt(wheel.getChildCount() / 2)).getText().toString();
	}
}
