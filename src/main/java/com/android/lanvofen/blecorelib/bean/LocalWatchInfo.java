/*
 * Collects watch face entries as WatchInfo items in one list and separately counts how many have
 * an id above zero.
 */
package com.android.lanvofen.blecorelib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地的watchInfo 日志信息
 */

public class LocalWatchInfo {
	private int size = 0;
	/**
	 * Public and never set here, so it stays -1 unless a caller assigns it.
	 */
	public int mCurrentWatchId = -1;
	private List<WatchInfo> mList;

	public LocalWatchInfo() {
		mList = new ArrayList<>();
		size = 0;
	}

	public void addWatchInfo(int watchId, long watchVersionCode) {
		mList.add(new WatchInfo(watchId, watchVersionCode));
		// Example: adding ids 0 and 5 leaves two list entries, but getSize returns 1.
		if (watchId > 0) {
			//表盘id 大于0才算是一个表盘
			size++;
		}
	}

	public List<WatchInfo> getWatchList() {
		return mList;
	}

	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "LocalWatchInfo{" + "mCurrentWatchId=" + mCurrentWatchId + ", mList=" + mList + ", size=" + size + '}';
	}

	public class WatchInfo {
		public int mWatchId;
		public int mWatchVersionCode;

		public WatchInfo() {
		}

		public WatchInfo(int watchId, long watchVersionCode) {
			this.mWatchId = watchId;
			// Integer division drops the last three digits: 2500123 becomes 2500.
			this.mWatchVersionCode = (int) (watchVersionCode / 1000) ;
		}

		@Override
		public String toString() {
			return "WatchInfo{" + "mWatchId=" + mWatchId + ", mWatchVersionCode=" + mWatchVersionCode + '}';
		}
	}
}
