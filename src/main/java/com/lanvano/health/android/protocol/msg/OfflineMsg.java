/*
 * Received message carrying the offline notice text, which MainService rebroadcasts as its
 * content.
 */
package com.lanvano.health.android.protocol.msg;

import com.lanvofen.commcenter.protocol.ReciveMsg;

/**
 * 下线通知信息。
 *
 */
public class OfflineMsg extends ReciveMsg {
    private static final long serialVersionUID = 1L;
    /**
     * 下线内容，比如：远程登录
     */
    public String content;
}
