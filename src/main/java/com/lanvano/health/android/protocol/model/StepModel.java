/*
 * Writes a date followed by distance, step count and calories into a packet under command code
 * 0x64.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

public class StepModel extends ProtocolModel {

    public Date date;

    public int distance;

    public int stepCount;

    public int calories;

    public StepModel(){
        setCode(0x64);
    }

    @Override
    public byte[] getData() {
        // 6 + 4*3 = 18, matching three int fields after the date; date must be non-null before
        // getData.
        int len = 6+4*3;
        SendPacketOper oper = new SendPacketOper(len);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        oper.write(calendar);
        oper.write(distance);
        oper.write(stepCount);
        oper.write(calories);


        return oper.getData();
    }
}
