/*
 * Handles JPush broadcasts for the passenger app: registration, custom-message, rich-push and
 * connection events are only logged, while notification payloads are parsed into an order id and
 * type that decide where the user goes. A received notification acts only if the right screen is
 * in the foreground, or if none of the three order-flow screens is. It then either forwards data
 * to that screen through a package-scoped broadcast or starts an activity, and cancels the tray
 * entry. An opened notification starts the target screen with fewer foreground checks. Order
 * states are written through OrderInfoDBManager as each type is handled.
 */
package com.zenvotec.passenger.common.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvotec.passenger.common.activity.GetInCarActivity;
import com.zenvotec.passenger.common.activity.HistoryOrderListActivity;
import com.zenvotec.passenger.common.activity.NaviCustomActivity;
import com.zenvotec.passenger.common.activity.NotReceivePassengerActivity;
import com.zenvotec.passenger.common.activity.OrderInfoActivity;
import com.zenvotec.passenger.common.activity.PayActivity;
import com.zenvotec.passenger.common.activity.WaitAnswerActivity;
import com.zenvotec.passenger.common.activity.WaitCarActivity;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JpshReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Shared by every branch and helper; extras put on it stay for later sends in the same call,
	 * so each send overwrites "ToWhere" and adds its own data keys.
	 */
	private Intent intentBro = new Intent("android.intent.action.message");
	/**
	 * Rebuilt from the incoming context on each onReceive, so every branch uses a manager for the
	 * current context.
	 */
	private OrderInfoDBManager mOrderInfoDBManager = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mOrderInfoDBManager = new OrderInfoDBManager(context);
		// Setting the package delivers the broadcast only to receivers in this app.
		intentBro.setPackage(context.getPackageName());
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户接收到通知");
			// EXTRA_EXTRA is JSON with an integer "type" and a "msg" field that holds JSON as
			// text.
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				JSONObject je = new JSONObject(message);
				String mes = je.getString("msg");
				// Removing every backslash unescapes the inner quotes, so {\"orderId\":7} becomes
				// {"orderId":7}; any backslash inside a value is removed as well.
				mes = mes.replace("\\", "");
				JSONObject msg = new JSONObject(mes);
				int type = je.getInt("type");
				// Every type reads orderId first, so a payload without it throws JSONException and
				// nothing below runs for that notification.
				int orderId = msg.getInt("orderId");
				if (type == 1) {
					// 最新的orderId且state<2时只在等待应答界面处理，否则不在订单界面时跳转到WaitCarActivity
					long last_orderId = sp.getLong("lastOrderId", -1L);
					int last_orderState = sp.getInt("lastOrderState", -1);
					// Example: with lastOrderId 42 and lastOrderState 1, a push for order 42 acts
					// only while WaitAnswerActivity is shown; a push for order 41 opens
					// WaitCarActivity only when none of the three order screens is shown.
					if (orderId == last_orderId && last_orderState < 2) {
						if (WaitAnswerActivity.isForeground) {
							intentBro.putExtra("ToWhere", "WaitCarActivity");
							context.sendBroadcast(intentBro);
							goToWaitCarActivity(context, bundle, "DriverInfo");
							// Cancels the tray entry only when the push was handled on screen, so
							// unhandled pushes stay available to tap.
							manager.cancel(notificationId);
						}
					} else {
						if (!WaitAnswerActivity.isForeground && !WaitCarActivity.isForeground && !NaviCustomActivity.isForeground) {
							goToWaitCarActivity(context, bundle, "DriverInfo");
							manager.cancel(notificationId);
						}
					}
					// State 2 is stored for type 1 whether or not any screen was changed.
					mOrderInfoDBManager.updateState(orderId, 2);
				} else if (type == 2) {
					// The inner "type" picks the sub-case: 1 forwards endLat/endLon as ints to an
					// open WaitCarActivity, and 2 opens payment and stores state 16.
					int msgType = msg.getInt("type");
					if (msgType == 1) {
						if (WaitCarActivity.isForeground) {
							int endLat = msg.getInt("endLat");
							int endLon = msg.getInt("endLon");
							intentBro.putExtra("ToWhere", "WaitCarActivity");
							intentBro.putExtra("endLat", endLat);
							intentBro.putExtra("endLon", endLon);
							context.sendBroadcast(intentBro);
							manager.cancel(notificationId);
						}
					} else if (msgType == 2) {
						if (WaitCarActivity.isForeground || NaviCustomActivity.isForeground) {
							goToPayActivity(context, bundle);
							mOrderInfoDBManager.updateState(orderId, 16);
							manager.cancel(notificationId);
						}
					}
				} else if (type == 3) {
					// Type 3 is acted on only while WaitCarActivity is shown; otherwise the
					// notification is left in the tray.
					if (WaitCarActivity.isForeground) {
						goToNotReceivePassengerActivity(context, bundle);
						manager.cancel(notificationId);
					}
				} else if (type == 5) {
					int state = msg.getInt("state");
					Log.e("", "------>state: " + state);
					// The pushed state is stored before the screen checks, so the database is
					// updated even when the user only sees the toast.
					mOrderInfoDBManager.updateState(orderId, state);
					if (!WaitAnswerActivity.isForeground && !WaitCarActivity.isForeground && !NaviCustomActivity.isForeground) {
						// If OrderInfoActivity is already open, it is updated in place through the
						// broadcast instead of being started again.
						if (OrderInfoActivity.isForeground) {
							String driverName = msg.getString("driverName");
							String lpn = msg.getString("lpn");
							intentBro.putExtra("ToWhere", "OrderInfoActivity");
							intentBro.putExtra("driverName", driverName);
							intentBro.putExtra("lpn", lpn);
							intentBro.putExtra("orderId", orderId);
							intentBro.putExtra("state", state);
							context.sendBroadcast(intentBro);
							manager.cancel(notificationId);
						} else {
							goToOrderInfoActivity(context, bundle);
							manager.cancel(notificationId);
						}
					} else {
						Toast.makeText(context, "请先完成当前订单后，在我的行程中查看最新订单详情", Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				// Parse errors are only printed, so the notification stays in the tray and later
				// steps for it are skipped.
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// A tap runs the same parsing. Type 1 shows a toast instead of doing nothing, types 2
			// and 3 start their screens without foreground checks, and no notification is
			// cancelled here.
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject je = new JSONObject(message);
				int type = je.getInt("type");
				String mes = je.getString("msg");
				mes = mes.replace("\\", "");
				JSONObject msg = new JSONObject(mes);
				int orderId = msg.getInt("orderId");
				if (type == 1) {
					if (!WaitAnswerActivity.isForeground && !WaitCarActivity.isForeground && !NaviCustomActivity.isForeground) {
						goToWaitCarActivity(context, bundle, "DriverInfo");
					} else {
						Toast.makeText(context, "请先完成当前订单后，在我的行程中查看最新订单详情", Toast.LENGTH_LONG).show();
					}
					mOrderInfoDBManager.updateState(orderId, 2);
				} else if (type == 2) {
					int msgType = msg.getInt("type");
					if (msgType == 1) {
						// "GetInCar" is passed as FromWhere instead of "DriverInfo", so
						// WaitCarActivity can tell this entry from the driver-info path.
						goToWaitCarActivity(context, bundle, "GetInCar");
					} else if (msgType == 2) {
						goToPayActivity(context, bundle);
						mOrderInfoDBManager.updateState(orderId, 16);
					}
				} else if (type == 3) {
					goToNotReceivePassengerActivity(context, bundle);
				} else if (type == 5) {
					int state = msg.getInt("state");
					mOrderInfoDBManager.updateState(orderId, state);
					if (!WaitAnswerActivity.isForeground && !WaitCarActivity.isForeground && !NaviCustomActivity.isForeground) {
						if (OrderInfoActivity.isForeground) {
							String driverName = msg.getString("driverName");
							String lpn = msg.getString("lpn");
							intentBro.putExtra("ToWhere", "OrderInfoActivity");
							intentBro.putExtra("driverName", driverName);
							intentBro.putExtra("lpn", lpn);
							intentBro.putExtra("orderId", orderId);
							intentBro.putExtra("state", state);
							context.sendBroadcast(intentBro);
						} else {
							goToOrderInfoActivity(context, bundle);
						}
					} else {
						Toast.makeText(context, "请先完成当前订单后，在我的行程中查看最新订单详情", Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each key gets one "\nkey:..., value:..." line. The notification id is read as an int and
		// the connection flag as a boolean; every other key is read as a string, which gives null
		// for non-string values.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 跳转到WaitCarActivity
	 */
	private void goToWaitCarActivity(Context context, Bundle bundle, String fromWhere) {
		Intent i = new Intent(context, WaitCarActivity.class);
		// Copies all JPush extras, EXTRA_EXTRA included, so the started screen can parse the same
		// payload.
		i.putExtras(bundle);
		i.putExtra("FromWhere", fromWhere);
		// NEW_TASK is required when starting an activity from a receiver's context. CLEAR_TOP
		// reuses an existing WaitCarActivity and finishes the activities above it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	/**
	 * 跳转到PayActivity
	 */
	private void goToPayActivity(Context context, Bundle bundle) {
		// Listening screens are told first, and PayActivity is started after the broadcast is
		// sent.
		intentBro.putExtra("ToWhere", "PayActivity");
		context.sendBroadcast(intentBro);
		Intent i = new Intent(context, PayActivity.class);
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	/**
	 * 跳转到GetInCarActivity(目前不用)
	 */
	@SuppressWarnings("unused")
	private void goToGetInCarActivity(Context context, Bundle bundle) {
		intentBro.putExtra("ToWhere", "GetInCarActivity");
		context.sendBroadcast(intentBro);
		Intent i = new Intent(context, GetInCarActivity.class);
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	/**
	 * 跳转到NotReceivePassengerActivity
	 */
	private void goToNotReceivePassengerActivity(Context context, Bundle bundle) {
		// Listeners get the "WhereAreYouActivity" value, while the screen actually started is
		// NotReceivePassengerActivity.
		intentBro.putExtra("ToWhere", "WhereAreYouActivity");
		context.sendBroadcast(intentBro);
		Intent i = new Intent(context, NotReceivePassengerActivity.class);
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	/**
	 * 跳转到历史订单Activity(目前不用)
	 */
	@SuppressWarnings("unused")
	private void goToHistoryOrderListActivity(Context context, Bundle bundle) {
		Intent i = new Intent(context, HistoryOrderListActivity.class);
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * 跳转到订单详情Activity
	 */
	private void goToOrderInfoActivity(Context context, Bundle bundle) {
		Intent i = new Intent(context, OrderInfoActivity.class);
		i.putExtras(bundle);
		// This extra key is lowercase "fromWhere", unlike the "FromWhere" key passed to
		// WaitCarActivity, so each target reads its own spelling.
		i.putExtra("fromWhere", "waitForExcute");
		// Without CLEAR_TOP, an existing OrderInfoActivity is not brought to the top with the
		// activities above it cleared.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
