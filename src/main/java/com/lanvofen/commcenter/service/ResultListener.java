/*
 * Callback pair receiving either a list of parsed ReciveMsg results or a failure message.
 */
package com.lanvofen.commcenter.service;

import com.lanvofen.commcenter.protocol.ReciveMsg;

import java.util.List;

public interface ResultListener {
    void onResultSuccess(List<ReciveMsg> list);
    void onResultFeilad(String msg);
}
