/*
 * The scroll offset is the only state: getScrollX divided by mMargin, plus mMin, gives the value,
 * so scroll 0 is mMin and (mMax - mMin) * mMargin is mMax. Subclasses draw the mark for value v at
 * (v - mMin) * mMargin from their centre, so the mark under the centre follows the scroll. Every
 * move goes through scrollToClamped, which keeps the scroll in range and notifies the listener;
 * release snaps to the nearest mark.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvofen.ifit.android.R;

/**
 * A ruler from scale_view_min to scale_view_max (XML attributes), one mark per unit, mMargin
 * pixels apart. Dragging scrolls it; the value under the centre line is reported to the
 * OnScrollListener while dragging and once more when it settles on a whole mark.
 */
public abstract class BaseScaleView extends View {

    public interface OnScrollListener {
        void onScaleScroll(int scale);
    }

    protected final int mMin;
    protected final int mMax;
    protected final float mMargin;
    private OnScrollListener mListener;
    private float mLastX;

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseScaleView);
        mMin = a.getInt(R.styleable.BaseScaleView_scale_view_min, 0);
        // The maximum is never below the minimum, so the scroll range is never negative.
        mMax = Math.max(mMin, a.getInt(R.styleable.BaseScaleView_scale_view_max, 100));
        a.recycle();
        // Mark spacing is 10 dp converted to pixels.
        mMargin = 10 * getResources().getDisplayMetrics().density;
        // Opens near the middle of the range; the halving is integer division, so with min 0 and
        // max 5 the view opens at value 2.
        scrollTo(Math.round((mMax - mMin) / 2 * mMargin), 0);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    /** The value under the centre line. */
    protected int getScale() {
        // Rounds to the nearest mark; e.g. with mMargin 30 a scroll of 44 gives 1.47, so the value
        // is mMin + 1.
        return mMin + Math.round(getScrollX() / mMargin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                // Stops parent views such as scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left lowers its x, which raises the scroll, so the ruler moves
                // left and the value goes up.
                scrollToClamped(getScrollX() + mLastX - event.getX());
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Scrolls to the exact position of the rounded value, which also sends the final
                // callback.
                scrollToClamped((getScale() - mMin) * mMargin);
                break;
        }
        // Every event is consumed so the view receives the whole gesture.
        return true;
    }

    private void scrollToClamped(float x) {
        scrollTo(Math.round(Math.max(0, Math.min(x, (mMax - mMin) * mMargin))), 0);
        if (mListener != null) {
            mListener.onScaleScroll(getScale());
        }
    }
}
