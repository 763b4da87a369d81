/*
 * Reports whether any of a set of runtime permissions is still denied. It checks against the
 * application context, so an Activity passed in is not kept.
 */
package com.zenvotec.passenger.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限
 */
public class CheckPermission {

	private final Context context;

	public CheckPermission(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 有一个权限未授予时返回true
	 */
	public boolean permissionSet(String... permissions) {
		// Stops at the first denied permission; an empty list returns false.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
