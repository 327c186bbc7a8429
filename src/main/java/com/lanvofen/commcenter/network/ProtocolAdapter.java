/*
 * Builds the protocol once, in the constructor, and hands that same instance to every getProtocol
 * caller; decoded pushes go to the subclass's onReciveData.
 */
package com.lanvofen.commcenter.network;

import android.content.Context;

import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.CommCenterLog;

import java.util.List;

/**
 * Gives NetworkCenter the protocol that builds and decodes packets, and takes the messages the
 * server pushes. The protocol is the host app's own, found by class name since the library does
 * not import the app; the base Protocol stands in when the app's class is absent.
 */
public abstract class ProtocolAdapter {

    /**
     * The class must subclass Protocol and have a public constructor that takes a Context.
     */
    public static final String APP_PROTOCOL = "com.lanvano.health.android.protocol.WristbandProtocol";

    private final Protocol mProtocol;

    public ProtocolAdapter(Context context) {
        mProtocol = createProtocol(context);
    }

    private static Protocol createProtocol(Context context) {
        try {
            return (Protocol) Class.forName(APP_PROTOCOL).getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception | LinkageError e) {
            // Reached for a missing class, a missing constructor, a constructor that throws or a
            // failed cast; LinkageError covers a class that is found but fails to link.
            CommCenterLog.w("no " + APP_PROTOCOL + ", using the base Protocol: " + e);
            return new Protocol(context);
        }
    }

    public Protocol getProtocol() {
        return mProtocol;
    }

    public abstract void onReciveData(int ret, List<ReciveMsg> msgs);
}
