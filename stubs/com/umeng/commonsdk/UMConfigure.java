// Stand-in for UMeng's com.umeng.commonsdk.UMConfigure (the served com.umeng.umsdk:common 9.3.8 fails
// bytecode verification under Robolectric): init only logs the analytics settings; nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
