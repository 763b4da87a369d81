/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a billing service: a payment always answers
 * unpaid (errCode -1). Nothing outside a test sets it otherwise.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Only handleIntent is declared; the SDK's IWXAPI also registers the app and sends requests.
 */
public interface IWXAPI {
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
