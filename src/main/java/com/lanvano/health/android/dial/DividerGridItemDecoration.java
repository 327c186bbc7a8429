/*
 * Reads the theme's listDivider drawable once. getItemOffsets reserves its thickness to the right
 * of and below every cell, and onDraw paints the drawable into that space.
 */
package com.lanvano.health.android.dial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider to the right of and below each cell of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    private int size() {
        // Uses the intrinsic height but at least 1, so a drawable that reports 0 or -1 (as a plain
        // colour does) still gives a one-pixel line; with no drawable the thickness is 0.
        return mDivider == null ? 0 : Math.max(1, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int size = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The bottom strip reaches to right + size, so it also fills the corner below the
            // right strip. For a cell with left 0, right 100, bottom 50 and size 2, the bounds are
            // (0,50)-(102,52).
            mDivider.setBounds(child.getLeft() - params.leftMargin, bottom, right + size, bottom + size);
            mDivider.draw(c);
            // The right strip runs from the top margin edge down to bottom, and the corner beneath
            // it is left to the bottom strip.
            mDivider.setBounds(right, child.getTop() - params.topMargin, right + size, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every cell gets the offset, including those in the last column and row, so the grid also
        // has dividers along its outer right and bottom edges.
        outRect.set(0, 0, size(), size());
    }
}
