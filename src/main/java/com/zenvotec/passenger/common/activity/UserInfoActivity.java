/*
 * Shows the phone number and user ID stored in the "setting" SharedPreferences and lets the user
 * sign out. onCreate reads both values once. The exit button writes back null and -1, the same
 * defaults onCreate falls back to, and closes the screen.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.passenger.lianyungang.R;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "UserInfoActivity";
	private TextView tv_phone_num;
	private TextView tv_user_id;
	private Button btn_exit_login;
	private SharedPreferences preferences;
	private long userID;
	private String phoneNumber;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		tv_user_id = (TextView) findViewById(R.id.tv_user_id);
		btn_exit_login = (Button) findViewById(R.id.btn_exit_login);
		btn_exit_login.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		preferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		
		phoneNumber = preferences.getString("PhoneNumber",null);
		// When no UID is stored, the screen shows -1.
		userID = preferences.getLong("UID", -1);
		
		// A missing phone number arrives as null, and the TextView shows that as empty text.
		tv_phone_num.setText(phoneNumber);
		tv_user_id.setText(userID + "");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_exit_login:
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PhoneNumber", null);
			editor.putLong("UID", -1);
			// commit writes synchronously, so the cleared values are saved before finish runs.
			editor.commit();
			finish();
			break;

		default:
			break;
		}
	}

}
