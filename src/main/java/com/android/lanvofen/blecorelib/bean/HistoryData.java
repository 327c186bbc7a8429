package com.android.lanvofen.blecorelib.bean;

import java.io.Serializable;

/**
 * A block of history data from the bracelet; no command delivers one yet.
 */
public class HistoryData implements Serializable {
}
