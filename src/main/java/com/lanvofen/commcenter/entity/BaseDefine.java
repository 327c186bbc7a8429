/*
 * Holds shared enums; ConnectState tells no connection apart from a business connection.
 */
package com.lanvofen.commcenter.entity;

public class BaseDefine {

    public enum ConnectState {
        C_STATE_NONE,
        C_STATE_BUSINESS
    }
}
