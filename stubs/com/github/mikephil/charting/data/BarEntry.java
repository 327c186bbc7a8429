// Stand-in for MPAndroidChart (v2 API; not served by Maven Central):
// a bar of stacked values at an x index, drawn as one bar of their sum.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    /**
     * Only the sum is kept, whereas MPAndroidChart keeps the stacked values too.
     */
    public BarEntry(float[] vals, int xIndex) {
        super(0, xIndex);
        for (float v : vals) {
            mVal += v;
        }
    }
}
