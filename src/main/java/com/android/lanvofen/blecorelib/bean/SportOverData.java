/*
 * Carries the summary of one finished workout and moves it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same 21 fields in the same order
 * with matching types, and CREATOR is what Android calls to rebuild an object, so a new field must
 * be added to both methods at the same place. The short fields travel as ints and are narrowed
 * back on reading.
 */
package com.android.lanvofen.blecorelib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SportOverData implements Parcelable {

	private int sportType;
	/**
	 * A long, and with date the only field not written to the parcel as an int.
	 */
	private long timestamp;
	private String date;
	private short sportTime;
	private int maxHeartRate;
	private int avgHeartRate;
	private int calories;
	private int totalDistance;
	private int maxPace;
	private int avgPace;
	private int maxSpeed;
	private int avgSpeed;
	private int maxCadence;
	private int avgCadence;
	private int avgStride;
	private int stepNumber;
	/**
	 * This and the following three fields are shorts, so values above 32767 cannot be held.
	 */
	private short weightliftingNumber;
	private short skipNumber;
	private short boxNumber;
	private short sportId;

	/**
	 * Written and read last in the parcel, but left out of toString.
	 */
	private int sportsDataCount; //可数据个数

	public int getSportType() {
		return sportType;
	}

	public void setSportType(int sportType) {
		this.sportType = sportType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public void setTotalDistance(int totalDistance) {
		this.totalDistance = totalDistance;
	}

	public int getMaxPace() {
		return maxPace;
	}

	public void setMaxPace(int maxPace) {
		this.maxPace = maxPace;
	}

	public int getAvgPace() {
		return avgPace;
	}

	public void setAvgPace(int avgPace) {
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

	public short getSportId() {
		return sportId;
	}

	public void setSportId(short sportId) {
		this.sportId = sportId;
	}

	public SportOverData() {
	}

	@Override
	public String toString() {
		return "SportOverData{" +
				"sportType=" + sportType +
				", timestamp=" + timestamp +
				", date='" + date + '\'' +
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
				", sportId=" + sportId +
				'}';
	}

	public int getSportsDataCount() {
		return sportsDataCount;
	}

	public void setSportsDataCount(int sportsDataCount) {
		this.sportsDataCount = sportsDataCount;
	}


	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the parcel layout; the Parcel constructor reads it back in exactly this
		// order, so reordering one side alone shifts every later value.
		dest.writeInt(this.sportType);
		dest.writeLong(this.timestamp);
		// writeString accepts null and readString then returns null, so a missing date comes back
		// as null.
		dest.writeString(this.date);
		// The short is widened to int here and cast back in the constructor, so every short value
		// survives the round trip unchanged.
		dest.writeInt(this.sportTime);
		dest.writeInt(this.maxHeartRate);
		dest.writeInt(this.avgHeartRate);
		dest.writeInt(this.calories);
		dest.writeInt(this.totalDistance);
		dest.writeInt(this.maxPace);
		dest.writeInt(this.avgPace);
		dest.writeInt(this.maxSpeed);
		dest.writeInt(this.avgSpeed);
		dest.writeInt(this.maxCadence);
		dest.writeInt(this.avgCadence);
		dest.writeInt(this.avgStride);
		dest.writeInt(this.stepNumber);
		dest.writeInt(this.weightliftingNumber);
		dest.writeInt(this.skipNumber);
		dest.writeInt(this.boxNumber);
		dest.writeInt(this.sportId);
		dest.writeInt(this.sportsDataCount);
	}

	/**
	 * Reached through CREATOR; each read must match writeToParcel step for step, since a long read
	 * where an int was written would misalign the rest.
	 */
	protected SportOverData(Parcel in) {
		this.sportType = in.readInt();
		this.timestamp = in.readLong();
		this.date = in.readString();
		this.sportTime = (short) in.readInt();
		this.maxHeartRate = in.readInt();
		this.avgHeartRate = in.readInt();
		this.calories = in.readInt();
		this.totalDistance = in.readInt();
		this.maxPace = in.readInt();
		this.avgPace = in.readInt();
		this.maxSpeed = in.readInt();
		this.avgSpeed = in.readInt();
		this.maxCadence = in.readInt();
		this.avgCadence = in.readInt();
		this.avgStride = in.readInt();
		this.stepNumber = in.readInt();
		this.weightliftingNumber = (short) in.readInt();
		this.skipNumber = (short) in.readInt();
		this.boxNumber = (short) in.readInt();
		this.sportId = (short) in.readInt();
		this.sportsDataCount = in.readInt();
	}

	/**
	 * Parcelable requires this public static field named CREATOR; Android uses it to rebuild
	 * objects from a parcel and to allocate arrays.
	 */
	public static final Creator<SportOverData> CREATOR = new Creator<SportOverData>() {
		@Override
		public SportOverData createFromParcel(Parcel source) {
			return new SportOverData(source);
		}

		@Override
		public SportOverData[] newArray(int size) {
			// Returns an array of nulls of the given size for the framework to fill.
			return new SportOverData[size];
		}
	};
}
