// Stand-in for MPAndroidChart (v2 API; not served by Maven Central):
// the dp-to-pixel conversion, on the system display metrics.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        // Uses the system density with no init, whereas MPAndroidChart needs Utils.init.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
