/*
 * Declares the client side of one bracelet link: connecting by device object or by address string
 * with a GATT callback, tearing the link down, registering listeners of type T and queuing Command
 * writes, optionally with a per-command callback.
 */
package com.android.lanvofen.blecorelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

import com.android.lanvofen.blecorelib.imp.Command;

/**
 * The GATT client of one bracelet; T is the callback type that receives its events.
 */
public interface DeviceControl<T> {
    void connect(BluetoothDevice device, BluetoothGattCallback callback);

    void connect(String deviceAddr, BluetoothGattCallback callback);

    BluetoothGattCallback getGattCallback();

    void disconnect();

    void closeBluetoothGatt();

    void setManagerCallbacks(T callbacks);

    void writeCmd(Command command);

    void writeCmd(Command.Callback callback, Command command);

    BluetoothDevice GetConnectedDevice();
}
