/*
 * Drives an in-app update. show() asks the user in a system-alert dialog, and the upgrade button
 * starts a download through DownladManager with this object as listener. The download callbacks
 * then report progress and either install the package or start a retry countdown. mStatus moves
 * NORMAL → SHOWING → DOWNLOADING → NORMAL so only one prompt runs at a time. The callbacks touch
 * the dialogs only by posting to mHandler, which show() creates, so show() must run before any
 * callback.
 */
package com.lanvofen.commcenter.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;

import java.io.File;

public class UpdateManger implements DownladManager.FileCacheManagerDownLoadListener {
    private static final long DEFUALT_APPCLOSE_DELAYMILLIS = 1000;
    private static final int MSG_TYPE_UPDATEPROGRESS = 1;
    private static final int MSG_TYPE_CLOSE = 2;
    /**
     * Any value other than NORMAL makes show() refuse with -1; it returns to NORMAL only in the
     * download success and failure callbacks.
     */
    private UpdateStatus mStatus = UpdateStatus.NORMAL;
    private static UpdateManger instance;
    private Context mContext;
    private boolean mForceUpdate = false;
    private String mUrl;
    private Handler mHandler;
    private AlertDialog mCheckUpdateDialog;
    private AlertDialog mDownloadDialog;
    /**
     * Created by showDownloadDialog and written only from mHandler, so progress text changes on
     * the main looper.
     */
    TextView mProgressTV = null;

    private enum UpdateStatus {
        SHOWING, DOWNLOADING, NORMAL,
    }

    /**
     * Keeps the first context passed in; later calls ignore their argument.
     */
    public static synchronized UpdateManger getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManger(context);
        }
        return instance;
    }

    private UpdateManger(Context context) {
        mContext = context;
    }

    /**
     * Returns 0 once the prompt is shown, and -1 when a prompt or download is active or the URL is
     * empty. The flag and URL are stored so the failure countdown can call show() again with them.
     */
    public int show(boolean forceUpdate,final String url) {
        if (mStatus != UpdateStatus.NORMAL) {
            return -1;
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(mContext, "下载链接不能为空", Toast.LENGTH_SHORT).show();
            return -1;
        }
        mForceUpdate = forceUpdate;
        mUrl = url;
        mStatus = UpdateStatus.SHOWING;
        showUpdateDialog(forceUpdate,url);
        // A new handler on the main looper is made on every accepted call; download callbacks
        // reach the dialogs only through it.
        mHandler = new Handler(mContext.getMainLooper()) {
            
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_TYPE_UPDATEPROGRESS:
                    if (mProgressTV != null) {
                        mProgressTV.setText((String) msg.obj);
                    }
                    break;
                case MSG_TYPE_CLOSE: {
                    closeDownloadDialog();
                    closeUpdateDialog();
                    break;
                }
                default:
                    break;
                }
            }
        };
        return 0;
    }

    private void showUpdateDialog(boolean forceUpdate,final String url) {
        // Built on the application context; the system-alert window type set below lets the dialog
        // appear without an activity window.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
        builder.setTitle("提示");
        builder.setMessage(forceUpdate ? "发现新版本，请升级!" : "发现新版本，是否升级?");
        // The upgrade button sits in the negative slot; it moves the status to DOWNLOADING before
        // starting the download, then opens the progress dialog.
        builder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mStatus = UpdateStatus.DOWNLOADING;
                DownladManager.getInstance(mContext).downloadFile(url, UpdateManger.this);
                showDownloadDialog();
            }
        });
        // Only a non-forced update gets a cancel button, whose click does nothing beyond the
        // dialog's own dismissal.
        if (!forceUpdate) {
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        builder.setCancelable(false);
        mCheckUpdateDialog = builder.create();
        mCheckUpdateDialog.setCanceledOnTouchOutside(false);
        mCheckUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mCheckUpdateDialog.show();
    }

    private void closeUpdateDialog() {
        if (mCheckUpdateDialog != null) {
            mCheckUpdateDialog.cancel();
        }
    }

    /**
     * 显示下载进度对话框
     */
    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
        builder.setTitle("提示");
        mProgressTV = new TextView(mContext);
        mProgressTV.setText("当前进度:0%");
        mProgressTV.setGravity(Gravity.CENTER);
        builder.setCancelable(false);
        mDownloadDialog = builder.create();
        mDownloadDialog.setView(mProgressTV);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDownloadDialog.show();

    }

    private void closeDownloadDialog() {
        if (mDownloadDialog != null) {
            mDownloadDialog.cancel();
        }
    }

    /**
     * 创建进度条图层
     */
    public static LayerDrawable getProgressBarLayerDrawable() {
        // Builds a flat green bar wrapped in a horizontal ClipDrawable; the clip's level, from 0
        // to 10000, decides how much of its width is drawn.
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setCornerRadius(0);
        shapeDrawable.setColor(Color.rgb(83, 189, 76));
        ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable, 2, ClipDrawable.HORIZONTAL);
        ClipDrawable[] clipDrawables = { clipDrawable };
        LayerDrawable layerDrawable = new LayerDrawable(clipDrawables);
        return layerDrawable;
    }

    @Override
    public void onDownLoadSucceed(String path) {
        // Posts a final 100% text and then a close message, resets the status to NORMAL, and calls
        // installPackage on the downloaded file directly rather than through the handler.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TYPE_UPDATEPROGRESS;
        StringBuffer bf = new StringBuffer();
        bf.append("当前进度:");
        bf.append(100);
        bf.append("%");
        msg.obj = bf.toString();
        mHandler.sendMessage(msg);
        mStatus = UpdateStatus.NORMAL;
        File file = new File(path);
        mHandler.sendEmptyMessage(MSG_TYPE_CLOSE); 
        ContextUtil.installPackage(mContext, file);
    }

    @Override
    public void onDonwLoading(final int progress) {
        // Formats the progress the same way the dialog's initial text does (progress 42 gives text
        // ending in "42%") and hands it to the main looper.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TYPE_UPDATEPROGRESS;
        StringBuffer bf = new StringBuffer();
        bf.append("当前进度:");
        bf.append(progress);
        bf.append("%");
        msg.obj = bf.toString();
        mHandler.sendMessage(msg);
    }
    /**
     *  下载失败后倒计时，结束后重新显示更新对话框
     */
    private int count = 5;private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
             if(count<=0){
                 closeUpdateDialog();
                 closeDownloadDialog();
                 show(mForceUpdate, mUrl);
             }else{
                 StringBuffer bf = new StringBuffer();
                 bf.append("APP更新异常,");
                 bf.append(count);
                 bf.append("秒后请重试");
                 count--;
                 mHandler.postDelayed(this, DEFUALT_APPCLOSE_DELAYMILLIS);
             }
        }
    };
    @Override
    public void onDownLoadFailure() {
        // The status goes back to NORMAL first so that the show() at the end of the countdown is
        // accepted.
        mStatus = UpdateStatus.NORMAL;
        mHandler.post(mRunnable);
    }

}
