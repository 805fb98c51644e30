/*
 * Reuses SecondActivity's WebView page in a full-screen window with no title bar, and adds a
 * WebChromeClient for the page's video.
 */
package com.jalromex.web.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

/**
 * Plays the video page of its url extra full screen.
 */
public class ActFlashPlay extends SecondActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These calls must come before super.onCreate, because requestWindowFeature fails once
        // SecondActivity has called setContentView, and webView is only set by that call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        webView.setWebChromeClient(new WebChromeClient());
    }
}
