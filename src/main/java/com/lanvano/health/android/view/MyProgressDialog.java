/*
 * Builds its layout in code: a vertical, centred LinearLayout with 16 dp padding, holding a
 * spinner above a message TextView. Instances come only from createDialog, which also attaches the
 * dismiss listener. The dialog starts with no message, and setMessage replaces the text at any
 * time, before or after show.
 */
package com.lanvano.health.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvofen.ifit.android.R;

/**
 * The app's waiting dialog: a spinner with a message, in the ProgressDialog style.
 */
public class MyProgressDialog extends Dialog {

    private final TextView mMessageView;

    private MyProgressDialog(Activity activity) {
        super(activity, R.style.ProgressDialog);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels and truncated to an int.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        mMessageView = new TextView(activity);
        mMessageView.setGravity(Gravity.CENTER);
        layout.addView(mMessageView);
        setContentView(layout);
    }

    public static MyProgressDialog createDialog(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        MyProgressDialog dialog = new MyProgressDialog(activity);
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }
}
