/*
 * Collects a star rating for a finished order and posts it to the server. onCreate reads lpn and
 * the order, user and vehicle ids from the intent when FromWhere is present, and sets
 * MainActivity.isOrderBack. Pressing submit shows a loading dialog and posts the rating from a
 * background thread. The response goes to mHandler on the main thread, which closes the dialog and
 * reports the result; a successful post finishes the activity.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends Activity implements OnClickListener {
	private static final String TAG = "PaymentAndEvaluationActivity";

	private Button btn_back;
	private Button btn_submit;
	private TextView tv_order_finish;
	private RatingBar rb_evaluation;
	private String lpn;
	/**
	 * Filled only when FromWhere is set; missing id extras default to -1.
	 */
	private long orderId, uid, vid;
	private double amount;
	private Dialog mDialog;

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 获取更多窗口支持
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		rb_evaluation = (RatingBar) findViewById(R.id.rb_evaluation);
		tv_order_finish = (TextView) findViewById(R.id.tv_order_finish);
		
		// Set on every creation, whether or not extras are present.
		MainActivity.isOrderBack = true;
		
		String fromWhere = getIntent().getStringExtra("FromWhere");
		if (fromWhere != null) {
			lpn = getIntent().getStringExtra("lpn");
			orderId = getIntent().getLongExtra("orderId", -1);
			uid = getIntent().getLongExtra("uid", -1);
			vid = getIntent().getLongExtra("vid", -1);
			
			// PayActivity keeps the layout's default text; a GetInCarActivity origin swaps it for
			// the driver-breach message.
			if ("PayActivity".equals(fromWhere)) {

			} else if ("GetInCarActivity".equals(fromWhere)) {
				tv_order_finish.setText("司机违约");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_submit:
			// The rating is truncated, so 3.5 stars is sent as 3.
			final int star = (int) rb_evaluation.getRating();

			// 显示自定义的加载框
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.show();
			mDialog.setContentView(R.layout.loading_process_dialog_anim);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// A failed put is only logged, and the partly filled object is still posted.
					JSONObject obj = new JSONObject();
					try {
						obj.put("uid", uid);
						obj.put("orderId", orderId);
						obj.put("vid", vid);
						obj.put("text", "评价描述");
						obj.put("star", star);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String ret = HttpRequester.doPost(obj,
							HttpRequester.assessURL);
					// The network call runs off the main thread; its result, which may be null,
					// goes to mHandler under code 555.
					mHandler.obtainMessage(555, ret).sendToTarget();
				}
			}).start();
			break;
			
		default:
			break;
		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before any branch, so every outcome ends the loading state.
			mDialog.cancel();

			switch (msg.what) {
			case 555:
				String ret = (String) msg.obj;
				if (ret != null) {
					// This exact string is shown as-is instead of being parsed as JSON.
					if (ret.equals("找不到服务器")) {
						Toast.makeText(EvaluationActivity.this, ret,
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							// Only rc 0 counts as success and closes the screen; other codes, a
							// JSON parse error and a null reply all give the same failure toast.
							if (rc == 0) {
								Toast.makeText(EvaluationActivity.this,
										"评价成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(EvaluationActivity.this,
										"评价失败,请检查您的网络！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(EvaluationActivity.this,
									"评价失败,请检查您的网络！",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(EvaluationActivity.this, "评价失败,请检查您的网络！",
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a dialog that is still open, for example when the activity ends before the reply
		// arrives, so it does not outlive its window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	/* 重写此方法，所到的效果为，当点击系统的返回消后退出Activity */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
