/*
 * Process-wide holder for the most recent login info and device: one lazily created instance keeps
 * both, and clearLoginInfo drops them together.
 */
package com.lanvofen.commcenter.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginDataSource {
    private static final String KEY_LOGININFO = "LOGIN";
    /**
     * Only the single constant key is ever used, so saving replaces the previous login info
     * instead of keeping a history.
     */
    private Map<String, CommCenterService.LoginInfo> map = new ConcurrentHashMap<>();
    private Device mDevice;

    private LoginDataSource() {
    }

    private static LoginDataSource instance;

    /**
     * Synchronized on the class so concurrent first calls create just one instance.
     */
    public static synchronized LoginDataSource getInstance() {
        if (instance == null) {
            instance = new LoginDataSource();
        }
        return instance;
    }

    public void saveLastLoginInfo(CommCenterService.LoginInfo info) {
        map.put(KEY_LOGININFO, info);
    }

    public CommCenterService.LoginInfo getLastLoginInfo() {
        return map.get(KEY_LOGININFO);
    }

    public void clearLoginInfo() {
        map.clear();
        mDevice = null;
    }

    public void saveDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

}
