/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat is not on this device, so nothing
 * is delivered to it and no payment is ever made.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 for success. */
    public int errCode;

    public abstract int getType();
}
