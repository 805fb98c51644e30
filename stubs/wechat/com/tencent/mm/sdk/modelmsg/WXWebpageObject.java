/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat is not on this device, so nothing
 * is delivered to it and no payment is ever made.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;

    /** A web page message needs a URL of at most 10 KB. */
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
    }
}
