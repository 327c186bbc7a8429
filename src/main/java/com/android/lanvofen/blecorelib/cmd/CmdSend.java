/*
 * Declares every command an implementation can send to the device. Setters take beans, lists and
 * mode enums from the library. Reads are separate methods, and most of them return a boolean. OTA
 * is split across setOtaFile, otaUpdate with a checksum, and otaRelease, beside a separate
 * nordicDfu entry that takes a device address. Sports sync goes through synSportData,
 * syncSportResultData and syncData.
 */
package com.android.lanvofen.blecorelib.cmd;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.MusicInfo;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.bean.WeatherBean;
import com.android.lanvofen.blecorelib.bean.WeatherInfoBean;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.GearBoxDirectMode;
import com.android.lanvofen.blecorelib.mode.GearBoxMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.NoticeLevelMode;
import com.android.lanvofen.blecorelib.mode.ResetMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncDataMode;
import com.android.lanvofen.blecorelib.mode.TakePhotoMode;

import java.util.List;

/**
 * Read methods do not share one shape: most return boolean, but readDrinkWaterAlarm,
 * readSportsUnit and readSportState return void. Callers therefore cannot expect a result from
 * every read. getAvailableFunctions is the only method that returns an object.
 */
public interface CmdSend {
    /**
     * 初始化
     */
    public void initCommands();

    /**
     * OTA升级时写入数据
     *
     * @param data
     */
    public void setOtaFile(byte[] data);

    /**
     * OTA升级加载数据
     *
     * @param checksum
     * @param data
     */
    public void otaUpdate(int checksum, byte[] data);

    /**
     * OTA升级完成
     */
    public void otaRelease();

    /**
     * 蓝牙返回的数据
     *
     * @param key
     * @param data
     */
    public void sendTestCommand(byte key, byte[] data);

    /**
     * 读取手环电量
     */
    public void readBattery();

    /**
     * 设置系统时间
     */
    public void setSystemTime();

    /**
     * 设置自定义时间格式
     */
    public void setTimeStyle(List<TimeStyleItem> list);

    /**
     * 自定义界面显示
     */
    public void setDisplayItems(List<DisplayItem> itemList);

    /**
     * 读取界面显示内容
     */
    public boolean readDisplayItems();

    /**
     * 设置手环拍照
     */
    public void takePhoto(TakePhotoMode takePhotoMode);

    /**
     * 读取自定义时间格式
     */
    public boolean readTimeStyle();

    /**
     * 通讯录
     */
    public boolean readPersonInof();

    /**
     * 未读短信
     */
    public boolean readNotRemind();

    /**
     * Setter paired with readNotRemind; it takes the same NotRemind type that
     * CmdCallback.onNotRemindReceied delivers.
     */
    public void setNotRemind(NotRemind notRemind);

    /**
     * 设置闹钟
     */
    public void setClock(List<Alarm> list);

    /**
     * 读取闹钟
     */
    public boolean readClock();

    /**
     * 设置勿扰模式
     */
    public void setNoticeWays(SwithMode sitRemindMode, SwithMode disturbMode);

    /**
     * 读取勿扰模式
     */
    public boolean readNoticeWays();

    /**
     * 心率报警
     */
    public void setHeartrateAlarm(SwithMode swithMode, int heartrateAlarm);

    /**
     * 血氧检测
     */
    public void setAllDayBO(SwithMode swithMode, int time);

    /**
     * 血压检测
     */
    public void setAllDayBP(SwithMode swithMode, int time);

    /**
     * 体温检测
     */
    public void setAllDayTEMP(SwithMode swithMode, int time);

    /**
     * 心率检测
     */
    public void setAllDayHeartrate(SwithMode swithMode, int time);

    /**
     * 解绑
     */
    public boolean unbindDevice(boolean flag);

    /**
     * 设置手势识别开关
     */
    public void setGestureEnable(SwithMode handUp, SwithMode wrist);

    /**
     * 消息提醒，非统一接口
     */
    public void setMessageSwitch(List<MsgSwith> msgSwithList);

    /**
     * 读取消息提醒开关
     */
    public boolean readMessageSwitch();

    /**
     * 检测心率指令
     */
    public void sendCheckHeartRate(SwithMode swithMode);

    //暂未使用--查看具体硬件
    public void sendCheckBloodPressure(SwithMode swithMode);

    //暂未使用--查看具体硬件
    public void sendCheckBloodOxygen(SwithMode swithMode);

    //暂未使用--查看具体硬件
    public void sendCheckBodyTemperature(SwithMode swithMode);

    /**
     * 喝水提醒
     */
    public void setDrinkWater(Longsit longsit);

    /**
     * 久坐提醒
     */
    public void setLongsit(Longsit longsit);

    /**
     * 目标
     */
    public void setSportTarget(int target);

    /**
     * 获取目标
     */
    public boolean readSportTarget();

    /**
     * 读取久坐提醒及勿扰模式
     */
    public boolean readLongsit();

    /**
     * 获取喝水提醒信息
     */
    public boolean readDrinkWater();

    /**
     * 获取心率报警
     */
    public boolean readHeartrateAlarm();

    /**
     * 设置喝水提醒，开关
     */
    public void setDrinkWaterAlarm(SwithMode swithMode);

    /**
     * 获取喝水提醒，开关
     */
    public void readDrinkWaterAlarm();

    /**
     * 读取计步，心率，血压，血氧，温度，全天开关
     */
    public boolean readAllDayHeartrate();

    /**
     * Blood pressure counterpart of readAllDayHeartrate; setAllDayBP writes the SwithMode and int
     * pair that this setting holds.
     */
    public boolean readAllDayBP();

    /**
     * Temperature counterpart, paired with setAllDayTEMP.
     */
    public boolean readAllDayTEMP();

    /**
     * Blood oxygen counterpart, paired with setAllDayBO.
     */
    public boolean readAllDayBO();

    /**
     * 中英文切换
     */
    public void setLanguage(LanguageMode language);

    /**
     * 设置通知提醒方式
     */
    public void setNoticeLevel(NoticeLevelMode model);

    /**
     * 设置运动状态
     */
    public void setSportsState(SportsMode model, SportsState state);

    /**
     * 读取公制或英制
     */
    public void readSportsUnit();

    /**
     * 设置公制或英制
     */
    public void setSportsUnit(SportsUnitMode model);

    /**
     * 查找手机
     */
    public void findDevice();

    /**
     * 手机接电话
     */
    public void answerOrHangupCall(CallStatusMode mode);

    /**
     * 发送短信给手环
     */
    public void sendMessage(MessageMode messageMode, String content);

    /**
     * 发送短信给手环
     */
    public void sendMessage(MessageMode messageMode, SwithMode mode, String content);

    /**
     * 系统设置
     */
    public void setReset(ResetMode reset);

    /**
     * 返回手环绑定状态：0-没绑定，1-绑定
     */
    public void readSportState();

    /**
     * 返回测试数据
     */
    public void sendACK(byte key, byte value);

    /**
     * 设置时间格式：12或24
     */
    public void setIs24HourTime(boolean is24HourTime);


    /**
     * Boolean read paired with setGestureEnable, which takes separate hand-up and wrist switches.
     */
    public boolean readGestureEnable();

    /**
     * One of two weather overloads: this one carries the city, a type and a temperature for the
     * current conditions, plus a WeatherBean list.
     */
    public void sendWeather(String city, int type, int temp, List<WeatherBean> weatherBeanList);

    /**
     * Second overload: the whole forecast travels as a WeatherInfoBean list, with no separate city
     * or temperature.
     */
    public void sendWeather(List<WeatherInfoBean> weatherBeanList);

    /**
     * Sends music details bundled in one MusicInfo bean.
     */
    public void sendMusicData(MusicInfo musicInfo);

    /**
     * Setter matching readPersonInof and CmdCallback.onPersonReceived, which use the same Person
     * type.
     */
    public void setPersonInfo(Person item);

    /**
     * Takes a switch, a type, target latitude and longitude as ints, and a step type.
     */
    public void setGpsState(SwithMode mode, int type, int targetlatitude, int targetLongitude, int steptype);

    /**
     * Without a modifier this is still public and abstract, as every interface method is.
     */
    void setGearBoxStatus(GearBoxMode mode);

    /**
     * Takes a requestId, as syncSportResultData does.
     */
    void setGearBoxData(GearBoxDirectMode mode, int requestId);

    //同步数据
    public void synSportData(byte item);


    /**
     * Takes the device address as a string rather than a byte array like setOtaFile.
     */
    public void nordicDfu(String mac);

    /**
     * AvailableFunctions is not imported, so it resolves from this package.
     */
    public AvailableFunctions getAvailableFunctions();

    /**
     * The token parameter matches the token string delivered by CmdCallback.onBindReceived. The
     * bind flag comes first, ahead of name, address and language.
     */
    void bindDevice(boolean bind, String name, String Address, LanguageMode language, String token);

    /**
     * Identified by an int requestId rather than a mode or a byte item.
     */
    void syncSportResultData(int requestId);

    /**
     * Selects what to sync with a SyncDataMode, while synSportData selects it with a raw byte.
     */
    void syncData(SyncDataMode model);
}
