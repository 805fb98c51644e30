/*
 * A callback pair for DHotelRestClient.post: for each call, exactly one of the two methods runs,
 * on the main looper.
 */
package com.jalromex.web.net;

import org.json.JSONObject;

/**
 * Receives a server call's outcome on the UI thread.
 */
public abstract class DHotelResponseHandler {
    public abstract void onSuccess(JSONObject jsonObject);

    public abstract void onFailure(Throwable throwable);
}
