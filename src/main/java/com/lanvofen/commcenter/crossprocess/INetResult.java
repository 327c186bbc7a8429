/*
 * Extends IInterface like a Binder interface; CommCenterService builds one in-process, with
 * asBinder returning null, to hear the LOGIN answer.
 */
package com.lanvofen.commcenter.crossprocess;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer to a packet sent on the business socket: the request's serial number, 0 on a reply from
 * the server (or the error code), and the reply body.
 */
public interface INetResult extends IInterface {
    void onNetResult(int serialNumber, int ret, byte[] data) throws RemoteException;
}
