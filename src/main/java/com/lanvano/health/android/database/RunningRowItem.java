/*
 * Workout summary row that LitePal persists and that Android components can pass to each other as
 * a Parcelable. Apart from the parcel code, the members are plain getters and setters.
 * writeToParcel and the Parcel constructor must list the same fields in the same order with the
 * same types. CREATOR is how the framework rebuilds an instance from a parcel.
 */
package com.lanvano.health.android.database;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class RunningRowItem extends DataSupport implements Parcelable {
    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one restores a public way to build an empty row.
     */
    public RunningRowItem() {
    }

    private int id;
    private int year;
    private int month;
    private int day;
    private int weekOfYear;

    private int timestamps;
    private int sportsType;
    private int sportsTime;
    private int step;
    private int distance;
    private int calorie;
    private long  sportsStartMillis;
    private long  sportsEndMillis;
    private String sn;
    private int stepRate;
    private String stepPerDis;
    /**
     * This field and averagePace are strings, which go through writeString and readString, so a
     * null value survives the round trip.
     */
    private int averageSpeed;
    private int maxSpeed;
    private int averageHeartRate;
    private int maxHeartRate;
    private String averagePace;
    private int stravaStatus;

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStepRate() {
        return stepRate;
    }

    public void setStepRate(int stepRate) {
        this.stepRate = stepRate;
    }

    public String getStepPerDis() {
        return stepPerDis;
    }

    public void setStepPerDis(String stepPerDis) {
        this.stepPerDis = stepPerDis;
    }

    public int getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public String getAveragePace() {
        return averagePace;
    }

    public void setAveragePace(String averagePace) {
        this.averagePace = averagePace;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public int getStravaStatus() {
        return stravaStatus;
    }

    public void setStravaStatus(int stravaStatus) {
        this.stravaStatus = stravaStatus;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public long getSportsStartMillis() {
        return sportsStartMillis;
    }

    public void setSportsStartMillis(long sportsStartMillis) {
        this.sportsStartMillis = sportsStartMillis;
    }

    public long getSportsEndMillis() {
        return sportsEndMillis;
    }

    public void setSportsEndMillis(long sportsEndMillis) {
        this.sportsEndMillis = sportsEndMillis;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getSportsType() {
        return sportsType;
    }

    public void setSportsType(int sportsType) {
        this.sportsType = sportsType;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Distance is stored as an int but returned as a float, so a stored 1234 reads back as 1234.0.
     */
    public float getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel stores no field names, only positions. These 22 writes must line up one-for-one
        // with the reads in the Parcel constructor, so a new field has to go into both at the same
        // position. Only this class's own fields are written.
        dest.writeInt(this.id);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.weekOfYear);
        dest.writeInt(this.timestamps);
        dest.writeInt(this.sportsType);
        dest.writeInt(this.sportsTime);
        dest.writeInt(this.step);
        dest.writeInt(this.distance);
        dest.writeInt(this.calorie);
        // The two start and end times are written as longs. Reading them back with readInt would
        // shift every value after them.
        dest.writeLong(this.sportsStartMillis);
        dest.writeLong(this.sportsEndMillis);
        // The string sn sits between the longs and stepRate here and must stay at the same point
        // in the constructor's reads.
        dest.writeString(this.sn);
        dest.writeInt(this.stepRate);
        dest.writeString(this.stepPerDis);
        dest.writeInt(this.averageSpeed);
        dest.writeInt(this.maxSpeed);
        dest.writeInt(this.averageHeartRate);
        dest.writeInt(this.maxHeartRate);
        dest.writeString(this.averagePace);
        dest.writeInt(this.stravaStatus);

    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. It is
     * protected, so outside code reaches it through CREATOR.
     */
    protected RunningRowItem(Parcel in) {
        this.id = in.readInt();
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
        this.weekOfYear = in.readInt();
        this.timestamps = in.readInt();
        this.sportsType = in.readInt();
        this.sportsTime = in.readInt();
        this.step = in.readInt();
        this.distance = in.readInt();
        this.calorie = in.readInt();
        this.sportsStartMillis = in.readLong();
        this.sportsEndMillis = in.readLong();
        this.sn=in.readString();
        this.stepRate = in.readInt();
        this.stepPerDis = in.readString();
        this.averageSpeed = in.readInt();
        this.maxSpeed = in.readInt();
        this.averageHeartRate = in.readInt();
        this.maxHeartRate = in.readInt();
        this.averagePace = in.readString();
        this.stravaStatus = in.readInt();
    }

    /**
     * The framework looks up a public static field named CREATOR to unparcel this type, so its
     * name and modifiers must stay as they are.
     */
    public static final Creator<RunningRowItem> CREATOR = new Creator<RunningRowItem>() {
        @Override
        public RunningRowItem createFromParcel(Parcel source) {
            return new RunningRowItem(source);
        }

        @Override
        public RunningRowItem[] newArray(int size) {
            // Supplies a correctly typed array when the framework unparcels an array of these
            // rows.
            return new RunningRowItem[size];
        }
    };
}
