/*
 * Encodes one sleep session. The layout is the 6-byte start time, the 6-byte end time and a 1-byte
 * segment count, then for each segment a state byte and its 6-byte start and end times. Its code
 * 102 maps to protocol code 3. The sleepList built in the constructor is filled by callers before
 * getData.
 */
package com.lanvano.health.android.protocol.model;

import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 睡眠数据包
 */
public class SleepModel extends ProtocolModel {
    /**
     * 开始时间
     */
    public long sleepStartTime;
    /**
     * 结束时间
     */
    public long sleepEndTime;

    /**
     * 睡眠段信息
     */
    public List<Sleep> sleepList;

    public SleepModel() {
        sleepList = new ArrayList<>();
        setCode(102);
    }

    @Override
    public byte[] getData() {
        // For example, a session with 3 segments gets a buffer of 13 + 3 × 13 = 52 bytes.
        SendPacketOper oper = new SendPacketOper(13 + 13 * sleepList.size()); //13 状态【1】+开始时间【6】+结束时间【6】
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.sleepStartTime);
            oper.write(calendar);
            calendar.setTimeInMillis(this.sleepEndTime);
            oper.write(calendar);
            // Only the low 8 bits of the segment count are kept.
            oper.write((byte) sleepList.size());
            for (int i = 0; i < sleepList.size(); i++) {
                // One Calendar is reused for every time written; each setTime replaces the
                // previous value before that value is written.
                byte sleepState = getSleepState(sleepList.get(i).getMode());
                oper.write(sleepState);
                // The start value is treated as minutes of the day: 1410 becomes "23:30" on the
                // date that DateUtils.getDateYMD returns. The string is parsed back at minute
                // precision, so seconds are dropped.
                calendar.setTime(format.parse(String.format("%s %02d:%02d", DateUtils.getDateYMD(sleepList.get(i).getDate(), sleepList.get(i).getStartTimestamps()), sleepList.get(i).getStartTimestamps() / 60, sleepList.get(i).getStartTimestamps() % 60)));
                oper.write(calendar);
                calendar.setTime(format.parse(String.format("%s %02d:%02d",DateUtils.getDateYMD(sleepList.get(i).getDate(), sleepList.get(i).getEndTimestamps()), sleepList.get(i).getEndTimestamps() / 60, sleepList.get(i).getEndTimestamps() % 60)));
                oper.write(calendar);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return oper.getData();
    }

    /**
     * Maps DEEP to 2 and LIGHT to 3; every other mode, including null, becomes 1.
     */
    private byte getSleepState(SleepMode mode) {
        if (mode == SleepMode.DEEP)
            return 2;
        if (mode == SleepMode.LIGHT)
            return 3;
        return 1; //无
    }
}
