/*
 * Static table from numeric codes to firmware name strings, filled once when the class loads.
 * getConfigs hands out the live map itself, so any change a caller makes is seen by all callers.
 */
package com.lanvano.health.android.config;

import java.util.HashMap;

public class FirmwareConfig {

    private static HashMap<Integer, String> configs = new HashMap<>();

    static {
        configs.put(0, "FERACE-HEALTH-11");
        configs.put(1, "FERACE-HEALTH-SDK-10");

        configs.put(0xdf, "FERACE-D1");
        configs.put(0xed, "FERACE-D203");
        configs.put(0xe8, "FERACE-D202");
        configs.put(0xe9, "FERACE-D2");
    }

    public static HashMap<Integer, String> getConfigs() {
        return configs;
    }
}
