/*
 * Declares the listener that receives device results already decoded into library types. Settings,
 * health records and sports data arrive as beans and lists. States such as battery, OTA, sync,
 * music and calls arrive as mode enums, and other values as plain ints, longs, floats and strings.
 * It extends DeviceStausCallbacks, so one implementor covers both sets of notifications. Several
 * replies pair a SwithMode with an int, matching CmdSend setters that take the same pair, such as
 * setAllDayBP and setHeartrateAlarm.
 */
package com.android.lanvofen.blecorelib.cmd;

import com.android.lanvofen.blecorelib.DeviceStausCallbacks;
import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.DrinkWater;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.HistoryData;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.SportOverData;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.bean.SprotProcessBean;
import com.android.lanvofen.blecorelib.bean.TemperatureBean;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.MusicControlMode;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;

import java.util.List;

/**
 * Every method is abstract and returns void. An implementor must therefore supply a body for each
 * one, including those whose notes mark them as unused, and can pass nothing back through them.
 * The int beside a SwithMode changes meaning by method: onHeartrateAlarmReceived names it value,
 * onAlldayBoReceived names it alarmValue, and the blood pressure, temperature and heart rate
 * variants name it interval. onOtaUpdateReceived reports progress as a float, and onBindReceived
 * carries a token string of the kind CmdSend.bindDevice accepts.
 */
public interface CmdCallback extends DeviceStausCallbacks {
    /**
     * Android手机模式下绑定结果的返回
     *
     * @param mode   绑定结果
     * @param result 调用统一接口返回的结果
     * @param token  调用统一接口获取的token,用于APP  bind
     */
    public void onBindReceived(ResultMode mode, String result, String token);

    /**
     * 返回查找设备指令
     */
    public void onFindPhoneReceived();

    /**
     * 返回拍照指令
     */
    public void onTakePhotoReceived();

    /**
     * 设置时间格式
     */
    public void onTimeStyleReceived(List<TimeStyleItem> list);

    /**
     * 设置界面显示内容
     */
    public void onDisplayItemsReceived(List<DisplayItem> list);

    /**
     * 通讯录（手环不用）
     */
    public void onPersonReceived(Person date);

    /**
     * 未读短信
     */
    public void onNotRemindReceied(NotRemind date);

    /**
     * 设置闹钟
     */
    public void onClockReceived(List<Alarm> alarms);

    /**
     * 久坐提醒
     */
    public void onLongsitReceived(Longsit longsit);

    /**
     * 勿扰时间段
     */
    public void onNoticeWaysReceived(SwithMode vibrate, SwithMode light);

    /**
     * 获取心率报警
     */
    public void onHeartrateAlarmReceived(SwithMode swithMode, int value);

    /**
     * 获取全天血氧
     */
    public void onAlldayBoReceived(SwithMode swithMode, int alarmValue);

    /**
     * 获取全天血压
     */
    public void onAlldayBpReceived(SwithMode swithMode, int interval);

    /**
     * 获取全天体温
     */
    public void onAlldayTempReceived(SwithMode swithMode, int interval);

    /**
     * 获取全天心率
     */
    public void onAlldayHeartrateReceived(SwithMode swithMode, int interval);

    /**
     * 手势识别
     */
    public void onGestureSwitchReceived(SwithMode handUp, SwithMode wrist);

    /**
     * 消息提醒
     */
    public void onMessageSwitchReceived(List<MsgSwith> list);

    /**
     * 读取喝水时间,不用
     */
    public void onDrinkWaterAlarmReceiver(SwithMode drinkWaterAlarm);

    /**
     * 读取喝水信息
     */
    public void onDrinkWaterReceived(DrinkWater drinkWater);

    /**
     * 睡眠数据
     */
    public void onSleepDataReceived(SleepBean dateSleepBean);

    /**
     * 健康心率数据
     */
    public void onHeartrateReceived(List<Heartrate> list);

    /**
     * 健康血压数据
     */
    public void onBloodPressureReceived(List<BloodPressure> list);

    /**
     * 健康血氧数据
     */
    public void onBloodOxygenReceived(List<BloodOxygen> list);

    /**
     * 目标
     */
    public void onTargetReceived(int targe);


    /**
     * 历史数据，统一同步接口使用
     */
    public void onHistoryDataReceived(HistoryData ret);

    /**
     * 同步状态，统一接口同步使用
     */
    public void onSyncStatusReceived(SyncStatusMode syncStatusMode);

    /**
     * 运动数据
     */
    public void onSportsDataReceived(List<Sports> list);

    /**
     * 获取当前电量
     */
    public void onBatteryReceived(BatteryMode model, int battery);

    /**
     * OTA升级状态
     */
    public void onOtaUpdateReceived(OtaMode model, float progress);

    /**
     * 获取手环开关 ，测试模式下
     */
    public void onTestDataReceived(boolean success, String data);

    /**
     * 检测体温数据，统一接口有独立退出，非统一接口，没有独立退出
     */
    public void onSyncBodyTemperatureReceive(List<TemperatureBean> list);

    /**
     * 设置运动模式，统一接口同步时可用
     */
    public void onSportsStateChangeReceive(SportsMode model, SportsState state);

    /**
     * 设置运动单位，统一接口同步时可用
     */
    public void onSportsUnitReceived(SportsUnitMode model);

    /**
     * 运动配速，统一接口同步时可用
     */
    public void onSportsPeiSpeedReceive(SportsUnitMode model, long time, List<Integer> list);

    /**
     * 同步结束，统一接口同步时可用，结束当前同步
     */
    public void onSyncSportsResultReceiver(List<SportOverData> list);

    /**
     * 结束同步，退出点击
     */
    public void onSportsResultReceiver(SportsReult sportsReult);

    /**
     * 运动过程数据，实时上传数据
     */
    public void onSportsProcessDataReceive(SprotProcessBean sprotProcessBean);

    /**
     * 从手环触发的运动心率更新，上传心率建议5s或10s一次
     */
    public void onSportsHeartReceiver(long time, List<Heartrate> list);

    /**
     * 音乐播放状态
     */
    public void onMusicControl(MusicControlMode playControlMusic);

    /**
     * 返回电话状态
     */
    public void onCallStateChangeReceived(CallStatusMode callCtrlMode);

}
