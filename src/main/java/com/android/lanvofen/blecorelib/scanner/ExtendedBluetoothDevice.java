/*
 * Bundles one scan result, the device with its signal strength, record object and bond flag, and
 * copies its name and address into fields that filters read directly. Two instances are equal when
 * their addresses are equal.
 */
package com.android.lanvofen.blecorelib.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * 用于封装蓝牙设备扩展信息的类
 */

public class ExtendedBluetoothDevice {

    public BluetoothDevice device;
    public int rssi;
    public Object scanRecord;
    public boolean isBonded;
    public String name = "";
    public String address = "";

    public ExtendedBluetoothDevice(BluetoothDevice device, int rssi, Object scanRecord, boolean isBonded) {
        super();
        this.device = device;
        this.rssi = rssi;
        this.isBonded = isBonded;
        this.scanRecord = scanRecord;
        // getName can return null, so name may end up null despite its empty default. The device
        // itself must be non-null.
        this.name = device.getName();
        this.address = device.getAddress();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExtendedBluetoothDevice) {
            ExtendedBluetoothDevice other = (ExtendedBluetoothDevice) o;
            return address.equals(other.address);
        }
        return super.equals(o);
    }

}
