/*
 * Process-wide singleton for the user's profile and bound devices, loaded from stored settings or
 * filled with defaults. init refreshes it from a detail bean, and getUserDetailBean copies it back
 * out. The lookup methods match a MAC string against device entries to return a serial, WeChat
 * code or model code. destory clears the static instance so the next getInstance reloads.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.database.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserBean implements Serializable {
    public DeviceBean deviceBean;//当前选择设备
    public List<DeviceBean> deviceList = new ArrayList<>();//用户选择的设备列表

    public String sn;
    public String userid;
    public String mobileNo;
    public String userName;//昵称
    public String height;
    public String sex;
    public String cityId;
    public String weight;
    public String stepLen;//步长
    public String photoUrl;
    public String signature;//用户介绍
    public String birthday;
    public String email;

    public String oauthName;
    public String nicknameWx;
    public String oauthId; // 微信openid
    public List<String> interestList = new ArrayList<>();//用户的运动兴趣
    public List<DeviceSortBean> deviceSortList = new ArrayList<>(); //设备列表
    /**
     * Static cache shared by every caller; only getInstance and destory assign it.
     */
    private static UserBean userBean;

    /**
     * Private, so other classes cannot construct one and must use getInstance.
     */
    private UserBean() {

    }

    /**
     * First reads the settings entry saved under the last-login key; the cast expects a UserBean
     * there. Defaults apply only when that also yields null, so a stored bean keeps its own
     * values.
     */
    public static UserBean getInstance() {
        if (UserBean.userBean == null) {
            DebugLogger.d("getUserDetailInfo", "userBean == null");
            userBean = (UserBean) Settings.bracelet().getObject("key_last_login_lin_info");
        }

        // Defaults give a usable profile with placeholder userid "0" before any stored data
        // exists.
        if (userBean == null) {
            DebugLogger.d("getUserDetailInfo", "userBean == null 2222");
            userBean = new UserBean();
            //这里添加userBean默认属性值

            userBean.birthday = "1990-01-01";
            userBean.height = "175";
            userBean.weight = "65";
            userBean.userid = "0";
            userBean.sex = "1";
        }

        return userBean;
    }

    /**
     * 初始化UserBean 数据
     */
    public void init(UserDetailBean bean) {
        // A null bean leaves every field unchanged.
        if (bean != null) {
            this.userid = bean.userId;
            this.mobileNo = bean.mobileNo;
            this.email = bean.email;
            this.userName = bean.nickName;
            this.photoUrl = bean.photoId;
            this.height = bean.height;
            this.sex = bean.sex;
            this.cityId = bean.cityId;
            this.weight = bean.weight;
            this.stepLen = bean.stepLen;
            this.signature = bean.signature;
            this.birthday = bean.birthday;

            this.oauthName = bean.oauthName;
            this.nicknameWx = bean.nicknameWx;
            this.oauthId = bean.oauthId;

            // The lists are cleared and refilled rather than replaced, so any reference other code
            // holds to them sees the new contents.
            this.deviceList.clear();
            this.interestList.clear();
            this.deviceSortList.clear();

            // Empty source lists leave the cleared lists empty.
            if (bean.deviceList.size() > 0) {
                this.deviceList.addAll(bean.deviceList);
            }

            if (bean.interestList.size() > 0) {
                this.interestList.addAll(bean.interestList);
            }

            if (bean.deviceSortList.size() > 0) {
                DebugLogger.e("BindDeviceActivity", "deviceSortList.addAll(bean.deviceSortList)");
                this.deviceSortList.addAll(bean.deviceSortList);
            }
        }
    }

    /**
     * Builds a fresh detail bean; stepLen, sn and deviceSortList are not copied out.
     */
    public UserDetailBean getUserDetailBean() {
        UserDetailBean userDetailBean = new UserDetailBean();
        userDetailBean.userId = this.userid;
        userDetailBean.mobileNo = this.mobileNo;
        userDetailBean.nickName = this.userName;
        userDetailBean.email = this.email;
        userDetailBean.photoId = this.photoUrl;
        userDetailBean.height = this.height;
        userDetailBean.sex = this.sex;
        userDetailBean.cityId = this.cityId;
        userDetailBean.weight = this.weight;
        userDetailBean.signature = this.signature;
        userDetailBean.birthday = this.birthday;
        userDetailBean.oauthName = this.oauthName;
        userDetailBean.nicknameWx = this.nicknameWx;
        userDetailBean.oauthId = this.oauthId;

        // addAll copies references, so device and interest entries are shared with this bean.
        userDetailBean.deviceList.addAll(this.deviceList);
        userDetailBean.interestList.addAll(this.interestList);

        return userDetailBean;
    }

    /**
     * Returns "" rather than null when mac is empty, no devices exist or nothing matches. Matching
     * is case-insensitive against getMacAddress, which may write androidonlymark.
     */
    public String getBandDeviceSN(String mac) {
        if (TextUtils.isEmpty(mac) || this.deviceList.size() == 0) {
            return "";
        }

        for (DeviceBean b : deviceList) {
            if (mac.equalsIgnoreCase(b.getMacAddress())) {
                return b.sn;
            }
        }

        return "";
    }

    /**
     * Matches the same way as the serial lookup, but returns the matched device's wxqrcode, which
     * may be null.
     */
    public String getBandDeviceWechatCode(String mac) {
        if (TextUtils.isEmpty(mac) || this.deviceList.size() == 0) {
            return "";
        }

        for (DeviceBean b : deviceList) {
            if (mac.equalsIgnoreCase(b.getMacAddress())) {
                return b.wxqrcode;
            }
        }
        return "";
    }

    /**
     * Searches model bloothname values across deviceSortList, ignoring case. The early exit checks
     * deviceList, so an empty device list returns "" even when models exist.
     */
    public String getCurBraceletCode(String mac) {
        if (TextUtils.isEmpty(mac) || this.deviceList.size() == 0) {
            return "";
        }
        for (DeviceSortBean b : deviceSortList) {
            for (DeviceModelBean m : b.list) {
                if (mac.equalsIgnoreCase(m.bloothname)) {
                    return m.code;
                }
            }
        }

        return "";
    }

    /**
     * The first list entry, not deviceBean, counts as the bound device; returns null when the list
     * is empty.
     */
    public DeviceBean getBandDevice() {
        if (deviceList.size() > 0) {
            return deviceList.get(0);
        }
        return null;
    }

    /**
     * Removes only the first entry with an equal sn, going through the iterator so the loop stays
     * valid. No match leaves the list unchanged.
     */
    public void removeDevice(String sn) {
        for (Iterator<DeviceBean> iterator = this.deviceList.iterator(); iterator.hasNext(); ) {
            DeviceBean b = iterator.next();
            if (b.sn.equals(sn)) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Clears only the static reference; this object's fields and settings are untouched, and the
     * next getInstance reads from settings.
     */
    public void destory() {
        UserBean.userBean = null;
    }
}
