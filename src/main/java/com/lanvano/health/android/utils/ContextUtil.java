/*
 * Holds stateless static helpers used across the app. The unit helpers read the bracelet setting
 * through isImperial on every call, so a changed switch takes effect on the next format without
 * any refresh. All number formatting uses Locale.US, so the decimal separator is a dot on every
 * device.
 */
package com.lanvano.health.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.lanvano.health.android.database.Settings;

import java.io.File;
import java.util.Locale;

/**
 * The app's helpers for numbers, units, device facts and small UI chores. Distances are metres,
 * shown in km, or in miles when the unit switch (key_gy_zhi_switch) is 1 (imperial).
 */
public class ContextUtil {

    /**
     * These are exact definitions: 1 ft = 30.48 cm and 1 mile = 1609.344 m; LB_PER_KG turns
     * kilograms into pounds.
     */
    private static final float CM_PER_FT = 30.48f;
    private static final float LB_PER_KG = 2.2046226f;
    private static final float M_PER_MILE = 1609.344f;

    /**
     * Whole numbers parse as such and decimals are truncated; anything else gives 0.
     */
    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // Examples: "12" gives 12 and " 3.7 " gives 3. "-2.9" gives -2, since the cast
            // truncates toward zero. "abc" gives 0, and "1e40" gives Integer.MAX_VALUE because the
            // float is infinite.
            return (int) toFloat(value);
        }
    }

    public static float toFloat(String value) {
        // The catch covers null (NullPointerException) as well as bad text; both give 0.
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version.
            return "";
        }
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The phone's identity as the server knows it: the Android id (the IMEI is no longer readable).
     */
    public static String getIMEI(Context context) {
        String id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        // Null becomes an empty string, so callers never receive null.
        return id == null ? "" : id;
    }

    public static LanguageMode getLanguageMode(Context context) {
        // Any language other than Chinese gives English.
        return isZh(context) ? LanguageMode.CH : LanguageMode.EN;
    }

    /**
     * The project code of the bound bracelet, as stored when it was bound.
     */
    public static String getBraceletCode() {
        return Settings.bracelet().getString("key_bracelet_code", "");
    }

    public static boolean isZh(Context context) {
        // Only the language code is compared, so zh-CN and zh-TW both count as Chinese.
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isEn(Context context) {
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * The help pages come in Chinese only, so help is offered to Chinese users.
     */
    public static boolean isShowHelp(Context context) {
        return isZh(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which is read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Feet with two decimals, e.g. 175 cm gives "5.74"; ftToCM turns it back. */
    public static String cmToFT(int cm) {
        return String.format(Locale.US, "%.2f", cm / CM_PER_FT);
    }

    public static String ftToCM(float ft) {
        // Rounds to whole centimetres: 5.74 ft is 174.96 cm, giving "175", so a round trip through
        // cmToFT keeps 175.
        return String.valueOf(Math.round(ft * CM_PER_FT));
    }

    /** Pounds with one decimal, e.g. 65 kg gives "143.3"; lbToKG turns it back. */
    public static String kgToLB(int kg) {
        return String.format(Locale.US, "%.1f", kg * LB_PER_KG);
    }

    public static String lbToKG(float lb) {
        // Whole kilograms only: 143.3 lb is 65.0 kg, giving "65".
        return String.valueOf(Math.round(lb / LB_PER_KG));
    }

    private static boolean isImperial() {
        // An unset value reads as 0, so metric is the default.
        return Settings.bracelet().getInt("key_gy_zhi_switch", 0) == 1;
    }

    /**
     * The distance as {value, unit}: km or miles with two decimals.
     */
    public static String[] getDistanceValueUnit(Context context, int meters) {
        if (isImperial()) {
            // Example: 5000 m gives {"3.11", "mi"} when imperial (5000 / 1609.344 = 3.107) and
            // {"5.00", "km"} otherwise.
            return new String[]{getXiaoshu2String(meters / M_PER_MILE), "mi"};
        }
        return new String[]{getXiaoshu2String(meters / 1000f), "km"};
    }

    public static String getDistanceString(Context context, int meters) {
        String[] values = getDistanceValueUnit(context, meters);
        // Value and unit are joined with no space, e.g. "5.00km".
        return values[0] + values[1];
    }

    public static String getDistanceValueUnit2(int meters) {
        // Gives the same text as getDistanceString, for callers without a Context.
        return isImperial() ? getXiaoshu2String(meters / M_PER_MILE) + "mi" : getXiaoshu2String(meters / 1000f) + "km";
    }

    /**
     * A speed given in km/h, shown in km/h or mph.
     */
    public static String getSpeedValueUnit(Context context, float kmPerHour) {
        if (isImperial()) {
            // The km/h value is turned into metres per hour, then miles: 10 km/h is 10000 /
            // 1609.344 = 6.21, giving "6.21mph".
            return getXiaoshu2String(kmPerHour * 1000 / M_PER_MILE) + "mph";
        }
        return getXiaoshu2String(kmPerHour) + "km/h";
    }

    public static String getXiaoshu2String(double value) {
        // Rounds half up to two decimals; the dot separator keeps the result readable by toFloat.
        return String.format(Locale.US, "%.2f", value);
    }

    /** Hides the middle of the name: "abcdef@x.com" gives "ab****@x.com". */
    public static String getEmail(String email) {
        if (TextUtils.isEmpty(email) || email.indexOf('@') < 0) {
            return email;
        }
        int at = email.indexOf('@');
        int keep = Math.min(2, at);
        StringBuilder sb = new StringBuilder(email.substring(0, keep));
        for (int i = keep; i < at; i++) {
            sb.append('*');
        }
        return sb.append(email.substring(at)).toString();
    }

    /** Hides the middle four digits: "13812345678" gives "138****5678". */
    public static String getPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        // Characters 3 to 6 become four stars and the rest is kept, so the seven-character
        // "1234567" gives "123****".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void hideSoftKeyBroad(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The view's window token is used, so the view must be attached to a window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void installAPP(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, "com.lanvofen.ifit.android.fileProvider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK, set above, lets this start from a non-Activity context.
        context.startActivity(intent);
    }

    /**
     * True when storage may be written; otherwise asks for it (when context is an Activity, with
     * requestCode) and returns false.
     */
    public static boolean check_WRITE_EXTERNAL_STORAGE(Context context, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            // The answer arrives in the Activity's onRequestPermissionsResult with requestCode;
            // from other contexts nothing is asked and false is returned.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
        return false;
    }
}
