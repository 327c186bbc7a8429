/*
 * Serializable device model entry. The user bean compares bloothname with a MAC string to look up
 * code.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;

public class DeviceModelBean implements Serializable {
    public int id;
    public String typename;
    public String icon;
    public String code;
    public String bloothname;
    public String uuid; //蓝牙uuid
    public String suportwechatversion;
}
