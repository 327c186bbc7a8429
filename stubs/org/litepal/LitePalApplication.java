// Stand-in for LitePal's org.litepal.LitePalApplication (LitePal is not served by Maven Central):
// the Application the app extends so that the DataSupport stand-in can reach a Context.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    /** The running application (also when it is not a LitePalApplication), else the last one made. */
    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception ignored) {
        }
        // With no application at all this returns null, where LitePal throws a GlobalException.
        return sContext;
    }
}
