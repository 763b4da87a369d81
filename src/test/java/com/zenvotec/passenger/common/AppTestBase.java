/*
 * Base for every test class here. Before each test it makes a new TaxiServer, saves its base URL
 * as the app's ServerURLAddress setting, and runs the application's onCreate again so the app
 * reads that setting. Activities started through start keep their controllers. Teardown pauses,
 * stops and destroys each of them before the server stops. settle is the clock of all tests: it
 * sleeps and drains the main looper so background HTTP calls can answer and their results reach
 * the UI. click, push and waitFor call settle themselves, so a test can assert right after them.
 */
package com.zenvotec.passenger.common;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

import com.zenvotec.passenger.common.activity.MainActivity;
import com.zenvotec.passenger.common.application.XDApplication;

import taxiserver.TaxiServer;

/** Starts the taxi server stand-in and points the app at it by its ServerURLAddress setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The start point: 万达广场, 连云港. */
	protected static final double START_LAT = 34.6035, START_LON = 119.1930;
	/**
	 * startMainWithFix grants all of these at once; without them MainActivity asks
	 * PermissionActivity instead, as j01RefusedPermissionsCloseTheApp shows.
	 */
	protected static final String[] PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
			"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };

	protected TaxiServer server;
	protected Application app;
	/**
	 * Controllers of every activity started through start, in start order, kept until teardown.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = new TaxiServer(0);
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("ServerURLAddress", server.baseUrl()).commit();
		// The host starts the app again with the setting in place.
		((XDApplication) app).onCreate();
	}

	@After
	public void stopServer() {
		// Pausing stops the screens' timers, so none outlives its test.
		for (ActivityController<?> controller : started) {
			try {
				// Each step runs the screen's own lifecycle code; a screen that has already
				// finished may throw, and that is ignored so the rest still come down and the
				// server still stops.
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		// Stopped last, after every screen is down.
		server.stop();
	}

	/** Starts an activity as Android does, through its whole start-up. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// Registered before setup, so a screen whose start-up throws is still taken down at
		// teardown.
		started.add(controller);
		// setup runs create, start, post-create, resume and visible in turn; settle then lets the
		// requests made during start-up answer.
		controller.setup();
		settle();
		return controller.get();
	}

	/** The controller that started the activity, to take it through pause and resume. */
	protected ActivityController<?> controller(Activity activity) {
		for (ActivityController<?> controller : started) {
			// Compared by identity, so an activity built outside start leads to the AssertionError
			// below.
			if (controller.get() == activity) {
				return controller;
			}
		}
		throw new AssertionError("not started here: " + activity);
	}

	/** Starts the activity that the given one asked Android to start. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the oldest intent this activity started that has not yet been taken; null means it
		// started nothing.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		}
		return start(type, next);
	}

	/** The device as the start has it: permissions granted, a few taxis near, a GPS fix. */
	protected MainActivity startMainWithFix() {
		shadowOf(app).grantPermissions(PERMISSIONS);
		// Two vehicles of type 1 and one of type 0, each within a few thousandths of a degree;
		// MainScreenTest expects 2 nearby at first, 1 after btn_wangyueche and 3 after btn_quanbu.
		server.placeVehicle(101, START_LAT + 0.002, START_LON + 0.001, 1, "苏G10101", "13900000101", "张师傅");
		server.placeVehicle(102, START_LAT - 0.003, START_LON + 0.002, 1, "苏G10102", "13900000102", "李师傅");
		server.placeVehicle(103, START_LAT + 0.001, START_LON - 0.002, 0, "苏G10103", "13900000103", "赵师傅");
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The provider and last known fix are set before launch, so the fix is already there when
		// the screen starts.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(START_LAT);
		fix.setLongitude(START_LON);
		fix.setTime(System.currentTimeMillis());
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity main = start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The fix is sent again after launch to reach any listener the screen registered while
		// starting, and settle lets the lookups it sets off answer.
		lm.simulateLocation(fix);
		settle();
		return main;
	}

	/** A push as the push service delivers it: a broadcast to JpshReceiver. */
	protected void push(String action, int type, JSONObject msg) {
		try {
			// setPackage keeps the broadcast to this app's receivers; the message goes in as a
			// string under msg, beside the numeric type.
			app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA,
					new JSONObject().put("type", type).put("msg", msg.toString()).toString()));
		} catch (JSONException e) {
			// JSONException is checked, so it becomes a test failure here and callers need not
			// declare it.
			throw new AssertionError(e);
		}
		settle();
	}

	/** The driver-assigned push of an order taken by vehicle 101. */
	protected static JSONObject driverInfo(long orderId) throws JSONException {
		return new JSONObject().put("orderId", orderId).put("lpn", "苏G10101").put("vid", 101).put("tel", 13900000101L)
				.put("uid", 1).put("carType", 1).put("lat", 34603500).put("lon", 119193000).put("driverName", "张师傅").put("driverHeadImg", "");
	}

	protected static void logIn(Context context, String tel, long uid) {
		// commit writes at once, so a screen started right after sees the login; j10 checks that
		// PhoneNumber is removed again.
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("PhoneNumber", tel).putLong("UID", uid).commit();
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		// performClick runs the listener at once; settle then lets any request it started answer.
		view.performClick();
		settle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		// This is the latest toast of the whole test, so a check after a step that shows no toast
		// would read an older one.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Settles until the condition holds, for work that waits on purpose first. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) {
		// At most 40 settles of about half a second each, some 20 seconds in all, stopping as soon
		// as the condition holds.
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			settle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Lets the app's background requests answer and the main thread handle what they post. */
	protected static void settle() {
		// 20 rounds of a 25 ms sleep and a main-looper drain give background threads about half a
		// second of real time; anything that waits longer needs waitFor or more settles.
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
