/*
 * Shows a passenger why a driver did not pick them up, based on a push notification opened from
 * JPush. onCreate parses the notification's nested JSON, records it as a row in the local message
 * table, marks the order with state 35 when flag is not 0, and sets the reason text. The buttons
 * either close the screen or open the dialer with the driver's number.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvotec.passenger.common.sql.MessageSql;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.lianyungang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotReceivePassengerActivity extends Activity implements OnClickListener{
	private static final String TAG = NotReceivePassengerActivity.class.getSimpleName();
	private Button btn_back, btn_cancel, btn_call_driver;

	private SQLiteDatabase mDB;
	private OrderInfoDBManager mOrderInfoDBManager;

	private TextView tv_reason;

	private String lpn;
	private long orderId, tel, vid;
	private int flag; //0,未找到乘客; 1,司机临时有事
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_receive_passenger);

		// Opened once in onCreate and held in mDB for the single insert below.
		MessageSql mySql = new MessageSql(this, 1);
		mDB = mySql.getWritableDatabase();
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_call_driver = (Button) findViewById(R.id.btn_call_driver);
		btn_call_driver.setOnClickListener(this);
		tv_reason = (TextView) findViewById(R.id.tv_reason);

		// Sets the shared static flag on MainActivity each time this screen is created.
		MainActivity.isOrderBack = true;
		
		//初始化数据库访问周工具类
		mOrderInfoDBManager = new OrderInfoDBManager(this);
		
		try{
			Bundle bundle = this.getIntent().getExtras();
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// The push extra is a JSON object whose "msg" field holds another JSON object as a
			// string; backslashes are stripped so that inner string can be parsed.
			String mes = new JSONObject(message).getString("msg").replace("\\", "");
			JSONObject msg = new JSONObject(mes);
			lpn = msg.getString("lpn");
			orderId = msg.getLong("orderId");
			tel = msg.getLong("tel");
			vid = msg.getLong("vid");
			flag = msg.getInt("flag");

			// Any missing key above throws before this point, so no message row is written for
			// incomplete payloads.
			ContentValues values = new ContentValues();
			values.put("leixing", "司机未接到乘客");
			values.put("lpn", lpn);
			values.put("orderId", orderId);
			values.put("tel", tel);
			values.put("vid", vid);
			if(flag == 0){
				values.put("flag", "司机师傅已到达您叫车位置，但未找到您，请确定您的位置.");
			} else {
				values.put("flag", "司机师傅临时有事，不能过来接您了，请您重新下单.");
				// Runs only for non-zero flags; orderId is narrowed to int here, so ids beyond the
				// int range would be truncated.
				mOrderInfoDBManager.updateState((int)orderId, 35);
			}
			values.put("uid", 0);
			values.put("lon", 118187315);
			values.put("lat", 24479899);
			values.put("amount", 0);					
			mDB.insert("message", null, values);				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A flag other than 0 or 1 leaves tv_reason with its layout text.
		if(flag == 0)
			tv_reason.setText("司机师傅已到达您叫车位置，但未找到您，请确定您的位置。");
		else {
			if(flag == 1)
				tv_reason.setText("司机师傅临时有事，不能过来接您了，请您重新下单。");
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 监听点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_call_driver:
			//call
			Intent intent=new Intent(Intent.ACTION_DIAL);  
	        Uri data=Uri.parse("tel:" + tel);  
	        intent.setData(data);  
	        startActivity(intent);  
			break;
		// Cancel behaves like back and just closes the screen.
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

}
