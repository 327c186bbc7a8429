/*
 * Callback for a change of network state, given as an int; it extends IInterface like a Binder
 * interface.
 */
package com.lanvofen.commcenter.crossprocess;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOnNetworkStateChangeListener extends IInterface {
    void onNetworkStateChange(int networkState) throws RemoteException;
}
