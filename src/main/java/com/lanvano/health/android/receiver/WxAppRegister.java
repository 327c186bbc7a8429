/*
 * On every broadcast it receives, creates a WeChat OpenSDK API instance and registers APP_ID with
 * it, so the app is registered with the WeChat client.
 */
package com.lanvano.health.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxAppRegister extends BroadcastReceiver {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public WxAppRegister() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(APP_ID);
    }
}
