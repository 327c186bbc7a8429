/*
 * Shows dialogs on an Activity. All the progress overloads lead into one five-argument
 * showProgress. It keeps a single static progress dialog and its owning activity, reuses the
 * dialog for repeat calls from the same activity and builds a new one otherwise. closeProgress
 * dismisses the dialog and clears both fields. The message dialogs are built fresh on each call
 * from the dialog_message layout. They are made non-cancelable, swallow the back key and pass
 * button clicks to a DialogClickListener, dismissing themselves only when no listener is given.
 */
package com.lanvano.health.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.MyProgressDialog;
import com.lanvofen.ifit.android.R;

public class DialogUtil {

    /**
     * One progress dialog is shared by all callers. It is rebuilt when a different Activity calls
     * showProgress; otherwise the dismiss listener from the first showProgress call stays in force
     * until closeProgress clears it.
     */
    private static MyProgressDialog mProgress;
    /**
     * Holds the activity that the current mProgress was built for, compared by reference. After
     * closeProgress succeeds it is null, like mProgress.
     */
    private static Activity mProgressOwner;

    public static void showProgress(Activity context, CharSequence message) {
        // The short overloads all pass cancelable = true, with no cancel listener unless one is
        // given. The resource-id versions resolve the text with getString first.
        showProgress(context, message, true, null, null);
    }

    public static void showProgress(Activity context, CharSequence message, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(context, message, true, null, onDismissListener);
    }

    public static void showProgress(Activity context, int resId, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(context, context.getString(resId), true, null, onDismissListener);
    }

    public static void showProgress(Activity context, int resId) {
        showProgress(context, context.getString(resId), true, null, null);
    }

    public static void showProgress(Activity context, CharSequence message,
                                    DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(context, message, true, listener, onDismissListener);
    }

    public static void showProgress(Activity context, CharSequence message, boolean cancelable,
                                    DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener onDismissListener) {
        // A finishing activity gets no dialog. Any shared dialog, even one shown for another
        // activity, is closed as well.
        if (context.isFinishing()) {
            closeProgress();
            return;
        }
        if (mProgress == null || mProgressOwner != context) {
            closeProgress();
            mProgress = MyProgressDialog.createDialog(context, onDismissListener);
            mProgressOwner = context;
        }
        // The message, cancelable flag and cancel listener are applied on every call, to a reused
        // dialog as well as a newly built one, so each call sets all three.
        mProgress.setMessage(message);
        mProgress.setCancelable(cancelable);
        mProgress.setOnCancelListener(listener);
        mProgress.show();
    }

    public static void closeProgress() {
        try {
            // Does nothing when no dialog exists. If dismiss throws, the stack trace is printed
            // and both fields keep their values.
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
                mProgressOwner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMsgDialog(final Activity context, int resId, DialogClickListener listener) {
        showMsgDialog(context, context.getString(resId), listener);
    }

    /**
     * The resource-id forms resolve each id with getString before delegating, so every id passed
     * must exist. Title and message are required here, while the cancel and confirm texts are
     * optional.
     */
    public static void showMsgDialog(final Activity context, int title, int msg, DialogClickListener listener) {
        showMsgDialog(context, context.getString(title), context.getString(msg), null, null, listener);
    }

    public static void showMsgDialog(final Activity context, int title, int msg, int sureText, DialogClickListener listener) {
        showMsgDialog(context, context.getString(title), context.getString(msg), null, context.getString(sureText),
                listener);
    }

    public static void showMsgDialog(final Activity context, int title, int msg, int cancelText, int sureText,
                                     DialogClickListener listener) {
        showMsgDialog(context, context.getString(title), context.getString(msg), context.getString(cancelText),
                context.getString(sureText), listener);
    }

    public static void showMsgDialogEd(final Activity context, String msg, final DialogClickListener listener) {
        if (context.isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_message, null);
        TextView tvMsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        // Reuses the message layout but hides its text view and shows the edit field, with msg as
        // the hint rather than the content.
        tvMsg.setVisibility(View.GONE);
        final EditText editText = dialogView.findViewById(R.id.dialog_msg_ed);
        editText.setVisibility(View.VISIBLE);
        editText.setHint(msg);

        Button btnConfirm = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
        // The AlertDialog is built with its view, back-key listener and non-cancelable flag before
        // the buttons are wired, because the click handlers need the final builder reference.
        final AlertDialog builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setView(dialogView)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // swallow the back key so the dialog cannot be dismissed with it
                        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                            return true;
                        }
                        // Other keys, and repeats from a held back key, fall through to normal
                        // handling, where setCancelable(false) keeps back from closing the dialog.
                        return false;
                    }
                }).setCancelable(false).create();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, closing is left to it. onPositiveClickEd receives the
                // dialog and the typed text, and the dialog stays open until the listener
                // dismisses it.
                if (listener != null) {
                    listener.onPositiveClickEd(builder, editText.getText().toString());
                } else {
                    builder.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(builder);
                } else {
                    builder.dismiss();
                }
            }
        });

        builder.show();
    }

    public static void showMsgDialog(final Activity context, String msg, final DialogClickListener listener) {
        // This single-string version has no title, no cancel button and the default confirm label.
        showMsgDialog(context, null, msg, null, null, listener);
    }

    public static void showMsgDialog(final Activity context, String title, String msg, String cancelText,
                                     String sureText, final DialogClickListener listener) {
        if (context.isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_message, null);
        // A new CustomDialog is created on each call, so every showMsgDialog opens another dialog,
        // and earlier ones are not closed here.
        final CustomDialog builder = new CustomDialog(context);
        builder.setContentView(dialogView);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        // TextUtils.isEmpty treats null and empty alike. Without a title, the title layout keeps
        // the visibility set in the layout file.
        if (!TextUtils.isEmpty(title)) {
            dialogView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        TextView tvMsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        tvMsg.setText(msg);

        Button btnConfirm = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);

        // An empty cancelText sets the cancel button to GONE, which leaves only the confirm
        // button.
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(sureText)) {
            btnConfirm.setText(sureText);
        }

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // swallow the back key so the dialog cannot be dismissed with it
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(false);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the edit dialog, when a listener is given the dialog stays open until the
                // listener closes it.
                if (listener != null) {
                    listener.onPositiveClick(builder);
                } else {
                    builder.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(builder);
                } else {
                    builder.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Callers must implement all three methods. showMsgDialog only calls onPositiveClick and
     * onNegativeClick, and showMsgDialogEd only calls onPositiveClickEd and onNegativeClick.
     */
    public interface DialogClickListener {

        void onPositiveClick(Dialog dialog);

        void onPositiveClickEd(Dialog dialog, String text);

        void onNegativeClick(Dialog dialog);
    }
}
