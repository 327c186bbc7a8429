/*
 * Keeps one process-wide controller that owns a BLEService and exposes its connection, device and
 * callback state to the app. init must run first, with a Context, because getManager throws until
 * then. Later init calls are ignored, so the first Context is the one kept. Connect and disconnect
 * calls go to the service's BleManager, and the getters read the service's state as it stands when
 * they are called.
 */
package com.android.lanvofen.blecorelib.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.imp.BLEService;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管控类
 */
public class BraceletManager {

    private final String TAG = "BraceletManager";
    private static BraceletManager manager;
    private BLEService service;

    /**
     * The service has had onCreate called with the Context before the manager is stored, so any
     * instance returned by getManager holds a service that went through onCreate.
     */
    private BraceletManager(Context _context) {
        service = new BLEService();
        service.onCreate(_context);
    }

    public static BraceletManager getManager(){
        if(manager == null){
            throw new RuntimeException("Not init Bracelet manage");
        }
        return manager;
    }

    /**
     * 初始化SDK
     * @param _context
     */
    public static void init(Context _context){
        if(manager == null){
            manager = new BraceletManager(_context);
        }
    }

    /**
     * 连接到新的设备
     * @param device 设备对象
     */
    public void connect(BluetoothDevice device){
        if (device != null) {
            // Name and address are cached before the connect call, so getDeviceName and
            // getDeviceAddress report this device from this point on, whatever the connection
            // outcome.
            this.service.mDeviceName = device.getName();
            this.service.mDeviceAddress = device.getAddress();
            this.service.BleManager.connect(device, this.service.BleManager.getGattCallback());
        }
    }

    /**
     * Unlike the BluetoothDevice overload, this one leaves the cached name and address untouched,
     * so getDeviceName and getDeviceAddress keep their earlier values. A null string is ignored.
     */
    public void connect(String device){
        if (device != null) {
            this.service.BleManager.connect(device, this.service.BleManager.getGattCallback());
        }
    }

    /**
     * 断开当前连接
     */
    public final void disconnect(){
        // The user-disconnect flag is raised before the service hears about the disconnect, and
        // only then is the link closed and the status reset, so code run from onDeviceDisconnected
        // already sees the flag set.
        BLEService.UserDisconnectedFlag = true;
        service.onDeviceDisconnected();
        service.BleManager.disconnect();
        service.resetStatus();
    }

    /**
     * 获取当前已连接的设备
     * @return
     */
    public BluetoothDevice getConnectedDevice(){
        return service.BleManager.GetConnectedDevice();
    }

    /**
     * 获取已连接设备的名字
     * @return
     */
    public String getDeviceName(){
        return service.mDeviceName;
    }

    /**
     * 获取已连接设备的MAC地址
     * @return
     */
    public String getDeviceAddress(){
        return service.mDeviceAddress;
    }

    /**
     * 获取是否已连接
     * @return true:已连接 ； flase:未连接
     */
    public boolean isConnected() {
        return service.mConnected;
    }

    /**
     * 获取是否已配对
     * @return true:已配对； flase:未配对
     */
    public boolean isBonded(){
        return service.mbonded;
    }

    public CmdSend getCmdSender(){
        return service.cmdSender;
    }

    public int getBattery(){
        return service.battery;
    }

    /**
     * Callbacks are grouped under a callback-method key, and the list for a key is created on
     * first use. An object already in that list (by equals) is not added again, so it appears at
     * most once per key.
     */
    public void addCallback(String cmdCallbackMethod,Object callback){
        List<Object> list = service.callbackMap.get(cmdCallbackMethod);
        if(list == null){
            list = new ArrayList<Object>();
            service.callbackMap.put(cmdCallbackMethod,list);
        }else if(list.contains(callback)){
            return;
        }
        list.add(callback);
    }

    /**
     * Removes one matching entry. An unknown key is ignored, and an emptied list stays in the map.
     */
    public void removeCallback(String cmdCallbackMethod,Object callback){
        List<Object> list = service.callbackMap.get(cmdCallbackMethod);
        if(list != null){
            list.remove(callback);
        }
    }
}
