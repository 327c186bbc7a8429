package com.lanvano.health.android.entity;

/**
 * Theme entry with a download URL and attribute rule, plus a local selection flag.
 */
public class ThemeBean {
    public int id;
    public String name;
    public String remark;
    public String themeurl;
    public String attrrule;
    public String createtime;

    public boolean isChecked;
}
