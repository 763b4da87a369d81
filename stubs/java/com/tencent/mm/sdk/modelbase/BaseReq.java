/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a billing service: a payment always answers
 * unpaid (errCode -1). Nothing outside a test sets it otherwise.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty, unlike the SDK's abstract request class, which has its own fields and methods.
 */
public class BaseReq {
}
