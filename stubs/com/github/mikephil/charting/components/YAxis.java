// Stand-in for MPAndroidChart (v2 API; not served by Maven Central):
// a y axis: its range (fixed by the caller or taken from the data) and its label count.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private Float mAxisMin;
    private Float mAxisMax;
    private int mLabelCount = 6;

    public void setAxisMinValue(float min) {
        mAxisMin = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMax = max;
    }

    /** The fixed minimum, or dataMin when none was set. */
    public float getAxisMinimum(float dataMin) {
        return mAxisMin != null ? mAxisMin : dataMin;
    }

    /** The fixed maximum, or dataMax when none was set. */
    public float getAxisMaximum(float dataMax) {
        return mAxisMax != null ? mAxisMax : dataMax;
    }

    /** Labels are always spread evenly from the minimum to the maximum, so force has no effect. */
    public void setLabelCount(int count, boolean force) {
        // Counts below 2 become 2 but large counts are not capped, whereas MPAndroidChart also
        // caps them at 25.
        mLabelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }
}
