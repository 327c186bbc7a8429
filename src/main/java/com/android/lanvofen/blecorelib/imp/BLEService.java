/*
 * Bridges a BLE wearable and the app. initializeManager registers this service as the device
 * manager's CmdCallback, so each decoded device report arrives here. Each report is fanned out by
 * reflection to listeners stored in callbackMap under the callback's method name; clients add and
 * remove those listeners through myLocalBinder. Connection lifecycle changes (connect, disconnect,
 * link loss, bond, error, unsupported device) go out as EventBus events, and the first four also
 * reach onConnectStateChanged or onBonded listeners. A few reports act on the phone itself: the
 * battery level is stored in the base service, find-phone wakes, vibrates and plays a sound, and
 * call-state reports answer or end the ringing call.
 */
package com.android.lanvofen.blecorelib.imp;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.android.lanvofen.blecorelib.BlueService;
import com.android.lanvofen.blecorelib.DeviceControl;
import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.DrinkWater;
import com.android.lanvofen.blecorelib.bean.EvenMessage;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.HistoryData;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.SportOverData;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.bean.SprotProcessBean;
import com.android.lanvofen.blecorelib.bean.TemperatureBean;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.MusicControlMode;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.android.lanvofen.blecorelib.utils.SoundUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * BLE连接服务
 */
public class BLEService extends BlueService implements CmdCallback {
    private final static String TAG = "BLEService";
    /**
     * Static so getContext can hand it out without an instance. It stays null until
     * onCreate(Context) runs, and initializeManager and onFindPhoneReceived both read it.
     */
    private static Context context;
    /**
     * Created in onCreate, which is why disConnectBle checks it for null. Its addCallback and
     * removeCallback edit callbackMap of this same service instance.
     */
    myLocalBinder Binder;
    public static Boolean APP_CALL_IS_FORM_NAME = false;
    /**
     * Boxed flag that starts true. It is cleared when a bind report arrives with
     * ResultMode.SUCCESS and set again in onLinklossOccur. A plain onDeviceDisconnected leaves it
     * unchanged.
     */
    public static Boolean LINKLOSS = true;

    // 蓝牙是否用户断开连接的标志
    public static boolean UserDisconnectedFlag = false;
    /**
     * Set by initializeManager to the instance Device.getManagerInstance returns.
     * onDeviceConnected reads the connected device's name and address from it.
     */
    public Device bleManager;
    private String addr = "00:00:00:00";
    /**
     * Maps a callback method name, such as "onHeartrateReceived", to the listener objects that
     * want it. Each dispatcher looks up its own name, so the key given to addCallback must match
     * that method name exactly, odd spellings included. The binder edits this plain HashMap and
     * every dispatcher reads it.
     */
    public HashMap<String, List<Object>> callbackMap = new HashMap<>();

    /**
     * Returns null until onCreate(Context) has stored a context.
     */
    public static Context getContext() {
        return context;
    }


    /**
     * Each report dispatcher below follows this shape. It logs the name and looks up the listeners
     * for that name. For each listener it finds a public method with the same name and the exact
     * parameter types on the listener's runtime class, then invokes it with the report. A failure
     * with one listener is printed and the loop moves on, so the remaining listeners still get the
     * report.
     */
    @Override
    public void onPersonReceived(Person person) {
        String mothName = "onPersonReceived";
        DebugLogger.d(TAG, mothName);
        // Null when nothing was ever registered under this name. A list emptied by removeCallback
        // stays in the map, hence the size check as well.
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    // getMethod matches public methods, inherited ones included, whose parameter
                    // types equal these exactly. A listener without such a method throws
                    // NoSuchMethodException, which is printed and skipped.
                    Method method = clazz.getMethod(mothName, Person.class);
                    // An exception thrown inside the listener arrives wrapped in
                    // InvocationTargetException and is only printed, so it never reaches the code
                    // that delivered the report.
                    method.invoke(item, person);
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

    @Override
    public void onClockReceived(List<Alarm> alarm) {
        String mothName = "onClockReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, alarm);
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

    @Override
    public void onLongsitReceived(Longsit longsit) {
        String mothName = "onLongsitReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, Longsit.class);
                    method.invoke(item, longsit);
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

    @Override
    public void onDrinkWaterReceived(DrinkWater data) {
        String mothName = "onDrinkWaterReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, DrinkWater.class);
                    method.invoke(item, data);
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

    @Override
    public void onNoticeWaysReceived(SwithMode vibrateEnable, SwithMode lightEnable) {
        String mothName = "onNoticeWaysReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SwithMode.class, SwithMode.class);
                    method.invoke(item, vibrateEnable, lightEnable);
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

    @Override
    public void onGestureSwitchReceived(SwithMode handUpEnable, SwithMode wristEnable) {
        String mothName = "onGestureSwitchReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SwithMode.class, SwithMode.class);
                    method.invoke(item, handUpEnable, wristEnable);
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

    @Override
    public void onDisplayItemsReceived(List<DisplayItem> itemList) {
        String mothName = "onDisplayItemsReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, itemList);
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

    @Override
    public void onTimeStyleReceived(List<TimeStyleItem> itemList) {
        String mothName = "onTimeStyleReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, itemList);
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

    @Override
    public void onSportsDataReceived(List<Sports> data) {
        String mothName = "onSportsDataReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, data);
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

    @Override
    public void onSleepDataReceived(SleepBean sleepData) {
        String mothName = "onSleepDataReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SleepBean.class);
                    method.invoke(item, sleepData);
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

    @Override
    public void onHeartrateReceived(List<Heartrate> datas) {
        String mothName = "onHeartrateReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, datas);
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

    @Override
    public void onBloodPressureReceived(List<BloodPressure> datas) {
        String mothName = "onBloodPressureReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, datas);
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

    @Override
    public void onSyncBodyTemperatureReceive(List<TemperatureBean> lbt) {
        String mothName = "onSyncBodyTemperatureReceive";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, lbt);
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


    @Override
    public void onMusicControl(MusicControlMode musicControlMode) {
        String mothName = "onMusicControl";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, MusicControlMode.class);
                    method.invoke(item, musicControlMode);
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

    @Override
    public void onBloodOxygenReceived(List<BloodOxygen> datas) {
        String mothName = "onBloodOxygenReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, datas);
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

    @Override
    public void onBatteryReceived(BatteryMode mode, int level) {
        super.setBattery(level);
        String mothName = "onBatteryReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    // int.class, not Integer.class, so the listener must declare a primitive int.
                    // invoke unboxes the autoboxed level, so 85 arrives as int 85.
                    Method method = clazz.getMethod(mothName, BatteryMode.class, int.class);
                    method.invoke(item, mode, level);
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

    @Override
    public void onBindReceived(ResultMode mode, String hardWare, String software) {
        // On SUCCESS the link-loss flag is cleared and onBonded runs first. As a result the Bonded
        // event and the onBonded listeners come before the BindSucc event.
        if (mode == ResultMode.SUCCESS) {
            LINKLOSS = false;
            onBonded();
        }
        String mothName = "onBindReceived";
        DebugLogger.d(TAG, mothName);
        // Posted for every mode, failures included, carrying the hardware and software strings as
        // received.
        EvenMessage.BLEConnect.BindSucc event = new EvenMessage.BLEConnect.BindSucc(mode, hardWare, software);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onFindPhoneReceived() {
        String mothName = "onFindPhoneReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName);
                    method.invoke(item);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // The timed acquire lets the wake lock lapse after 30000 ms; the 15 s vibration pattern
        // below fits inside that window.
        mWakelock.acquire(30000);
        // Pattern entries alternate off and on times, starting with a delay: wait 2 s, buzz 1 s,
        // repeated five times, 15000 ms in total. Repeat index -1 plays the pattern once.
        vibrator.vibrate(new long[]{2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000}, -1);
        // 播放报警声音
        try {
            // Wrapped in its own try, so a sound failure is only printed and the vibration already
            // started keeps going.
            SoundUtil.getUtil(context).playFind();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTakePhotoReceived() {
        String mothName = "onTakePhotoReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName);
                    method.invoke(item);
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

    @Override
    public void onOtaUpdateReceived(OtaMode mode, float progress) {
        String mothName = "onOtaUpdateReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, OtaMode.class, float.class);
                    method.invoke(item, mode, progress);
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

    @Override
    public void onTargetReceived(int step) {
        String mothName = "onTargetReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, int.class);
                    method.invoke(item, step);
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

    @Override
    public void onNotRemindReceied(NotRemind data) {
        String mothName = "onNotRemindReceied";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, NotRemind.class);
                    method.invoke(item, data);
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

    @Override
    public void onHeartrateAlarmReceived(SwithMode open, int max) {
        String mothName = "onHeartrateAlarmReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SwithMode.class, int.class);
                    method.invoke(item, open, max);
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

    @Override
    public void onAlldayHeartrateReceived(SwithMode open, int period) {
        String mothName = "onAlldayHeartrateReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SwithMode.class, int.class);
                    method.invoke(item, open, period);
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

    @Override
    public void onAlldayBpReceived(SwithMode open, int period) {
        String mothName = "onAlldayBpReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SwithMode.class, int.class);
                    method.invoke(item, open, period);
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

    @Override
    public void onAlldayBoReceived(SwithMode open, int period) {
        String mothName = "onAlldayBoReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SwithMode.class, int.class);
                    method.invoke(item, open, period);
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

    @Override
    public void onAlldayTempReceived(SwithMode open, int period) {
        String mothName = "onAlldayTempReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SwithMode.class, int.class);
                    method.invoke(item, open, period);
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


    @Override
    public void onMessageSwitchReceived(List<MsgSwith> datas) {
        String mothName = "onMessageSwitchReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, datas);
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

    @Override
    public void onSyncStatusReceived(SyncStatusMode mode) {
        String mothName = "onSyncStatusReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SyncStatusMode.class);
                    method.invoke(item, mode);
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

    @Override
    public void onTestDataReceived(boolean isLast, String data) {

        String mothName = "onTestDataReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, boolean.class, String.class);
                    method.invoke(item, isLast, data);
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

    @Override
    public void onCallStateChangeReceived(CallStatusMode mode) {
        if (mode == CallStatusMode.ANSWER) {
            acceptCall();
        } else if (mode == CallStatusMode.HANGUP) {
            rejectCall();
        }
    }

    @Override
    public void onSportsUnitReceived(SportsUnitMode mode) {
        String mothName = "onSportsUnitReceived";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (null != list && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SportsUnitMode.class);
                    method.invoke(item, mode);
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

    @Override
    public void onDrinkWaterAlarmReceiver(SwithMode mode) {
        String mothName = "onDrinkWaterAlarmReceiver";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (null != list && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SwithMode.class);
                    method.invoke(item, mode);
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

    @Override
    public void onSportsResultReceiver(SportsReult result) {
        String mothName = "onSportsResultReceiver";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (null != list && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SportsReult.class);
                    method.invoke(item, result);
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

    @Override
    public void onSportsHeartReceiver(long timestamp, List<Heartrate> ls) {
        String mothName = "onSportsHeartReceiver";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (null != list && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, long.class, List.class);
                    method.invoke(item, timestamp, ls);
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

    @Override
    public void onSportsPeiSpeedReceive(SportsUnitMode mode, long timestamp, List<Integer> list) {
        String mothName = "onSportsPeiSpeedReceive";
        DebugLogger.d(TAG, mothName);
        // Named list1 because the parameter already uses list.
        List<Object> list1 = callbackMap.get(mothName);
        if (null != list1 && list1.size() > 0) {
            for (Object item : list1) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SportsUnitMode.class, long.class, List.class);
                    method.invoke(item, mode, timestamp, list);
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

    @Override
    public void onSportsProcessDataReceive(SprotProcessBean bean) {
        String mothName = "onSportsProcessDataReceive";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (null != list && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SprotProcessBean.class);
                    method.invoke(item, bean);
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

    @Override
    public void onSportsStateChangeReceive(SportsMode appSportType, SportsState state) {
        String mothName = "onSportsStateChangeReceive";
        DebugLogger.d(TAG, mothName);
        List<Object> list = callbackMap.get(mothName);
        if (null != list && list.size() > 0) {
            for (Object item : list) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, SportsMode.class, SportsState.class);
                    method.invoke(item, appSportType, state);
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

    @Override
    public void onSyncSportsResultReceiver(List<SportOverData> list) {
        String mothName = "onSyncSportsResultReceiver";
        DebugLogger.d(TAG, mothName);
        List<Object> list1 = callbackMap.get(mothName);
        if (null != list1 && list1.size() > 0) {
            for (Object item : list1) {
                try {
                    Class clazz = item.getClass();
                    Method method = clazz.getMethod(mothName, List.class);
                    method.invoke(item, list);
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

    @Override
    public void onHistoryDataReceived(HistoryData data) {

    }


    /**
     * 拒绝接听来电
     */
    public void rejectCall() {
        // Finds the hidden ServiceManager.getService by reflection to fetch the telephony binder.
        // It then wraps that binder with ITelephony.Stub.asInterface and calls endCall
        // reflectively.
        try {
            // getService is static, so it is invoked with a null receiver. "phone" is the same
            // string as Context.TELEPHONY_SERVICE.
            Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            // 获取远程TELEPHONY_SERVICE的IBinder对象的代理
            IBinder binder = (IBinder) method.invoke(null, "phone");
            // 将IBinder对象的代理转换为ITelephony对象
            ITelephony telephony = ITelephony.Stub.asInterface(binder);
            // 挂断电话,注意:权限
            telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (NoSuchMethodException e) {
            // Each handler logs only the exception message. The last catch takes every other
            // failure, so no exception escapes this method.
            DebugLogger.d(TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            DebugLogger.d(TAG, e.getMessage());
        } catch (Exception e) {
            DebugLogger.d(TAG, e.getMessage());
        }
    }

    /**
     * 接听来电
     */
    public void acceptCall() {
        // Same binder lookup as rejectCall, but it invokes answerRingingCall. Any failure is
        // logged with its stack trace via Log.d and swallowed.
        try {
            Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder binder = (IBinder) method.invoke(null, "phone");
            ITelephony telephony = ITelephony.Stub.asInterface(binder);
            telephony.getClass().getMethod("answerRingingCall").invoke(telephony);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }


    public void onCreate(Context context) {

        // Stored before the base onCreate is called. initializeManager reads this static field,
        // and it is null until this line runs.
        BLEService.context = context;
        super.onCreate(context);
        // The binder is created last; until then disConnectBle does nothing.
        Binder = new myLocalBinder();
    }

    /**
     * Returns the device control this service drives, and sets bleManager as a side effect.
     */
    protected DeviceControl<CmdCallback> initializeManager() {

        // 初始化BLE连接结果回调
        bleManager = Device.getManagerInstance(context);
        // Registering this service as the CmdCallback is what lets reports decoded by the manager
        // arrive at the CmdCallback methods of this class.
        bleManager.setManagerCallbacks(this);

        DebugLogger.i("BLEService", "initializeManager");
        return bleManager;
    }

    /**
     * Runs the base handling first, then records the connected device's name and address in the
     * base service. It then posts Connected on EventBus and gives onConnectStateChanged listeners
     * the state 2.
     */
    public void onDeviceConnected() {
        super.onDeviceConnected();
        super.setmDeviceName(bleManager.GetConnectedDevice().getName());
        super.setmDeviceAddress(bleManager.GetConnectedDevice().getAddress());
        String mothName = "onDeviceConnected";
        DebugLogger.d(TAG, mothName);
        EvenMessage.BLEConnect.Connected event = new EvenMessage.BLEConnect.Connected();
        EventBus.getDefault().post(event);
        // new Class[]{int.class} selects onConnectStateChanged(int). The varargs call boxes
        // STATE_CONNECTED to Integer 2, which invoke unboxes again.
        callListeners("onConnectStateChanged", new Class[]{int.class}, STATE_CONNECTED);
    }

    /**
     * Posts Disconnected and gives onConnectStateChanged listeners 0; LINKLOSS is left as it was.
     */
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        String mothName = "onDeviceDisconnected";
        DebugLogger.d(TAG, mothName);
        EvenMessage.BLEConnect.Disconnected event = new EvenMessage.BLEConnect.Disconnected();
        EventBus.getDefault().post(event);
        callListeners("onConnectStateChanged", new Class[]{int.class}, STATE_DISCONNECTED);
    }


    /**
     * Listeners see the same state 0 as for a plain disconnect. Only the LinkLoss event type and
     * the LINKLOSS flag tell the two apart.
     */
    public void onLinklossOccur() {
        super.onLinklossOccur();
        LINKLOSS = true;
        String mothName = "onLinklossOccur";
        DebugLogger.d(TAG, mothName);
        EvenMessage.BLEConnect.LinkLoss event = new EvenMessage.BLEConnect.LinkLoss();
        EventBus.getDefault().post(event);
        callListeners("onConnectStateChanged", new Class[]{int.class}, STATE_DISCONNECTED);
    }

    /**
     * Also called by onBindReceived on SUCCESS. It posts Bonded and then calls each listener's
     * public no-argument onBonded.
     */
    public void onBonded() {
        super.onBonded();
        String mothName = "onBonded";
        DebugLogger.d(TAG, mothName);
        EvenMessage.BLEConnect.Bonded event = new EvenMessage.BLEConnect.Bonded();
        EventBus.getDefault().post(event);
        // An empty type array and no further arguments select and invoke the no-parameter
        // onBonded.
        callListeners("onBonded", new Class[0]);
    }

    /** Connection states handed to onConnectStateChanged listeners: disconnected, connecting, connected. */
    private static final int STATE_DISCONNECTED = 0, STATE_CONNECTED = 2;

    /** Hands a connection change to the listeners registered under mothName, as the EventBus events go. */
    private void callListeners(String mothName, Class[] types, Object... args) {
        // A null list means no listener ever registered for this name. An empty list simply runs
        // the loop zero times.
        List<Object> list = callbackMap.get(mothName);
        if (list == null) {
            return;
        }
        // Iterates a copy, so a listener that adds or removes callbacks for this name during the
        // call cannot trigger a ConcurrentModificationException in this loop.
        for (Object item : new ArrayList<>(list)) {
            try {
                // Unlike the report dispatchers, every failure type here lands in one catch. It is
                // printed per listener and the loop continues.
                item.getClass().getMethod(mothName, types).invoke(item, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the base handling, then posts an Error event carrying the code and message. No
     * callbackMap listener is called.
     */
    public void onError(String message, int errorCode) {
        super.onError(message, errorCode);
        String mothName = "onError";
        DebugLogger.d(TAG, mothName);
        EvenMessage.BLEConnect.Error event = new EvenMessage.BLEConnect.Error(errorCode, message);
        EventBus.getDefault().post(event);
    }

    /**
     * Runs the base handling, then posts NotSupported. No callbackMap listener is called.
     */
    public void onDeviceNotSupported() {
        super.onDeviceNotSupported();
        String mothName = "onDeviceNotSupported";
        DebugLogger.d(TAG, mothName);
        EvenMessage.BLEConnect.NotSupported event = new EvenMessage.BLEConnect.NotSupported();
        EventBus.getDefault().post(event);
    }


    /**
     * Binder handed to clients, giving them the service and the per-method listener registry. The
     * disconnect used by disConnectBle comes from its base LocalBinder.
     */
    public class myLocalBinder extends BlueService.LocalBinder {
        /**
         * Lets a bound client reach this service instance directly.
         */
        public BLEService getService() {
            return BLEService.this;
        }

        /**
         * Adds the callback under the method name, creating the list on first use. The same object
         * may sit under many names but only once under each: a second add, matched by equals,
         * returns early without logging.
         */
        public void addCallback(String mothName, Object callback) {

            List<Object> list = callbackMap.get(mothName);
            if (list == null) {
                list = new ArrayList<>();
                callbackMap.put(mothName, list);
            } else {
                if (list.contains(callback)) {
                    return;
                }
            }

            list.add(callback);
            DebugLogger.d(TAG, "addCallback " + mothName);
        }

        /**
         * Removes the first entry equal to callback. An unknown name or an absent object changes
         * nothing, the log line is still written, and an emptied list stays in the map.
         */
        public void removeCallback(String mothName, Object callback) {
            List<Object> list = callbackMap.get(mothName);
            if (null != list) {
                list.remove(callback);
            }
            DebugLogger.d(TAG, "removeCallback " + mothName);
        }
    }

    /**
     * Does nothing when onCreate has not yet created the binder.
     */
    public void disConnectBle() {
        if (Binder != null) {
            Binder.disconnect();
        }

    }

}
