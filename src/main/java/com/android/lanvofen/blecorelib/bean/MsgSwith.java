/*
 * Pairs one MessageMode source with the SwithMode that says whether its notices reach the
 * bracelet. The bean is serializable and stores both values unchecked.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import java.io.Serializable;

/**
 * Whether notices from one message source are pushed to the bracelet.
 */
public class MsgSwith implements Serializable {
    private MessageMode type;
    private SwithMode mode;

    public MessageMode getType() {
        return type;
    }

    public void setType(MessageMode type) {
        this.type = type;
    }

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }
}
