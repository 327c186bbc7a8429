/*
 * Profile transfer object that the user singleton reads in init and fills in getUserDetailBean.
 * Its lists start empty, so both can call size and addAll directly.
 */
package com.lanvano.health.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详细信息
 */

public class UserDetailBean {
    public String userId;
    public String mobileNo;
    public String email;
    public String nickName;
    public String photoId;
    public String stepLen;//步长
    public String sex;
    public String birthday;
    public String height;
    public String cityId;
    public String weight;
    /**
     * The user singleton neither reads nor writes sn.
     */
    public String sn;
    public String signature;
    public String oauthName; //微信邮箱昵称
    public String nicknameWx; //微信昵称
    public String oauthId; //微信员openid
    public List<String> interestList = new ArrayList<>();//用户的运动兴趣
    public List<DeviceBean> deviceList = new ArrayList<>();//用户选择的设备列表
    public List<DeviceSortBean> deviceSortList = new ArrayList<>(); //设备列表
}
