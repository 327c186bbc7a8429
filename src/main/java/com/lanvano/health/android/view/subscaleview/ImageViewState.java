/*
 * Only the scale and the centre coordinates are stored; the orientation argument is accepted and
 * not kept. The view reads these fields once, on its first draw after setImage. The class is
 * Serializable, so it can be stored in a Bundle.
 */
package com.lanvano.health.android.view.subscaleview;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * A view state to open a picture with: the scale, the picture point (in picture pixels) shown at
 * the centre of the view (as near as the picture's edges allow), and the orientation in degrees
 * (pictures are shown as stored, so only 0 is honoured).
 */
public class ImageViewState implements Serializable {

    final float scale;
    final float centerX;
    final float centerY;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
    }
}
