/*
 * Streams the response body into a temporary file beside the target, reporting percent progress,
 * and renames it into place only after the whole body arrived with status 200. The caller must set
 * httpClient before run. Progress and the final result are both posted to the main looper, so the
 * result arrives after every earlier progress post.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads one URL to MediaUitl.getNetworkDownloadPath with httpClient. The listener is called on
 * the main thread.
 */
public class DownLoadTask implements Runnable {

    /**
     * Must be set before run; a null client throws inside the try and ends as a failure.
     */
    public HttpClient httpClient;
    private final FileLoadListener mListener;
    private final String mUrl;
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface FileLoadListener {
        void onDownLoadSucceed();

        void onDownLoadFailure();

        void onDownLoading(int progress);
    }

    public DownLoadTask(FileLoadListener listener, String url, Context context) {
        mListener = listener;
        mUrl = url;
        mContext = context;
    }

    @Override
    public void run() {
        File target = new File(MediaUitl.getNetworkDownloadPath(mContext, mUrl));
        // Writing to .tmp first means a half-written download is never found at the target path.
        File tmp = new File(target.getPath() + ".tmp");
        boolean ok = false;
        try {
            HttpResponse response = httpClient.execute(new HttpGet(mUrl));
            HttpEntity entity = response.getEntity();
            // Any other status, or no entity, skips the write and leaves ok false.
            if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
                // -1 when the length is unknown, and progress then stays 0.
                long total = entity.getContentLength();
                long done = 0;
                int lastProgress = -1;
                try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Example: 5000 of 20000 bytes gives 25; done * 100 is computed in long,
                        // so large files do not overflow.
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posts only when the percent changes, so a download with a known length
                        // makes at most 101 progress posts.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mMainHandler.post(() -> mListener.onDownLoading(progress));
                        }
                    }
                }
                // renameTo answers false on failure; ok then stays false and the failure path
                // runs.
                ok = tmp.renameTo(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ok) {
            // Removes any partial file; nothing happens when none was created.
            tmp.delete();
        }
        final boolean succeed = ok;
        // Posted after all the progress posts, so the listener hears the result last.
        mMainHandler.post(() -> {
            if (succeed) {
                mListener.onDownLoadSucceed();
            } else {
                mListener.onDownLoadFailure();
            }
        });
    }
}
