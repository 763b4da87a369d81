package com.zenvotec.passenger.common;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.Context;


import com.zenvotec.passenger.common.application.XDApplication;

import taxiserver.TaxiServer;

/** Starts the taxi server stand-in and points the app at it by its ServerURLAddress setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected TaxiServer server;
	protected Application app;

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
		server.stop();
	}

	/** Lets the app's background requests answer and the main thread handle what they post. */
	protected static void settle() {
		for (int i = 0; i < 40; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
