/*
 * Serializable bound-device record. Its address lookup prefers the Android identifier, then the
 * iOS identifier, then the Android MAC field.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sn;
    public String imei;
    public String simPhone;
    public String wxqrcode;
    public String deviceVersion;//当前手环版本号
    public String iosonlymark;//ios 唯一标识
    public String androidonlymark;//android 唯一标识
    public String max;
    public String androidMacAddress;
    public String ioMacAddress;

    public int lastselect;
    public String deviceNickName;//设备昵称
    public String createTime;

    /**
     * When both identifiers are empty, androidMacAddress is also written into androidonlymark, so
     * later calls take the first branch. The result can still be empty or null if that field is
     * unset.
     */
    public String getMacAddress() {
        String macAddress;
        if (!TextUtils.isEmpty(androidonlymark)) {
            macAddress = this.androidonlymark;
        } else {
            macAddress = this.iosonlymark;
        }

        if (TextUtils.isEmpty(macAddress)) {
            macAddress = this.androidonlymark = this.androidMacAddress;
        }

        return macAddress;
    }
}
