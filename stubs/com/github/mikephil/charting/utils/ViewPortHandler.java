// Stand-in for MPAndroidChart (v2 API; not served by Maven Central):
// the area of the chart view that the data is drawn in, inside the axis labels.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
