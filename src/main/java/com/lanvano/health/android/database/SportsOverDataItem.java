/*
 * Holds one finished workout summary as a LitePal-stored row that can also travel as an Android
 * Parcel and be encoded as an upload packet. initSpotsOverData fills the metrics from a device
 * SportOverData. sn, userid and sportId must be set separately, because that copy leaves them
 * untouched and the packet header reads them. getData picks one of three byte layouts by
 * sportType, each starting with the shared header from getSendPacketOper. changeUploadState
 * records the upload result and saves the row again, and writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.lanvano.health.android.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.lanvofen.blecorelib.bean.SportOverData;
import com.lanvano.health.android.protocol.IProtocolModel;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.util.Calendar;

import org.litepal.crud.DataSupport;

public class SportsOverDataItem extends DataSupport implements Parcelable ,
    IProtocolModel{

    /**
     * Database row id; not filled by initSpotsOverData, and written first in the Parcel layout.
     */
    private int id;
    private String date;
    /**
     * Passed with length 10 to BCDUtil.str2Bcd when the packet header is built.
     */
    private String sn;
    /**
     * Start time in epoch milliseconds; every packet layout derives both its start and end
     * Calendar from it.
     */
    private long timestamps;
    /**
     * Converted by ContextUtil.toInt and written as the first header field.
     */
    private String userid;
    /**
     * Selects the packet layout in getData: 1–3, 4–5 or 6–8; any other value yields an empty
     * array.
     */
    private int sportType;
    private int sportId;//运动记录编号

    /**
     * Multiplied by 1000 and added to the millisecond start, so it counts seconds; e.g. 90 puts
     * the end time 90,000 ms later. As a short it holds at most 32767.
     */
    private short sportTime;
    private int maxHeartRate;
    private int avgHeartRate;
    private int calories;

    private int totalDistance;
    private int maxPace;
    private int avgPace;

    /**
     * Both speeds are sent scaled: a value of 5 becomes (int)(5*3.6*100) = 1800.
     */
    private int maxSpeed;
    private int avgSpeed;

    private int maxCadence;
    private int avgCadence;
    private int avgStride;
    private int stepNumber;

    /**
     * Only one of these three counts is sent, picked by sportType in getDumbbellSkipBoxData.
     */
    private short weightliftingNumber;
    private short skipNumber;
    private short boxNumber;

    /**
     * False from the default constructor; changed only through setUploaded or changeUploadState.
     */
    private boolean uploaded;
    private long uplodaTime;  //上传网络的时间

    /**
     * Stamped from DateUtils at construction; the Parcel constructor then replaces it with the
     * parcelled value.
     */
    private String createTime;


    /**
     * Every new item starts as not uploaded and with createTime set to the current system time.
     */
    public SportsOverDataItem(){
        uploaded = false;
        createTime=DateUtils.getSystemDataATime2();
    }

    /**
     * Copies the device metrics only; id, sn, userid, sportId, uploaded, uplodaTime and createTime
     * keep their current values. Set sn, userid and sportId before calling getData, because the
     * header reads them.
     */
    public void initSpotsOverData(SportOverData sportOverData){
        avgCadence=sportOverData.getAvgCadence();
        avgHeartRate=sportOverData.getAvgHeartRate();
        avgPace=sportOverData.getAvgPace();
        avgSpeed=sportOverData.getAvgSpeed();
        avgStride=sportOverData.getAvgStride();
        boxNumber=sportOverData.getBoxNumber();
        calories=sportOverData.getCalories();
        date=sportOverData.getDate();
        maxCadence=sportOverData.getMaxCadence();
        maxHeartRate=sportOverData.getMaxHeartRate();
        maxPace=sportOverData.getMaxPace();
        maxSpeed=sportOverData.getMaxSpeed();
        skipNumber=sportOverData.getSkipNumber();
        sportTime=sportOverData.getSportTime();
        sportType=sportOverData.getSportType();
        stepNumber=sportOverData.getStepNumber();
        timestamps=sportOverData.getTimestamp();
        totalDistance=sportOverData.getTotalDistance();
        weightliftingNumber=sportOverData.getWeightliftingNumber();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side only shifts every later read. The short fields arrive as ints and are narrowed
     * back.
     */
    protected SportsOverDataItem(Parcel in) {
        createTime=DateUtils.getSystemDataATime2();
        id = in.readInt();
        date = in.readString();
        sn = in.readString();
        timestamps = in.readLong();
        userid = in.readString();
        sportType = in.readInt();
        sportId = in.readInt();
        sportTime = (short)in.readInt();
        maxHeartRate = in.readInt();
        avgHeartRate = in.readInt();
        calories = in.readInt();
        totalDistance = in.readInt();
        maxPace = in.readInt();
        avgPace = in.readInt();
        maxSpeed = in.readInt();
        avgSpeed = in.readInt();
        maxCadence = in.readInt();
        avgCadence = in.readInt();
        avgStride = in.readInt();
        stepNumber = in.readInt();
        weightliftingNumber = (short)in.readInt();
        skipNumber = (short)in.readInt();
        boxNumber = (short)in.readInt();
        // A byte of 0 means false and any other value means true, matching the 1 or 0 written.
        uploaded = in.readByte() != 0;
        uplodaTime = in.readLong();
        createTime = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public short getSportTime() {
        return sportTime;
    }

    public void setSportTime(short sportTime) {
        this.sportTime = sportTime;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(short totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(short maxPace) {
        this.maxPace = maxPace;
    }

    public int getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(short avgPace) {
        this.avgPace = avgPace;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getAvgStride() {
        return avgStride;
    }

    public void setAvgStride(int avgStride) {
        this.avgStride = avgStride;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public short getWeightliftingNumber() {
        return weightliftingNumber;
    }

    public void setWeightliftingNumber(short weightliftingNumber) {
        this.weightliftingNumber = weightliftingNumber;
    }

    public short getSkipNumber() {
        return skipNumber;
    }

    public void setSkipNumber(short skipNumber) {
        this.skipNumber = skipNumber;
    }

    public short getBoxNumber() {
        return boxNumber;
    }

    public void setBoxNumber(short boxNumber) {
        this.boxNumber = boxNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public long getUplodaTime() {
        return uplodaTime;
    }

    public void setUplodaTime(long uplodaTime) {
        this.uplodaTime = uplodaTime;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    /**
     * Parcelable requires this static CREATOR field; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<SportsOverDataItem> CREATOR = new Creator<SportsOverDataItem>() {
        @Override
        public SportsOverDataItem createFromParcel(Parcel in) {
            return new SportsOverDataItem(in);
        }

        @Override
        public SportsOverDataItem[] newArray(int size) {
            return new SportsOverDataItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel format; keep it in step with
        // SportsOverDataItem(Parcel).
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(sn);
        dest.writeLong(timestamps);
        dest.writeString(userid);
        dest.writeInt(sportType);
        dest.writeInt(sportId);
        // Short fields are widened to int here and cast back to short when read.
        dest.writeInt(sportTime);
        dest.writeInt(maxHeartRate);
        dest.writeInt(avgHeartRate);
        dest.writeInt(calories);
        dest.writeInt(totalDistance);
        dest.writeInt(maxPace);
        dest.writeInt(avgPace);
        dest.writeInt(maxSpeed);
        dest.writeInt(avgSpeed);
        dest.writeInt(maxCadence);
        dest.writeInt(avgCadence);
        dest.writeInt(avgStride);
        dest.writeInt(stepNumber);
        dest.writeInt(weightliftingNumber);
        dest.writeInt(skipNumber);
        dest.writeInt(boxNumber);
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeLong(uplodaTime);
        dest.writeString(createTime);
    }

    @Override
    public short getCode() {
        // The same command code 0x06 is returned for every sport type; the layouts differ only in
        // getData.
        return 0x06;
    }

    @Override
    public byte[] getData() {
        // Types 1–3 use the running layout with distance, pace, speed, cadence, stride and steps.
        // Types 4–5 carry only time, heart rate and calories, and 6–8 add a repetition count.
        switch (sportType){
            case 0x01:
            case 0x02:
            case 0x03:
                return getRunData();

            case 0x04:
            case 0x05:
                return getFreeYogaData();


            case 0x06:
            case 0x07:
            case 0x08:
                return getDumbbellSkipBoxData();
        }

        // Unknown sport types produce an empty payload rather than an exception.
        return new byte[0];
    }

    @Override
    public void changeUploadState(boolean isUploadServerSucceed, long serverTime) {
        // Stores the server result and time, then save() writes the row back through LitePal so
        // the state persists.
        setUploaded(isUploadServerSucceed);
        setUplodaTime(serverTime);
        save();
    }


    /**
     * Builds the common header and returns the writer positioned after it. Its capacity is len +
     * 18, so each caller's len covers only its own body. The header holds userid, sn, sportType, a
     * fixed 2 and sportId narrowed to a short.
     */
    private SendPacketOper getSendPacketOper(int len){
        SendPacketOper operator=new SendPacketOper(len+18);
        operator.write(ContextUtil.toInt(userid));
        operator.write(BCDUtil.str2Bcd(sn,10));
        operator.write((byte) sportType);
        operator.write((byte) 2);
        // Only the low 16 bits of sportId are sent; e.g. 65537 goes out as 1.
        operator.write((short) sportId);
        return operator;
    }

    private byte[] getRunData(){
        // 51 is the body size for the running fields written below.
        SendPacketOper operator=getSendPacketOper(51);

        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(timestamps);
        operator.write(calendar);
        Calendar calendar2=Calendar.getInstance();
        // sportTime*1000 is int arithmetic, widened by the addition to the long start; the short
        // maximum of 32767 gives 32,767,000, which fits in an int.
        calendar2.setTimeInMillis(timestamps+this.sportTime*1000);
        operator.write(calendar2);
        operator.write((int)sportTime);
        operator.write(totalDistance);
        operator.write(maxPace);
        operator.write(avgPace);
        // Truncation happens after scaling, so a speed of 2 becomes 720 and 0 stays 0.
        operator.write((int)(maxSpeed*3.6*100));
        operator.write((int)(avgSpeed*3.6*100));
        operator.write(this.avgCadence);
        // Only the low 8 bits of the stride are sent.
        operator.write((byte) this.avgStride);
        operator.write(stepNumber);
        // The char cast keeps 16 bits and the byte cast keeps the low 8, so 200 is sent as the
        // byte 0xC8 (Java value -56).
        operator.write((byte)(char) this.maxHeartRate);
        operator.write((byte)(char) this.avgHeartRate);
        operator.write(this.calories);

        return operator.getData();
    }

    private byte[] getFreeYogaData(){
        // A smaller body of 22, because only time, heart rate and calories follow the header.
        SendPacketOper operator=getSendPacketOper(22);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(timestamps);
        operator.write(calendar);
        Calendar calendar2=Calendar.getInstance();
        calendar2.setTimeInMillis(timestamps+(this.sportTime*1000));
        operator.write(calendar2);
        operator.write((int)sportTime);

        operator.write((byte)(char) this.maxHeartRate);
        operator.write((byte)(char) this.avgHeartRate);
        operator.write(this.calories);

        return operator.getData();
    }

    private byte[] getDumbbellSkipBoxData(){
        // Two more than the 22 of the free/yoga layout, matching the extra short written at the
        // end.
        SendPacketOper operator=getSendPacketOper(24);

        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(timestamps);
        operator.write(calendar);
        Calendar calendar2=Calendar.getInstance();
        calendar2.setTimeInMillis(timestamps+this.sportTime*1000);
        operator.write(calendar2);
        operator.write((int)sportTime);
        operator.write((byte)(char) this.maxHeartRate);
        operator.write((byte)(char) this.avgHeartRate);
        operator.write(this.calories);
        // Stays 0 if sportType is outside 6–8, though getData calls this method only for those
        // values.
        short action=0;
        if (this.sportType == 0x06)
            action=this.weightliftingNumber;
        else if (this.sportType == 0x07)
            action=this.skipNumber;
        else if (this.sportType == 0x08)
            action=this.boxNumber;
        operator.write(action);
        return operator.getData();
    }


    @Override
    public String toString() {
        // Lists every field in declaration order, including userid and sn.
        return "SportsOverDataItem{" +
                "id=" + id +
                ", date='" + date + '\'' +
                ", sn='" + sn + '\'' +
                ", timestamps=" + timestamps +
                ", userid='" + userid + '\'' +
                ", sportType=" + sportType +
                ", sportId=" + sportId +
                ", sportTime=" + sportTime +
                ", maxHeartRate=" + maxHeartRate +
                ", avgHeartRate=" + avgHeartRate +
                ", calories=" + calories +
                ", totalDistance=" + totalDistance +
                ", maxPace=" + maxPace +
                ", avgPace=" + avgPace +
                ", maxSpeed=" + maxSpeed +
                ", avgSpeed=" + avgSpeed +
                ", maxCadence=" + maxCadence +
                ", avgCadence=" + avgCadence +
                ", avgStride=" + avgStride +
                ", stepNumber=" + stepNumber +
                ", weightliftingNumber=" + weightliftingNumber +
                ", skipNumber=" + skipNumber +
                ", boxNumber=" + boxNumber +
                ", uploaded=" + uploaded +
                ", uplodaTime=" + uplodaTime +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
