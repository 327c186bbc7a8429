/*
 * Sports chart bucket whose equality depends on type. Years must always match; then type picks
 * year-only, week, month or day comparison.
 */
package com.lanvano.health.android.entity;

public class SportsChartBean {

    public String date;
    public int totalStep;
    public int totalDistance;
    public int totalSportsTime;
    public int totalCalorie;
    public String label;
    public long startTime;
    public long endTime;
    public String sn;
    public int type;
    public int year;
    public int month;
    public int day;
    public int weekOfYear;
    public boolean isChecked;

    /**
     * Type 3 compares year only, type 1 adds weekOfYear, type 2 adds month, and any other type
     * needs month and day. For example, two type 1 beans in week 5 of the same year are equal even
     * if their months differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SportsChartBean that = (SportsChartBean) o;

        if (year != that.year) {
            return false;
        }

        // Only this bean's type is consulted; that.type plays no part.
        if (type == 3) {
            return true;
        } else if (type == 1) {
            return weekOfYear == that.weekOfYear;
        } else if (month != that.month) {
            return false;
        } else if (type == 2) {
            return true;
        }

        return day == that.day;
    }

    /**
     * Computed as 31*(31*year+month)+day; type and week are left out. For year 2, month 3, day 5
     * this gives 31*65+5 = 2020.
     */
    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + month;
        result = 31 * result + day;
        return result;
    }
}
