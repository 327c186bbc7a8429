/*
 * Static helpers for Bluetooth and device data: they read the local adapter's address, turning the
 * adapter on and waiting if needed. They also give the current UTC offset in whole hours, a
 * weather description's position in a fixed table, a lenient integer parse, and removal of a
 * pairing for a given address. The only shared state is the weather table, which the static block
 * fills once when the class loads and which is afterwards only read.
 */
package com.android.lanvofen.blecorelib.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.TimeZone;

public class ContextUtil {

    private static final String TAG = "ContextUtil";
    /**
     * The list order defines the numbers getWeatherIndex returns, for example "晴" gives 0 and "阴"
     * gives 2. Appending keeps existing numbers, but inserting or reordering shifts every later
     * one.
     */
    private static ArrayList<String> weatherList = new ArrayList<>();
    static {
        weatherList.add("晴");
        weatherList.add("晴间多云");
        weatherList.add("阴");
        weatherList.add("多云");
        weatherList.add("多云转阴");
        weatherList.add("阴转多云");
        weatherList.add("以晴为主");
        weatherList.add("小雨");
        weatherList.add("大雨");
        weatherList.add("阵雨");
        weatherList.add("可能有暴风雨");
        weatherList.add("小雪");
        weatherList.add("中雪");
        weatherList.add("大雪");
        weatherList.add("雪雨");
        weatherList.add("雪");
        weatherList.add("雨");
        weatherList.add("小雨转晴");
        weatherList.add("小雨转多云");
        weatherList.add("小雨转阴");
        weatherList.add("阴转小雨");
        weatherList.add("多云转小雨");
        weatherList.add("晴转小雨");
        weatherList.add("雾");
        weatherList.add("雷阵雨");
        weatherList.add("雷阵雨转多云");
        weatherList.add("多云转雷阵雨");
        weatherList.add("阴转雷阵雨");
        weatherList.add("雷阵雨转阴");
        weatherList.add("阵雨转雷阵雨");
        weatherList.add("中雨转雷阵雨");
        weatherList.add("雷阵雨转中雨");
        weatherList.add("雷阵雨转小雨");
        weatherList.add("雷阵雨转阵雨");
        weatherList.add("暴雨转雷阵雨");
        weatherList.add("大雨转暴雨");
        weatherList.add("大雨转多云");
        weatherList.add("大雨转小到中雨");
        weatherList.add("大雨转中雨");
        weatherList.add("大雨转大到暴雨");
        weatherList.add("大雨转阵雨");
        weatherList.add("暴雨转中到大雨");
        weatherList.add("中雨转中到大雨");
        weatherList.add("中到大雨转阵雨");
        weatherList.add("中到大雨转暴雨");
        weatherList.add("中到大雨转多云");
        weatherList.add("中到大雨");
        weatherList.add("中到大雨转中雨");
        weatherList.add("多云转中到大雨");
        weatherList.add("中到大雨转小雨");
        weatherList.add("暴雨转中到大雨");
        weatherList.add("暴雨转阵雨");
        weatherList.add("暴雨转大雨");
        weatherList.add("暴雨转中雨");
        weatherList.add("暴雨转多云");
        weatherList.add("暴雨");
        weatherList.add("暴雨转小到中雨");
    }
    /**
     * 获取本地蓝牙地址，获取手机本身的蓝牙的Mac地址
     * @return 本地蓝牙地址
     */
    public static String getLocalMacAddress() {
        BluetoothAdapter btAda = BluetoothAdapter.getDefaultAdapter();
        if (!btAda.isEnabled()) {
            if (btAda.enable()) {
                // Blocks the calling thread, polling every 100 ms, until the adapter reports
                // STATE_ON, falls back to STATE_OFF after leaving it, or the thread is interrupted.
                // If enable() returns false there is no wait and the address is read
                // straight away.
                int state = btAda.getState();
                // Right after enable() the state can still read STATE_OFF, so the loop keeps
                // waiting. Once any other state such as turning-on has been seen, a return to
                // STATE_OFF means enabling failed, and the loop stops instead of polling forever.
                boolean leftOff = false;
                while (state != BluetoothAdapter.STATE_ON) {
                    if (state != BluetoothAdapter.STATE_OFF) {
                        leftOff = true;
                    } else if (leftOff) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag so callers can still see the interruption;
                        // the address is still read below.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    state = btAda.getState();
                }
            }
        }
        // Reached whether or not the adapter got to STATE_ON.
        return btAda.getAddress();
    }

    /**
     * getOffset at the current instant includes daylight saving. Integer division truncates toward
     * zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
     */
    public static int getTimeZoneHour() {
        TimeZone tz = TimeZone.getDefault();
        int timeZone = tz.getOffset(System.currentTimeMillis());
        return  timeZone / 1000 / 60 / 60;
    }

    /**
     * Returns the position of the first equal entry, or -1 for an unknown or null string.
     */
    public static int getWeatherIndex(String weather) {
        return weatherList.indexOf(weather);
    }

    /**
     * Decimal parsing only: "12" gives 12, while "12.5", "", null or an out-of-range value such as
     * "3000000000" make valueOf throw, and the default is returned.
     */
    public static int toInt(String strInt, int defalutValue) {
        try{
            String result =  strInt;
            return Integer.valueOf(result);
        } catch (NumberFormatException nfe) {
            return defalutValue;
        }
    }

    /**
     * Does nothing for an empty or null address, or when the adapter is off; only already-bonded
     * devices are searched.
     */
    public static void removeBond(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }
        BluetoothDevice device = null;
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice temp : devices) {
            // Exact, case-sensitive string match, so the address must be written the way
            // getAddress reports it.
            if (mac.equals(temp.getAddress())) {
                device = temp;
                break;
            }
        }
        if (device != null) {
            try {
                // removeBond is a hidden API, so it is called via reflection
                Method m = device.getClass().getMethod("removeBond");
                // The result of the invoked call is discarded, and failures are only printed, so
                // callers get no sign of success.
                m.invoke(device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
