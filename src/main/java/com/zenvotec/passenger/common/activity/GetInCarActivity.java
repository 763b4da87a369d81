/*
 * Shown from a JPush notification saying the passenger has boarded. onCreate reads lpn, orderId,
 * uid and vid from a JSON string nested in the push extra. It then writes a row to the message
 * table and updates the stored order through OrderInfoDBManager. The OK button opens
 * NaviCustomActivity for the order. The not-boarded button posts a cancel request on a worker
 * thread, which hands the reply to mHandler as message 222; on rc 0 the handler opens
 * ComplainActivity. A receiver for "android.intent.action.message" is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvotec.passenger.common.sql.MessageSql;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInCarActivity extends Activity implements View.OnClickListener
{
	
	private static final String TAG = "GetInCarActivity";
	
	private Button btn_back;//后退
	private Button btn_not_get_in_car;//未乘坐
	private Button btn_ok;
	private SQLiteDatabase mDB;
	private long uid;
	private long vid;//车辆id
	private long orderId;
	private String lpn;

	private OrderInfoDBManager mOrderInfoDBManager;
	
	private IntentReceiver myReceiver;

	private Dialog mDialog;
	/**
	 * Created on the main thread, so replies posted from the worker thread are handled on the UI
	 * thread, where toasts and activity starts are allowed.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 222:
				// The dialog is shown before the worker thread starts, so mDialog is set when
				// message 222 arrives.
				mDialog.cancel();
				String ret = (String) msg.obj;
				if (ret != null)
				{
					// A reply equal to this fixed text is shown as a toast unchanged. Any other
					// reply is parsed as JSON with an integer "rc".
					if (ret.equals("\u627e\u4e0d\u5230\u670d\u52a1\u5668"))
					{
						Toast.makeText(GetInCarActivity.this, ret, Toast.LENGTH_SHORT).show();
					}
					else
					{
						try
						{
							JSONObject root = new JSONObject(ret);
							int rc = root.getInt("rc");
							
							// Only rc 0 moves on to the complaint screen, which reads the orderId as
							// an int.
							if (rc == 0)
							{
								Intent complainIntent = new Intent();
								complainIntent.setClass(GetInCarActivity.this, ComplainActivity.class);
								complainIntent.putExtra("orderId", (int) orderId);
								startActivity(complainIntent);
								finish();
								Toast.makeText(GetInCarActivity.this, "\u53d6\u6d88\u8ba2\u5355\u6210\u529f", Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(GetInCarActivity.this, "\u53d6\u6d88\u8ba2\u5355\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002", Toast.LENGTH_LONG).show();
							}
							
						}
						catch (JSONException e)
						{
						    // Non-JSON input or a missing rc is only printed. The dialog was
						    // already cancelled, so the screen stays open.
						    e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	};
	public class IntentReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_in_car);
		
		
		mDB = new MessageSql(this, 1).getWritableDatabase();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		btn_not_get_in_car = (Button) findViewById(R.id.btn_not_get_in_car);
		btn_not_get_in_car.setOnClickListener(this);
		
		//订单环节
		MainActivity.isOrderBack = true;
		//数据库
		mOrderInfoDBManager = new OrderInfoDBManager(this);
		
		
		// Only JSONException is caught. The launching intent must carry extras with a JPush
		// EXTRA_EXTRA string, or the null access fails outside this block.
		try 
		{
			Bundle bundle = getIntent().getExtras();
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			
			//解析数据
			JSONObject root = new JSONObject(message);
			// The "msg" field holds JSON as a string, so backslashes are stripped before parsing
			// it again. For example, {\"lpn\":\"A1\"} becomes {"lpn":"A1"}.
			String mes = root.getString("msg").replace("\\", "");
			
			JSONObject msg = new JSONObject(mes);
			lpn = msg.getString("lpn");
			orderId = msg.getLong("orderId");
			uid = msg.getLong("uid");
			vid = msg.getLong("vid");
			
			
			ContentValues values = new ContentValues();
			values.put("leixing", "\u4e58\u5ba2\u4e0a\u8f66\u4fe1\u606f");
			values.put("lpn", lpn);//车牌
			values.put("orderId", orderId);//订单id
			values.put("uid", uid);//乘客id/
			values.put("vid", vid);//车辆id
			values.put("tel", 0);
			values.put("lon", 118187315);
			values.put("lat", 24479899);
			values.put("amount", 0);
			values.put("flag", "\u60a8\u5df2\u6210\u529f\u4e0a\u8f66");
			mDB.insert("message",null, values);
			
			// orderId is narrowed to int here, matching the int extras sent to the other screens.
			// The driver id argument is 0L.
			mOrderInfoDBManager.updateDriverInfo((int) orderId, lpn, vid, 0L, "\u4e58\u5ba2\u4e0a\u8f66\u4fe1\u606f", "");
		
		} catch (JSONException e) 
		{
			e.printStackTrace();
			
		}
		
		
		//广播接收
		myReceiver = new IntentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.message");
		registerReceiver(myReceiver, filter);
		
	}

	/**
	 * Static, so it is shared by every instance. It is true only between onResume and onPause.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onResume() 
	{
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) 
		{
			mDialog.cancel();
		}
		// This matches the registerReceiver call in onCreate. Without it, the receiver would stay
		// registered after the activity is destroyed.
		unregisterReceiver(myReceiver);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btn_back:
			//返回键
			finish();
			break;
			
		case R.id.btn_not_get_in_car:
			//未乘坐-->取消订单
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.show();
			mDialog.setContentView(R.layout.loading_process_dialog_anim);
			
			// Network calls on the main thread are disallowed on Android, so the post runs on a
			// worker thread. It sends reason 2 with the order id. If building the JSON throws, no
			// message is posted and the loading dialog stays open.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					JSONObject obj = new JSONObject();
					try
					{
						obj.put("orderId", orderId);
						obj.put("reason", 2);
						String ret = HttpRequester.doPost(obj, HttpRequester.cancelCallURL);
						mHandler.obtainMessage(222, ret).sendToTarget();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}).start();

			break;
		case R.id.btn_ok:
			//乘坐-->进行寻找导航
			Intent intent = new Intent(GetInCarActivity.this, NaviCustomActivity.class);
			// NaviCustomActivity receives orderId as an int extra, as ComplainActivity does.
			intent.putExtra("orderId", (int)orderId);
			startActivity(intent);
			finish();
			break;

		}
	
	}
}
