/*
 * Contract for an uploadable record: a numeric code, its encoded bytes, and a hook for recording
 * upload state.
 */
package com.lanvano.health.android.protocol;

public interface IProtocolModel {
    short getCode();

    byte[] getData();

    void changeUploadState(boolean state, long id);
}
