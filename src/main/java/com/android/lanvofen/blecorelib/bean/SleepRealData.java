/*
 * One sleep state sample taken at a minute of the day; the constructor resolves the date the
 * sample belongs to and works out its epoch time once.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepRealData {
	private String date;  //产生数据的日期 根据timestamps的时间字段来确定
	private int timestamps; //产生数据的时间 [以分钟为单位]
	private int state; //睡眠状态

	private long timeMillis;


	public SleepRealData(String date, int timestamps, int state) {
		this.date = date;
		this.timestamps = timestamps;
		this.state = state;
		this.timeMillis = getTimeMillis(date, timestamps);
	}

	private long getTimeMillis(String date, int timestamps) {
		// Overwrites the date passed to the constructor, so getDate returns the DateUtils result,
		// not the argument.
		this.date = DateUtils.getDateYMD(date, timestamps);// 根据分钟值,认定哪一天的晚上
		try {
			// Example: timestamps 1350 gives "22:30" after the date, parsed in the default time
			// zone.
			String m = String.format("%s %02d:%02d", this.date, timestamps / 60, timestamps % 60);
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date mDate = sFormat.parse(m);
			return mDate.getTime();
		} catch (ParseException e) {
			// A date not in yyyy-MM-dd form makes parse fail, leaving timeMillis 0.
			return 0;
		}
	}

	public String getDate() {
		return date;
	}

	public int getTimestamps() {
		return timestamps;
	}

	public int getState() {
		return state;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	@Override
	public String toString() {
		return "SleepRealData{" +
				"date='" + date + '\'' +
				", timestamps=" + timestamps +
				", state=" + state +
				", timeMillis=" + timeMillis +
				'}';
	}
}
