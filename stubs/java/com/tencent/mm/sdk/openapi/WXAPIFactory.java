/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a billing service: a payment always answers
 * unpaid (errCode -1). Nothing outside a test sets it otherwise.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** The pay answer's type. */
	private static final int COMMAND_PAY_BY_WX = 5;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Ignores the intent, context and appId and always answers a failed pay, where the
				// SDK reads the response out of the intent.
				handler.onResp(new BaseResp(COMMAND_PAY_BY_WX, -1));
				return true;
			}
		};
	}
}
