/*
 * Declares the capability queries for the bound bracelet: one count of alarm slots and a yes/no
 * answer for each optional feature. Callers check these before offering or sending the matching
 * settings.
 */
package com.android.lanvofen.blecorelib.cmd;

/**
 * What the bound bracelet supports, worked out from its bind reply.
 */
public interface AvailableFunctions {
    int maxClockCount();

    boolean availableTimeStyle();

    boolean availableDisplayList();

    boolean availableLongSit();

    boolean availableAllDayCheckHeart();

    boolean availableInitiativeCheckHeart();

    boolean canAddOrDelClock();

    boolean availableWechatSports();

    boolean availableNotRemind();

    boolean availableBloodPress();

    boolean availableBloodOxygen();

    boolean availableGearBox();

    boolean availableSportsUnit();

    boolean availableUIupdate();

    boolean availableDinkWater();

    boolean availableTakaotalk();

    boolean availableSports();

    boolean availableHourMode();

    boolean availableWeather();

    boolean availableGmailSnapchat();
}
