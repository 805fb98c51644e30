/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat is not on this device, so nothing
 * is delivered to it and no payment is ever made.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
