/*
 * Sport kinds, each tying a numeric code to a string resource and an icon resource. Declaration
 * order differs from code order, so values() and ordinal() do not follow the codes.
 */
package com.lanvano.health.android.entity;

import com.lanvofen.ifit.android.R;

public enum SportsType {


    /**
     * ALL and RUNNING share one icon, and codes 14 to 16 have no entry.
     */
    ALL(0, R.string.all, R.mipmap.ic_sport_run2),
    RUNNING(1, R.string.sport_run, R.mipmap.ic_sport_run2),
    WALKING(3, R.string.sport_walk, R.mipmap.ic_sport_fast_walk),
    FREETRAIN(4, R.string.sport_free_training, R.mipmap.ic_sport_free),
    YOGA(5, R.string.sport_yoga, R.mipmap.ic_sport_yuga),
    DUMBBELLS(6, R.string.sport_free_motion, R.mipmap.ic_sport_dumbbells),
    ROPE_SKIPPING(7, R.string.sport_rope_skip, R.mipmap.ic_sport_rope_skip),
    CLIMB(13, R.string.sport_climb, R.mipmap.ic_sport_climb),
    CYCLING(10, R.string.sport_cycling, R.mipmap.ic_sport_cycling),
    BOXING(8, R.string.sport_boxing, R.mipmap.ic_sport_boxing),
    BASKETBALL(9, R.string.sport_basketball, R.mipmap.ic_sport_basketball),
    FOOTBALL(11, R.string.sport_football, R.mipmap.ic_sport_football),
    BADMINTON(12, R.string.sport_badminton, R.mipmap.ic_sport_badminton),
    SWIMMING(17, R.string.sport_swimming, R.mipmap.ic_sport_swimming),
    /**
     * RUNINDOOR is declared last although its code is 2.
     */
    RUNINDOOR(2, R.string.sport_indoor_run, R.mipmap.ic_sport_runindoor);

    private int code;
    private int nameId;
    private int iconId;

    SportsType(int code, int nameId, int iconId) {
        this.code = code;
        this.nameId = nameId;
        this.iconId = iconId;
    }

    public int getCode() {
        return code;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Scans values() in declaration order for a matching code. An unknown code such as 14 falls
     * back to RUNNING, not ALL, so the result is never null.
     */
    public static SportsType getSportsType(int type) {
        for (SportsType s : SportsType.values()) {
            if (s.getCode() == type) {
                return s;
            }
        }

        return RUNNING;
    }
}
