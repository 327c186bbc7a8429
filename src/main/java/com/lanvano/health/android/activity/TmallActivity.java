/*
 * Shows the MAC address of the last connected bracelet and, when the copy view is tapped, puts
 * that text on the system clipboard and confirms with a toast.
 */
package com.lanvano.health.android.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;

public class TmallActivity extends BaseActivity{
    private TextView tvMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmall);
        initTitleBar(R.string.tmall);

        tvMac = findViewById(R.id.mac_tv);
        // Shows an empty string when no device has been stored; copying then places empty text on
        // the clipboard.
        tvMac.setText(Settings.bracelet().getString("key_latst_connected_mac",""));

        findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyToClipboard(getApplicationContext(),tvMac.getText().toString());
                ToastUtils.toastMessage(getApplicationContext(),R.string.copy_succ,R.mipmap.ic_conn_succ);
            }
        });
    }

    //将文本值复制到剪贴板
    public static void CopyToClipboard(Context context, String copytext) {
        // Replaces the current clipboard contents with copytext as a plain-text clip labelled
        // "Label".
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData mClipData = ClipData.newPlainText("Label", copytext);
        cm.setPrimaryClip(mClipData);
    }
}
