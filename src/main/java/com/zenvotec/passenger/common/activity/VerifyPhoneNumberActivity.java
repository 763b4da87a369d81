/*
 * Screen with phone-number and code fields. The confirm button opens UserInfoActivity and closes
 * this screen, and the back button just closes it. The text fields are looked up but never read,
 * and btn_verify has a listener but no case in onClick, so tapping it does nothing.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenvotec.passenger.lianyungang.R;

public class VerifyPhoneNumberActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "VerifyPhoneNumberActivity";
	private Button btn_verify_ok;
	private Button btn_verify; 
	private EditText et_phone_num;
	private EditText et_verify_num;
	private Button btn_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone_number);
		
		btn_verify_ok = (Button) findViewById(R.id.btn_verify_ok);
		btn_verify_ok.setOnClickListener(this);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		btn_verify.setOnClickListener(this);
		
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_verify_num = (EditText) findViewById(R.id.et_verify_num);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_verify_ok:
			Intent settingsIntent = new Intent();
			// An explicit intent names the target class directly.
			settingsIntent.setClass(this, UserInfoActivity.class);	
			startActivity(settingsIntent);
			// Finishing here takes this screen off the back stack, so going back from
			// UserInfoActivity skips it.
			finish();
			break;

		default:
			break;
		}
	}

}
