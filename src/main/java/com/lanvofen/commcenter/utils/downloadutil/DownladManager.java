/*
 * Downloads files by URL on a shared thread pool without repeating work: one process-wide instance
 * keeps a map of in-flight tasks keyed by URL. When a listener is given, downloadFile reports
 * success at once if the file already exists at MediaUitl.getNetworkDownloadPath. It ignores the
 * call if a task for that URL is still running; otherwise it creates a DownLoadTask with its own
 * HTTP client, records it and hands it to the file executor. The task's callbacks remove the URL
 * from the map and pass progress, success and failure on to the caller's listener.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 文件下载管理类
 * 
 */
public class DownladManager {

	private static final String TAG = "FileCacheManager";

	private static DownladManager mFileCacheManager;

	/**
	 * 正在下载的文件列表 Key为：url, value为DownLoadTask
	 */
	private Map<String, DownLoadTask> mFileDownLoadList;

	private Context mContext;

	private DownladManager(Context context) {
		mFileDownLoadList = new HashMap<String, DownLoadTask>();
		mContext = context;
	}

	/**
	 * 获取单例对象
	 */
	public static synchronized DownladManager getInstance(Context context) {
		// The first call fixes the context; contexts passed in later calls are ignored.
		if (mFileCacheManager == null) {
			mFileCacheManager = new DownladManager(context);
		}
		return mFileCacheManager;
	}

	/**
	 * 下载文件
	 */
	public void downloadFile(String url, FileCacheManagerDownLoadListener listener) {
		// 路径错误且有监听时，返回失败
		if ((url == null || url.equals("")) && null != listener) {
			listener.onDownLoadFailure();
			return;
		}

		// 文件是否存在
		if (loadFileFromSdcard(url)) {
			Log.d(TAG, "File has download!!!!");
			if (null != listener) {
				listener.onDownLoadSucceed(MediaUitl.getNetworkDownloadPath(mContext, url));
				return;
			}
		}
		// 判断是否在下载
		DownLoadTask item = mFileDownLoadList.get(url);
		// A repeat call for a URL that is still downloading returns here, so its listener receives
		// no callbacks from the running task.
		if (item != null) {
			Log.d(TAG, "File:" + url + " is downloading!!!");
			return;
		}

		item = new DownLoadTask(new DownLoadTask.FileLoadListener() {

			@Override
			public void onDownLoadSucceed() {
				// Removing the entry on both success and failure lets a later call for the same
				// URL start a fresh download.
				mFileDownLoadList.remove(url);
				Log.d(TAG, "File download complete!!!");
				if (null != listener) {
					listener.onDownLoadSucceed(MediaUitl.getNetworkDownloadPath(mContext, url));
				}
			}

			@Override
			public void onDownLoadFailure() {
				Log.d(TAG, "File download failure!!!");
				mFileDownLoadList.remove(url);
				if (null != listener) {
					listener.onDownLoadFailure();
				}
			}

			@Override
			public void onDownLoading(int progress) {
				if (null != listener) {
					listener.onDonwLoading(progress);
				}
			}
		}, url, mContext);

		HttpParams httpParams = new BasicHttpParams();
		// The connect timeout and the read timeout are both 10000 ms, or 10 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);

		item.httpClient = client;

		// The task is recorded before it is submitted, so a callback from the running task cannot
		// run before its entry exists.
		mFileDownLoadList.put(url, item);

		startDownloadFile(item);
	}

	/**
	 * 启动下载线程
	 */
	private void startDownloadFile(DownLoadTask item) {
		ThreadPoolExecutorManger.getInstance().getFileExecutor()
				.execute(item);
	}

	/**
	 * 文件获取监听类
	 */
	public interface FileCacheManagerDownLoadListener {

		/**
		 * 下载过程中进度条
		 */
		void onDonwLoading(int progress);

		/**
		 * 获取文件失败
		 */
		void onDownLoadFailure();

		/**
		 * 获取文件成功
		 */
		void onDownLoadSucceed(String fileName);
	}

	/**
	 * 判断文件是否已下载到本地
	 * 
	 * @return 存在：返回true，不存在：返回false
	 */
	private boolean loadFileFromSdcard(String url) {
		// Checks the same path that the success callbacks report to the listener.
		String fileName = MediaUitl.getNetworkDownloadPath(mContext, url);
		File file = new File(fileName);
		if (file.exists()) {
			return true;
		}
		return false;
	}
}
