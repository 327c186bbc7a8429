/*
 * Client-side singleton that starts and binds the local CommCenterService, then forwards socket
 * sends, the login variants, logout, check-in and update requests to it. The constructor fills
 * static intent-action and service-name strings prefixed with the app package name, so those
 * fields are set only once getInstance has run. initialize must come first: mService stays null
 * until onServiceConnected receives a CommCenterService.ServiceBinder, and until then the
 * int-returning methods log and return RETCODE_FAIL. RETCODE_SUCCESS only means the request was
 * handed to the service, not that it succeeded.
 */
package com.lanvofen.commcenter.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.service.ResultListener;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.Utils;

import java.util.HashMap;

public class HoinIOT {

    public static final int RETCODE_SUCCESS = 0;
    public static final int RETCODE_FAIL = -1;
    // 微信登陆
    public static final String WECHAT_LOGIN = "WECHAT";
    // 微博登陆
    public static final String WEIBO_LOGIN = "WEIBO";
    // QQ登陆
    public static final String QQ_LOGIN = "QQ";
    /**
     * Static and shared by every caller; it holds the context from the first getInstance call.
     */
    static Context mContext;

    private static String BASE_ACTION;
    public static String SERVICE_NAME;
    public static String ACTION_CHECK_UPGRADE;
    public static final String KEY_UPDATE_URL = "_apk_update_url";
    public static final String KEY_UPDATE_FLAG = "_apk_update_flag";


    public static String ACTION_CHECKIN;
    public static String ACTION_ACCESS;
    public static String ACTION_LOGIN_SUCC;
    public static String ACTION_LOGIN_FAIL;
    public static String ACTION_LOGOUT;


    private static HoinIOT instance;
    private CommCenterService mService;
    private boolean isInitialize = false;
    private InitializeListener mListener;

    /**
     * Runs once per process because getInstance caches the instance; with package name a.b, for
     * example, ACTION_LOGIN_SUCC becomes "a.b.com.hoin.commcenter.action.loginSuccess".
     */
    private HoinIOT(Context context) {
        mContext = context;
        BASE_ACTION = Utils.getAppPackName(mContext) + ".";
        ACTION_CHECKIN = BASE_ACTION + "com.android.hoin.action.checkin";
        ACTION_ACCESS = BASE_ACTION + "com.android.hoin.action.access";
        ACTION_LOGIN_SUCC = BASE_ACTION + "com.hoin.commcenter.action.loginSuccess";
        ACTION_LOGIN_FAIL = BASE_ACTION + "com.hoin.commcenter.action.loginFail";
        ACTION_LOGOUT = BASE_ACTION + "com.android.hoin.action.logout";
        SERVICE_NAME = BASE_ACTION + "com.lanvofen.commcenter.service.REMOTE_SERVICE";
        ACTION_CHECK_UPGRADE = BASE_ACTION + "com.lanvofen.action.check_upgrade";
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context argument and return the cached one.
     */
    public static synchronized HoinIOT getInstance(Context context) {
        if (instance == null) {
            instance = new HoinIOT(context);
        }

        return instance;
    }

    public void initialize(InitializeListener listener) {
        mListener = listener;
        // Starting the service before binding keeps it running after this client unbinds, and
        // BIND_AUTO_CREATE creates it if needed; the listener learns the outcome through the
        // connection callbacks below.
        Intent mIntent = new Intent(mContext, CommCenterService.class);
        mContext.startService(mIntent);
        mContext.bindService(mIntent, connection, Context.BIND_AUTO_CREATE);
    }

    public void registerDataChangeListener(ResultListener listener) {
        // Needs the service bound: this calls mService directly, without the null check the other
        // methods make.
        mService.registerDataChangeListener(listener);
    }

    public void unRegisterDataChangeListener() {
        mService.unRegisterDataChangeListener();
    }

    public void sendSocketData(byte[] data, INetResult callback) {
        // Before binding, the data is not sent and this method never invokes the callback.
        if (null != mService) {
            mService.sendSocketData(data, callback);
        }
    }

    /**
     * This and each login, logout and update method below share one pattern: fail with
     * RETCODE_FAIL while unbound, otherwise delegate and return RETCODE_SUCCESS.
     */
    public int autoLogin() {
        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }

        mService.autoLogin();
        return HoinIOT.RETCODE_SUCCESS;
    }

    public int loginByUid(String phoneNum) {
        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }
        mService.loginByUid(phoneNum);
        return HoinIOT.RETCODE_SUCCESS;
    }

    public int loginByUid(String phoneNum, String pwd) {
        if (null == mService) {
            CommCenterLog.e("未初始化");
            Log.d("CommCenterService", "11111111111111NUMBER:" + phoneNum);
            return HoinIOT.RETCODE_FAIL;
        }
        Log.d("CommCenterService", "NUMBER:" + phoneNum);
        mService.loginByUid(phoneNum, pwd);
        return HoinIOT.RETCODE_SUCCESS;
    }

    public int loginByThirdParty(HashMap<String, String> parms) {
        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }
        mService.loginByThirdParty(parms);
        return HoinIOT.RETCODE_SUCCESS;
    }

    public int loginByICCID() {
        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }
        mService.loginByICCID();
        return HoinIOT.RETCODE_SUCCESS;
    }

    public int loginByIMSI() {
        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }
        mService.loginByIMSI();
        return HoinIOT.RETCODE_SUCCESS;
    }

    public int loginByDeviceId(){
        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }
        mService.loginByDeviceId();
        return HoinIOT.RETCODE_SUCCESS;
    }

    public int logout() {
        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }
        mService.logout();
        return HoinIOT.RETCODE_SUCCESS;
    }

    public boolean isConnect() {
        if (null != mService) {
            return mService.isConnect();
        }
        return false;
    }

    public int checkin() {

        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }

        // Check-in is requested only while not connected; when already connected nothing is sent,
        // yet success is still returned.
        if (!isConnect()) {

            mService.checkin(true);
        }

        return HoinIOT.RETCODE_SUCCESS;
    }

    public int update() {
        if (null == mService) {
            CommCenterLog.e("未初始化");
            return HoinIOT.RETCODE_FAIL;
        }

        mService.update();
        return HoinIOT.RETCODE_SUCCESS;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears isInitialize and reports failure to the listener; mService is not cleared
            // here.
            isInitialize = false;
            if (null != mListener) {
                mListener.onInitializeFailure();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The instanceof test passes only for a binder from the same process; any other binder
            // leaves mService null and the listener is not told.
            if (service instanceof CommCenterService.ServiceBinder) {
                CommCenterService.ServiceBinder binder = (CommCenterService.ServiceBinder) service;
                mService = binder.getService();
                isInitialize = true;
                if (null != mListener) {
                    mListener.onInitializeSuccess();
                }
                Log.d("HoinIOT", "onServiceConnected initialize");
            } else {
                Log.e("HoinIOT", "onServiceConnected service not instanceof ServiceBinder");
            }

        }
    };
}
