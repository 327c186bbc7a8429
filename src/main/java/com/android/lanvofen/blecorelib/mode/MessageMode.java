/*
 * Twenty sources in all. For example, WHATSAPP has ordinal 10, so by the rule above it uses switch
 * bit 10 and notice type 10.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Message sources: the switch bit (0x40) and notice type (0x41) are the ordinal; OTHER uses bit 31 and type 0x1F, CALL_IDLE and CALL_OFFHOOK go out as call states (0x42).
 */
public enum MessageMode {
    CALL, SMSS, WETCHAT, QQ, TAOBAO, ALIPAY, LINE, TWITTER, SKYPE, FACEBOOK, WHATSAPP, INSTAGRAM, LINKEDIN, MESSENGER, KAKAOTALK, GMAIL, SNAPCHAT, OTHER, CALL_IDLE, CALL_OFFHOOK
}
