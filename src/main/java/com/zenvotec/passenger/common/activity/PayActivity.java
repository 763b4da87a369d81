/*
 * Shows the fare for a finished ride that arrives in a push-notification extra, stores it locally,
 * and sends the passenger's star rating and payment choice to the server. onCreate parses the
 * extra into the order fields, inserts a row into the local message table, updates the stored
 * order amount and fills the labels. Pressing pay reads the rating and shows a loading dialog. It
 * may also launch an outside payment app and mark the order in shared preferences, then posts the
 * rating on a background thread. The reply returns through mHandler on the main thread, which
 * closes the dialog and reports the result.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvotec.passenger.common.sql.MessageSql;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {

	/**
	 * Its checked button decides payType and which outside app, if any, is launched.
	 */
	private RadioGroup		rg_payWay;

	private Button			btn_pay;

	private TextView		tv_order_finish;

	private TextView		tv_order_id;

	private TextView		tv_lpn;

	private TextView		tv_money;

	private Button			btn_back;

	private RatingBar		rb_evaluation;

	/**
	 * Writable database from MessageSql, opened in onCreate and used for the single insert there.
	 */
	private SQLiteDatabase	mDB;

	private String			lpn;

	/**
	 * Order fields are filled from the push extra in onCreate and sent later with the rating. They
	 * stay at zero, or null for lpn, if parsing fails.
	 */
	private long			orderId;

	private long			uid;

	private long			vid;

	private double			amount;

	private SharedPreferences sp;

	/**
	 * Editor on the preferences file named sp, whose keys are order ids written as decimal
	 * strings.
	 */
	private SharedPreferences.Editor edit;

	private OrderInfoDBManager mOrderInfoDBManager;

	/**
	 * Loading dialog created on pay and cancelled either by mHandler or in onDestroy.
	 */
	private Dialog			mDialog;

	/**
	 * 1 for the cash button and 2 for either app button. It keeps its last value when no button is
	 * checked.
	 */
	private int				payType	= 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window setup comes before setContentView because requestWindowFeature must be called
		// before content is added.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		MessageSql mySql = new MessageSql(this, 1);
		mDB = mySql.getWritableDatabase();
		sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		edit = sp.edit();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		rg_payWay = (RadioGroup) findViewById(R.id.rg_pay);

		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);

		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_lpn = (TextView) findViewById(R.id.tv_lpn);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_order_finish = (TextView) findViewById(R.id.tv_order_finish);

		rb_evaluation = (RatingBar) findViewById(R.id.rb_evaluation);

		MainActivity.isOrderBack = true;

		mOrderInfoDBManager = new OrderInfoDBManager(this);

		try {
			// The extra is JSON whose msg field is itself JSON text. Backslashes are stripped
			// before the second parse, so {\"lpn\":\"A1\"} becomes {"lpn":"A1"}.
			Bundle bundle = getIntent().getExtras();
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String mes = new JSONObject(message).getString("msg").replace("\\", "");
			JSONObject msg = new JSONObject(mes);

			lpn = msg.getString("lpn");
			orderId = msg.getLong("orderId");
			uid = msg.getLong("uid");
			vid = msg.getLong("vid");
			amount = msg.getDouble("amount");
			tv_money.setText("金额:" + amount + "元");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// The row is inserted even when parsing failed, and then it holds the default field
		// values.
		ContentValues values = new ContentValues();
		values.put("leixing", "乘客下车信息");
		values.put("lpn", lpn);
		values.put("orderId", orderId);
		values.put("uid", uid);
		values.put("vid", vid);
		values.put("amount", amount);
		values.put("tel", 0);
		values.put("lon", 118187315);
		values.put("lat", 24479899);
		values.put("flag", "您已经下车成功");
		//保存订单反馈信息到数据库
		mDB.insert("message", null, values);
		
		// The order id is cast to int for this call, and the amount is passed as its string form,
		// so 12.5 becomes "12.5".
		mOrderInfoDBManager.updateAmount((int) orderId, String.valueOf(amount), "乘客下车信息");

		tv_lpn.setText("车牌号：" + lpn);
		tv_order_id.setText("订单号：" + orderId);
		// Replaces the text set during parsing, so this format is the one the user sees.
		tv_money.setText("金额：" + amount + " 元");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a dialog that is still showing so its window does not outlive the activity.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_pay:
				// The rating is truncated to a whole number, so 3.5 stars are sent as 3.
				final int star = (int) rb_evaluation.getRating();
				mDialog = new AlertDialog.Builder(PayActivity.this).create();
				mDialog.show();
				mDialog.setContentView(R.layout.loading_process_dialog_anim);

				// Each checked branch finishes the activity, yet the rating post below still runs
				// in every case, including default.
				switch (rg_payWay.getCheckedRadioButtonId()) {
					case R.id.rb_cash:
						payType = 1;
						finish();
						break;

					case R.id.rb_zhi_fu_bao:
						payType = 2;
						openApp(PayActivity.this, "com.eg.android.AlipayGphone");
						// Stores true under the order id as a string, so order 42 gets the key
						// "42".
						edit.putBoolean(orderId+"", true);
						edit.commit();
						finish();
						break;

					case R.id.rb_wei_xin:
						payType = 2;
						openApp(PayActivity.this, "com.tencent.mm");
						edit.putBoolean(orderId+"", true);
						edit.commit();
						finish();
						break;

					default:
						break;
				}

				// The network call runs off the main thread. Its result, which may be null, is
				// handed to mHandler with what 555.
				new Thread(new Runnable() {

					@Override
					public void run() {
						JSONObject obj = new JSONObject();
						try {
							obj.put("uid", uid);
							obj.put("orderId", orderId);
							obj.put("vid", vid);
							obj.put("text", "评价描述");
							obj.put("star", star);
							obj.put("payType", payType);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String ret = HttpRequester.doPost(obj, HttpRequester.assessURL);
						mHandler.obtainMessage(555, ret).sendToTarget();
					}
				}).start();

				break;
				
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by finishing the activity, and other keys fall through to the default
		// handling.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	

	private Handler	mHandler	= new Handler() {

									@Override
									public void handleMessage(Message msg) {
										// Every message closes the dialog first, before its what
										// value is checked.
										mDialog.cancel();
										switch (msg.what) {
											case 555:
												String ret = (String) msg.obj;
												if (ret != null) {
													// A reply equal to this fixed text is shown as it
													// is. Any other text is parsed as JSON, where rc 0
													// means success and finishes the activity.
													if (ret.equals("找不到服务器")) {
														Toast.makeText(PayActivity.this, ret, Toast.LENGTH_SHORT).show();
													} else {
														JSONObject obj;
														try {
															obj = new JSONObject(ret);
															int rc = obj.getInt("rc");
															if (rc == 0) {
																Toast.makeText(PayActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
																finish();
															} else {
																Toast.makeText(PayActivity.this, "评价失败,请检查您的网络！", Toast.LENGTH_SHORT).show();
															}
														} catch (JSONException e) {
															// Unparseable replies or a missing rc get the same
															// failure toast as a null reply.
															e.printStackTrace();
															Toast.makeText(PayActivity.this, "评价失败,请检查您的网络！", Toast.LENGTH_SHORT).show();
														}
													}
												} else {
													Toast.makeText(PayActivity.this, "评价失败,请检查您的网络！", Toast.LENGTH_SHORT).show();
												}
												break;
											default:
												break;
										}
									}

								};

	/**
	 * Starts the launcher activity of an installed package in a new task. It only logs and returns
	 * when either argument is null, the package is not installed or it has no launcher activity.
	 */
	public static void openApp(Context ctx, String packageName) {
		Log.i("ProgramLoader", "########openApp:" + packageName);
		if ((packageName == null) || (ctx == null)) {
			Log.e("ProgramLoader", "########openApp: packageName NULL");
		} else {
			String pkgName;
			String className;
			PackageInfo pi = null;
			PackageManager pm = null;
			try {
				// getPackageInfo throws when the package is not installed, and the catch turns
				// that into a return without launching.
				pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
				pm = ctx.getPackageManager();
				if ((pi == null) || (pm == null)) {
					Log.e("ProgramLoader", "########openApp: pi or pm NULL");
					return;
				}
				if (pi.packageName == null) {
					Log.e("ProgramLoader", "########openApp: pi.packageName  NULL");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			// Looks for activities with MAIN and LAUNCHER inside that package, and only the first
			// match is started.
			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

			// the package may have no launcher activity
			ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
			if (ri != null) {
				pkgName = ri.activityInfo.packageName;
				className = ri.activityInfo.name;

				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(pkgName, className);
				launchIntent.setComponent(cn);
				// NEW_TASK lets the launch work from any Context, not only from an activity.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(launchIntent);
			}
		}
	}

}
