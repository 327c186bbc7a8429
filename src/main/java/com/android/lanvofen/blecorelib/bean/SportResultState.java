/*
 * Each constant is a separate bit, so several combine with OR and test with AND.
 */
package com.android.lanvofen.blecorelib.bean;

/**
 * 设备返回的运动状态数据
 */
public class SportResultState {
	public static int SPORTS_RESULT_DATA = 0x01; //存在有效数据
	public static int SPORTS_HEART_DATA = 0x02; //存在有效心率强度数据
	public static int SPORTS_GONGZHI_SPEED = 0x04; //存在有效公制速度
	public static int SPORTS_YINGZHI_SPEED = 0x08; //存在有效英制速度
}
