/*
 * Runs a firmware upgrade or dial install on the connected bracelet and shows its progress.
 * openAction starts the screen with a file path and a command code. onCreate reads them, and
 * bindService registers callback names with BraceletManager, loads the file, decrypts it when the
 * last firmware asks for it, and hands the bytes to otaUpdate. Progress comes back through
 * onOtaUpdateReceived, and a one-minute watchdog in mHandler, rearmed on START and PROGRESS, turns
 * silence into ERROR. A lost connection also reports ERROR; FINISH and ERROR close the screen
 * after three seconds, and only FINISH returns RESULT_OK.
 */
package com.lanvano.health.android.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.dial.BConnectState;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.LogUtils;
import com.lanvano.health.android.view.CircleProgressBar;
import com.lanvofen.ifit.android.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class OtaActivity extends BaseActivity {

    /**
     * Command codes passed unchanged to otaUpdate; CMD_DIAL_INSTALL also switches the titles to
     * the dial-install wording and skips decryption, and any other value is treated as a firmware
     * upgrade.
     */
    public static final int CMD_FIRMWARE_UPGRADE = 0xc2;
    public static final int CMD_DIAL_INSTALL = 0xc6;
    @BindView(R.id.title_tv)
    TextView   mTvtitle;
    @BindView(R.id.tv_tip1)
    TextView mTvTip1;
    @BindView(R.id.tv_tip2)
    TextView mTvTip2;
    @BindView(R.id.tv_tip3)
    TextView mTvTip3;
    @BindView(R.id.progress)
    CircleProgressBar progress;
    @BindView(R.id.percent_tv)
    TextView          tvPercent;
    @BindView(R.id.icon_iv)
    ImageView          ivIcon;
    @BindView(R.id.status_tv)
    TextView          tvStatus;
    /**
     * Title shared by the tip texts and by the status lines built in onOtaUpdateReceived.
     */
    private String mTitle;

    private final int  WHAT_TIMEOUT = 1;
    /**
     * Watchdog delay: if one minute passes without START or PROGRESS rearming it, the handler
     * reports ERROR.
     */
    private final long DELAYED      = TimeUnit.MINUTES.toMillis(1);

    private static final String KEY_FILE_PATH = "filePath";
    private static final String KEY_CMD       = "cmd";

    public static void openAction(String filePath, int cmd) {
        // Launches from whatever activity ActivityCollector returns, with request code 51, so that
        // activity sees RESULT_OK only after a FINISH.
        Activity activity = ActivityCollector.getActivity();
        Intent intent = new Intent(activity, OtaActivity.class);
        intent.putExtra(KEY_FILE_PATH, filePath);
        intent.putExtra(KEY_CMD, cmd);
        activity.startActivityForResult(intent, 51);
    }

    private String versionCode;
    private String mFilePath;

    private int mBinFileIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        // Must run before the text setters below, since it fills the @BindView fields through
        // OtaActivity_ViewBinding.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra(KEY_FILE_PATH);
        // Read before bindService because that call decides on decryption from mCmd; the field
        // initializer at its declaration runs at construction, so it does not overwrite this
        // value.
        mCmd = intent.getIntExtra(KEY_CMD, CMD_FIRMWARE_UPGRADE);
        bindService();
        if (mCmd == CMD_DIAL_INSTALL) {
            mTitle = "表盘安装";
            mTvtitle.setText("表盘安装");
        }else {
            mTitle = getResources().getString(R.string.watch_update);
            mTvtitle.setText(mTitle);
        }
        mTvTip1.setText(getResources().getString(R.string.ota_tips_title, mTitle));
        mTvTip2.setText(getString(R.string.ota_tips_female_1, mTitle));
        mTvTip3.setText(getString(R.string.ota_tips_female_2, mTitle, mTitle));

        ivIcon.setColorFilter(getResources().getColor(R.color.theme));
        //监听蓝牙状态
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so the pair stays balanced for the
        // activity's lifetime.
        registerReceiver(mReceiver, filter);
    }

    private int mCmd = CMD_FIRMWARE_UPGRADE;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIMEOUT) {
                LogUtils.d(TAG, "handleMessage: WHAT_TIMEOUT");
                onOtaUpdateReceived(OtaMode.ERROR, 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending watchdog so it cannot fire into a destroyed screen.
        mHandler.removeMessages(WHAT_TIMEOUT);
        unbindService();
        if (BraceletManager.getManager().getCmdSender() != null) {
            // Runs on every exit path, whether the update finished, failed or was left early.
            BraceletManager.getManager().getCmdSender().otaRelease();
        }
        unregisterReceiver(mReceiver);
    }

    private void bindService() {
        // Callbacks are registered before the transfer starts so that an early START or ERROR is
        // not missed; with no sender nothing is sent and no watchdog runs, so the screen waits
        // without progress.
        addCallback();
        if (BraceletManager.getManager().getCmdSender() != null) {
            boolean isNeedDecode = false;
            // Only firmware can need decoding; the flag comes from SoftwareManager's last
            // firmware, so a dial file is always sent as read.
            if(mCmd != CMD_DIAL_INSTALL){
                isNeedDecode = SoftwareManager.getManager().getLastFirmware().isNeedDecode();
            }

            byte[] data = readBinary(0, mFilePath);
            if (data == null) {
                // Reported as ERROR once onCreate has finished and the title is set.
                mHandler.sendEmptyMessage(WHAT_TIMEOUT);
                return;
            }
            if (isNeedDecode) {
                data = decrypt(data);
            }
            // The watchdog starts only after the bytes are handed over, giving the device one
            // minute to send its first START or PROGRESS.
            BraceletManager.getManager().getCmdSender().otaUpdate(mCmd, data);
            mHandler.removeMessages(WHAT_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, DELAYED);
        }
    }

    private void addCallback() {
        // The strings match the two public handler methods below, onOtaUpdateReceived and
        // onConnectStateChanged.
        BraceletManager.getManager().addCallback("onOtaUpdateReceived", this);
        BraceletManager.getManager().addCallback("onConnectStateChanged", this);
    }

    private void unbindService() {
        removeCallback();
    }

    private void removeCallback() {
        BraceletManager.getManager().removeCallback("onOtaUpdateReceived", this);
        BraceletManager.getManager().removeCallback("onConnectStateChanged", this);
    }

    public void onOtaUpdateReceived(final OtaMode mode, final float percent) {
        LogUtils.d(TAG, "onOtaUpdateReceived: mode = " + mode + ", percent = " + percent);
        // Called from the manager, the watchdog and onConnectStateChanged, so all view changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == OtaMode.START) {
                    // percent is truncated, not rounded: 42.7 shows as "42%".
                    tvPercent.setText((int) percent + "%");
                    tvStatus.setText(R.string.sending_wait);
                    progress.setMaxProgress(100);
                    mHandler.removeMessages(WHAT_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, DELAYED);
                } else if (mode == OtaMode.PROGRESS) {
                    tvPercent.setText((int) percent + "%");
                    tvStatus.setText(mTitle+"中，请耐心等待");
                    progress.setProgress((int) percent);
                    mHandler.removeMessages(WHAT_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, DELAYED);
                } else if (mode == OtaMode.FINISH) {
                    tvPercent.setVisibility(View.GONE);
                    ivIcon.setImageResource(R.mipmap.ic_ota_succ);
                    tvStatus.setText(mTitle+"完成");
                    // Closes after a three-second pause with RESULT_OK; ERROR below takes the same
                    // path without a result.
                    finishActivity(true);
                    mHandler.removeMessages(WHAT_TIMEOUT);
                } else if (mode == OtaMode.ERROR) {
                    tvPercent.setVisibility(View.GONE);
                    ivIcon.setImageResource(R.mipmap.ic_ota_fail);
                    tvStatus.setText(mTitle+"失败");
                    finishActivity(false);
                    mHandler.removeMessages(WHAT_TIMEOUT);
                }
            }
        });
    }

    private void finishActivity(final boolean success) {
        if (!isFinishing()) {
            // The delay keeps the success or failure icon on screen for three seconds; posting to
            // a view runs the close on the UI thread.
            tvPercent.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (success) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }, 3000);
        }
    }

    public void onConnectStateChanged(final int state) {
        // state is used as an ordinal into BConnectState, so it must lie within the enum's range;
        // any value other than CONNECTED fails the update.
        final BConnectState connectState = BConnectState.values()[state];
        LogUtils.d(TAG, "onConnectStateChanged: state = " + state + ", connectState = " + connectState);
        StringBuilder sb = new StringBuilder();

        sb.append("onConnectStateChanged: " + "state = " + state + "%, connectState = " + connectState);

        LogUtils.d("sendStartUpdateUI", sb.toString());

        if (connectState != BConnectState.CONNECTED) {
            onOtaUpdateReceived(OtaMode.ERROR, 0);
        }
    }

    // Back is ignored while the update is running
    @Override
    public void onBackPressed() {
        // The check is on the bracelet connection, not on transfer progress, so while connected
        // back stays blocked even after FINISH or ERROR, and the delayed close from finishActivity
        // ends the screen.
        if (BraceletManager.getManager().isConnected()) {
            return;
        }
        super.onBackPressed();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0, which falls to the default branch.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        if (!isFinishing()) {
                            // Closes at once without setting a result, so the caller does not get
                            // RESULT_OK.
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public static byte[] decrypt(byte[] res) {
        byte value;
        int i = 0;
        while (i < res.length) {
            // Each byte is shifted down by 100 and then bit-inverted, in place: 0x00 becomes 0x9C
            // after the subtraction and 0x63 after the XOR. The input array itself is changed and
            // returned.
            value = (byte) (res[i] - 100);
            res[i] = (byte) (((value ^ 0xFF) & 0xFF));
            i++;
        }
        return res;
    }

    public static byte[] readBinary(int type, String path) {
        InputStream ins = null;
        byte[] BinaryData = null;

        try {
            // Only type 0 is passed here, which reads from the file path; a path that cannot be
            // opened throws FileNotFoundException, an IOException, so the method returns null and
            // bindService reports ERROR.
            if (type != 1) {
                ins = new FileInputStream(path);
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads 1024-byte chunks until read returns -1 at end of file, collecting them in
            // memory, so the whole file is held at once.
            while ((len = ins.read(buffer, 0, 1024)) >= 0) {
                outputStream.write(buffer, 0, len);
            }
            ins.close();
            BinaryData = outputStream.toByteArray();
            LogUtils.i("Utils", "Binary data size : " + BinaryData.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return BinaryData;
    }
}
