/*
 * Screen-less step that asks for runtime permissions and answers as an activity result. A caller
 * starts it through the static helper with its own request code, and gets 0 when every permission
 * is held or 1 when any is still denied.
 */
package com.zenvotec.passenger.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 申请权限：全部授予返回0，拒绝返回1
 */
public class PermissionActivity extends Activity {

	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final String EXTRA_PERMISSIONS = "permissions";

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		// When everything is already granted, the activity finishes at once without showing the
		// system dialog.
		if (new CheckPermission(this).permissionSet(permissions)) {
			ActivityCompat.requestPermissions(this, permissions, 0);
		} else {
			setResult(PERMISSIONS_GRANTED);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The result comes from re-checking the permissions rather than from grantResults, so a
		// single permission still denied makes the whole answer 1.
		setResult(new CheckPermission(this).permissionSet(permissions) ? PERMISSIONS_DENIED : PERMISSIONS_GRANTED);
		finish();
	}
}
