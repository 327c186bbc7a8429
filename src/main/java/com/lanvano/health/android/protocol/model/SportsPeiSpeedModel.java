/*
 * Packs a timestamp and a list of values, each followed by a unit byte, into a packet under
 * command code 0x6d.
 */
package com.lanvano.health.android.protocol.model;

import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SportsPeiSpeedModel extends ProtocolModel {


    // 数值列表
    public List<Integer> values;

    // 公制/英制
    public SportsUnitMode mode;

    public long timestamp;

    public SportsPeiSpeedModel(){
        setCode(0x6d);
    }

    @Override
    public byte[] getData() {
        int values_count = values.size();
        // Size is 6 + 1 + 3 per value; for 4 values that is 6+1+8+4 = 19.
        SendPacketOper oper = new SendPacketOper(6+1+values_count*2+values_count);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));

        oper.write(calendar);

        oper.write((byte)values_count);

        for (Integer value : values) {
            oper.write(value.shortValue());

            // The unit byte repeats after every value: 1 for METRIC, 2 for anything else,
            // including null.
            oper.write((byte)(mode == SportsUnitMode.METRIC?0x01:0x02));
        }

        return oper.getData();
    }
}
