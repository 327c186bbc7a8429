/*
 * Serializes a sports record into a byte packet under command code 0x67. Callers fill the summary
 * fields and add SevenMinSports, SingerSports or RunningSports blocks to sportsList. getData first
 * asks each block for getLengh() to size the SendPacketOper buffer. It then writes the summary and
 * each non-empty block in list order. Block start and end times are strings that getData parses
 * with one shared SimpleDateFormat and writes as Calendar values.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SportsModel extends ProtocolModel {

    /**
     * 运动类型
     */
    public byte sportsType;
    public byte totalCount;
    public byte precernt;
    public int totalDuration;
    public int calories;
    public byte sportsLevel;     //运动强度
    /**
     * Blocks are written in list order. A SevenMinSports with no items is skipped and is not
     * counted in the block count.
     */
    public ArrayList<Sports> sportsList = new ArrayList<>();

    /**
     * getLengh reports how many bytes a block adds to the buffer size computed in getData, so it
     * has to stay in step with what getData writes for that block type.
     */
    public interface Sports {
        int getLengh();
    }

    /**
     * 七分钟锻炼类型
     */
    public static class SevenMinSports implements Sports {

        public String sportsStartTime; //运动开始时间
        public String sportsEndTime;   //运动结束时间
        public byte groupIndex;        //锻炼分组
        public byte groupPercent;      //该组锻炼的完成百分比
        /**
         * Capacity 13 is only the initial size; more items may be added, and each one adds 16 to
         * getLengh.
         */
        public ArrayList<SevenMinSportItem> sportItems = new ArrayList<>(13);

        @Override
        public int getLengh() {
            int length = sportItems.size();
            // An empty group reports 0, so getData neither reserves space for it nor counts it as
            // a block.
            if (length == 0) return 0;
            // 16 per item equals the Java sizes of the seven item fields (1+4+1+2+2+2+4). For 3
            // items the block length is 7+48+8 = 63.
            length = 7 + length * 16 + 8;
            return length;
        }
    }

    /**
     * One action inside a seven-minute group; getData writes its fields in declaration order.
     */
    public static class SevenMinSportItem {
        public byte actionType;
        public int sportsTime;      //运动时长
        public byte precernt;
        public short count;         //记时运动目标
        public short finishCount;   //记时运动进度值
        public short tagetCount;    //计次运动目标值
        public int calories;
    }

    /**
     * 跑步类型
     */
    public static class RunningSports implements Sports {

        public String sportsStartTime;
        public String sportsEndTime;
        public byte actionType;
        public int sportsTime;
        public byte stepRate;     //步率
        public int steps;
        public int calories;
        public byte avgHeartrate;
        public byte maxHeartrate;
        public byte minHeartrate;

        @Override
        public int getLengh() {
            // Constant, because getData always writes the same two times and eight fields for a
            // running block.
            return 7 + 22;
        }
    }

    /**
     * 单纯运动类型
     */
    public static class SingerSports implements Sports {

        public String sportsStartTime;
        public String sportsEndTime;
        public byte actionType;
        public int sportsTime;
        public short finishCount;
        public int calories;

        @Override
        public int getLengh() {
            // Constant for the same reason: two times and four fields are always written.
            return 7 + 16;
        }
    }

    public SportsModel() {
        // Sets the command code this model is sent under, through the ProtocolModel base.
        setCode(0x67);
    }

    @Override
    public byte[] getData() {

        //动态计算长度

        int sportsLen = 0;
        // Counts only blocks with a positive length, matching the empty-group skip in the write
        // loop, so the count byte agrees with the blocks actually written.
        int blockCount = 0;
        for (int i = 0; i < sportsList.size(); i++) {
            Sports sports = sportsList.get(i);
            int blockLen = sports.getLengh();
            sportsLen += blockLen;
            if (blockLen > 0) blockCount++;
        }

        // 13 = 6+7 matches the Java sizes of the seven summary fields written first
        // (1+1+1+4+4+1+1). With one running block and one empty seven-minute group, len = 13 + 29
        // + 0 = 42.
        int len = 6 + sportsLen + 7;
        SendPacketOper oper = new SendPacketOper(len);
        // Every time string in a block must match this pattern; otherwise parse throws and writing
        // stops.
        SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            /*运动类型*/
            oper.write(sportsType);

            /*完成动作个数*/
            oper.write(totalCount);

            /*完成百分比*/
            oper.write(precernt);

            /*总时长*/
            oper.write(totalDuration);

            /*总热量*/
            oper.write(calories);

            /*运动强度*/
            oper.write(sportsLevel);

            /*运动组数或类型*/
            oper.write((byte) blockCount);

            // One Calendar is reused for all times; each setTime replaces the previous value
            // before it is written.
            Calendar cal = Calendar.getInstance();
            for (int i = 0; i < sportsList.size(); i++) {
                Sports sports = sportsList.get(i);
                // The matched type decides which fields are written and in what order, and each
                // branch must agree with that type's getLengh.
                if (sports instanceof SevenMinSports) {

                    /*每组动作数量*/
                    int actionCount = ((SevenMinSports) sports).sportItems.size();

                    //如果该组没有完成的项目
                    if (actionCount == 0) continue;

                    /*锻炼分组*/
                    oper.write(((SevenMinSports) sports).groupIndex);

                    /*运动开始时间*/
                    cal.setTime(sfm.parse(((SevenMinSports) sports).sportsStartTime));
                    oper.write(cal);

                    /*运动结束时间*/
                    cal.setTime(sfm.parse(((SevenMinSports) sports).sportsEndTime));
                    oper.write(cal);

                    /*该组锻炼完成百分比*/
                    oper.write(((SevenMinSports) sports).groupPercent);

                    /*每组动作数量*/
                    oper.write((byte) ((SevenMinSports) sports).sportItems.size());
                    // Items are written in list order, each in the field order of
                    // SevenMinSportItem.
                    for (int j = 0; j < actionCount; j++) {
                        SevenMinSportItem item = ((SevenMinSports) sports).sportItems.get(j);

                        /*运动类型*/
                        oper.write(item.actionType);

                        /*完成时长*/
                        oper.write(item.sportsTime);

                        /*完成目标百分比*/
                        oper.write(item.precernt);

                        /*记时动作*/
                        oper.write(item.count);
                        /*记时动作实际值*/
                        oper.write(item.finishCount);
                        /*计次动作*/
                        oper.write(item.tagetCount);

                        /*消耗卡路里*/
                        oper.write(item.calories);
                    }
                } else if (sports instanceof SingerSports) {

                    /*运动开始时间*/
                    cal.setTime(sfm.parse(((SingerSports) sports).sportsStartTime));
                    oper.write(cal);

                    /*运动结束时间*/
                    cal.setTime(sfm.parse(((SingerSports) sports).sportsEndTime));
                    oper.write(cal);

                    /*运动类型*/
                    oper.write(((SingerSports) sports).actionType);

                    /*时长*/
                    oper.write(((SingerSports) sports).sportsTime);

                    /*完成次数*/
                    oper.write(((SingerSports) sports).finishCount);

                    /*消耗卡路里*/
                    oper.write(((SingerSports) sports).calories);
                } else if (sports instanceof RunningSports) {
                    /*运动开始时间*/
                    cal.setTime(sfm.parse(((RunningSports) sports).sportsStartTime));
                    oper.write(cal);

                    /*运动结束时间*/
                    cal.setTime(sfm.parse(((RunningSports) sports).sportsEndTime));
                    oper.write(cal);

                    /*运动类型*/
                    oper.write(((RunningSports) sports).actionType);

                    /*时长*/
                    oper.write(((RunningSports) sports).sportsTime);

                    /*步率*/
                    oper.write(((RunningSports) sports).stepRate);

                    /*步数*/
                    oper.write(((RunningSports) sports).steps);

                    /*消耗卡路里*/
                    oper.write(((RunningSports) sports).calories);

                    /*平均心率*/
                    oper.write(((RunningSports) sports).avgHeartrate);

                    /*最大心率*/
                    oper.write(((RunningSports) sports).maxHeartrate);

                    /*最小心率*/
                    oper.write(((RunningSports) sports).minHeartrate);
                }
            }
        } catch (ParseException e) {
            // A ParseException ends writing at the failing time string, and the buffer is still
            // returned with whatever was written before it.
            e.printStackTrace();
        }

        return oper.getData();
    }
}
