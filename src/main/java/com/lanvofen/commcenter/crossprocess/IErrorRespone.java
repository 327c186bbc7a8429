/*
 * CommCenterService turns ERROR_LOGOUT into a logout broadcast and every other code into a login
 * failure.
 */
package com.lanvofen.commcenter.crossprocess;

/**
 * Told when the business connection ends: 251 after a logout, 254 when the server closed the
 * socket, 255 on any other error.
 */
public interface IErrorRespone {
    int ERROR_LOGOUT = 251;
    int ERROR_SERVER_CLOSED = 254;
    int ERROR_NETWORK = 255;

    void onErrorRespone(int errorCode);
}
