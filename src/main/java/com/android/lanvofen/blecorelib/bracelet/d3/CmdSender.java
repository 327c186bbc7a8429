/*
 * Builds byte commands for the bracelet over one GATT service and queues them on the Device. Each
 * public method takes a payload from a builder inherited from BandD3Pack, wraps it in a Command
 * aimed at the write characteristic, and passes it to bleManager.writeCmd. Payloads that span
 * several packets (weather, alarms, display items, notifications, music) are sent as one Command
 * per byte array, in list order. initCommands turns on notifications for two characteristics with
 * one shared callback, which routes each incoming value to one of two decoders set up in the
 * constructor. Device software info from SoftwareManager and the availableValue bitmask choose
 * payload variants and feature flags. unbindDevice starts a ten-second main-thread timer that
 * disconnects unless removeUnindTimeout cancels it first.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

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
import com.android.lanvofen.blecorelib.cmd.AvailableFunctions;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.dfu.DfuUpdate;
import com.android.lanvofen.blecorelib.imp.BLEService;
import com.android.lanvofen.blecorelib.imp.CmdHandler;
import com.android.lanvofen.blecorelib.imp.Command;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.imp.IDecoder;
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
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class CmdSender extends BandD3Pack implements CmdSend {
    /**
     * Holds the upgrade command from the latest otaUpdate call that had non-null data. setOtaFile
     * does not reset it, so it keeps the earlier value there.
     */
    public int upgradeCmd;
    /**
     * GATT service that holds all three characteristics below; every Command built in this class
     * names this service.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("C2E6FBA0-E966-1000-8000-BEF9C223DF6A");
    /**
     * 收到手环发送过来的数据
     */
    public final static UUID BASIC_NOTIFY_UUID = UUID.fromString("C2E6FBA1-E966-1000-8000-BEF9C223DF6A");
    /**
     * 手机发送给手环的数据
     */
    public final static UUID BASIC_WRITE_UUID = UUID.fromString("C2E6FBA2-E966-1000-8000-BEF9C223DF6A");
    /**
     * Second notify characteristic. NotifyCallback sends its values to mDecoder2 instead of
     * mDecoder, so the two streams are decoded separately.
     */
    public final static UUID BASIC_WRN_UUID = UUID.fromString("C2E6FBA3-E966-1000-8000-BEF9C223DF6A");
    private AvailableFunctions mAvailableFunctions;
    /**
     * One callback instance is shared by both enable-notify commands in initCommands; it tells the
     * two characteristics apart by the command's characteristic UUID.
     */
    private NotifyCallback notifyCallback = new NotifyCallback();
    /**
     * Static, so the flag is shared across all CmdSender instances. nordicDfu sets it to true.
     * setOtaFile and otaUpdate set it to false before their null check, so it is cleared even when
     * no data is given.
     */
    public static boolean isDFUMode;

    /**
     * The mask is read by the AvailableFunctions methods each time they are called. An update made
     * after getAvailableFunctions has cached its object still changes later answers.
     */
    public void setAvailableValue(short availableValue) {
        this.availableValue = availableValue;
    }

    /**
     * Feature bitmask, 0 until set. Most flags treat a set bit as supported, but the display-list
     * flag treats a clear bit 15 as supported.
     */
    private short availableValue;

    /**
     * Each notify characteristic gets its own decoder and parser instance, so the two incoming
     * streams never share decoder state.
     */
    public CmdSender(Device bleManager) {
        this.bleManager = bleManager;
        setDecoder(new BandD3Decoder(new BandD3Parser()));
        setDecoder2(new BandD3Decoder(new BandD3Parser()));
    }

    /**
     * Transport that receives every Command built here. It must be non-null before any sender
     * method is called, because none of them check it.
     */
    public Device bleManager;
    /**
     * Holds the last language passed to bindDevice.
     */
    private LanguageMode language;

    @Override
    public void setPersonInfo(Person info) {
        // Sex is sent as its enum ordinal, so reordering that enum changes the value written to
        // the device.
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getWritePersonInfoBytes(
                info.getSex().ordinal(),
                info.getAge(),
                info.getWalkUnit(),
                info.getHeight(),
                info.getWeight());
        cmd.tag = "setPersonInfo";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readPersonInof() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadPersonInfoBytes();
        cmd.tag = "readPersonInof";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setSportTarget(int info) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getWriteSportTargetBytes(info);
        cmd.tag = "setSportTarget";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readSportTarget() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadSportTargetBytes();
        cmd.tag = "readSportTarget";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setSystemTime() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getWriteSysTimeBytes();
        cmd.tag = "setSystemTime";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void setIs24HourTime(boolean is24Hour) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getWriteHourFormat(is24Hour);
        cmd.tag = "setSystemTime";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void sendWeather(String city, int cur, int pm25, List<WeatherBean> weatherList) {
        // A null or empty forecast list sends nothing. A null result from the builder is also a
        // silent no-op.
        if (weatherList == null || weatherList.size() == 0) {
            return;
        }
        ArrayList<byte[]> list = getWriteWeatherBytes(city, cur, pm25, weatherList);
        if (list == null) {
            return;
        }
        // One Command per packet, queued in the order the builder returned them, so the device
        // receives the packets in sequence.
        for (byte[] data : list) {
            Command cmd = Command.newInstance();
            cmd.serviceUUID = SERVICE_UUID;
            cmd.characteristicUUID = BASIC_WRITE_UUID;
            cmd.type = Command.CommandType.WRITE;
            cmd.data = data;
            cmd.tag = "sendWeather";
            bleManager.writeCmd(cmd);
        }
    }

    @Override
    public void sendWeather(List<WeatherInfoBean> weatherInfoBeanList) {
        if (weatherInfoBeanList == null || weatherInfoBeanList.size() == 0) {
            return;
        }
        ArrayList<byte[]> list = getWriteWeatherBytes(weatherInfoBeanList);
        if (list == null) {
            return;
        }
        for (byte[] data : list) {
            Command cmd = Command.newInstance();
            cmd.serviceUUID = SERVICE_UUID;
            cmd.characteristicUUID = BASIC_WRITE_UUID;
            cmd.type = Command.CommandType.WRITE;
            cmd.data = data;
            cmd.tag = "sendWeather";
            bleManager.writeCmd(cmd);
        }
    }

    @Override
    public void setClock(List<Alarm> info) {
        ArrayList<byte[]> list = null;
        // Defaults to 0 when software info can't be read. The catch absorbs any exception from the
        // chain (for example a null info object), so the plain alarm format is used in that case.
        int mDeviceSeq = 0;
        try {
            mDeviceSeq = SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only device sequence 1 gets the alarm format with vibration settings. For example, seq 1
        // uses the vibration variant, while seq 0 or 2 uses the standard one.
        if (mDeviceSeq == 1) {
            list = getWriteAlarmInfoSetVibrationBytes(info);
        } else {
            list = getWriteAlarmInfoBytes(info);
        }

        // Each alarm packet becomes its own Command, queued in the order the builder produced
        // them.
        for (byte[] data : list) {
            Command cmd = Command.newInstance();
            cmd.serviceUUID = SERVICE_UUID;
            cmd.characteristicUUID = BASIC_WRITE_UUID;
            cmd.type = Command.CommandType.WRITE;
            cmd.data = data;
            cmd.tag = "setClock";
            bleManager.writeCmd(cmd);
        }
    }

    /**
     * 读取 手环闹钟
     */
    @Override
    public boolean readClock() {
        byte[] data = null;
        int mDeviceSeq = 0;
        // Picks the format with the same device-sequence rule as setClock, but guards with a null
        // check instead of try/catch. Missing info gives seq 0 and the standard read request.
        if (SoftwareManager.getManager().getDeviceSoftwareInfo() != null) {
            mDeviceSeq = SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq();
        }
        if (mDeviceSeq == 1) {
            data = getReadAlarmInfoSetVibrationBytes();
        } else {
            data = getReadAlarmInfoBytes();
        }
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = data;
        cmd.tag = "readClock";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setLongsit(Longsit info) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getSettingLongsitBytes(info);
        cmd.tag = "setLongsit";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void setDrinkWater(Longsit info) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // Reuses the Longsit bean for the drink-water schedule, but encodes it with its own
        // builder.
        cmd.data = getSettingDrinkWaterBytes(info);
        cmd.tag = "setDrinkWater";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readLongsit() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadLongsitBytes();
        cmd.tag = "readLongsit";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public boolean readDrinkWater() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadDrinkWaterBytes();
        cmd.tag = "readDrinkWater";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setNoticeWays(SwithMode isOpenVibrate, SwithMode isOpenLight) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // Both switches are sent as SwithMode ordinals, so the enum's declaration order sets the
        // wire values.
        cmd.data = getVibratBytes(isOpenVibrate.ordinal(), isOpenLight.ordinal());
        cmd.tag = "setNoticeWays";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readNoticeWays() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadVibratBytes();
        cmd.tag = "readNoticeWays";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setNoticeLevel(NoticeLevelMode mode) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // The level is the NoticeLevelMode ordinal, so adding or reordering constants shifts the
        // byte sent.
        cmd.data = getVibratLevelBytes(mode.ordinal());
        cmd.tag = "setNoticeLevel";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void setNotRemind(NotRemind info) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getNotremindBytes(info);
        cmd.tag = "setNotRemind";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readNotRemind() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadNotremindBytes();
        cmd.tag = "readNotRemind";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setGestureEnable(SwithMode isOpenHandUp, SwithMode isOpenWrist) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // Hand-raise and wrist switches are encoded as SwithMode ordinals, in that order.
        cmd.data = getWristBytes(isOpenHandUp.ordinal(), isOpenWrist.ordinal());
        cmd.tag = "setGestureEnable";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readGestureEnable() {

        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadWristBytes();
        cmd.tag = "readGestureEnable";
        bleManager.writeCmd(cmd);
        return true;

    }

    @Override
    public void setReset(ResetMode mode) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // The reset kind is sent as the ResetMode ordinal.
        cmd.data = getResetFactoryBytes(mode.ordinal());
        cmd.tag = "setReset";
        bleManager.writeCmd(cmd);

    }

    @Override
    public void setHeartrateAlarm(SwithMode mode, int heartrate) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // The switch goes as an ordinal and the heart-rate threshold as given. The builder alone
        // decides how it fits into the payload.
        cmd.data = getHeartRateAlarmBytes(mode.ordinal(), heartrate);
        cmd.tag = "setHeartrateAlarm";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readHeartrateAlarm() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadHeartRateAlarmBytes();
        cmd.tag = "readHeartrateAlarm";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setAllDayHeartrate(SwithMode mode, int hour) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // The all-day BP, BO and TEMP setters below share this shape: a SwithMode ordinal plus an
        // hour or interval value passed straight to their builders.
        cmd.data = getHeartRateAllDayBytes(mode.ordinal(), hour);
        cmd.tag = "setAllDayHeartrate";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readAllDayHeartrate() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadHeartRateAllDayBytes();
        cmd.tag = "readAllDayHeartrate";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setAllDayBP(SwithMode mode, int hour) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getBPAllDayBytes(mode.ordinal(), hour);
        cmd.tag = "setAllDayBP";
        bleManager.writeCmd(cmd);

    }

    @Override
    public boolean readAllDayBP() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadBPAllDayBytes();
        cmd.tag = "readAllDayBP";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setAllDayBO(SwithMode mode, int hour) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getBOAllDayBytes(mode.ordinal(), hour);
        cmd.tag = "setAllDayBO";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readAllDayBO() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadBOAllDayBytes();
        cmd.tag = "readAllDayBO";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setAllDayTEMP(SwithMode mode, int hour) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getTEMPAllDayBytes(mode.ordinal(), hour);
        cmd.tag = "setAllDayTEMP";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readAllDayTEMP() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadTEMPAllDayBytes();
        cmd.tag = "readAllDayTEMP";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public boolean readDisplayItems() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadDisplayBytes();
        cmd.tag = "readDisplayItems";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void setDisplayItems(List<DisplayItem> items) {
        // Sorts by display-mode ordinal so that bit i of the enable mask matches the i-th mode.
        // This must run before the mask loop.
        Collections.sort(items, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem lhs, DisplayItem rhs) {
                return lhs.getDisplayMode().ordinal() - rhs.getDisplayMode().ordinal();
            }
        });
        short enables = 0;
        for (int i = 0; i < items.size(); i++) {
            // Example: modes with ordinals 0, 1, 2 and enabled ordinals 1, 0, 1 give 1 | 0<<1 |
            // 1<<2 = 5. The compound assignment narrows to short, so bits for items past the
            // sixteenth are dropped.
            enables |= (items.get(i).getEnabled().ordinal() & 0xff) << i;
        }
        // Items not to be displayed are removed only after the mask is built. The mask therefore
        // covers every item, while the payload lists only the displayed ones. This changes the
        // caller's list in place.
        Iterator<DisplayItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isDisplay()) {
                iterator.remove();
            }
        }
        // Re-sorts the remaining items by their index, so the payload carries them in the user's
        // chosen screen order, not in mode order.
        Collections.sort(items, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem lhs, DisplayItem rhs) {
                return lhs.getIndex() - rhs.getIndex();
            }
        });

        ArrayList<byte[]> list = getDisplayBytes(enables, items);
        for (byte[] data : list) {
            Command cmd = Command.newInstance();
            cmd.serviceUUID = SERVICE_UUID;
            cmd.characteristicUUID = BASIC_WRITE_UUID;
            cmd.type = Command.CommandType.WRITE;
            cmd.data = data;
            cmd.tag = "setDisplayItems";
            bleManager.writeCmd(cmd);
        }
    }

    @Override
    public void setTimeStyle(List<TimeStyleItem> items) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getTimePageBytes(items);
        cmd.tag = "setTimeStyle";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readTimeStyle() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadTimePageBytes();
        cmd.tag = "readTimeStyle";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void syncData(SyncDataMode mode) {
        // ALL is sent as 0xff. Every other mode is sent as its ordinal; for example, the constant
        // at ordinal 2 sends 2.
        int data = mode == SyncDataMode.ALL ? 0xff : mode.ordinal();
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getSyncRealdateBytes(data);
        cmd.tag = "syncData";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void synSportData(byte type) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // The raw type byte from the caller is passed through without mapping.
        cmd.data = getSyncFemaleRealdateBytes(type);
        cmd.tag = "synSportData";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void sendMessage(MessageMode type, String message) {
        // OTHER is sent as the fixed code 0x1f and other modes as their ordinal. The message text
        // is split into as many packets as the builder returns.
        ArrayList<byte[]> list = getNotifycationBytes(type == MessageMode.OTHER ? 0x1f : type.ordinal(), message);
        for (byte[] data : list) {
            Command cmd = Command.newInstance();
            cmd.serviceUUID = SERVICE_UUID;
            cmd.characteristicUUID = BASIC_WRITE_UUID;
            cmd.type = Command.CommandType.WRITE;
            cmd.data = data;
            cmd.tag = "sendMessage";
            bleManager.writeCmd(cmd);
        }
    }

    @Override
    public void sendMessage(MessageMode type, SwithMode isDisplay, String message) {
        // OFF drops the message entirely; nothing is queued.
        if (isDisplay == SwithMode.ON) {
            sendMessage(type, message);
        }
    }

    @Override
    public void setMessageSwitch(List<MsgSwith> msgSwiths) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getMessagePushSwitchBytes(msgSwiths);
        cmd.tag = "setMessageSwitch";
        bleManager.writeCmd(cmd);
    }

    @Override
    public boolean readMessageSwitch() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getMsgSwitchStateBytes();
        cmd.tag = "readMessageSwitch";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void bindDevice(boolean use24Hour, String userId, String macAddress, LanguageMode language,String versionCode) {
        // Logs the user id and MAC address before the bind request is built.
        DebugLogger.d("bindDevice", "userid=" + userId + " mac=" + macAddress);
        this.language = language;
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getBindDeviceBytes(use24Hour, userId, macAddress, language);
        // The only Command in this class that sets a delay. Its timing meaning depends on how the
        // Device queue handles delay.
        cmd.delay = 1000;
        cmd.tag = "bindDevice";
        bleManager.writeCmd(cmd);
    }

    /**
     * Bound to the main looper, so the delayed disconnect runs on the main thread. Message 0 is
     * the only case handled.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    bleManager.disconnect();
                    break;
            }
        }
    };

    @Override
    public boolean unbindDevice(boolean isNotify) {
        // Raised before the unbind request is queued and before the disconnect timer starts.
        BLEService.UserDisconnectedFlag = true;
        // Clearing any pending message first means repeated unbind calls restart the ten-second
        // window instead of stacking several disconnects.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getUnBindDeviceBytes(isNotify);
        cmd.tag = "unbindDevice";
        bleManager.writeCmd(cmd);
        return true;
    }

    @Override
    public void findDevice() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getFindDeviceBytes();
        cmd.tag = "findDevice";
        bleManager.writeCmd(cmd);

    }

    @Override
    public void takePhoto(TakePhotoMode state) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getWriteTakePhotoStateBytes((byte) state.ordinal());
        cmd.tag = "takePhoto";
        bleManager.writeCmd(cmd);

    }

    @Override
    public void readBattery() {
        // Defaults to 0x20. Device sequence 0 or 0x02 switches it to 0x05, and missing software
        // info keeps 0x20.
        byte cmd = 0x20;
        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (softwareInfo != null) {
            if (softwareInfo.getDeviceSeq() == 0 || softwareInfo.getDeviceSeq() == 0x02) {
                cmd = 0x05;
            }
        }
        Command cmdComm = Command.newInstance();
        cmdComm.serviceUUID = SERVICE_UUID;
        cmdComm.characteristicUUID = BASIC_WRITE_UUID;
        cmdComm.type = Command.CommandType.WRITE;
        cmdComm.data = getWriteBattery(cmd);
        cmdComm.tag = "readBattery";
        bleManager.writeCmd(cmdComm);


    }

    /**
     * Cancels the pending forced disconnect that unbindDevice scheduled. Called after ten seconds
     * it has no effect, since the disconnect has already run.
     */
    public void removeUnindTimeout() {
        mHandler.removeMessages(0);
    }

    @Override
    public void setOtaFile(byte[] data) {
        isDFUMode = false;
        if (data == null) {
            return;
        } else {
            // A non-null image starts a UI update that sends data back through this sender; a null
            // image only clears isDFUMode.
            UIupdate mUiUpdate = new UIupdate(this, data);
            mUiUpdate.sendStartUpdateUI();
        }

    }


    @Override
    public void initCommands() {
        // Turns on notifications for the main notify characteristic and the WRN characteristic,
        // both bound to notifyCallback. Incoming data is decoded only through this registration.
        Command enableNotify = Command.newInstance();
        enableNotify.serviceUUID = SERVICE_UUID;
        enableNotify.characteristicUUID = BASIC_NOTIFY_UUID;
        enableNotify.type = Command.CommandType.ENABLE_NOTIFY;
        enableNotify.tag = "D3 enable notify";
        bleManager.writeCmd(notifyCallback, enableNotify);

        Command enableWRNNotify = Command.newInstance();
        enableWRNNotify.serviceUUID = SERVICE_UUID;
        enableWRNNotify.characteristicUUID = BASIC_WRN_UUID;
        enableWRNNotify.type = Command.CommandType.ENABLE_NOTIFY;
        enableWRNNotify.tag = "D3 enable wrn notify";
        bleManager.writeCmd(notifyCallback, enableWRNNotify);
    }

    @Override
    public void sendACK(byte CmdId, byte serialNumber) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // Echoes the device's command id and serial number, so the caller must pass the values
        // from the packet being acknowledged.
        cmd.data = getWriteResponseBytes(CmdId, serialNumber);
        cmd.tag = "sendACK";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void sendTestCommand(byte mode, byte[] data) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getTestCommandBytes(mode, data);
        cmd.tag = "sendTestCommand";
        bleManager.writeCmd(cmd);

    }

    @Override
    public void sendCheckHeartRate(SwithMode state) {
        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        // newer devices take a start/stop health check command, older ones only a start request
        boolean healthCheck = softwareInfo != null && softwareInfo.getDeviceSeq() >= 0xa0;
        // Example: seq 0xa0 or higher sends a start or stop health check of type 0x01. Below 0xa0,
        // or with no info, only ON sends the plain heart-rate request, and OFF sends nothing.
        if (!healthCheck && state != SwithMode.ON) {
            return;
        }

        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = healthCheck ? getCheckHealthDataBytes(0x01, state) : getRequestHeartRateBytes();
        cmd.tag = "sendCheckHeartRate";
        bleManager.writeCmd(cmd);
    }


    @Override
    public void sendCheckBodyTemperature(SwithMode mode) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // Unlike the other checks, this sends the mode without a device-sequence check.
        cmd.data = checkTemperatureBytes(mode);
        cmd.tag = "readWatchInfo";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void sendCheckBloodPressure(SwithMode state) {
        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        // Same device split as the heart-rate check, with health type 0x02. Older devices get the
        // same heart-rate request payload, since there is no separate one here.
        boolean healthCheck = softwareInfo != null && softwareInfo.getDeviceSeq() >= 0xa0;
        if (!healthCheck && state != SwithMode.ON) {
            return;
        }
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = healthCheck ? getCheckHealthDataBytes(0x02, state) : getRequestHeartRateBytes();
        cmd.tag = "sendCheckBloodPressure";
        bleManager.writeCmd(cmd);

    }


    @Override
    public void sendCheckBloodOxygen(SwithMode state) {
        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        // Health type 0x04 on devices with seq 0xa0 or higher. Below that, ON falls back to the
        // heart-rate request, and OFF returns without sending.
        boolean healthCheck = softwareInfo != null && softwareInfo.getDeviceSeq() >= 0xa0;
        if (!healthCheck && state != SwithMode.ON) {
            return;
        }

        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = healthCheck ? getCheckHealthDataBytes(0x04, state) : getRequestHeartRateBytes();
        cmd.tag = "sendCheckBloodOxygen";
        bleManager.writeCmd(cmd);
    }


    /**
     * The only sender that uses write-without-response. It also adds no framing, so the caller
     * supplies complete packet bytes.
     */
    public void sendUIBytes(byte[] data) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE_NO_RESPONSE;
        cmd.data = data;
        cmd.tag = "sendUIBytes";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void answerOrHangupCall(CallStatusMode mode) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // The call action is sent as the CallStatusMode ordinal cast to a byte.
        cmd.data = getAnswerOrHangupCallBytes((byte) mode.ordinal());
        cmd.tag = "answerOrHangupCall";
        bleManager.writeCmd(cmd);

    }

    @Override
    public void setSportsUnit(SportsUnitMode mode) {

        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getSportUnitBytes(mode);
        cmd.tag = "setSportsUnit";
        bleManager.writeCmd(cmd);

    }

    @Override
    public void readSportsUnit() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = readSportUnitBytes();
        cmd.tag = "readSportsUnit";
        bleManager.writeCmd(cmd);

    }


    @Override
    public void setGearBoxStatus(GearBoxMode mode) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // The gearbox commands are only reported as available when the device sequence is 0x05,
        // but they are sent whatever the device.
        cmd.data = getGearBoxStatusBytes(mode);
        cmd.tag = "setGearBoxStatus";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void setGearBoxData(GearBoxDirectMode directMode, int leftOrRight) {

        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getGearBoxDataBytes(directMode, leftOrRight);
        cmd.tag = "setGearBoxData";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void setDrinkWaterAlarm(SwithMode mode) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getDrinkWaterBytes(mode);
        cmd.tag = "setDrinkWaterAlarm";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void readDrinkWaterAlarm() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = readDrinkWaterBytes();
        cmd.tag = "readDrinkWaterAlarm";
        bleManager.writeCmd(cmd);
    }


    @Override
    public void nordicDfu(String filePath) {

        // Sets the static DFU flag before the update object is obtained.
        isDFUMode = true;
        DfuUpdate dfuUpdate = DfuUpdate.getDfuUpdate();
        // An existing DfuUpdate singleton is reused as-is, so filePath is used only when a new
        // instance has to be created.
        if (dfuUpdate == null) {
            dfuUpdate = new DfuUpdate(this, filePath);
        }
        dfuUpdate.startDfuMode();
    }

    /**
     * The two decoders hold no link to each other. mDecoder serves the main notify characteristic
     * and mDecoder2 the WRN one.
     */
    IDecoder mDecoder = null;

    IDecoder mDecoder2 = null;

    @Override
    public void setSportsState(SportsMode mode, SportsState status) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getWriteSportsStateBytes(mode, status);
        cmd.tag = "setSportsState";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void setGpsState(SwithMode status, int distance, int stepActualCount, int nowSpeed, int peiSpeed) {
        // The log labels stepActualCount as calorie; the value goes to the builder in its given
        // position.
        DebugLogger.d("setGpsState", String.format("distance=%d calorie=%d speed=%d peiSpeed=%d", distance, stepActualCount, nowSpeed, peiSpeed));
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getWriteGpsInfoBytes(status, distance, stepActualCount, nowSpeed, peiSpeed);
        cmd.tag = "setGpsState";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void syncSportResultData(int modeIndex) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getSyncSportResultDataBytes(modeIndex);
        cmd.tag = "syncSportResultData";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void readSportState() {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        cmd.data = getReadSportsStateBytes();
        cmd.tag = "readSportState";
        bleManager.writeCmd(cmd);
    }

    @Override
    public void setLanguage(LanguageMode language) {
        Command cmd = Command.newInstance();
        cmd.serviceUUID = SERVICE_UUID;
        cmd.characteristicUUID = BASIC_WRITE_UUID;
        cmd.type = Command.CommandType.WRITE;
        // The language is sent as its enum ordinal cast to a byte, so at most 256 constants can be
        // told apart.
        byte data = (byte) language.ordinal();
        cmd.data = getWriteLanguageBytes(data);
        cmd.tag = "setLanguage";
        bleManager.writeCmd(cmd);
    }

    public void setDecoder(IDecoder decoder) {
        this.mDecoder = decoder;
    }

    public void setDecoder2(IDecoder decoder) {
        this.mDecoder2 = decoder;
    }

    @Override
    public AvailableFunctions getAvailableFunctions() {
        // Built once and cached. Its methods read availableValue and the protocol version on every
        // call, so their answers follow later changes.
        if (mAvailableFunctions == null) {
            mAvailableFunctions = new AvailableFunctions() {
                @Override
                public boolean availableTimeStyle() {
                    return false;
                }

                @Override
                public boolean availableDisplayList() {
                    // Uses inverted logic. For example, availableValue 0x8000 gives false, while
                    // 0x0000 gives true.
                    return (availableValue & (1 << 15)) == 0;
                }

                @Override
                public boolean availableLongSit() {
                    return true;
                }

                @Override
                public boolean availableAllDayCheckHeart() {
                    return true;
                }

                @Override
                public boolean availableInitiativeCheckHeart() {
                    return true;
                }

                @Override
                public int maxClockCount() {
                    return 8;
                }

                @Override
                public boolean canAddOrDelClock() {
                    return true;
                }

                @Override
                public boolean availableWechatSports() {
                    // Protocol versions below 22, including an unknown version read as 0, report
                    // support. From 22 on, bit 6 decides.
                    if (getProtocolVersion() >= 22) {
                        return (availableValue & (1 << 6)) > 0;
                    }
                    return true;
                }

                @Override
                public boolean availableNotRemind() {
                    return true;
                }

                @Override
                public boolean availableBloodPress() {
                    int version = getProtocolVersion();
                    if (version < 22) return true;
                    // Below 22 it is always true. From 22 on it needs bit 1 (value 2); for
                    // example, a mask of 0x0006 passes.
                    return version >= 22 && (availableValue & 2) > 0;
                }

                @Override
                public boolean availableBloodOxygen() {
                    int version = getProtocolVersion();
                    if (version < 22) return true;
                    // Same version rule as blood pressure, but tests bit 2 (value 4).
                    return version >= 22 && (availableValue & 4) > 0;
                }

                @Override
                public boolean availableGearBox() {
                    SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
                    // Depends only on the device sequence: exactly 0x05 is true, and any other
                    // value or missing info is false.
                    if (softwareInfo != null && softwareInfo.getDeviceSeq() == 0x05) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean availableSportsUnit() {
                    int version = getProtocolVersion();
                    // Versions 20 and 21 are always true, 22 and above need bit 9, and below 20
                    // (including unknown 0) is false.
                    if (version >= 20 && version < 22) {
                        return true;
                    } else if (version >= 22 && (availableValue & (1 << 9)) > 0) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean availableUIupdate() {
                    return true;
                }

                @Override
                public boolean availableDinkWater() {
                    int version = getProtocolVersion();
                    // Only version 21 is true without the mask. From 22 on bit 7 decides, and
                    // every other version below 22 is false.
                    if (version == 21) return true;
                    return version >= 22 && (availableValue & (1 << 7)) > 0;
                }

                @Override
                public boolean availableTakaotalk() {
                    return getProtocolVersion() >= 22;
                }

                @Override
                public boolean availableSports() {
                    // Needs version 22 or higher and bit 13 both, so unknown firmware reports no
                    // sports support.
                    return getProtocolVersion() >= 22 && ((availableValue & (1 << 13)) > 0);
                }

                @Override
                public boolean availableHourMode() {
                    return false;
                }

                @Override
                public boolean availableWeather() {
                    // Bit 5 alone decides, whatever the protocol version.
                    return (availableValue & (1 << 5)) > 0;
                }

                @Override
                public boolean availableGmailSnapchat() {
                    // True only from version 23 on.
                    return getProtocolVersion() >= 23;
                }
            };
        }
        return mAvailableFunctions;
    }

    /**
     * Strips the dots and parses the digits: "2.3" gives 23 and "2.2.1" gives 221. Missing, empty
     * or non-numeric versions return 0, which the feature checks treat as an old protocol.
     */
    private int getProtocolVersion() {
        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (softwareInfo != null && softwareInfo.getProtocolVersion() != null && !TextUtils.isEmpty(softwareInfo.getProtocolVersion())) {
            try {
                return Integer.parseInt(softwareInfo.getProtocolVersion().replaceAll("\\.", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void sendMusicData(MusicInfo info) {
        // A null packet list means nothing is sent; otherwise each packet is queued in order.
        ArrayList<byte[]> list = getMusicWriteBytes(info);
        if (list == null) {
            return;
        }
        for (byte[] data : list) {
            Command cmd = Command.newInstance();
            cmd.serviceUUID = SERVICE_UUID;
            cmd.characteristicUUID = BASIC_WRITE_UUID;
            cmd.type = Command.CommandType.WRITE;
            cmd.data = data;
            cmd.tag = "sendMusicData";
            bleManager.writeCmd(cmd);
        }
    }

    @Override
    public void otaUpdate(int upgradeCmd, byte[] data) {
        // Same flow as setOtaFile, but it first stores upgradeCmd so the upgrade command is in
        // place before the UI update starts.
        isDFUMode = false;
        if (data == null) {
            return;
        } else {
            this.upgradeCmd = upgradeCmd;
            UIupdate mUiUpdate = new UIupdate(this, data);
            mUiUpdate.sendStartUpdateUI();
        }
    }

    @Override
    public void otaRelease() {

    }

    /**
     * Receives results for the enable-notify commands and the values notified on those
     * characteristics. It picks a decoder by the command's characteristic UUID.
     */
    private final class NotifyCallback implements Command.Callback {
        @Override
        public void success(CmdHandler handler, Command cmd, Object data) {
            if (cmd == null || data == null) {
                return;
            }
            // Only characteristic objects are decoded; any other data type is ignored without
            // error.
            if (data instanceof BluetoothGattCharacteristic) {
                if (cmd.characteristicUUID.equals(BASIC_NOTIFY_UUID)) {
                    if (mDecoder != null) {
                        BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) data;
                        byte[] values = bluetoothGattCharacteristic.getValue();
                        // The whole current characteristic value is handed to the decoder with its
                        // length. Decoded results go to the given handler.
                        mDecoder.decode(values.length, values, handler);
                    }

                } else if (BASIC_WRN_UUID.equals(cmd.characteristicUUID)) {
                    if (mDecoder2 != null) {
                        BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) data;
                        byte[] values = bluetoothGattCharacteristic.getValue();
                        mDecoder2.decode(values.length, values, handler);
                    }
                }
            }
        }

        @Override
        public boolean timeout(CmdHandler handler, Command cmd) {
            return false;
        }

        @Override
        public void error(CmdHandler handler, Command cmd, String msg) {

        }
    }
}
