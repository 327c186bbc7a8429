/*
 * Holds one watch feature entry: its on/off mode, display mode, position index and display switch.
 * Each setter returns the same object so calls can be chained. Serializing an entry works only
 * when its DisplayAbleMode and DisplayMode values are serializable too.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.DisplayAbleMode;
import com.android.lanvofen.blecorelib.mode.DisplayMode;

import java.io.Serializable;

/**
 * 这是一个功能表的实体类，用来存放Watch或BLE设备上对应功能所对应的字段信息
 */
public class DisplayItem implements Serializable {
	/**
	 * 功能开关模条
	 */
	private DisplayAbleMode enabled;

	/**
	 * 功能的显示模条
	 */
	private DisplayMode displayMode;
	/**
	 * 功能在watch中的index位置
	 */
	private int index;
	/**
	 * 该功能在watch中的显示开关
	 */
	private boolean isDisplay;


	public int getIndex() {
		return index;
	}

	public DisplayItem setIndex(int index) {
		this.index = index;
		return this;
	}

	public boolean isDisplay() {
		return isDisplay;
	}

	public DisplayItem setDisplay(boolean display) {
		isDisplay = display;
		return this;
	}


	public DisplayAbleMode getEnabled() {
		return enabled;
	}

	public DisplayItem setEnabled(DisplayAbleMode enabled) {
		this.enabled = enabled;
		return this;
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	public DisplayItem setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		return this;
	}

	@Override
	public String toString() {
		// Lists all four fields, with the two mode objects shown by their own toString.
		return "DisplayItem{" +
					   "enabled=" + enabled +
					   ", displayMode=" + displayMode +
					   ", index=" + index +
					   ", isDisplay=" + isDisplay +
					   '}';
	}
}
