/*
 * Pairs one TimeStyleMode item of the time screen with the SwithMode that shows or hides it. The
 * setters return the object so that calls can chain.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.TimeStyleMode;
import java.io.Serializable;

/**
 * One item of the time screen and whether it is shown.
 */
public class TimeStyleItem implements Serializable {
    private SwithMode mode;
    private TimeStyleMode styleMode;

    public SwithMode getMode() {
        return mode;
    }

    /**
     * For example, new TimeStyleItem().setMode(m).setStyleMode(s) builds an item in one
     * expression.
     */
    public TimeStyleItem setMode(SwithMode mode) {
        this.mode = mode;
        return this;
    }

    public TimeStyleMode getStyleMode() {
        return styleMode;
    }

    public TimeStyleItem setStyleMode(TimeStyleMode styleMode) {
        this.styleMode = styleMode;
        return this;
    }
}
