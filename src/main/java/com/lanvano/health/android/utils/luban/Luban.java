/*
 * Instances are built by get, configured by load and setCompressListener, then started by launch,
 * which runs compress on a new thread. compress reads mPath twice, once for bounds and once for
 * pixels, and writes a new file named by the current time in milliseconds. The listener sees
 * onStart and then exactly one of onSuccess or onError, all posted in that order to a main-looper
 * handler. Each instance holds one path and one listener; calling launch again compresses again
 * into another file.
 */
package com.lanvano.health.android.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a picture before upload: decoded at a power-of-two scale so that its long side is at
 * most MAX_SIDE pixels, then written as JPEG into the cache folder. The work runs on a background
 * thread; the listener is called on the main thread.
 */
public class Luban {

    /**
     * Long-side limit after sampling; because the sample is a power of two, the decoded long side
     * can be as small as just over half of this.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int QUALITY = 60;

    private final File mCacheDir;
    private String mPath;
    private OnCompressListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Luban(Context context) {
        mCacheDir = new File(context.getCacheDir(), "luban_disk_cache");
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        mPath = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        // Posted before the thread starts, so onStart is queued on the main thread ahead of the
        // result post.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = compress();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from compress, including a failure while writing the file,
                    // reaches onError on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled here; a missing or unreadable file leaves them
        // non-positive, which the check below turns into an exception.
        BitmapFactory.decodeFile(mPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            throw new IllegalArgumentException("not a picture: " + mPath);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample until the sampled long side fits; e.g. a 4000 px side tries 1, 2, 4,
        // giving 4000, 2000, then 1000, so inSampleSize is 4.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + mPath);
        }
        mCacheDir.mkdirs();
        File out = new File(mCacheDir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        }
        // The bitmap is recycled only after the stream has been written and closed.
        bitmap.recycle();
        return out;
    }
}
