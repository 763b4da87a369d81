/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a billing service: a payment always answers
 * unpaid (errCode -1). Nothing outside a test sets it otherwise.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete, with its type set by the constructor, unlike the SDK's abstract BaseResp, whose
 * subclasses supply getType.
 */
public class BaseResp {

	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
