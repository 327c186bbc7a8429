package com.lanvano.health.android.dial;

/**
 * 蓝牙连接状态。
 */

public enum BConnectState {
    /** 连接已断开 */
    DISCONNECTED,
    /** 正在连接 */
    CONNECTING,
    /** 已连接 */
    CONNECTED,
    /** 同步数据*/
    SYNC_DATA;
}
