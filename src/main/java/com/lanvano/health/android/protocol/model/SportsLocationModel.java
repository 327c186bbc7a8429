/*
 * Encodes one sports record whose payload depends on the runtime type of data. It writes the
 * sportsType byte, then a kind byte (1 for ProcessData track points, 2 for ResultData session
 * summaries, 3 for StopData end markers), then that type's fields in a fixed order. The buffer
 * holds 2 bytes plus the getLengh() of the chosen type. Its code 107 is the Location entry and
 * maps to protocol code 8. data must be assigned before getData is called.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;

public class SportsLocationModel extends ProtocolModel {
    /**
     * 运动类型
     */
    public byte sportsType;

    /**
     * 运动数据
     */
    public SportsModel.Sports data;


    public SportsLocationModel() {
        // Every new record starts with sports type 1 until a caller changes it.
        this.sportsType = 1;
        setCode(107);
    }

    @Override
    public byte[] getData() {
        // A null data fails here at getLengh(), before anything is written.
        SendPacketOper oper = new SendPacketOper(2 + this.data.getLengh()); //sportsType + 1[数据种类] + 参数长度
        oper.write(this.sportsType);
        // Any Sports implementation other than these three produces only the sportsType byte.
        if (this.data instanceof SportsLocationModel.ProcessData) {
            oper.write((byte) 1);
            oper.write(((ProcessData) this.data).calendar);
            oper.write(((ProcessData) this.data).speed);
            oper.write(((ProcessData) this.data).heartRate);
            // Coordinates are scaled by 1e8 and truncated toward zero to a long; for example,
            // 116.5 becomes 11650000000.
            long lon = (long) (((ProcessData) this.data).lon * 1e8d);
            long lat = (long) (((ProcessData) this.data).lat * 1e8d);
            oper.write(lon);
            oper.write(lat);
            oper.write(((ProcessData) this.data).altitude);
            oper.write(((ProcessData) this.data).stride);
            oper.write(((ProcessData) this.data).stepFrequency);
            oper.write(((ProcessData) this.data).locationType);
            oper.write(((ProcessData) this.data).gpsAltitude);
            oper.write(((ProcessData) this.data).gpsPrecision);
            oper.write(((ProcessData) this.data).gpsDirect);
            oper.write(((ProcessData) this.data).gpsSpeed);
            oper.write(((ProcessData) this.data).count);
        } else if (this.data instanceof SportsLocationModel.ResultData) {
            // The summary fields go out in exactly this order, which must stay in step with
            // ResultData.getLengh().
            oper.write((byte) 2);
            oper.write(((ResultData) this.data).distance);
            oper.write(((ResultData) this.data).duration);
            oper.write(((ResultData) this.data).sportsDuration);
            oper.write(((ResultData) this.data).calorie);
            oper.write(((ResultData) this.data).totalStep);
            // startTime and endTime start null in ResultData, unlike the Calendars in ProcessData
            // and StopData, which start at the creation time.
            oper.write(((ResultData) this.data).startTime);
            oper.write(((ResultData) this.data).endTime);
            oper.write(((ResultData) this.data).upDistance);
            oper.write(((ResultData) this.data).downDistance);
            oper.write(((ResultData) this.data).avgStride);
            oper.write(((ResultData) this.data).avgStepFrequency);
            oper.write(((ResultData) this.data).avgSpeed);
            oper.write(((ResultData) this.data).maxSpeed);
            oper.write(((ResultData) this.data).avgHeartRate);
            oper.write(((ResultData) this.data).maxHeartRate);
            oper.write(((ResultData) this.data).maxAltitude);
            oper.write(((ResultData) this.data).minAltitude);
            oper.write(((ResultData) this.data).avgAltitude);
            oper.write(((ResultData) this.data).avgPace);
            oper.write(((ResultData) this.data).circleCount);
        } else if (this.data instanceof SportsLocationModel.StopData) {
            oper.write((byte) 3);
            // A stop record carries only the time at which its StopData was created.
            oper.write(((StopData) this.data).calendar);
        }
        return oper.getData();
    }

    /**
     * 运动数据包
     */
    public static class ProcessData implements SportsModel.Sports {

        /**
         * Private but read by the outer getData; it holds the moment the object is created, and
         * nothing shown here changes it.
         */
        private Calendar calendar = Calendar.getInstance();
        /**
         * 步速
         */
        public short speed;
        /**
         * 心率
         */
        public short heartRate;
        /**
         * 经度
         */
        public double lon;

        /**
         * 纬度
         */
        public double lat;

        /**
         * 高度
         */
        public int altitude;

        /**
         * 步幅
         */
        public short stride;

        /**
         * 步频
         */
        public short stepFrequency;

        /**
         * 定位类型
         */
        public byte locationType;
        /**
         * gps高度
         */
        public short gpsAltitude;

        /**
         * gps精度
         */
        public short gpsPrecision;

        /**
         * gps方向
         */
        public short gpsDirect;
        /**
         * gps速度
         */
        public short gpsSpeed;
        /**
         * 循环数
         */
        public byte count;


        @Override
        public int getLengh() {
            // 44 = 6 (time) + 2 + 2 + 8 + 8 + 4 + 2 + 2 + 1 + 2 + 2 + 2 + 2 + 1, following the
            // write order in getData.
            return 44;
        }
    }

    /**
     * 运动结果数据包
     */
    public static class ResultData implements SportsModel.Sports {
        /**
         * 距离
         */
        public int distance;
        /**
         * 总时长
         */
        public int duration;

        /**
         * 运动时长
         */
        public int sportsDuration;
        /**
         * 消耗卡路里
         */
        public int calorie;
        /**
         * 总步数
         */
        public int totalStep;
        /**
         * 起始时间
         */
        public Calendar startTime;
        /**
         * 结束时间
         */
        public Calendar endTime;
        /**
         * 上升距离
         */
        public int upDistance;

        /**
         * 下降距离
         */
        public int downDistance;
        /**
         * 平均步幅
         */
        public short avgStride;

        /**
         * 平均步频
         */
        public short avgStepFrequency;

        /**
         * 平均步速
         */
        public int avgSpeed;

        /**
         * 最大步速
         */
        public int maxSpeed;
        /**
         * 平均心率
         */
        public short avgHeartRate;

        /**
         * 最大心率
         */
        public short maxHeartRate;

        /**
         * 最大海拔
         */
        public int maxAltitude;

        /**
         * 最小海拔
         */
        public int minAltitude;

        /**
         * 平均海拔
         */
        public int avgAltitude;


        /**
         * 平均配速
         */
        public short avgPace;

        /**
         * 循环次数
         */
        public short circleCount;


        @Override
        public int getLengh() {
            // 72 = 5 ints (20) + 2 times (12) + 2 ints (8) + 2 shorts (4) + 2 ints (8) + 2 shorts
            // (4) + 3 ints (12) + 2 shorts (4).
            return 72;
        }
    }

    /**
     * 结束状态数据包
     */
    public static class StopData implements SportsModel.Sports {

        /**
         * Private but read by the outer getData; it is fixed at the moment the object is created.
         */
        private Calendar calendar = Calendar.getInstance();

        @Override
        public int getLengh() {
            // The 6 bytes are the single encoded time.
            return 6;
        }
    }
}
