/*
 * Passes the landPage extra to the dialer with ACTION_DIAL, which fills in the number without
 * calling, then finishes at once so the activity leaves no screen.
 */
package com.jalromex.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened by a dial notification: dials its landPage and finishes.
 */
public class CallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String landPage = getIntent().getStringExtra("landPage");
        // A missing extra concatenates as the text tel:null.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + landPage)));
        finish();
    }
}
