/*
 * Shows the WeChat payment result that the SDK delivers to this screen. onCreate and onNewIntent
 * pass the intent to the SDK, which calls back onResp. Closing the screen always sends a
 * broadcast.
 */
package com.zenvotec.passenger.common.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvotec.passenger.lianyungang.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private TextView tv;
    /**
     * Holds the last payment errCode and stays 10000 until a payment response arrives.
     */
    private int error_code = 10000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_result);
		tv = (TextView) findViewById(R.id.tv_wxpay_result);      
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		// Stores the new intent so that later getIntent calls return it, then passes it to the
		// SDK.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: 微信支付回调
		if (resp.getType() == 5) {
            error_code = resp.errCode;
			if (error_code == 0) {
				tv.setText("支付结果：成功");
            } else if (error_code == -2){
            	tv.setText("支付结果：取消操作");
            }else {
            	tv.setText("支付结果：失败");
            }
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It goes through finish, which also sends
	 * the broadcast.
	 */
	public void onSubmit(View v)
    {
        finish();
    }
	
	@Override
	public void finish()
	{
		super.finish();
        Intent intent = new Intent();
        if(error_code != 0)
        {
        }
        sendBroadcast(intent);
	}
}
