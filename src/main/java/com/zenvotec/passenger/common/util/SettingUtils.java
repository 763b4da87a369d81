/*
 * Saves and reads the sound-prompt switch as "isSound" in the private "Sound" preferences file.
 */
package com.zenvotec.passenger.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtils {

	public static void saveSound(Context context, boolean ischecked) {

		SharedPreferences sp = context.getSharedPreferences("Sound",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("isSound", ischecked).commit();
	}

	/**
	 * 判断是否开启声音提示
	 */
	public static boolean isSound(Context context) {
		boolean is;
		// Returns true if saveSound was never called.
		SharedPreferences sp = context.getSharedPreferences("Sound",
				Context.MODE_PRIVATE);
		is = sp.getBoolean("isSound", true);
		return is;
	}
}
