/*
 * Holds one URL and fetches it through Utils.getBitmap on every call, with no caching, so each
 * call is a new request.
 */
package com.jalromex.web.view;

import android.graphics.Bitmap;

import com.jalromex.web.util.Utils;

/**
 * A picture at a URL, loaded over HTTP.
 */
public class WebImage {
    private final String url;

    public WebImage(String url) {
        this.url = url;
    }

    /** Blocks; null when the picture can't be had. */
    public Bitmap getBitmap() {
        return Utils.getBitmap(url);
    }
}
