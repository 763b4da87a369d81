/*
 * Passes a network-connected check on to NetWorkUtil under this class's name.
 */
package com.zenvotec.passenger.common.jpush;

import android.content.Context;

import com.zenvotec.passenger.common.util.NetWorkUtil;

public class ExampleUtil {

	public static boolean isConnected(Context context) {
		return NetWorkUtil.isNetworkConnected(context);
	}
}
