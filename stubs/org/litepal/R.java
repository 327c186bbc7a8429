// Stand-in for the R class of LitePal's library (not served by Maven Central). When resources merge,
// the app's own string app_name overrides the library's, so the id is the app's.
package org.litepal;

public final class R {

    public static final class string {
        public static final int app_name = com.lanvofen.ifit.android.R.string.app_name;
    }
}
