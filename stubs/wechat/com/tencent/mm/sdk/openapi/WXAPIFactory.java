/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat is not on this device, so nothing
 * is delivered to it and no payment is ever made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    /** Whether WeChat counts as installed: false, unless a test's own call sets it. */
    public static boolean installed = false;
    /** The last request that any api was given, for a test to read. */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                // Always false, even when installed is true, unlike the real SDK.
                return false;
            }

            public boolean isWXAppInstalled() {
                return installed;
            }

            public boolean sendReq(BaseReq req) {
                // Only recorded, never sent to WeChat as the real SDK does.
                lastReq = req;
                return false;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(PayResp.ERR_CODE_EXTRA))
                    return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(PayResp.ERR_CODE_EXTRA, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
