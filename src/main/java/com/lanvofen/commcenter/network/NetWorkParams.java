/*
 * Holds the settings' socket address; both parts stay strings.
 */
package com.lanvofen.commcenter.network;

/**
 * Address and port of the business socket server.
 */
public class NetWorkParams {

    private String mBusinessAddress;
    /**
     * The port is kept as text and read directly, since there is no getter.
     */
    public String mBusinessPort;

    public NetWorkParams(String businessAddress, String businessPort) {
        mBusinessAddress = businessAddress;
        mBusinessPort = businessPort;
    }

    public String getBusinessAddress() {
        return mBusinessAddress;
    }
}
