/*
 * Encodes one blood-pressure reading as 8 bytes: the 6-byte time, then one byte each for the high
 * and low values. Its code 106 maps to protocol code 7.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 血压 data
 */

public class BloodPressureModel extends ProtocolModel {

    /**
     *测量开始时间
     */
    public Date date;
    /**
     * 低压
     */
    public byte lBloodPressure;
    /**
     * 高压
     */
    public byte hBloodPressure;

    public BloodPressureModel(){
        setCode(106);
    }

    @Override
    public byte[] getData(){
        SendPacketOper oper = new SendPacketOper(8);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.date);
        oper.write(calendar);
        // The high value goes on the wire before the low value, which is the reverse of the order
        // in which the fields are declared.
        oper.write(this.hBloodPressure);
        oper.write(this.lBloodPressure);
        return oper.getData();
    }
}
