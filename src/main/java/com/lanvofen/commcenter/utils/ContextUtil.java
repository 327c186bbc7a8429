/*
 * Context helpers for the device identity and for APK installation.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

public class ContextUtil {

    /**
     * The phone's IMEI where the app may read it, else the ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone-state permission and can
            // answer null or empty; every one of those cases falls back below.
            id = tm.getDeviceId();
        } catch (Exception e) {
            CommCenterLog.w("getDeviceId: " + e);
        }
        if (TextUtils.isEmpty(id)) {
            // ANDROID_ID needs no permission; the result is still null if that setting is absent.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Opens the system installer on a downloaded APK.
     */
    public static void installPackage(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity, such as the service, start the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
