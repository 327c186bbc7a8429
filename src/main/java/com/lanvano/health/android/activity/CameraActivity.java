/*
 * Shows a full-screen camera preview using the legacy Camera API and takes a photo when the
 * on-screen button, the hardware camera key or a take-photo event from the bracelet manager fires.
 * onCreate only wires the views and tells the bracelet to enter photo mode. The surface callback
 * opens the camera and starts the preview once the surface exists, and releases the camera when
 * the surface is destroyed. A finished capture is decoded into bmp and the screen switches to
 * submit/cancel: submit rotates the bitmap, saves it to mPath and adds it to the gallery, and both
 * buttons restart the preview. canTake and isTakePick stop captures from overlapping.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.TakePhotoMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.utils.PictureUtil;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.ifit.android.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CameraActivity extends BaseActivity implements View.OnClickListener {

    public static final String ACTION_START_CAMERA = "com.lanvofen.ACTION_START_CAMERA";
    public static final String ACTION_STOP_CAMERA = "com.lanvofen.ACTION_STOP_CAMERA";
    /**
     * Intent extra key holding the path of an existing image, which the shortcut button opens in a
     * viewer until a new capture replaces mPath.
     */
    public static final String EXTRA_OUTPUT_FILENAME = "com.lanvofen.extraoutputfilename";
    private static final String TAG = "CameraActivity";
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private Camera.Parameters mParameters = null;
    /**
     * Rebuilt on every capture with the raw JPEG bytes under the key "bytes".
     */
    Bundle mBundle = null;
    /**
     * Set when takePicture is requested and cleared by showShotcut once the JPEG has been decoded,
     * so repeated taps during a capture are ignored.
     */
    private boolean isTakePick;//是否点击过拍照
    /**
     * Gates tap-to-focus: autoFocus is only called while this is true.
     */
    private boolean isPreviewActive;
    /**
     * Starts as the intent extra and is replaced on each capture by a new timestamped path under
     * the camera directory; submit writes the image there.
     */
    private String mPath;
    /**
     * change() reads this to choose which facing to open next: while it is FRONT, the next switch
     * opens a front-facing camera and sets it to BACK, and the reverse. Submit passes whether it
     * equals BACK to the rotation helper.
     */
    private int mCameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private ImageView ivShortcut;
    private ImageView ivChange;
    private ImageView ivTakePhoto;
    private View btnSubmit;
    private View btnCancel;


    /**
     * False while a captured picture waits for submit or cancel; the hardware key and the bracelet
     * trigger both check it before capturing.
     */
    private boolean canTake = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen awake while the preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        mPath = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);
        findViewById(R.id.back_iv).setOnClickListener(this);
        ivTakePhoto = (ImageView) findViewById(R.id.takePhoto_iv);
        ivTakePhoto.setOnClickListener(this);
        ivChange = (ImageView) findViewById(R.id.change_iv);
        ivChange.setOnClickListener(this);
        ivShortcut = (ImageView) findViewById(R.id.shortcut_iv);
        ivShortcut.setOnClickListener(this);
        btnCancel = findViewById(R.id.cancel_iv);
        btnSubmit = findViewById(R.id.submit_iv);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        SurfaceView mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mSurfaceView.setOnClickListener(this);
        SurfaceHolder holder = mSurfaceView.getHolder();// 取得holder
        holder.setFormat(PixelFormat.TRANSPARENT);
        // PUSH_BUFFERS was required for camera preview surfaces on older platform versions and is
        // ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera is opened in surfaceCreated rather than here, because setPreviewDisplay needs
        // a surface that exists.
        holder.addCallback(new SurfaceCallback());
        // Puts the bracelet into photo mode and registers for its take-photo event; onDestroy
        // undoes both.
        sendCameraIn();
    }

    // 处理点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.takePhoto_iv:
                takePick();
                break;
            case R.id.change_iv:
                change();
                break;
            case R.id.surfaceView:
                // autoFocus can throw a runtime exception, so it is only tried while the preview
                // runs and any failure is only printed.
                if (mCamera != null && isPreviewActive) {
                    try {
                        mCamera.autoFocus(autoFocusCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.shortcut_iv:
                if (!TextUtils.isEmpty(mPath)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(
                                CameraActivity.this,
                                "com.lanvofen.ifit.android.fileProvider",
                                new File(mPath));
                        intent.setDataAndType(contentUri, "image/*");
                    } else {
                        intent.setDataAndType(
                                Uri.fromFile(new File(mPath)), "image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.cancel_iv:
                reStartPreview();
                break;
            case R.id.submit_iv:
                // bmp is null until a capture has been decoded, and then nothing is saved.
                // Otherwise the bitmap is rotated 90 degrees, written to mPath and registered with
                // the gallery.
                if (bmp != null) {
                    Bitmap rotaBitmap = PictureUtil.getRotateBitmap(bmp, 90f,
                            mCameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK);
                    PictureUtil.saveBitmap(rotaBitmap, mPath);
                    PictureUtil.galleryAddPic(mContext, mPath);
                }
                // Runs whether or not anything was saved, so submit always returns to live
                // preview.
                reStartPreview();
                break;
        }
    }

    /**
     * takePicture stops the preview, so after submit or cancel it must be restarted. This also
     * re-enables capture and restores the shutter button in place of the confirm buttons.
     */
    private void reStartPreview() {
        canTake = true;
        ivTakePhoto.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        if (mCamera != null) {
            mCamera.startPreview();
            isPreviewActive = true;
        }
    }


    private void takePick() {
        if (isTakePick) {
            return;
        }
        isTakePick = true;
        if (mCamera != null) {
            // The raw-data callback is null, so only the shutter and JPEG callbacks fire.
            mCamera.takePicture(mShutterCallback, null, pictureCallback);
        }
    }

    /**
     * 实现自动对焦
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                // On a successful focus, any pending one-shot preview callback is cleared.
                mCamera.setOneShotPreviewCallback(null);
            }
        }
    };

    /*
     * 设置摄像头预览方向及参数
     */
    private void initCameraParameters(int previewDegree) {
        WindowManager localWindowManager = getWindowManager();
        Display localDisplay = localWindowManager.getDefaultDisplay();
        int screenWidth = localDisplay.getWidth();
        int screenHeight = localDisplay.getHeight();
        int PreviewWidth = 0;
        int PreviewHeight = 0;
        try {
            Camera.Parameters localParameters = mCamera.getParameters();
            List<Camera.Size> localList = localParameters
                    .getSupportedPreviewSizes();
            if (localList.size() > 0) {
                Iterator<Camera.Size> localIterator = localList.iterator();
                while (localIterator.hasNext()) {
                    Camera.Size localSize = localIterator.next();
                    // A size is kept only if it is non-square and strictly larger in both
                    // dimensions than the last kept one. For 640x480, 1280x720, 1024x768,
                    // 1920x1080 it keeps 640x480, then 1280x720, skips 1024x768 and ends with
                    // 1920x1080. The result depends on list order.
                    if ((localSize.width == localSize.height)
                            || ((localSize.width <= PreviewWidth) || (localSize.height <= PreviewHeight))) {
                        continue;
                    }
                    PreviewWidth = localSize.width;
                    PreviewHeight = localSize.height;
                }
            }
            mCamera.setDisplayOrientation(previewDegree);
            mParameters = mCamera.getParameters();
            mParameters.setPictureFormat(PixelFormat.JPEG);
            boolean screenSizeSupported = false;
            for (Camera.Size size : localList) {
                // Camera sizes are given in landscape order, so on a portrait screen a size that
                // matches the screen exactly has width equal to the screen height.
                if (size.width == screenHeight && size.height == screenWidth) {
                    screenSizeSupported = true;
                }
            }
            if (screenSizeSupported) {
                mParameters.setPreviewSize(screenHeight, screenWidth);
            } else {
                mParameters.setPreviewSize(PreviewWidth, PreviewHeight);
            }
            // The picture size always follows the loop's choice, even when the preview uses the
            // screen-matching size; it stays 0x0 if no size qualified.
            mParameters.setPictureSize(PreviewWidth, PreviewHeight);
            mParameters.set("jpeg-quality", 100);
            List<String> vFocusModes = mParameters.getSupportedFocusModes();
            // Continuous-video focus is used only when the camera lists it; otherwise the default
            // focus mode is kept.
            if (vFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                mParameters
                        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(mParameters);
            mCamera.cancelAutoFocus();
        } catch (final Exception e) {
            // Fallback: the picture size becomes the screen width by height and the parameters are
            // applied again.
            try {
                mParameters.setPictureSize(screenWidth, screenHeight);
                mCamera.setParameters(mParameters);
                mCamera.cancelAutoFocus();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * 当用手机上的实体按键拍时进行处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Captures only on the first key-down event (repeat count 0) and only while a capture
            // is allowed. The key is still passed to super.
            if (mCamera != null && canTake && event.getRepeatCount() == 0) {
                takePick();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理拍照回调数据
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Exceptions from decoding are only printed, so a failed decode leaves the screen in
            // capture mode.
            try {
                mBundle = new Bundle();
                mBundle.putByteArray("bytes", data);
                saveToSDCard(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Latest decoded capture; it is recycled before being replaced and read by submit.
     */
    Bitmap bmp;

    /**
     * 快门
     */
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        // 快门
        @Override
        public void onShutter() {
            DebugLogger.i(TAG, "myShutterCallback:onShutter...");
        }
    };

    /*
     * 解码拍照数据并显示确认按钮
     */
    public void saveToSDCard(byte[] data) throws IOException {
        DebugLogger.d(TAG, "saveToSDCard");
        if (bmp != null) {
            // Frees the previous capture's pixel memory before the reference is overwritten.
            bmp.recycle();
        }
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        DebugLogger.e(TAG, "width:" + bmp.getWidth() + "---height:" + bmp.getHeight());
        mPath = PathUtil.getCameraPath(this) + System.currentTimeMillis() + ".jpg";
        showShotcut(mPath);
    }


    /**
     * Goes through the cameras and reopens the first one whose facing is the target, releasing the
     * old camera first. If no camera has that facing, nothing changes.
     */
    private void change() {
        if (mCamera == null) return;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        String phoneName = Build.MODEL;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (mCameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCamera.stopPreview();
                    isPreviewActive = false;
                    mCamera.release();
                    mCamera = null;
                    mCamera = Camera.open(i);
                    try {
                        mCamera.setPreviewDisplay(mHolder);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    // One specific device model gets a 270-degree display orientation for this
                    // camera; every other model gets 90.
                    if (phoneName.equals("Quiswise Q908")) {
                        initCameraParameters(270);
                    } else {
                        initCameraParameters(90);
                    }
                    mCamera.startPreview();
                    isPreviewActive = true;
                    mCameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
                    break;
                }
            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCamera.stopPreview();
                    isPreviewActive = true;
                    mCamera.release();
                    mCamera = null;
                    mCamera = Camera.open(i);
                    try {
                        mCamera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This branch always uses 90 degrees rather than getPreviewDegree().
                    initCameraParameters(90);
                    mCamera.startPreview();
                    isPreviewActive = true;
                    mCameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    break;
                }
            }
        }
    }

    /**
     * Converts the display rotation into the camera display orientation, for example ROTATION_0
     * (natural portrait) gives 90 and ROTATION_90 gives 0. Unknown values return 0.
     */
    public int getPreviewDegree() {
        // 获得手机的方向
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        DebugLogger.d(TAG, "rotation : " + rotation);
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }

    /**
     * Enters confirm mode: capture is blocked, the shutter button is hidden and submit/cancel are
     * shown. isTakePick is cleared so a capture can start again after a restart.
     */
    private void showShotcut(String localPath) {
        canTake = false;
        ivTakePhoto.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        isTakePick = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the activity. The surface is destroyed, which releases the
        // camera, and onDestroy tells the bracelet to leave photo mode.
        finish();
    }


    // 处理surfaceCallback
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            DebugLogger.d(TAG, "surfaceCreated");
            mHolder = holder;
            try {
                // Camera.open() without an index opens the first back-facing camera. Any failure
                // is only logged, which leaves mCamera null and makes the click and key handlers
                // do nothing.
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(holder);
                initCameraParameters(getPreviewDegree());
                mCamera.startPreview();
                isPreviewActive = true;
            } catch (final Exception exception) {
                exception.printStackTrace();

                DebugLogger.e(TAG, "surfaceCreated >>  Exception: " + exception.getMessage());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            DebugLogger.d(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DebugLogger.d(TAG, "surfaceDestroyed");
            if (mCamera != null) {
                // Releasing here frees the camera for other apps; the null keeps later handlers
                // from using the released instance.
                mCamera.release();
                mCamera = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendCameraOut();
    }


    /**
     * Time of the last accepted bracelet trigger, used for a 3-second debounce.
     */
    private long lastTimeMillits;

    private void sendCameraIn() {
        BraceletManager.getManager().getCmdSender().takePhoto(TakePhotoMode.IN);
        addCallbacks();
    }

    private void sendCameraOut() {
        BraceletManager.getManager().getCmdSender().takePhoto(TakePhotoMode.OUT);
        removeCalbacks();
    }

    private void addCallbacks() {
        // Registration and removal use the same key and this instance, so the two must stay
        // matched.
        BraceletManager.getManager().addCallback("onTakePhotoReceived", this);
    }


    private void removeCalbacks() {
        BraceletManager.getManager().removeCallback("onTakePhotoReceived", this);
    }

    /**
     * Ignored while a picture awaits confirmation, or within 3000 ms of the last accepted trigger.
     * For example, with a trigger accepted at 10000, one at 12500 is dropped and one at 13000 is
     * accepted. The capture is posted to the UI thread because it touches views.
     */
    public void onTakePhotoReceived() {
        if (!canTake) return;
        if (System.currentTimeMillis() - lastTimeMillits < 3000) {
            DebugLogger.d(TAG, "receive take photo <3000");
            return;
        }
        lastTimeMillits = System.currentTimeMillis();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                takePick();
            }
        });
    }

}
