/*
 * Serializes a SportsReult into a packet under command code 0x6C: start and end time and state,
 * then counters, speed and heart rates in a fixed order.
 */
package com.lanvano.health.android.protocol.model;

import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

public class SportsResultModel extends ProtocolModel {

    public SportsReult result;

    public SportsResultModel(){
        setCode(0x6C);
    }
    @Override
    public byte[] getData() {
        // result must be set before getData, since it is dereferenced here first.
        DebugLogger.d("SportsResultModel",result.toString());
        // len = 6+6+1+30 = 43, covering two times, the state byte and the fields after it.
        int len = 6+6+ 1+30;
        SendPacketOper oper = new SendPacketOper(len);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(result.getStartTime()));
        // 开始时间
        oper.write(calendar);

        // The same Calendar is reset to the end time only after the start time has been written.
        calendar.setTime(new Date(result.getEndTime()));
        // 结束时间
        oper.write(calendar);

        // 体育状态
        oper.write((byte)(result.getSportsState().ordinal()+1));

        // 时长
        oper.write(result.getDuration());

        oper.write(result.getStep());

        oper.write(result.getDistance());

        oper.write(result.getCalorie());

        // 运动时间
        oper.write(result.getSportsTime());

        // 速度
        oper.write((short)(result.getSpeed()*100.0f));

        oper.write(result.getPi());

        oper.write(result.getBuping());
        oper.write(result.getBufu());

        // The byte cast keeps only the low 8 bits, so a heart rate of 150 is sent as 0x96.
        oper.write((byte)result.getMaxHeart());

        oper.write((byte)result.getAvgHeart());

        return oper.getData();
    }
}
