/*
 * Lets the passenger file a complaint about an order by picking one of six fixed reasons. The
 * reasons come from string resources in initData and are listed through an ArrayAdapter. Tapping a
 * row moves a check image to it and stores its position. The submit button posts the order id and
 * reason on a background thread, and mHandler shows the outcome as a toast on the main thread.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**发起投诉**/
public class ComplainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Button btnBack;
	private ListView listview;
	private Button btnCommitComplain;
	private int[] reasonIds;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * -1 means no reason has been chosen yet; submitting in that state sends reason 0.
	 */
	private int currentPos = -1;
	/**
	 * Read as an int extra that defaults to -1, so a missing id blocks submission.
	 */
	private long orderId;

	/**
	 * Handles only message 654 from the submit thread; the unreachable-server text is shown as it
	 * is, and any other failure gets a generic failure toast.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 654:
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {// 连接服务器失败
						showToast(ret);
					} else {
						JSONObject json;
						try {
							json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								showToast("投诉成功！");
								// The screen closes only when the server returns rc 0.
								finish();
							} else {
								showToast("投诉失败!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("投诉失败!");
						}
					}
				} else {
					showToast("投诉失败!");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		btnCommitComplain = (Button) findViewById(R.id.btn_commit_complain);
		btnCommitComplain.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// Must run before the adapter is built, so the list already holds the six reasons.
		initData();
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.complain_item, R.id.tv_complain, list);
		listview.setAdapter(adapter);
		orderId = getIntent().getIntExtra("orderId", -1);
	}

	private void initData() {
		reasonIds = new int[] { R.string.complain_cancel_order,
				R.string.complain_bad_attitude, R.string.complain_arrive_late,
				R.string.complain_change_route,
				R.string.complain_charge_more_fare,
				R.string.complain_driver_no_come, };
		for (int i = 0; i < reasonIds.length; i++) {
			list.add(i, getResources().getString(reasonIds[i]));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Tapping the selected row again does nothing; otherwise the old row's check is hidden
		// before the new one is shown.
		if(currentPos != position){
			if (currentPos != -1) {
				parent.getChildAt(currentPos).findViewById(R.id.img_selected)
						.setVisibility(View.GONE);
			}
			itemView.findViewById(R.id.img_selected).setVisibility(View.VISIBLE);
			currentPos = position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commit_complain:
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject object = new JSONObject();
					try {
						// Without a positive order id nothing is sent and no toast appears.
						if (orderId > 0) {
							object.put("orderId", orderId);
							// Reasons are numbered from 1, so the third row, at position 2, is
							// sent as reason 3.
							object.put("reason", currentPos + 1);
							String ret = HttpRequester.doPost(object,
									HttpRequester.complain);
							mHandler.obtainMessage(654, ret)
									.sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;

		default:
			break;
		}
	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
