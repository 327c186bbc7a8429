/*
 * Subclasses supply the bytes; the code is set separately and stays 0 until setCode is called.
 */
package com.lanvofen.commcenter.protocol;

/**
 * One record to upload: its model code and its bytes.
 */
public abstract class ProtocolModel {

    private int code;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public abstract byte[] getData();
}
