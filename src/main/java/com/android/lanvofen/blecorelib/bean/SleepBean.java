/*
 * Builds one night's sleep summary from Sleep segments passed in order to addSleep. The first
 * segment fixes the start time, each segment moves the end time, and each segment's length goes
 * into the deep, light or wake total by its mode; only deep and light also add to sleepTimeSum.
 * The plain setters overwrite a total without changing sleepTimeSum.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SleepMode;

import java.util.ArrayList;
import java.util.List;

public class SleepBean {
	private String date; //日期
	private int lightSleepTime; //浅睡总时长
	private int deepSleepTime; //深睡总时长
	private int wakeupTime; //清醒总时长
	private int sleepTimeSum; //睡眠总时长
	private int sTime; //开始时间
	private int eTime; //结束时间
	/**
	 * Returned and replaced as the live list; addSleep appends to whichever list is set.
	 */
	private List<Sleep> sleepList = new ArrayList<>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void addLightSleepTime( int lightSleepTime) {
		this.lightSleepTime += lightSleepTime;
		sleepTimeSum += lightSleepTime;
	}

	public void addDeepSleepTime( int deepSleepTime) {
		this.deepSleepTime += deepSleepTime;
		sleepTimeSum += deepSleepTime;

	}

	public void addWakeupTime(int wakeupTime) {
		this.wakeupTime += wakeupTime;
	}

	public void setsTime(int sTime) {
		this.sTime = sTime;
	}

	public void seteTime(int eTime) {
		this.eTime = eTime;
	}

	public void addSleep (Sleep sleep) {
		// The start is taken only while the list is still empty, so this check must come before
		// the add at the end.
		if (sleepList.size() == 0) setsTime(sleep.getStartTimestamps());
		seteTime(sleep.getEndTimestamps());
		if (sleep.getMode() == SleepMode.DEEP) {
			addDeepSleepTime(getTimeMillis(sleep.getStartTimestamps(), sleep.getEndTimestamps()));
		} else if (sleep.getMode() == SleepMode.LIGHT) {
			addLightSleepTime(getTimeMillis(sleep.getStartTimestamps(), sleep.getEndTimestamps()));
		}else 	if (sleep.getMode() == SleepMode.WAKE) {
			addWakeupTime(getTimeMillis(sleep.getStartTimestamps(), sleep.getEndTimestamps()));
		}
		sleepList.add(sleep);
	}

	/**
	 * Treats both values as minutes of a day and handles a segment crossing midnight: start 1380,
	 * end 60 gives 1440 - 1380 + 60 = 120. Equal values give 0.
	 */
	private int getTimeMillis(int startTime, int endTime) {
		int value = 0;
		if(startTime > endTime) {
			value = 24*60 - startTime;
			value += endTime;
		}else {
			value = endTime - startTime;
		}
		return value;
	}

	public int getLightSleepTime() {
		return lightSleepTime;
	}

	public void setLightSleepTime(int lightSleepTime) {
		this.lightSleepTime = lightSleepTime;
	}

	public int getDeepSleepTime() {
		return deepSleepTime;
	}

	public void setDeepSleepTime(int deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}

	public int getWakeupTime() {
		return wakeupTime;
	}

	public void setWakeupTime(int wakeupTime) {
		this.wakeupTime = wakeupTime;
	}



	public int getSleepTimeSum() {
		return sleepTimeSum;
	}

	public void setSleepTimeSum(int sleepTimeSum) {
		this.sleepTimeSum = sleepTimeSum;
	}

	public int getsTime() {
		return sTime;
	}

	public int geteTime() {
		return eTime;
	}



	public List<Sleep> getSleepList() {
		return sleepList;
	}

	public void setSleepList(List<Sleep> sleepList) {
		this.sleepList = sleepList;
	}

	@Override
	public String toString() {
		return "SleepBean{" +
				"date='" + date + '\'' +
				", lightSleepTime=" + lightSleepTime +
				", deepSleepTime=" + deepSleepTime +
				", wakeupTime=" + wakeupTime +
				", sleepTimeSum=" + sleepTimeSum +
				", sTime=" + sTime +
				", eTime=" + eTime +
				", sleepList=" + sleepList +
				'}';
	}
}
