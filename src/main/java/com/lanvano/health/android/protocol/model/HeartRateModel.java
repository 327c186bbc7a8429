/*
 * Encodes one heart-rate reading as 8 bytes: the 6-byte measurement time followed by a 2-byte
 * short. Its code 101 maps to protocol code 2.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

public class HeartRateModel  extends ProtocolModel {
    /**
     *测量开始时间
     */
    public Date date;

    /**
     * 心率
     */
    public short heartRate;


    public HeartRateModel(){
        setCode(101);
    }

    /**
     * 获取数据包
     */
    @Override
    public byte[] getData(){
        SendPacketOper oper = new SendPacketOper(8);
        Calendar calendar = Calendar.getInstance();
        // date must be set before getData, because Calendar.setTime needs a non-null Date.
        calendar.setTime(this.date);
        oper.write(calendar);
        oper.write(heartRate);
        return oper.getData();
    }
}
