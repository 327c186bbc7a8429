/*
 * Loads the typeface from assets only on the first construction, keeps it in a static field shared
 * by every instance, and applies it to each new view.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the condensed black number font (assets/fonts/DINCond-Black.ttf).
 */
public class DinCondBlackTextView extends TextView {

    private static Typeface sTypeface;

    public DinCondBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Black.ttf");
        }
        setTypeface(sTypeface);
    }
}
