/*
 * Shows a row of ImageView dots, using the two drawables from setImgs for the selected dot and the
 * others; setImgs must come first, or the dots get resource 0.
 */
package com.jalromex.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The splash's page dots: the current page's dot in one image, the others in the other.
 */
public class PageControlView extends LinearLayout {
    private int currentImg;
    private int otherImg;

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgs(int current, int other) {
        currentImg = current;
        otherImg = other;
    }

    /** Marks page index, adding dots up to it where there are fewer. */
    public void generatePageControl(int index) {
        // Dots are only ever added: marking index 2 on an empty view adds three, and marking index
        // 0 later keeps all three.
        while (getChildCount() <= index)
            addView(new ImageView(getContext()));
        for (int i = 0; i < getChildCount(); i++)
            ((ImageView) getChildAt(i)).setImageResource(i == index ? currentImg : otherImg);
    }
}
