/*
 * Serializable device category. Its model list starts empty, so lookups can iterate it directly.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSortBean implements Serializable {
    public int id;
    public String name;
    public String icon;
    public List<DeviceModelBean> list = new ArrayList<>();
}
