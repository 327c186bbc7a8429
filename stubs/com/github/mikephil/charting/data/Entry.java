// Stand-in for MPAndroidChart (v2 API; not served by Maven Central):
// one value at an x index (the index of its label in the chart data's x values).
package com.github.mikephil.charting.data;

public class Entry {

    protected float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
