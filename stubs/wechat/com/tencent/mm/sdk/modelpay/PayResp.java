/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat is not on this device, so nothing
 * is delivered to it and no payment is ever made.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** A payment's answer, which comes back to the app in an intent that carries ERR_CODE_EXTRA. */
public class PayResp extends BaseResp {
    public static final String ERR_CODE_EXTRA = "wxpay_errcode";

    public int getType() {
        return 5;
    }
}
