/*
 * Callback pair delivering raw response bytes on success or raw error bytes.
 */
package com.lanvofen.commcenter.service;

public interface SocketResultListener {
    void onResultSuccess(byte[] msg);
    void onResultFeilad(byte[] error);
    
}
