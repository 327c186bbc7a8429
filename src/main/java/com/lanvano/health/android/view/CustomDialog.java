/*
 * Dialog whose constructors apply a theme, the ProgressDialog style by default, and set the
 * window's layout gravity to center.
 */
package com.lanvano.health.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanvofen.ifit.android.R;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        this(context, R.style.ProgressDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
    }
}
