/*
 * setImage shows fallbackResource at once, loads the WebImage on a new thread and hands the bitmap
 * back to the UI thread through the view's own post.
 */
package com.jalromex.web.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a fallback while its web picture loads off the UI thread, and keeps it
 * when the picture can't be had.
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(final WebImage image, Integer fallbackResource) {
        // fallbackResource is unboxed here, so a null throws before any load starts.
        setImageResource(fallbackResource);
        new Thread() {
            public void run() {
                final Bitmap bitmap = image.getBitmap();
                // A null bitmap posts nothing, so the fallback stays.
                if (bitmap != null) {
                    post(new Runnable() {
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }.start();
    }
}
