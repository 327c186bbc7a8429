/*
 * Flat FAQ item with type, content URL and device-type identifiers, all held as strings.
 */
package com.lanvano.health.android.entity;

public class ProblemBean {
    public String type_id;
    public String type_name;
    public String id;
    public String content;
    public String createtime;
    public String contenturl;
    public String name;
    public String title;
    public String code;
    public String devicetypeid;

}
