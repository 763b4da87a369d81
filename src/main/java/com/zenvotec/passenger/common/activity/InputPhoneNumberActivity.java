/*
 * Lets a user register a phone number by requesting an SMS verification code and then submitting
 * it. onClick copies both input fields into static strings. Each request then runs on a new
 * background thread that posts the raw reply to mHandler. mHandler runs on the main thread and
 * turns the reply into toasts, a 60-second resend countdown (MyCount) or saved credentials. The
 * code request (message 444) goes through a confirmation dialog and a loading dialog, while the
 * verify request (message 555) is sent directly; text watchers toggle both buttons as the user
 * types.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPhoneNumberActivity extends Activity implements View.OnClickListener,
		TextWatcher {

	private static final String TAG = "VerifyPhoneNumberActivity";
	private EditText et_phone_num;
	/**
	 * Static and shared with the worker threads and the handler; it is overwritten on every click,
	 * so the handler sees whatever the field held at the latest click.
	 */
	private static String phoneNums;
	private Button btn_yanzhengma;
	private Button btn_verify_ok;
	private EditText et_yanzhengma;
	private static String code;
	private Button btn_back;
	private MyCount mc;
	private SharedPreferences preferences;
	private Dialog mDialog;
	private AlertDialog mAlertDialog;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window setup must come before setContentView, because requestWindowFeature throws once
		// content has been set.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone_number);

		// Two preference files are used: "sp" holds only the isEnter flag written after
		// verification, while "setting" (preferences) receives PhoneNumber and UID.
		sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		edit = sp.edit();
		
		btn_yanzhengma = (Button) findViewById(R.id.btn_yanzhengma);
		btn_yanzhengma.setOnClickListener(this);

		btn_verify_ok = (Button) findViewById(R.id.btn_verify_ok);
		btn_verify_ok.setOnClickListener(this);
		// Must follow setOnClickListener, which makes the view clickable again; confirm stays
		// disabled until the watcher below sees six characters.
		btn_verify_ok.setClickable(false);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);

		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		// 给电话号码加监听
		et_phone_num.addTextChangedListener(this);
		et_phone_num.requestFocus();
		// 给输入的验证码加监听
		et_yanzhengma.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Counts characters after trimming, so "12345 " with a trailing space counts as 5
				// and keeps confirm disabled.
				if (s.toString().trim().length() == 6) {
					btn_verify_ok.setClickable(true);
					btn_verify_ok
							.setBackgroundResource(R.drawable.common_btn_selector);
				} else {
					btn_verify_ok.setClickable(false);
					btn_verify_ok.setBackgroundResource(R.color.textColorHint);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/**
	 * Built as a field during construction on the main thread with the no-argument constructor, so
	 * it is bound to the main looper and may update views for messages sent from worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply first closes the loading dialog, including replies on the verify path,
			// which opens no dialog of its own.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.cancel();
			}

			if (msg.what == 444) {
				// This checks the number that was sent, so editing the field while the request is
				// out does not drop its reply.
				if (phoneNums.length() != 11) {
					Toast.makeText(InputPhoneNumberActivity.this, "请输入正确的电话号码",
							Toast.LENGTH_SHORT).show();
				} else {
					String ret = (String) msg.obj;
					if (ret != null) { 
						// The reply is compared with this exact text and shown verbatim instead of
						// being parsed.
						if (ret.equals("找不到服务器")) {
							Toast.makeText(InputPhoneNumberActivity.this, ret,
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(ret);
								// A missing "rc" throws JSONException; it is only printed, so
								// the user sees no message.
								int rc = json.getInt("rc");
								if (rc == 0) {
									Toast.makeText(InputPhoneNumberActivity.this, "验证码发送成功",
											Toast.LENGTH_SHORT).show();
									// Only a successful send starts the countdown: 60000 ms at
									// 1000 ms ticks, after which onFinish re-enables the button.
									mc = new MyCount(60000, 1000);
									mc.start();
								} else {
									Toast.makeText(InputPhoneNumberActivity.this,
                                            "验证码发送失败,请重新发送。",
											Toast.LENGTH_SHORT).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						Toast.makeText(InputPhoneNumberActivity.this, "验证码发送失败,请重新发送。",
								Toast.LENGTH_SHORT).show();
						Log.e("222", "2222");
					}
				}
			} else if (msg.what == 555) {
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						Toast.makeText(InputPhoneNumberActivity.this, ret,
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								// A missing "uid" throws before anything is saved, so neither
								// preference file changes and no toast appears.
								long uid = json.getLong("uid");
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("PhoneNumber",
										phoneNums);
								editor.putLong("UID", uid);
								editor.commit();
								Toast.makeText(InputPhoneNumberActivity.this, "验证成功",
										Toast.LENGTH_SHORT).show();
								// Written to the separate "sp" file, after the number and UID have
								// been committed to "setting".
								edit.putBoolean("isEnter",true);
								edit.commit();
								// finish() only schedules the close, so the following setText
								// still runs on the live view.
								finish();
								btn_yanzhengma.setText("验证码");
							} else {
								Toast.makeText(InputPhoneNumberActivity.this, "保存失败,请重试。",
										Toast.LENGTH_SHORT).show();
								btn_yanzhengma.setText("验证码");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(InputPhoneNumberActivity.this, "保存失败,请重试。",
							Toast.LENGTH_SHORT).show();
					btn_yanzhengma.setText("验证码");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so onTick and onFinish do not touch buttons after destruction; dialogs
		// that are still showing are cancelled with their window.
		if (mc != null) {
			mc.cancel();
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including back, into the static fields used by the threads and the
		// handler.
		phoneNums = et_phone_num.getText().toString();
		code = et_yanzhengma.getText().toString();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_yanzhengma:
			// 获取验证码
			if (isMobileNO(phoneNums)) {
				mAlertDialog = new AlertDialog.Builder(
						InputPhoneNumberActivity.this)
						.setTitle("提示")
						.setMessage("确定使用" + phoneNums + "号码打车吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Loading dialog; handleMessage closes it when the reply
										// arrives.
										mDialog = new AlertDialog.Builder(
												InputPhoneNumberActivity.this)
												.create();
										mDialog.show();
										mDialog.setContentView(R.layout.loading_process_dialog_anim);
										// The network call runs off the main thread; its reply,
										// possibly null, reaches mHandler as msg.obj.
										new Thread(new Runnable() {
											@Override
											public void run() {

												JSONObject obj = new JSONObject();
												try {
													obj.put("tel", phoneNums);
													// Sent with an empty code; the verify request posts
													// to the same URL with the typed code instead.
													obj.put("code", "");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												String ret = HttpRequester
														.doPost(obj,
																HttpRequester.registerURL);
												Log.e("code", "obj" + obj);
												Log.e("code", "ret" + ret);
												mHandler.obtainMessage(444,
														ret).sendToTarget();
											}
										}).start();

									}

								}).setNegativeButton("返回", null).show();
			} else {
				mAlertDialog = new AlertDialog.Builder(
						InputPhoneNumberActivity.this).setTitle("提示")
						.setMessage("请输入正确的手机号码！")
						.setPositiveButton("返回", null).show();
			}
			break;
		case R.id.btn_verify_ok:
			code = et_yanzhengma.getText().toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 判断验证码
					JSONObject obj = new JSONObject();
					try {
						obj.put("tel", phoneNums);
						obj.put("code", code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String ret = HttpRequester.doPost(obj,
							HttpRequester.registerURL);
					// The reply is handled by the 555 branch, which stores the number and UID when
					// rc is 0.
					mHandler.obtainMessage(555, ret).sendToTarget();
				}
			}).start();
			break;
		default:
			break;
		}
	}

	// 验证手机号
	public static boolean isMobileNO(String mobileNums) {
		// Whole-string match via String.matches: "13812345678" passes (11 digits, second digit 3),
		// "12812345678" fails on the second digit, and a 10-digit number fails the \d{9} count.
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，
												// "\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			return mobileNums.matches(telRegex);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is trimmed here, but onClick passes the untrimmed field to isMobileNO, so a
		// number with surrounding spaces enables the button yet shows the error dialog on click.
		if (isMobileNO(s.toString().trim())) {
			btn_yanzhengma.setClickable(true);
			btn_yanzhengma
					.setBackgroundResource(R.drawable.common_btn_selector);
		} else {
			btn_yanzhengma.setClickable(false);
			btn_yanzhengma.setBackgroundResource(R.color.textColorHint);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// After the full countdown the button reads as a resend prompt and is clickable again,
			// whatever the phone field holds.
			btn_yanzhengma.setText("重新获取");
			btn_yanzhengma.setClickable(true);
			btn_yanzhengma.setBackgroundResource(R.drawable.common_btn_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 45500 ms remaining shows "45秒"; each tick also keeps
			// the button disabled.
			btn_yanzhengma.setText(millisUntilFinished / 1000 + "秒");
			btn_yanzhengma.setClickable(false);
			btn_yanzhengma.setBackgroundResource(R.drawable.yellow2);
		}
	}
}
