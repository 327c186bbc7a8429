/*
 * Shows short or long Toast messages through static methods. Each method is gated by the isShow
 * constant, so every toast can be switched off in one place. The class extends Toast, but these
 * methods build toasts with Toast.makeText rather than through this class.
 */
package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils extends Toast {

    public ToastUtils(Context context) {
        super(context);
    }

    private static final boolean isShow = true;//改成true显示Toast,改成false不显示Toast

    /**
     * 显示Toast
     */
    public static void toast(Context context, String msg) {
        if (isShow) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShort(Context ctx, String msg) {
        if (isShow) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Here the int is a string resource ID, which makeText resolves to the text shown.
     */
    public static void showShort(Context ctx, int msg) {
        if (isShow) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLong(Context ctx, String msg) {
        if (isShow) {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        }
    }

}
