/*
 * Runs once at process start, before any screen. It builds the shared ModifyOffset from the
 * bundled asset and, if a server address was saved in the "setting" preferences, passes it to
 * HttpRequester.
 */
package com.zenvotec.passenger.common.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.util.ModifyOffset;

public class XDApplication extends Application {

	private static ModifyOffset modifyOffset;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// 加载坐标偏移表
			modifyOffset = ModifyOffset.getInstance(getAssets().open("axisoffset.dat"));
		} catch (Exception e) {
			// If the asset cannot be opened the error is only logged, and getModifyOffset then
			// returns null, so callers must allow for that.
			e.printStackTrace();
		}
		// 使用保存的服务器地址
		SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
		String serverUrl = preferences.getString("ServerURLAddress", null);
		if (serverUrl != null) {
			HttpRequester.setURL(serverUrl);
		}
	}

	public static ModifyOffset getModifyOffset() {
		return modifyOffset;
	}
}
