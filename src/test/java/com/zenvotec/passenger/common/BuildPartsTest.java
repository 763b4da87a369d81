/*
 * Checks three parts of the app that lie below its screens, using the same per-test server and
 * database. HttpRequester posts to the URL saved at setup, OrderInfoDBManager keeps the local
 * order table, and XDApplication loads an offset table at start. No activity is started, so only
 * the calls shown here reach the server.
 */
package com.zenvotec.passenger.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import com.zenvotec.passenger.common.application.XDApplication;
import com.zenvotec.passenger.common.list.OrderInfo;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.util.PointDouble;

public class BuildPartsTest extends AppTestBase {

	@Test
	public void httpRequesterPostsToTheSavedServerAndNamesA404() throws Exception {
		// Vehicle 7 sits at the queried point, and the answer lists it first.
		server.placeVehicle(7, 34.6035, 119.1930, 1, "苏G12345", "13800000007", "王师傅");
		String ret = HttpRequester.doPost(new JSONObject().put("lat", "34603500").put("lon", "119193000").put("carType", 2),
				HttpRequester.upCurGpsURL);
		JSONObject json = new JSONObject(ret);
		assertEquals(0, json.getInt("rc"));
		assertEquals(7, json.getJSONArray("list").getJSONObject(0).getLong("vid"));
		// For an unknown path doPost returns the text 找不到服务器 rather than JSON or an exception.
		assertEquals("找不到服务器", HttpRequester.doPost(new JSONObject(), HttpRequester.getURL() + "call/nothing.do"));
	}

	@Test
	public void orderTableSavesUpdatesAndQueriesById() {
		OrderInfoDBManager db = new OrderInfoDBManager(app);
		OrderInfo order = new OrderInfo();
		order.setOrderId(42);
		order.setCallType(1);
		order.setReserve("2026-12-17 09:30:00");
		order.setState(0);
		order.setStartSite("万达广场");
		order.setEndSite("连云港火车站");
		assertTrue(db.saveOrderInfo(order));
		// After one save, exactly one booked order has that reserve time.
		assertEquals(1, db.searchAppointOrderByReserve("2026-12-17 09:30:00"));
		db.updateState(42, 3);
		OrderInfo read = db.queryInfoById(42);
		assertEquals(3, read.getState());
		assertEquals("连云港火车站", read.getEndSite());
		// An id with no row gives an empty OrderInfo whose orderId is 0, not null, so callers must
		// test the id.
		assertEquals(0, db.queryInfoById(43).getOrderId());
	}

	@Test
	public void offsetTableLoadsAtStart() {
		assertNotNull(XDApplication.getModifyOffset());
		// s2c leaves this point unchanged, to within 1e-9 in both coordinates.
		PointDouble p = XDApplication.getModifyOffset().s2c(new PointDouble(34.6, 119.2));
		assertEquals(34.6, p.getLat(), 1e-9);
		assertEquals(119.2, p.getLon(), 1e-9);
	}
}
