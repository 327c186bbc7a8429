/*
 * A long click records the row in mFrom and mTo and snapshots it into mFloatBitmap. From then on
 * onInterceptTouchEvent takes every event, and onTouchEvent tracks the row under the finger in
 * mTo. dispatchDraw paints the snapshot translucent, centred on the last touch y, over the list.
 * On up or cancel the drag state is cleared, but only up calls drop; mFrom equal to
 * INVALID_POSITION means no drag is running.
 */
package com.lanvano.health.android.view.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging: a long press lifts the row, a copy of it follows
 * the finger, and on release the DropListener is told the row's old and new positions (the
 * adapter's data is moved by the listener).
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private int mFrom = INVALID_POSITION;
    private int mTo = INVALID_POSITION;
    private float mTouchY;
    private Bitmap mFloatBitmap;
    private final Paint mFloatPaint = new Paint();

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 180 of 255, so the floating copy is about 70% opaque.
        mFloatPaint.setAlpha(180);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(position, view);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    private void startDrag(int position, View row) {
        mFrom = position;
        mTo = position;
        // A row with no size yet is not snapshotted; the drag still runs, with nothing drawn under
        // the finger.
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(mFloatBitmap));
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mTouchY = ev.getY();
        // While dragging, every event is intercepted so child rows do not receive the moves.
        return mFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mTouchY = ev.getY();
        if (mFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position != INVALID_POSITION) {
            // A point over no row leaves mTo unchanged, unless it is above the list (first visible
            // row) or below it (last visible row).
            mTo = position;
        } else if (ev.getY() < 0) {
            mTo = getFirstVisiblePosition();
        } else if (ev.getY() > getHeight()) {
            mTo = getLastVisiblePosition();
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Saved before clearing so that drop gets the original position.
            int from = mFrom;
            mFrom = INVALID_POSITION;
            mFloatBitmap = null;
            if (action == MotionEvent.ACTION_UP && mDropListener != null) {
                mDropListener.drop(from, mTo);
            }
            // A cancel is passed to ListView so that its own touch handling, cut off by the drag,
            // is reset.
            super.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0));
        }
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFrom != INVALID_POSITION && mFloatBitmap != null) {
            // x is 0, so the copy stays at the list's left edge and follows the finger only
            // vertically.
            canvas.drawBitmap(mFloatBitmap, 0, mTouchY - mFloatBitmap.getHeight() / 2f, mFloatPaint);
        }
    }
}
