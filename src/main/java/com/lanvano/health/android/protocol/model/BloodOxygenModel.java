/*
 * Encodes one blood-oxygen reading as 7 bytes: the 6-byte measurement time followed by a 1-byte
 * value. Its code 105 maps to protocol code 6 in ModelCode.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

public class BloodOxygenModel  extends ProtocolModel {
    /**
     *测量开始时间
     */
    public Date date;

    /**
     * 血氧
     */
    public byte bloodOxygen;


    public BloodOxygenModel(){
        setCode(105);
    }

    /**
     * 获取数据包
     */
    @Override
    public byte[] getData(){
        SendPacketOper oper = new SendPacketOper(7);
        Calendar calendar = Calendar.getInstance();
        // date must be set before getData, because Calendar.setTime needs a non-null Date.
        calendar.setTime(this.date);
        oper.write(calendar);
        oper.write(this.bloodOxygen);
        return oper.getData();
    }
}
