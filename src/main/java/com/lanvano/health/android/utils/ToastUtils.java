/*
 * Shows a custom centered toast with an icon and a text inflated from layout_toast. The show*
 * entry points drop calls with a null context (and, for text, an empty message), pick the failure
 * or success icon, and funnel into the four-argument toastMessage, which builds and shows a new
 * Toast on every call. Integer messages are string resource ids resolved with getString.
 */
package com.lanvano.health.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvofen.ifit.android.R;

public class ToastUtils {
    /**
     * Static toast reference that cancelToast cancels when set and then clears.
     */
    private static Toast myToast = null;

    private ToastUtils() {
        // Throwing, not just hiding the constructor, also stops instances made through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, CharSequence message) {
        if (context == null) return;
        if (TextUtils.isEmpty(message)) return;
        toastMessage(context, message.toString(), R.mipmap.ic_conn_fail, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int message) {
        if (context == null) return;
        // message is a string resource id; an unknown id throws Resources.NotFoundException when
        // toastMessage resolves it.
        toastMessage(context, message, R.mipmap.ic_conn_fail, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        if (context == null) return;
        if (TextUtils.isEmpty(message)) return;
        toastMessage(context, message.toString(), R.mipmap.ic_conn_fail, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int message) {
        if (context == null) return;
        toastMessage(context, message, R.mipmap.ic_conn_fail, Toast.LENGTH_LONG);
    }

    public static void show(Context context, CharSequence message, int duration) {
        if (context == null) return;
        if (TextUtils.isEmpty(message)) return;
        toastMessage(context, message.toString(), R.mipmap.ic_conn_fail, duration);
    }

    public static void show(Context context, int message, int duration) {
        if (context == null) return;
        toastMessage(context, message, R.mipmap.ic_conn_fail, duration);
    }

    /**
     * The only entry point using the success icon; every other show method uses ic_conn_fail.
     */
    public static void showSuccShort(Context context, int message) {
        if (context == null) return;
        toastMessage(context, message, R.mipmap.ic_conn_succ, Toast.LENGTH_SHORT);
    }

    public static void cancelToast() {
        if (myToast != null)
            myToast.cancel();
        myToast = null;
    }

    /**
     * 显示一个自定义的Toast
     */
    public static void toastMessage(Context context, int messages, int icon) {
        // The toastMessage overloads do no null checks, so a null context throws here; the show*
        // methods guard against that before calling in.
        toastMessage(context, context.getResources().getString(messages), icon);
    }

    /**
     * 显示一个自定义的Toast
     */
    public static void toastMessage(Context context, String messages, int icon) {
        toastMessage(context, messages, icon, Toast.LENGTH_SHORT);
    }

    /**
     * 显示一个自定义的Toast
     */
    public static void toastMessage(Context context, int messages, int icon, int duration) {
        toastMessage(context, context.getResources().getString(messages), icon, duration);
    }

    /**
     * 显示一个自定义的Toast
     */
    public static void toastMessage(Context context, String messages, int icon, int duration) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        ImageView iv = (ImageView) v.findViewById(butterknife.R.id.icon);
        iv.setImageResource(icon);
        TextView title = (TextView) v.findViewById(R.id.conn_state);
        title.setText(messages);
        Toast toast = new Toast(context);
        // Toast.setGravity takes x and y offsets after the gravity, so the toast is centered and
        // then shifted by 12 and 20 pixels.
        toast.setGravity(Gravity.CENTER, 12, 20);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
    }

}
