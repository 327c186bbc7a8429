/*
 * Only onInterceptTouchEvent is overridden: when the pager's own interception check throws
 * IllegalArgumentException, the event is treated as not intercepted and goes on to the child page.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for zoomable pages: the pointer-index errors that pinch gestures can raise while
 * paging are swallowed instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
