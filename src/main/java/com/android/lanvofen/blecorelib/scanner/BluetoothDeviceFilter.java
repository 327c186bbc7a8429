/*
 * Decides whether a scanned device passes a caller-defined test. Subclasses implement accept, and
 * can build it from the static and instance helpers that match advertised service UUIDs, name
 * prefixes or MAC addresses. The helpers only read the ExtendedBluetoothDevice fields filled in by
 * its constructor. compareUUID also relies on scanRecord holding the platform record type on API
 * 21 and up and the library's own ScanRecord below it, which is how Scanner stores it.
 */
package com.android.lanvofen.blecorelib.scanner;

import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.List;

/**
 * 在有些情况下，希望针对扫描到的蓝牙设备指定进行过滤，只返回指定条件的蓝牙设备，
 * 又或者只需要指定厂商或者指定UUID的设备。
 *
 */
public abstract class BluetoothDeviceFilter {

    /**
     * 拿到蓝牙设备之后需要对其进行一定的筛选
     *
     * @param device 蓝牙设备
     * @return
     */
    public abstract boolean accept(ExtendedBluetoothDevice device);

    /**
     * 根据UUID判定蓝牙是否是指定的蓝牙设备
     *
     * @param serviceUuid
     * @return
     */
    public static boolean compareUUID(ExtendedBluetoothDevice device, String serviceUuid) {

        // Without an advertisement record there is nothing to match, so the device is rejected.
        if (device.scanRecord == null) {
            return false;
        } else {
            // Build.VERSION_CODES.LOLLIPOP
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and up Scanner stores the platform ScanRecord, so any other object
                // here cannot be read and counts as no match.
                if (!(device.scanRecord instanceof android.bluetooth.le.ScanRecord)) {
                    return false;

                }
                android.bluetooth.le.ScanRecord scanRecord = (android.bluetooth.le.ScanRecord) device.scanRecord;
                List<ParcelUuid> mList = scanRecord.getServiceUuids();
                if (mList == null) {
                    return false;
                }
                // ParcelUuid.fromString throws IllegalArgumentException if serviceUuid is not a
                // full standard UUID string. Matching is by UUID value, not by text case.
                if (mList.contains(ParcelUuid.fromString(serviceUuid))) {
                    DebugLogger.d("BluetoothDeviceUUIDFilter", "contains!!!!!!!!!!!");
                    return true;
                }

            } else {

                // Below API 21 the record is the library's ScanRecord parsed from raw
                // advertisement bytes, and it goes through the same list lookup.
                if (!(device.scanRecord instanceof com.android.lanvofen.blecorelib.scanner.ScanRecord)) {
                    return false;
                }
                com.android.lanvofen.blecorelib.scanner.ScanRecord scanRecord = (com.android.lanvofen.blecorelib.scanner.ScanRecord)
                        device.scanRecord;

                List<ParcelUuid> mList = scanRecord.getServiceUuids();
                if (mList == null) {
                    return false;
                }

                if (mList.contains(ParcelUuid.fromString(serviceUuid))) {
                    DebugLogger.d("BluetoothDeviceUUIDFilter", "contains!!!!!!!!!!!");
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * 根据名字前缀进行过滤，value可以支持逗号分隔多个条件
     */
    public boolean compareName(ExtendedBluetoothDevice device, String value) {
        if (null == device.device) {
            return false;
        }
        // The name is taken from BluetoothDevice.getName at construction and is null or empty when
        // none is known, and such devices never match.
        if (TextUtils.isEmpty(device.name)) {
            return false;
        }
        // Each comma-separated entry is tried as a prefix and the first hit wins. For value
        // "AB,CD", a device named "CD-12" fails "AB" and passes "CD".
        if (value.contains(",")) {
            String[] nameValues = value.split(",");
            for (String name : nameValues) {
                if (device.name.startsWith(name)) {
                    return true;
                }
            }
        } else {
            if (device.name.startsWith(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据MAC进行过滤
     */
    public boolean compareMac(ExtendedBluetoothDevice device, String value) {
        if (null == device.device) {
            return false;
        }
        if (TextUtils.isEmpty(device.address)) {
            return false;
        }
        // Entries are compared whole but case-insensitively, so "aa:bb:cc:dd:ee:ff" matches
        // "AA:BB:CC:DD:EE:FF". Entries are not trimmed, so a space after a comma becomes part of
        // that address.
        if (value.contains(",")) {
            String[] nameValues = value.split(",");
            for (String mac : nameValues) {
                if (device.address.equalsIgnoreCase(mac)) {
                    return true;
                }
            }
        } else {
            if (device.address.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
