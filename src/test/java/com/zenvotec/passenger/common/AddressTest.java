/*
 * Covers picking start and destination places and managing usual addresses. A screen opened for a
 * result is caught with follow, filled by typing a keyword and tapping a result, and its answer is
 * fed back with answer. The dizhi table is then read in id order to check what was stored,
 * including the home and company placeholder rows and each screen's history rows.
 */
package com.zenvotec.passenger.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvotec.passenger.common.activity.DizhiActivity;
import com.zenvotec.passenger.common.activity.FormAddressActivity;
import com.zenvotec.passenger.common.activity.MainActivity;
import com.zenvotec.passenger.common.activity.ToAddressActivity;
import com.zenvotec.passenger.common.sql.DiZhi_SQL;
import com.zenvotec.passenger.common.sql.POIContent_poi;
import com.zenvotec.passenger.lianyungang.R;

public class AddressTest extends AppTestBase {

	/** Starts the screen the activity asked for with a result, and hands its answer back. */
	private <T extends Activity> T open(Activity from, Class<T> type) {
		return follow(from, type);
	}

	/**
	 * Replays the started intent with the screen's own result code and data, then settles so the
	 * caller's result handling has run before anything is asserted.
	 */
	private void answer(Activity from, Activity screen) {
		Intent asked = screen.getIntent();
		shadowOf(from).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	private static void search(Activity screen, int box, String keyword) {
		((EditText) screen.findViewById(box)).setText(keyword);
		settle();
	}

	private static void pick(ListView list, int position) {
		// getChildAt counts from the first visible row, so position works as a child index only
		// while the list is at the top.
		list.performItemClick(list.getChildAt(position), position, position);
		settle();
	}

	/**
	 * Each title is followed by ';', so rows A and B give "A;B;" and an empty table gives an empty
	 * string.
	 */
	private static String titles(SQLiteDatabase db) {
		StringBuilder titles = new StringBuilder();
		Cursor c = db.rawQuery("select title from dizhi order by id", null);
		while (c.moveToNext()) {
			titles.append(c.getString(0)).append(';');
		}
		return titles.toString();
	}

	/** A swipe to the left over the list's row, then a tap on its delete item. */
	private static void swipeDelete(ListView list, int position) {
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down 10 pixels from the right edge and an up at x=20 on the same row, 100 ms later,
		// make one leftward swipe. The row's second child is taken as the revealed menu, and its
		// first child as the delete item.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
		View menu = ((ViewGroup) list.getChildAt(position)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(((ViewGroup) menu).getChildAt(0));
	}

	@Test
	public void j03StartPointFromATypedPlace() {
		MainActivity main = startMainWithFix();
		click(main, R.id.et_go_now1);
		FormAddressActivity from = open(main, FormAddressActivity.class);
		search(from, R.id.et_from_address, "火车");
		pick((ListView) from.findViewById(R.id.lv_from_address), 0);
		answer(main, from);
		assertEquals("连云港火车站", text(main, R.id.et_go_now1));
		// The first suggestion must fill both the start box and the from-here label.
		assertEquals("连云港火车站", text(main, R.id.tv_from_here));
	}

	@Test
	public void j03HomeNotYetSetHasNoPosition() {
		MainActivity main = startMainWithFix();
		click(main, R.id.et_go_now1);
		FormAddressActivity from = open(main, FormAddressActivity.class);
		click(from, R.id.rl_jia);
		answer(main, from);
		// Home was never set, so picking it gives the no-position toast instead of a start point.
		assertEquals("该poi没有位置信息！", toast());
	}

	/** The place screen's history row goes on a swipe; the home and company rows stay. */
	private void swipeDeletesTheHistoryRowNotHome(Class<? extends Activity> screen, int history) {
		SQLiteDatabase db = new DiZhi_SQL(app, 1).getWritableDatabase();
		// MainActivity is started before the insert. The home and company placeholder rows matched
		// below are not inserted by this test.
		start(MainActivity.class, null);
		db.execSQL("insert into dizhi(IDa, uid, type, title, decription, latitude, longitude) values(1, 1, 'type', '苍梧绿园', '海州区', 34.6021, 119.186)");
		Activity places = start(screen, null);
		swipeDelete((ListView) places.findViewById(history), 0);
		// Afterwards the regex needs exactly the two placeholder rows, and passing titles(db) as
		// the message prints the table when it fails.
		assertTrue(titles(db), titles(db).matches("请在“常用地址”设置 家 .*;请在“常用地址”设置 公司 .*;"));
	}

	@Test
	public void j03SwipeDeletesTheHistoryRowNotHome() {
		swipeDeletesTheHistoryRowNotHome(FormAddressActivity.class, R.id.lv_dizhi_from);
	}

	@Test
	public void j04SwipeDeletesTheHistoryRowNotHome() {
		swipeDeletesTheHistoryRowNotHome(ToAddressActivity.class, R.id.lv_go_address2);
	}

	@Test
	public void j04DestinationFromATypedPlace() {
		MainActivity main = startMainWithFix();
		click(main, R.id.et_go_now);
		ToAddressActivity to = open(main, ToAddressActivity.class);
		search(to, R.id.et_go_address, "花果山");
		pick((ListView) to.findViewById(R.id.lv_go_address2), 0);
		answer(main, to);
		assertEquals("花果山风景区", text(main, R.id.et_go_now));
		// With a start already fixed, setting the destination makes the send button visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_send).getVisibility());
	}

	@Test
	public void j04DestinationBeforeAStartIsRefused() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.et_go_now);
		// No place screen is run here: the destination is handed back directly with result code 3
		// and an "EndPOIContent" extra while no start is set.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(asked, 3, new Intent().putExtra("EndPOIContent",
				new POIContent_poi(1, 1, "type", "花果山风景区", "海州区", 34.648, 119.281)));
		assertEquals("请先设置出发地点", toast());
	}

	@Test
	public void j19UsualAddressesFromServerAndTableAreKeptOnce() {
		logIn(app, "13812345678", 1);
		server.addUsualAddress(1, 9, "type", "新浦公园", "人民路", 34.6002, 119.1772);
		start(MainActivity.class, null);
		start(DizhiActivity.class, null);
		// The wait below splits the server log on the request name, which gives one more piece
		// than there are requests. So 3 pieces means both visits' requests were logged, and the -1
		// limit keeps a trailing empty piece.
		DizhiActivity dizhi = start(DizhiActivity.class, null);
		// The second visit's server reply is in before the table is read.
		waitFor(() -> server.log().split("getUsuallyAddress.do", -1).length == 3);
		settle();
		ListView list = (ListView) dizhi.findViewById(R.id.lv_dizhi);
		// Despite two fetches, the server's one address appears once in the list and once in the
		// table after the placeholders.
		assertEquals(1, list.getCount());
		SQLiteDatabase db = new DiZhi_SQL(app, 1).getWritableDatabase();
		assertEquals("请在“常用地址”设置 家 的名称与地址，否则定位无效;请在“常用地址”设置 公司 的名称与地址，否则定位无效;新浦公园;", titles(db));
	}

	@Test
	public void j19SetHomeAndCompanyAddAndDelete() {
		start(MainActivity.class, null);
		DizhiActivity dizhi = start(DizhiActivity.class, null);
		// The home row, the company row and the add button each open the place screen, and the
		// first result for the matching keyword is picked.
		int[] rows = { R.id.rl_jia, R.id.gongsi, R.id.img_tianjia };
		String[] places = { "万达广场", "市第一人民医院", "白虎山公园" };
		for (int i = 0; i < rows.length; i++) {
			click(dizhi, rows[i]);
			ToAddressActivity to = open(dizhi, ToAddressActivity.class);
			search(to, R.id.et_go_address, places[i]);
			pick((ListView) to.findViewById(R.id.lv_go_address2), 0);
			answer(dizhi, to);
		}
		SQLiteDatabase db = new DiZhi_SQL(app, 1).getWritableDatabase();
		// The place screen keeps each pick as its history too; the added one is stored once.
		assertEquals("万达广场;市第一人民医院;万达广场;市第一人民医院;白虎山公园;", titles(db));
		Cursor home = db.rawQuery("select latitude from dizhi order by id", null);
		home.moveToFirst();
		// The lowest id is the home row, so its latitude is the one saved for the first pick.
		assertEquals(34.6035, home.getDouble(0), 1e-9);
		assertEquals("万达广场", text(dizhi, R.id.textView3));
		assertEquals("市第一人民医院", text(dizhi, R.id.tv_));

		// The list's first row is the added place, so this delete removes only that place's row.
		swipeDelete((ListView) dizhi.findViewById(R.id.lv_dizhi), 0);
		assertEquals("万达广场;市第一人民医院;万达广场;市第一人民医院;", titles(db));

		// A row whose title home also has: only the row goes, home stays.
		dizhi = start(DizhiActivity.class, null);
		swipeDelete((ListView) dizhi.findViewById(R.id.lv_dizhi), 0);
		assertEquals("万达广场;市第一人民医院;市第一人民医院;", titles(db));
	}
}
