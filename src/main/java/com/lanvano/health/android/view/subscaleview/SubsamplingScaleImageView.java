/*
 * setImage decodes the whole picture at once, sampled by a power of two so its long side is at
 * most twice the screen's longer side, and resets mScale to -1. The first onDraw with a non-zero
 * size then sets the scale and translation, either from the pending state or from minScale.
 * Gestures change only mScale, mTx and mTy, through zoomTo and fitTranslation. onDraw maps bitmap
 * pixels to the screen with scale mScale * mSample and that translation, and touches fall through
 * to View until the first placement.
 */
package com.lanvano.health.android.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.InputStream;

/**
 * A zoomable picture view: pinch (and, when quick scale is on, double-tap-drag) zooms between the
 * minimum scale and setMaxScale, a drag pans, a double tap zooms in or back out, and a single tap
 * is a click. The picture is decoded at a size near the screen's. Scale types: 1 centre inside,
 * 2 centre crop, 3 custom (opens fitted, like 1). Double-tap styles: 1 zoom at the tap point, 2/3
 * zoom at the centre.
 */
public class SubsamplingScaleImageView extends View {

    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    public static final int SCALE_TYPE_CUSTOM = 3;
    /**
     * Only style 1 has a constant; any other value zooms about the view's centre.
     */
    public static final int ZOOM_FOCUS_FIXED = 1;

    /**
     * Decoded picture, or null when none is set or decoding failed.
     */
    private Bitmap mBitmap;
    /** Picture pixels per decoded bitmap pixel (the decode sample size). */
    private int mSample = 1;
    private int mMinimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private int mDoubleTapZoomStyle = ZOOM_FOCUS_FIXED;
    private float mMaxScale = 2f;
    private boolean mZoomEnabled = true;
    /**
     * The state given to setImage, used and cleared by the first draw.
     */
    private ImageViewState mPendingState;
    /** Screen pixels per picture pixel, and the screen position of the picture's top left. */
    private float mScale = -1;
    private float mTx;
    private float mTy;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mZoomEnabled) {
                    // The pinch factor multiplies the current scale about the gesture's focus
                    // point.
                    zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the previous position minus the current one, so a drag to the left
                // gives a positive dx and moves the picture left.
                mTx -= dx;
                mTy -= dy;
                fitTranslation();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoomEnabled && mBitmap != null) {
                    float min = minScale();
                    // Toggles: a scale below 99% of the zoom level (twice the minimum, capped at
                    // the maximum) zooms in to that level, and anything else returns to the
                    // minimum; e.g. with min 0.5 and max 2 the level is 1, so 0.5 goes to 1 and 1
                    // goes back to 0.5.
                    float target = mScale < Math.min(mMaxScale, min * 2) * 0.99f ? Math.min(mMaxScale, min * 2) : min;
                    boolean fixed = mDoubleTapZoomStyle == ZOOM_FOCUS_FIXED;
                    zoomTo(target, fixed ? e.getX() : getWidth() / 2f, fixed ? e.getY() : getHeight() / 2f);
                }
                return true;
            }
        });
        setQuickScaleEnabled(true);
    }

    public void setMinimumScaleType(int scaleType) {
        mMinimumScaleType = scaleType;
        if (mScale > 0) {
            // Re-applies the current scale, so it is clamped to the new minimum and the picture is
            // re-fitted.
            zoomTo(mScale, getWidth() / 2f, getHeight() / 2f);
        }
    }

    public void setQuickScaleEnabled(boolean enabled) {
        mScaleDetector.setQuickScaleEnabled(enabled);
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setDoubleTapZoomStyle(int style) {
        mDoubleTapZoomStyle = style;
    }

    public void setImage(ImageSource source) {
        setImage(source, null);
    }

    /**
     * Shows the picture, at state when given, else fitted by the minimum scale type. A picture
     * that cannot be read leaves the view empty.
     */
    public void setImage(ImageSource source, ImageViewState state) {
        // Decoding runs on the calling thread; a null result leaves nothing to draw.
        mBitmap = decode(source);
        mPendingState = state;
        mScale = -1;
        invalidate();
    }

    private Bitmap decode(ImageSource source) {
        // The limit is twice the screen's longer side; e.g. a 1080 x 1920 screen gives 3840.
        int limit = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Pass 0 reads only the bounds to choose mSample, and pass 1 decodes the pixels with that
        // sample.
        for (int pass = 0; pass < 2; pass++) {
            options.inJustDecodeBounds = pass == 0;
            try {
                Bitmap bitmap;
                if (source.uri == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), source.resource, options);
                } else {
                    InputStream in = getContext().getContentResolver().openInputStream(source.uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }
                }
                if (pass == 1) {
                    return bitmap;
                }
            } catch (Exception e) {
                // Any failure in either pass returns null, so the view shows nothing.
                e.printStackTrace();
                return null;
            }
            mSample = 1;
            // E.g. an 8000 px long side against a 3840 limit tries 1 (8000), then 2 (4000), then
            // stops at 4 (2000).
            while (Math.max(options.outWidth, options.outHeight) / mSample > limit) {
                mSample *= 2;
            }
            options.inSampleSize = mSample;
        }
        return null;
    }

    /**
     * Picture size in original pixels, rebuilt from the sampled bitmap, so it is approximate when
     * the sample is above 1.
     */
    private float sWidth() {
        return mBitmap.getWidth() * mSample;
    }

    private float sHeight() {
        return mBitmap.getHeight() * mSample;
    }

    private float minScale() {
        float sx = getWidth() / sWidth();
        float sy = getHeight() / sHeight();
        // E.g. a 1080 x 1920 view and a 4000 x 3000 picture give sx 0.27 and sy 0.64: centre crop
        // takes 0.64 to fill the view, the other types take 0.27 to fit inside it.
        return mMinimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    /** Sets the scale (kept between the minimum and the maximum) keeping the picture point under (fx, fy) in place. */
    private void zoomTo(float scale, float fx, float fy) {
        // The upper bound is raised to the minimum when the maximum is smaller, so the minimum
        // always wins; e.g. min 0.27 and max 2 turn a request for 5 into 2.
        float target = Math.max(minScale(), Math.min(scale, Math.max(mMaxScale, minScale())));
        // Keeps the picture point under the focus still by scaling its distance from the focus by
        // target / mScale; e.g. focus 500, mTx 100, scale 1 to 2 gives mTx = 500 - 400 * 2 = -300.
        mTx = fx - (fx - mTx) * target / mScale;
        mTy = fy - (fy - mTy) * target / mScale;
        mScale = target;
        fitTranslation();
        invalidate();
    }

    /** Centres the picture on an axis where it is smaller than the view; else keeps the view covered. */
    private void fitTranslation() {
        float w = sWidth() * mScale;
        float h = sHeight() * mScale;
        // E.g. a picture 2000 px wide in a 1080 px view keeps mTx between -920 and 0, while one
        // 500 px wide is set to 290.
        mTx = w <= getWidth() ? (getWidth() - w) / 2 : Math.max(getWidth() - w, Math.min(0, mTx));
        mTy = h <= getHeight() ? (getHeight() - h) / 2 : Math.max(getHeight() - h, Math.min(0, mTy));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Placement waits for the first draw because minScale and the centring need the view's
        // size.
        if (mScale <= 0) {
            if (mPendingState != null) {
                mScale = mPendingState.scale;
                // Puts the state's picture point at the view's centre; fitTranslation then pulls
                // the picture back within its edges.
                mTx = getWidth() / 2f - mPendingState.centerX * mScale;
                mTy = getHeight() / 2f - mPendingState.centerY * mScale;
                mPendingState = null;
            } else {
                mScale = minScale();
            }
            fitTranslation();
        }
        // The bitmap is mSample times smaller than the picture, so each bitmap pixel is scaled by
        // mSample as well.
        mMatrix.setScale(mScale * mSample, mScale * mSample);
        mMatrix.postTranslate(mTx, mTy);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture, or before it is placed, plain View handling applies.
        if (mBitmap == null || mScale <= 0) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // Pans and taps are not read while a pinch is in progress, so a pinch does not also pan.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
