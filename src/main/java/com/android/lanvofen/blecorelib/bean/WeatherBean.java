/*
 * Holds one forecast day as four public strings. The temperatures stay as text, so callers must
 * parse low and high themselves.
 */
package com.android.lanvofen.blecorelib.bean;

import java.io.Serializable;

/**
 * One day of a weather forecast as the weather service sends it (read with Gson).
 */
public class WeatherBean implements Serializable {
    public String weather;
    public String low;
    public String high;
    public String icon;
}
