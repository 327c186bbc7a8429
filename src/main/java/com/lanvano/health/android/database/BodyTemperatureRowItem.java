/*
 * Database row for one body temperature reading, persisted through LitePal's DataSupport.
 * initBodyTemperature copies the reading's date, hourMinutes, temperature and timestamps from a
 * device bean. Id, userid, sn and the upload fields are set separately through their setters.
 */
package com.lanvano.health.android.database;

import com.android.lanvofen.blecorelib.bean.TemperatureBean;
import com.lanvano.health.android.utils.DateUtils;

import org.litepal.crud.DataSupport;


public class BodyTemperatureRowItem extends DataSupport{

    /**
     * LitePal treats an id field as the row's primary key.
     */
    private int id;

    private String date;

    private long timestamps;

    private int hourMinutes;

    private float temperature;

    /**
     * This changes only through setUploaded, and setting it leaves uplodaTime untouched.
     */
    private boolean uploaded;

    private long uplodaTime;

    /**
     * This is assigned once when the object is constructed, so it reflects creation time rather
     * than save time unless setCreateTime overrides it.
     */
    private String createTime = DateUtils.getSystemDataATime2();

    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    private String sn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Only the four reading fields are copied, so a row built this way still needs userid and sn
     * before it can be tied to a user and device.
     */
    public void initBodyTemperature(TemperatureBean bean){
        setDate(bean.getDate());
        setHourMinutes(bean.getHourMinutes());
        setTemperature(bean.getTemperature());
        setTimestamps(bean.getTimestamps());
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

    public int getHourMinutes() {
        return hourMinutes;
    }

    public void setHourMinutes(int hourMinutes) {
        this.hourMinutes = hourMinutes;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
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
}
