/*
 * Decodes payloads the band sends back and turns them into beans handed to a CmdCallback.
 * paserResponse formats the command byte as two upper-case hex digits and reflectively calls the
 * private receive0xXX method of that name. Adding a command therefore means adding a method with
 * exactly that name and the (byte, byte, byte[]) signature. Most handlers read fields in a fixed
 * order with a fresh Packparser, call one callback method, and then acknowledge through
 * sendResonse when the band asked for it. setCallbacks must run before any packet is parsed, since
 * it supplies both the callback target and the CmdHandler whose cmdSender sends acknowledgements
 * and follow-up commands. The OTA handlers drive the UIupdate and DfuUpdate singletons instead of
 * only reporting through the callback.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import android.util.Log;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.DrinkWater;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.SleepRealData;
import com.android.lanvofen.blecorelib.bean.SportOverData;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SprotProcessBean;
import com.android.lanvofen.blecorelib.bean.TemperatureBean;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.dfu.DfuUpdate;
import com.android.lanvofen.blecorelib.imp.CmdHandler;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.DisplayAbleMode;
import com.android.lanvofen.blecorelib.mode.DisplayMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.MusicControlMode;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SexMode;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.mode.TimeStyleMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.pack.Packparser;
import com.android.lanvofen.blecorelib.utils.ContextUtil;
import com.android.lanvofen.blecorelib.utils.DateUtils;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.android.lanvofen.blecorelib.utils.NumberUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps no parsing state between packets, because each handler builds its own Packparser over the
 * payload. All handlers share the two fields below, which setCallbacks fills.
 */
public class BandD3Parser{

    /**
     * Tag for DebugLogger output; the OTA handlers also log through android.util.Log under a
     * separate literal tag.
     */
    private final String TAG = "WristbandParser";

    /**
     * Receives every decoded result. It stays null until setCallbacks runs, so a packet parsed
     * earlier makes its handler throw, and paserResponse only prints that exception.
     */
    private CmdCallback callbacks;
    /**
     * Supplies cmdSender for ACKs and for the commands sent after binding. receive0xFF is the only
     * handler that checks it for null.
     */
    private CmdHandler commManager;

    /**
     * 添加callbacks 并且映射CmdHandler
     * @param commManager
     */
    public void setCallbacks(CmdHandler commManager){
        // The callback reference is copied once here, so setCallbacks must be called again if the
        // handler later switches to another callback object.
        this.callbacks = commManager.getCallbacks();
        this.commManager = commManager;
    }

    /**
     *方法接收 手环返回的数据
     * @param cmdBean
     */
    public void paserResponse(CmdBean cmdBean){
        try {
            // The mask keeps a negative byte from sign-extending. Without it, cmdId 0xC1 (-63)
            // would format as ffffffc1; with it, it becomes "c1", which is upper-cased to "C1" and
            // resolves to receive0xC1.
            String methodExt = Integer.toHexString(cmdBean.getCmdId() & 0xFF).toUpperCase();
            // Pads single-digit ids so the name matches the handler: cmdId 5 gives "5", which
            // becomes "05" and resolves to receive0x05.
            if (methodExt.length() == 1) {
                methodExt = "0" + methodExt;
            }

            // 按命令字反射调用对应的 receive0xXX 方法
            Method m = BandD3Parser.class.getDeclaredMethod("receive0x" + methodExt,
                    byte.class, byte.class, byte[].class);
            // Passes the raw command byte, ack flag and payload unchanged; each handler decides
            // for itself whether to acknowledge.
            m.invoke(this, cmdBean.getCmdId(), cmdBean.getRequestAck(), cmdBean.getData());
            // Runs only after the handler returns normally, so failed packets leave no trace in
            // this log line.
            DebugLogger.d(TAG, String.format("cmd=%d requestAck=%d", cmdBean.getCmdId(), cmdBean.getRequestAck()));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blood oxygen history; the payload starts at offset 0.
     */
    private void receive0x26(byte cmdId, byte requestAck, byte[] data) {
        paserBloodOxygen(cmdId, requestAck, data, 0);
    }

    /**
     * Payload layout: year, month, day and record count, one byte each, then 3-byte records until
     * the payload is used up.
     */
    private void paserBloodOxygen(byte cmdId, byte requestAck, byte[] data, int offset) {
        Packparser master = new Packparser(data);
        master.skip(offset);
        // The year byte holds years since 2000, so 2000 is added back.
        int year = master.readByteToInt() + 2000;
        int month = master.readByteToInt();
        int day = master.readByteToInt();
        int len = master.readByteToInt();
        // An empty day returns before the callback and before the ACK, so a band that asked for an
        // acknowledgement gets none.
        if (len <= 0) {
            return ;
        }

        // len only sizes the list; the loop below stops when bytes run out, not after len records.
        List<BloodOxygen> mlist = new ArrayList<BloodOxygen>(len);

        // Each record is a 2-byte timestamp followed by a 1-byte oxygen value.
        while (master.hasNext()) {
            BloodOxygen temp = new BloodOxygen();
            // Every record carries the header date, zero-padded; month 3 and day 7 produce the
            // suffix -03-07.
            temp.setDate(String.format("%d-%02d-%02d", year, month, day));
            temp.setTimestamps(master.readShortLH());
            temp.setValue(master.readByteToInt());
            mlist.add(temp);
        }

        callbacks.onBloodOxygenReceived(mlist);

        // The ACK follows the callback, so the band is acknowledged only after the listener has
        // the data.
        sendResonse(cmdId, requestAck);
    }

    /**
     * Blood pressure history; the payload starts at offset 0.
     */
    private void receive0x25(byte cmdId, byte requestAck, byte[] data) {
        paserBloodPressure(cmdId, requestAck, data, 0);
    }

    /**
     * Uses the same 4-byte date and count header as paserBloodOxygen, followed by 4-byte records:
     * 2-byte timestamp, low byte, high byte.
     */
    private void paserBloodPressure(byte cmdId, byte requestAck, byte[] data, int offset) {
        Packparser master = new Packparser(data);
        master.skip(offset);
        int year = master.readByteToInt() + 2000;
        int month = master.readByteToInt();
        int day = master.readByteToInt();
        int len = master.readByteToInt();
        // An empty day returns without a callback and without an ACK.
        if (len <= 0) {
            return ;
        }

        List<BloodPressure> mlist = new ArrayList<BloodPressure>(len);

        while (master.hasNext()) {
            BloodPressure temp = new BloodPressure();
            temp.setDate(String.format("%d-%02d-%02d", year, month, day));
            temp.setTimestamps(master.readShortLH());
            // The low value comes before the high value in each record; swapping these reads would
            // swap the two readings.
            temp.setLow(master.readByteToInt());
            temp.setHigh(master.readByteToInt());
            mlist.add(temp);
        }

        callbacks.onBloodPressureReceived(mlist);

        sendResonse(cmdId, requestAck);
    }

    /**
     * Message-notification switches. No ACK is sent for this command.
     */
    private void receive0x40(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        long swithValue ;

        // The payload length picks the field width: 4 or more bytes are read as a 4-byte value
        // widened to long, anything shorter as a 2-byte value.
        if(data.length >= 4){
            swithValue = master.readIntLHToLong();
        }else {
            swithValue = master.readShortLH();
        }
        // Builds one MsgSwith per MessageMode in ordinal order, where ordinal i maps to bit i. For
        // example, a value of 0x5 turns ordinals 0 and 2 ON.
        MessageMode[] modes = MessageMode.values();
        List<MsgSwith> list = new ArrayList<MsgSwith>(modes.length);
        for (int i = 0; i < modes.length; i++) {
            MsgSwith t = new MsgSwith();
            t.setType(modes[i]);
            // OTHER ignores its own ordinal bit. It is ON when the value has any bit set under the
            // mask 0xFFFFFFFF80000000L, that is bit 31 or higher.
            if (t.getType() == MessageMode.OTHER) {
                t.setMode(((swithValue&(0xFFFFFFFF80000000L)) > 0) ? SwithMode.ON : SwithMode.OFF);
            } else {
                t.setMode(((swithValue & (1<<i)) > 0) ? SwithMode.ON : SwithMode.OFF);
            }

            list.add(t);
        }
        callbacks.onMessageSwitchReceived(list);
    }

    private void receive0x0B(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        // Payload is a SwithMode ordinal byte followed by a value byte. Java evaluates arguments
        // left to right, so the first byte read becomes the first argument. No ACK is sent.
        callbacks.onAlldayHeartrateReceived(SwithMode.values()[master.readByteToInt()], master.readByteToInt());
    }

    private void receive0x19(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        // Same two-byte switch-plus-value layout as receive0x0B, reported as the all-day blood
        // pressure setting.
        callbacks.onAlldayBpReceived(SwithMode.values()[master.readByteToInt()], master.readByteToInt());
    }

    private void receive0x1B(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        // Same switch-plus-value layout, reported as the all-day temperature setting.
        callbacks.onAlldayTempReceived(SwithMode.values()[master.readByteToInt()], master.readByteToInt());
    }

    private void receive0x86(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        // Same switch-plus-value layout, reported as the all-day blood oxygen setting.
        callbacks.onAlldayBoReceived(SwithMode.values()[master.readByteToInt()], master.readByteToInt());
    }

    private void receive0x0A(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        // Same switch-plus-value layout, reported as the heart-rate alarm setting.
        callbacks.onHeartrateAlarmReceived(SwithMode.values()[master.readByteToInt()], master.readByteToInt());
    }

    private void receive0x05(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        NotRemind notRemind = new NotRemind();
        // Layout: switch ordinal, start hour, start minute, end hour, end minute. The times are
        // raw signed bytes from readByte. No ACK is sent.
        notRemind.setOpened(SwithMode.values()[master.readByteToInt()]);
        notRemind.setStartHour(master.readByte());
        notRemind.setStartMin(master.readByte());
        notRemind.setEndHour(master.readByte());
        notRemind.setEndMin(master.readByte());
        callbacks.onNotRemindReceied(notRemind);
    }

    private void receive0x27(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        // The first byte is a BatteryMode ordinal and the second the level; values beyond the enum
        // size make values() throw.
        callbacks.onBatteryReceived(BatteryMode.values()[master.readByteToInt()], master.readByteToInt());
    }

    private void receive0x01(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        // The goal is a single 4-byte value. No ACK is sent.
        int target = master.readIntLH();
        callbacks.onTargetReceived(target);
    }

    //ota
    private void receive0xC1(byte cmdId, byte requestAck, byte[] data) {
        Log.d("locke", "receive0xC1");
        Packparser master = new Packparser(data);
        master.skip(0);
        // OTA start reply: type 0 means the band refused, type 1 means it accepted, and any other
        // type is ignored.
        int type = master.readByteToInt();
        int value;
        if (type == 0) {
            callbacks.onOtaUpdateReceived(OtaMode.REJECT, 0);
        } else if (type == 1) {
            // In DFU mode, with a DfuUpdate instance present, only the scan for the DFU address is
            // started and the rest of the payload is not read.
            if(CmdSender.isDFUMode&&DfuUpdate.getDfuUpdate()!=null){
                DfuUpdate.getDfuUpdate().startScanDfuAddress();
            }else {
                // Otherwise two 4-byte fields follow: the maximum packet size and the offset to
                // resume from. Both must be set on UIupdate before writeNextData sends the first
                // chunk.
                value = master.readIntLH();
                int offset = master.readIntLH();
                UIupdate.getUiUpdate().setPackMaxSize(value);
                UIupdate.getUiUpdate().setOffset(offset);
                UIupdate.getUiUpdate().writeNextData();
            }
        }

    }

    private void receive0xC3(byte cmdId, byte requestAck, byte[] data) {
        Log.d("locke", "receive0xC3");
        Packparser master = new Packparser(data);
        master.skip(0);
        int type = master.readByteToInt();
        // The offset is read for every type, so the transfer position always follows what the band
        // reports.
        int offset = master.readIntLH();
        if (type == 0) {
            // Type 0 reports progress using the value setOffset returns for the new offset.
            callbacks.onOtaUpdateReceived(OtaMode.PROGRESS, UIupdate.getUiUpdate().setOffset(offset));
        } else {
            UIupdate.getUiUpdate().setOffset(offset);
        }
        // Both branches continue the transfer by sending the next chunk.
        UIupdate.getUiUpdate().writeNextData();
    }

    private void receive0xC4(byte cmdId, byte requestAck, byte[] data) {
        Log.d("locke", "receive0xC4");
        Packparser master = new Packparser(data);
        master.skip(0);
        // Only logs the status byte; there is no callback and no ACK.
        int value = master.readByte();
        DebugLogger.d(TAG, "receive0xC4 " + value);
    }

    private void receive0xC5(byte cmdId, byte requestAck, byte[] data) {
        Log.d("locke", "receive0xC5");
        Packparser master = new Packparser(data);
        master.skip(0);
        // Final OTA result: type 0 reports FINISH at 100, and any other value reports ERROR at 0.
        int type = master.readByteToInt();
        //ota updateall finish
        if (type == 0) {
            callbacks.onOtaUpdateReceived(OtaMode.FINISH, 100);
        } else {
            callbacks.onOtaUpdateReceived(OtaMode.ERROR, 0);
        }
        // Runs after both success and error, once the result has been reported.
        UIupdate.getUiUpdate().setHeadLen();
    }

    private void receive0x0D(byte cmdId, byte requestAck, byte[] data) {
        // Reads data[0] directly, so an empty payload throws.
        byte d = data[0];
        ArrayList<TimeStyleItem> mList = new ArrayList<TimeStyleItem>(7);
        // Bits 0 to 6 map to TimeStyleMode ordinals 0 to 6, which requires at least seven
        // constants. For example, d = 0x05 turns ordinals 0 and 2 ON. No ACK is sent.
        for (int i = 0; i < 7; i++) {
            mList.add(new TimeStyleItem().setMode(((d & (1 << i)) > 0) ? SwithMode.ON : SwithMode.OFF).setStyleMode(TimeStyleMode.values()[i]));
        }
        callbacks.onTimeStyleReceived(mList);
    }

    private void receive0x0C(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        // Layout: a 2-byte enable mask for 16 DisplayMode ordinals, one ignored byte, then 1-based
        // item numbers in display order.
        int size = 16;
        List<DisplayItem> items = new ArrayList<DisplayItem>(size);
        short d = master.readShortLH();
        for (int i = 0; i < size; i++) {
            // Bit i enables DisplayMode ordinal i, which requires at least 16 constants. Bit 15
            // still tests correctly because the short sign-extends and keeps 0x8000 set.
            items.add(new DisplayItem().setEnabled(((d & (1 << i)) > 0) ?
                    DisplayAbleMode.ENABLE : DisplayAbleMode.DISABLE).setDisplayMode(DisplayMode.values()[i]));
        }

        // Counts only accepted positions, so rejected numbers leave no gaps in the order.
        int index = 0;
        // Discards the byte that sits between the mask and the position list.
        master.readByte();
        while (master.hasNext()) {
            // Converts the 1-based number to an ordinal; 0 or anything above 16 is skipped.
            // Trailing bytes 3 and 1 give ordinal 2 index 0 and ordinal 0 index 1; a repeated
            // number gets the later index.
            int d1 = master.readByte() - 1;
            if (d1 < items.size() && d1 >= 0) {
                items.get(d1).setIndex(index++);
                items.get(d1).setDisplay(true);
            }
        }
        // Sorts ascending by index. Collections.sort is stable, so items that share an index, such
        // as those never listed, keep their ordinal order.
        Collections.sort(items, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem o1, DisplayItem o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
        // No ACK is sent for this command.
        callbacks.onDisplayItemsReceived(items);
    }

    private void sendResonse(byte cmd, byte isNeedRespons) {
        // Sends an ACK only when the band set the flag to exactly 1, with status byte 0. It relies
        // on setCallbacks having set commManager.
        if (isNeedRespons == 1) {
            commManager.cmdSender.sendACK(cmd, (byte) 0);
        }
    }

    private void receive0x00(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        Person person = new Person();
        // Any non-zero sex byte means FEMALE and zero means MALE. The age, walk unit, height and
        // weight bytes follow in that order.
        person.setSex(master.readByteToInt()>0?SexMode.FEMALE:SexMode.MALE);
        person.setAge(master.readByteToInt());
        person.setWalkUnit(master.readByteToInt());
        person.setHeight(master.readByteToInt());
        person.setWeight(master.readByteToInt());
        callbacks.onPersonReceived(person);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x03(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        // Discards the leading count byte; the loop reads 5-byte records until no bytes remain.
        master.readByteToInt();
        List<Alarm> alarmList = new ArrayList<Alarm>();
        while (master.hasNext()) {
            int type = master.readByteToInt();
            int sw = master.readByteToInt();
            int h = master.readByteToInt();
            int m = master.readByteToInt();
            int r = master.readByteToInt();

            Alarm info = new Alarm();
            // Both the type and switch bytes are enum ordinals, so an out-of-range byte throws and
            // the whole list is lost.
            info.setType(ClockMode.values()[type]);
            info.setOpened(SwithMode.values()[sw]);
            info.setHour(h);
            info.setMunite(m);
            info.setRepeat(r);
            alarmList.add(info);
        }
        callbacks.onClockReceived(alarmList);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x04(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        Longsit longsit = new Longsit();
        // Layout: switch ordinal, start hour and minute, end hour and minute, repeat byte, then a
        // 2-byte duration.
        longsit.setMode(SwithMode.values()[master.readByteToInt()]);
        longsit.setStartHour(master.readByte());
        longsit.setStartMin(master.readByte());
        longsit.setEndHour(master.readByte());
        longsit.setEndMin(master.readByte());
        longsit.setRepeat(master.readByte());
        longsit.setDuration(master.readShortLH());
        callbacks.onLongsitReceived(longsit);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x1D(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        DrinkWater drinkWater = new DrinkWater();
        // Same 8-byte layout as receive0x04, reported as the drink-water reminder.
        drinkWater.setMode(SwithMode.values()[master.readByteToInt()]);
        drinkWater.setStartHour(master.readByte());
        drinkWater.setStartMin(master.readByte());
        drinkWater.setEndHour(master.readByte());
        drinkWater.setEndMin(master.readByte());
        drinkWater.setRepeat(master.readByte());
        drinkWater.setDuration(master.readShortLH());
        callbacks.onDrinkWaterReceived(drinkWater);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x06(byte cmdId, byte requestAck, byte[] data) {
        int a = data[0];
        // Bit 0 drives the first argument and bit 1 the second; a set bit selects SwithMode
        // ordinal 1, otherwise ordinal 0. For example, a = 2 gives (0, 1). Higher bits are
        // ignored.
        callbacks.onNoticeWaysReceived(SwithMode.values()[((a & 1) > 0) ? 1 : 0], SwithMode.values()[((a & 2) > 0) ? 1 : 0]);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x08(byte cmdId, byte requestAck, byte[] data) {
        int a = data[0];
        // Same two-bit decoding as receive0x06, reported as the gesture switches.
        callbacks.onGestureSwitchReceived(SwithMode.values()[((a & 1) > 0) ? 1 : 0], SwithMode.values()[((a & 2) > 0) ? 1 : 0]);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x21(byte cmdId, byte requestAck, byte[] data) {
        int a = data[0];
        // Only the value 1 passes both checks. Zero, bytes of 0x80 and above (negative as signed
        // bytes) and anything above 1 return with no callback and no ACK.
        if (a <= 0) {
            return;
        }
        if (a > 1) {
            return;
        }
        callbacks.onSyncStatusReceived(SyncStatusMode.values()[a]);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x22(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        int year = master.readByteToInt() + 2000;
        int month = master.readByteToInt();
        int day = master.readByteToInt();
        int len = master.readByteToInt();
        // Here len only sizes the list; it is not checked for zero.
        List<Sports> mList = new ArrayList<Sports>(len);

        // Reads the phone's current clock in its default time zone to decide which records are
        // still in the future.
        Calendar mCal = Calendar.getInstance();
        int tempYear = mCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to compare with the band's 1-based month.
        int tempMonth = mCal.get(Calendar.MONTH) + 1;
        int tempDay = mCal.get(Calendar.DAY_OF_MONTH);
        int h = mCal.get(Calendar.HOUR_OF_DAY);
        int m = mCal.get(Calendar.MINUTE);

        boolean isToday = (tempYear == year) && (tempMonth == month) && (tempDay == day);

        // Minutes since midnight: at 10:30 this is 630.
        int min = h * 60 + m;
        // Each record is 17 bytes: 2-byte timestamp, mode ordinal, 2-byte sports time, then 4-byte
        // steps, distance and calories. For today's date a timestamp of 700 against 630 is
        // dropped; earlier days keep every record.
        while (master.hasNext()) {
            Sports temp = new Sports();
            temp.setDate(String.format("%d-%02d-%02d", year, month, day));
            temp.setTimestamps(master.readShortLH());
            temp.setMode(SportsMode.values()[master.readByteToInt()]);
            temp.setSportsTime(master.readShortLH());
            temp.setStep(master.readIntLH());
            temp.setDistance(master.readIntLH());
            temp.setCalorie(master.readIntLH());
            // 当天尚未到达的时间点数据不上报
            if (isToday && temp.getTimestamps() > min) {
                continue;
            }
            mList.add(temp);
        }
        // The callback is skipped when no records remain, but the ACK below is still sent.
        if (!mList.isEmpty()) {
            callbacks.onSportsDataReceived(mList);
        }
        sendResonse(cmdId, requestAck);
    }

    private void receive0x23(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        int year = master.readByteToInt() + 2000;
        int month = master.readByteToInt();
        int day = master.readByteToInt();
        int len = master.readByteToInt();
        // An empty day returns before the callback and the ACK.
        if (len <= 0) {
            return ;
        }
        String date = String.format("%d-%02d-%02d", year, month, day);

        List<SleepRealData> mList = new ArrayList<>();
        while (master.hasNext()) {
            // Each record is a 2-byte time and a 1-byte sleep state.
            int time = master.readShortLHToInt();
            int state = master.readByteToInt();
            mList.add(new SleepRealData(date, time, state));
            DebugLogger.d(TAG, "sleep realData state:" + state + " time:" + time);
        }

        // Ordering by getTimeMillis makes the segments chronological whatever order the band sent
        // the points in.
        Collections.sort(mList, new Comparator<SleepRealData>() {
            @Override
            public int compare(SleepRealData o1, SleepRealData o2) {
                return (int) (o1.getTimeMillis() - o2.getTimeMillis());
            }
        });

        SleepBean sleepBean = new SleepBean();
        sleepBean.setDate(date);
        SleepRealData before;
        SleepRealData current = null;
        // 相邻两个状态点之间构成一段睡眠
        for (int i = 0; i < mList.size(); i++) {
            before = current;
            current = mList.get(i);
            // The first point opens no segment, so n points give n-1 segments and the last point's
            // state is never used. Points 60 (state 1), 120 (state 2) and 200 give segments 60-120
            // with mode 1 and 120-200 with mode 2.
            if(i>0){
                Sleep sleep = new Sleep();
                // The segment's mode comes from the earlier point's state, used as a SleepMode
                // ordinal.
                sleep.setMode(SleepMode.values()[before.getState()]);
                sleep.setStartTimestamps(before.getTimestamps());
                sleep.setEndTimestamps(current.getTimestamps());
                sleep.setDate(date);
                sleepBean.addSleep(sleep);
            }
        }
        // Reported even when only one point arrived, in which case the bean holds no segments.
        callbacks.onSleepDataReceived(sleepBean);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x24(byte cmdId, byte requestAck, byte[] data) {
        paserHeartRate(cmdId, requestAck, data, 0);
    }

    private void paserHeartRate(byte cmdId, byte requestAck, byte[] data, int offset) {
        Packparser master = new Packparser(data);
        master.skip(offset);
        // Unlike the other date headers, year, month and day come from readByte rather than
        // readByteToInt.
        int year = master.readByte() + 2000;
        byte month = master.readByte();
        byte day = master.readByte();
        int len = master.readByteToInt();

        Calendar mCal;
        int tempYear, tempMonth, tempDay, min;
        boolean isToday = false;

        mCal = Calendar.getInstance();
        tempYear = mCal.get(Calendar.YEAR);
        tempMonth = mCal.get(Calendar.MONTH) + 1;
        tempDay = mCal.get(Calendar.DAY_OF_MONTH);

        // The today check and minutes-since-midnight are computed before the empty check; for
        // other days min stays 0 but is never used.
        if (tempYear == year && tempMonth == month && tempDay == day) {
            isToday = true;
            min = mCal.get(Calendar.HOUR_OF_DAY) * 60;
            min += mCal.get(Calendar.MINUTE);
        } else {
            min = 0;
        }
        // An empty day returns without a callback and without an ACK.
        if (len <= 0) {
            return ;
        }

        List<Heartrate> mlist = new ArrayList<Heartrate>(len);

        // Each record is a 2-byte minute of day and a 1-byte rate. For today's date, minutes later
        // than the current time are skipped.
        while (master.hasNext()) {
            Heartrate heartrate = new Heartrate();
            heartrate.setDate(String.format("%d-%02d-%02d", year, month, day));
            int timeStamp = master.readShortLHToInt();
            heartrate.setTimestamps(timeStamp);
            heartrate.setHeartrate(master.readByteToInt());
            if (isToday && heartrate.getTimestamps() > min) {
                continue;
            }
            mlist.add(heartrate);
        }
        // Unlike receive0x22, the callback fires even when every record was filtered out.
        callbacks.onHeartrateReceived(mlist);
        sendResonse(cmdId, requestAck);
    }

    /**
     * 解析运动结果
     * @param cmdId
     * @param requestAck
     * @param data
     */
    private void receive0x2E(byte cmdId, byte requestAck, byte[] data) {

        // 运动结果
        Packparser master = new Packparser(data);
        // The first 2 bytes give the number of sport records; the loop runs by this count, not by
        // bytes remaining.
        short result = master.readShortLH();
        DebugLogger.d(TAG, "receive0x2E: total = " + result);
        // 有运动
        List<SportOverData> list = new ArrayList<>();
        while (result > 0) {
            // 运动ID
            short sportId = master.readShortLH();
            // 运动类型
            int sportType = master.readByteToInt();
            // A type of 0 or below consumes only the id and type bytes and counts toward the
            // total. The next record starts right after it.
            if (sportType <= 0) {
                result--;
                continue;
            }
            // 年
            int year = master.readByteToInt() + 2000;
            // 月
            int month = master.readByteToInt();
            // 日
            int day = master.readByteToInt();
            // 时
            int hour = master.readByteToInt();
            // 分
            int minute = master.readByteToInt();
            // 秒
            int second = master.readByteToInt();
            // 运动数据长度
            int sportsDataCount = master.readShortLH();

            // Fields read so far: 2-byte id, type, and year, month, day, hour, minute, second one
            // byte each, then a 2-byte data count. Next come a 2-byte sport time, max and average
            // heart rate one byte each, and 4-byte calories.
            SportOverData item = new SportOverData();
            item.setSportsDataCount(sportsDataCount);
            item.setSportType(sportType);
            item.setDate(String.format("%d-%02d-%02d", year, month, day));

            // 将日期转换时间戳
            try {
                // Parses the local date-time in the phone's default time zone into epoch
                // milliseconds. If parsing fails, the timestamp is left at whatever SportOverData
                // starts with.
                SimpleDateFormat collectDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long timestamp = collectDate.parse(String.format("%s %02d:%02d:%02d",item.getDate(), hour, minute, second)).getTime();
                item.setTimestamp(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            short sportTime = master.readShortLH();
            // 运动时间
            item.setSportTime(sportTime);
            // 最大心率
            int maxHeartRate = master.readByteToInt();
            item.setMaxHeartRate(maxHeartRate);
            // 平均心率
            int avgHeartRate = master.readByteToInt();
            item.setAvgHeartRate(avgHeartRate);
            // 运动卡路里
            int calories = master.readIntLH();
            item.setCalories(calories);
            // Types 1, 2, 3, 9, 11, 12 and 13 carry a 15-byte distance block. Types 6, 7 and 8
            // carry a 2-byte count, and all other types carry nothing more. A wrong length here
            // would shift every later record.
            if (2 == sportType ||
                1 == sportType ||
                3 == sportType ||
                9 == sportType ||
                11 == sportType ||
                12 == sportType ||
                13 == sportType) {
                // Block layout: 2-byte distance, 2-byte max and average pace, max and average
                // speed one byte each, max and average cadence one byte each, 2-byte stride, then
                // 3-byte steps.
                int totalDistance = master.readShortLHToInt();
                item.setTotalDistance(totalDistance);
                int maxPace = master.readShortLHToInt();
                item.setMaxPace(maxPace);
                int avgPace = master.readShortLHToInt();
                item.setAvgPace(avgPace);
                int maxSpeed = master.readByteToInt();
                item.setMaxSpeed(maxSpeed);
                int avgSpeed = master.readByteToInt();
                item.setAvgSpeed(avgSpeed);
                int maxCadence = master.readByteToInt();
                item.setMaxCadence(maxCadence);
                int avgCadence = master.readByteToInt();
                item.setAvgCadence(avgCadence);
                int avgStride = master.readShortLH();
                item.setAvgStride(avgStride);
                int stepNumber = master.read3ByteLH();
                item.setStepNumber(stepNumber);
                DebugLogger.d("BadnD3Parser","stepNumber:" + stepNumber);
            } else if (6 == sportType) {
                short weightliftingNumber = master.readShortLH();
                item.setWeightliftingNumber(weightliftingNumber);
            }else if (7 == sportType) {
                short skipNumber = master.readShortLH();
                item.setSkipNumber(skipNumber);
            }else if (8 == sportType) {
                short boxNumber = master.readShortLH();
                item.setBoxNumber(boxNumber);
            }

            // The id read at the start of the record is attached only once the rest has been
            // parsed.
            item.setSportId(sportId);

            // Only parsed records reach the list, so it can be shorter than the header count.
            result--;
            list.add(item);

        }

        DebugLogger.d(TAG, "receive0x2E: data = " + new Gson().toJson(list));
        // Reported even when the list is empty, and then acknowledged.
        callbacks.onSyncSportsResultReceiver(list);
        sendResonse(cmdId, requestAck);
    }

    /**
     * 解析运动心率
     * @param cmdId
     * @param requestAck
     * @param data
     */
    private void receive0x2F(byte cmdId, byte requestAck, byte[] data) {

        // The phone's time-zone hour offset is used to turn band local time into UTC.
        int hour = ContextUtil.getTimeZoneHour();
        Packparser master = new Packparser(data);
        // The 4-byte seconds value has hour × 3600 subtracted, so with an offset of 8 that is
        // 28800 seconds; it is later sent as milliseconds.
        long timestamp = master.readIntLH() - hour * 60 * 60;
        // 数据长度
        master.readByteToInt();

        List<Heartrate> mList = new ArrayList<>();
        // 心率
        while(master.hasNextLength(2)) {
            Heartrate heartrate = new Heartrate();
            // Each entry reads a 4-byte minute of day followed by a 1-byte heart rate.
            int minute = master.readIntLH();
            int value = master.readByteToInt();
            int h = minute / 60;
            int m = minute % 60;
            // 加上时区之后的小时数
            int curHour;
            // Shifts the hour by the offset and wraps it into 0-23. Minute 1410 (23:30) with
            // offset 8 gives 31, which becomes 7, so the timestamp is 450. Hour 2 with offset -5
            // gives 21.
            if (h + hour >= 24) {
                // 大于总数之后
                curHour = h + hour - 24;
            } else if (h + hour < 0) {
                // 小于总数之前
                curHour = h + hour + 24;
            } else {
                // 刚好当天
                curHour = h + hour;
            }

            heartrate.setHeartrate(value);
            heartrate.setTimestamps(curHour * 60 + m);
            mList.add(heartrate);
        }

        // Seconds are converted to milliseconds for the callback.
        callbacks.onSportsHeartReceiver(timestamp * 1000, mList);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x30(byte cmdId, byte requestAck, byte[] data) {
        //解析0X30指令,返回解析结果
        Packparser master = new Packparser(data);
        // The date bytes come from readByte, and the year adds 2000.
        int year = master.readByte() + 2000;
        int month = master.readByte();
        int day = master.readByte();
        // Unlike most handlers, the loop runs exactly this many records instead of until the bytes
        // run out.
        int value = master.readByteToInt();
        float temperature = 0.0f;
        List<TemperatureBean> list = new ArrayList<TemperatureBean>();
        while(value > 0){
            short timeStamp = master.readShortLH();
            // Splits the 2-byte minute of day, so 545 becomes hour 9 and minute 5.
            int hourIndex = timeStamp / 60;
            int minuteIndex = timeStamp % 60;
            short _temperature = master.readShortLH();
            // The raw value is divided by "10" with scale 1 and RoundingMode.FLOOR, so 365 becomes
            // 36.5.
            temperature = NumberUtils.DivideToFloat(String.valueOf(_temperature),"10", 1, RoundingMode.FLOOR);
            String str_ymd = String.format("%d-%02d-%02d",year,month,day);
            String dateTime = String.format("%s %02d:%02d",str_ymd, hourIndex,minuteIndex);


            TemperatureBean temperatureBean = new TemperatureBean();
            temperatureBean.setDate(str_ymd);
            temperatureBean.setHourMinutes(timeStamp);
            temperatureBean.setTemperature(temperature);
            // The epoch time comes from DateUtils.getTimeLong applied to a "yyyy-MM-dd HH:mm"
            // string.
            temperatureBean.setTimestamps(DateUtils.getTimeLong(dateTime));
            list.add(temperatureBean);
            DebugLogger.d(TAG, "receive0x30: temperatureBean = " + new Gson().toJson(temperatureBean));
            value --;
        }
        callbacks.onSyncBodyTemperatureReceive(list);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x31(byte cmdId, byte requestAck, byte[] data) {
        int hour = ContextUtil.getTimeZoneHour();
        Packparser master = new Packparser(data);
        // Applies the same time-zone shift as receive0x2F to the 4-byte seconds value.
        long timestamp = master.readIntLH() - hour * 60 * 60;

        // The count only sizes the list; values are read while at least 2 bytes remain.
        int miNum = master.readByteToInt();
        List<Integer> list = new ArrayList<Integer>(miNum);
        while(master.hasNextLength(2)) {
            int speed = master.readShortLH();
            list.add(speed);
        }
        // Always reported with the IMPERIAL unit and a timestamp in milliseconds.
        callbacks.onSportsPeiSpeedReceive(SportsUnitMode.IMPERIAL, timestamp * 1000, list);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Gives command 0x32 a method so the reflective lookup succeeds; the payload is ignored and no
     * ACK is sent.
     */
    private void receive0x32(byte cmdId, byte requestAck, byte[] data) {

    }

    private void receive0x17(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        // The mode byte is 1-based, so 1 maps to SportsMode ordinal 0. A 0 gives index -1, and the
        // exception that follows is printed by paserResponse.
        int mode = master.readByteToInt() - 1;
        int state = master.readByteToInt();
        callbacks.onSportsStateChangeReceive(SportsMode.values()[mode], SportsState.values()[state]);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x18(byte cmdId, byte requestAck, byte[] data) {
        int hour = ContextUtil.getTimeZoneHour();
        Packparser master = new Packparser(data);
        // Layout after the shifted 4-byte time: 4-byte duration, distance and calories, 2-byte
        // speed, 2-byte pace, 1-byte heart rate.
        long time = master.readIntLH() - hour * 60 * 60;
        int duration = master.readIntLH();
        int distance = master.readIntLH();
        // Integer division drops the remainder, so 2500 becomes 2.
        int calorie = master.readIntLH() / 1000;
        int value = master.readShortLH();
        // The speed is sent in hundredths and rebuilt as a decimal string, so 1234 becomes "12.34"
        // and then 12.34.
        float speed = Float.valueOf(String.format("%d.%02d", value / 100, value % 100));
        int peiZhongSpeed = master.readShortLH();
        int heart = master.readByteToInt();
        SprotProcessBean processBean = new SprotProcessBean();
        processBean.setTimestamp(time * 1000);//数据转化为毫秒
        processBean.setDuration(duration);
        processBean.setDistance(distance);
        processBean.setCalorie(calorie);
        processBean.setHeartRate(heart);
        processBean.setSpeed(speed);
        processBean.setPeiSpeed(peiZhongSpeed);
        callbacks.onSportsProcessDataReceive(processBean);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x61(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        master.skip(0);
        String verson = null;
        String uiVerson = null;
        // Bind reply: only type 0 carries version details. Other types report with null versions.
        int type = master.readByteToInt();
        if (type == 0) {
            String uiVersion = null;
            // An optional 3-byte field is attached to the firmware info as its protocol version.
            if (master.hasNextLength(3)) {
                 uiVersion = parserVerson(master, 3);
            }
            // The 10-byte firmware version is followed by one skipped byte and a sequence byte.
            // SoftwareManager.parserFromDevice turns them into the device software info, which is
            // then registered.
            if(master.hasNextLength(10)){
                verson = parserVerson(master, 10);
                master.skip(1);
                int seq = master.readByteToInt();
                SoftwareManager.SoftwareInfo info = SoftwareManager.parserFromDevice(verson,seq);
                info.setProtocolVersion(uiVersion);
                SoftwareManager.getManager().deviceSoftwareInfo(info);
            }
            // This 2-byte value is read whenever type is 0. It is passed on only when cmdSender is
            // a CmdSender.
            short vladao = master.readShortLH();
            if(commManager.cmdSender instanceof CmdSender){
                ((CmdSender)commManager.cmdSender).setAvailableValue(vladao);
            }
            // An optional trailing 5-byte string is parsed as the device UI software version and
            // is also handed to the callback.
            if(master.hasNextLength(5)) {
                uiVerson = parserVerson(master,5);
                SoftwareManager.getManager().setDeviceUiSoftwareInfo(SoftwareManager.parserUiVersion(uiVerson));
            }
            DebugLogger.i(TAG, "verson=" + verson);
        }
        // Type values outside ResultMode's range are reported as FAIL instead of throwing.
        if (type >= ResultMode.values().length) {
            type = ResultMode.FAIL.ordinal();
        }
        callbacks.onBindReceived(ResultMode.values()[type], verson, uiVerson);
        // After binding, the handler sets the band's clock and requests the battery level, and
        // only then sends the ACK.
        commManager.cmdSender.setSystemTime();
        commManager.cmdSender.readBattery();//款机后主动读取电量
        sendResonse(cmdId, requestAck);
    }

    /**
     * Consumes exactly i bytes and keeps only the non-zero ones, so padding anywhere in the field
     * vanishes. The string uses the platform default charset, and an all-zero field returns "".
     */
    private String parserVerson(Packparser master, int i) {
        ArrayList<Byte> mlist = new ArrayList<Byte>();
        for (int j = 0; j < i; j++) {
            int t = master.readByteToInt();
            if (t != 0) {
                mlist.add((byte)t);
            }
        }
        int len = mlist.size();
        if (len > 0) {
            byte[] buffer = new byte[mlist.size()];
            int x = 0;
            for (Byte t : mlist) {
                buffer[x++] = t;
            }
            return new String(buffer);
        }
        return "";
    }

    private void receive0x81(byte cmdId, byte requestAck, byte[] data) {
        // Only a first byte of 1 triggers the callback; the ACK is sent either way.
        if(data[0] == 1){
            callbacks.onTakePhotoReceived();
        }
        sendResonse(cmdId, requestAck);
    }

    private void receive0x80(byte cmdId, byte requestAck, byte[] data) {
        // Only a first byte of 1 reports the find-phone request; the ACK is sent either way.
        if(data[0] == 1){
            callbacks.onFindPhoneReceived();
        }
        sendResonse(cmdId, requestAck);
    }

    private void receive0x82(byte cmdId, byte requestAck, byte[] data) {
        int mode = data[0];
        // The first byte is used directly as a MusicControlMode ordinal. No ACK is sent.
        callbacks.onMusicControl(MusicControlMode.values()[mode]);
    }

    private void receive0x83(byte cmdId, byte requestAck, byte[] data) {
        int state = data[0];
        // States above 1 return with no callback and no ACK.
        if (state > 1) {
            return;
        }

        callbacks.onCallStateChangeReceived(CallStatusMode.values()[state]);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x0F(byte cmdId, byte requestAck, byte[] data) {
        Packparser master = new Packparser(data);
        // Discards the count byte; records are read while at least 7 bytes remain.
        master.readByteToInt();
        List<Alarm> alarmList = new ArrayList<Alarm>();
        while (master.hasNextLength(7)) {
            Alarm info = new Alarm();
            int type = master.readByteToInt();
            int sw = master.readByteToInt();
            int h = master.readByteToInt();
            int m = master.readByteToInt();
            int r = master.readByteToInt();
            int duration = master.readByteToInt();
            // The seventh byte gives the length of the label text that follows, so each record is
            // 7 + l bytes.
            int l = master.readByteToInt();
            if (l > 0) {
                byte[] contenBytes = new byte[l];
                for (int i = 0; i < l; i++) {
                    contenBytes[i] = master.readByte();
                }
                try {
                    // The label bytes are decoded as GBK. If that charset is unavailable, the
                    // content stays unset but the alarm is still added.
                    info.setContent(new String(contenBytes, "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            info.setType(ClockMode.values()[type]);
            info.setOpened(SwithMode.values()[sw]);
            info.setHour(h);
            info.setMunite(m);
            info.setRepeat(r);
            info.setVibrationTime(duration);
            alarmList.add(info);
        }
        callbacks.onClockReceived(alarmList);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x13(byte cmdId, byte requestAck, byte[] data) {
        int d = data[0];
        // Values above 1 fall back to ordinal 0 instead of throwing.
        if (d > 1) {
            d = 0;
        }
        callbacks.onSportsUnitReceived(SportsUnitMode.values()[d]);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x14(byte cmdId, byte requestAck, byte[] data) {
        int d = data[0];
        // Values above 1 fall back to SwithMode ordinal 0.
        if (d > 1) {
            d = 0;
        }
        callbacks.onDrinkWaterAlarmReceiver(SwithMode.values()[d]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * All sixteen commands from 0xA0 to 0xAF forward their arguments to receveTest unchanged.
     */
    private void receive0xA0(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA1(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA2(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA3(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA4(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA5(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA6(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA7(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA8(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA9(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAA(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAB(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAC(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAD(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAE(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAF(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xFF(byte cmdId, byte requestAck, byte[] data) {
        // Returns quietly on a missing or empty payload, and never sends an ACK.
        if(data == null || data.length < 1 ){
            return;
        }
        // Masking reads the byte as unsigned, so -89 becomes 0xA7.
        int requestCmd = (data[0] & 0XFF);
        // Only 0x62 and 0xA7 lead to a BLE disconnect and clear CmdSender's unbind timeout; other
        // values are ignored.
        if(requestCmd == 0x62 || requestCmd == 0xA7){
            callbacks.disConnectBle();
            if(commManager != null && commManager.cmdSender != null){
                if(commManager.cmdSender instanceof CmdSender){
                    ((CmdSender)commManager.cmdSender).removeUnindTimeout();
                }
            }
        }
    }

    private void receveTest(byte cmdId, byte requestAck, byte[] data) {
        // The ACK goes out before the callback, so the band is acknowledged even if the listener
        // throws.
        sendResonse(cmdId, requestAck);
        callbacks.onTestDataReceived(true, debug(data));
    }

	/**
	 * debug the data of hex
	 */
	public String debug(byte[] data) {
		StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF prevents sign extension, so -1 prints as "FF,". Every byte,
            // including the last, gets a trailing comma, and an empty array returns "".
            sb.append(String.format("%02X,", b & 0xFF));
        }
        return sb.toString();
    }
}
