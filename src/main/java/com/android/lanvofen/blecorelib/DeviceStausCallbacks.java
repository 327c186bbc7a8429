/*
 * Declares the listener for link events: connect, disconnect, link loss, bonding, errors with a
 * code and unsupported devices, plus hooks to receive the CmdSend in use and to drop the link.
 */
package com.android.lanvofen.blecorelib;

import com.android.lanvofen.blecorelib.cmd.CmdSend;

/**
 * Connection events of the bracelet link.
 */
public interface DeviceStausCallbacks {
    void onDeviceConnected();

    void onDeviceDisconnected();

    void onLinklossOccur();

    void onBonded();

    void onError(String message, int errorCode);

    void onDeviceNotSupported();

    void setCmdSender(CmdSend cmdSender);

    void disConnectBle();
}
