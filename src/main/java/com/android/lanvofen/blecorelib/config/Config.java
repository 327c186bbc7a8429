/*
 * Maps each supported GATT service UUID to the fully qualified name of the class that handles it,
 * so the handler class can be picked by name once a service is found.
 */
package com.android.lanvofen.blecorelib.config;

import java.util.HashMap;
import java.util.UUID;

/**
 * Maps each supported GATT service to the CmdSend class (by name) that talks to it.
 */
public class Config {
    /**
     * Builds a new map on every call, so callers may change the result without affecting later
     * calls.
     */
    public static HashMap<UUID, String> getConfigs() {
        HashMap<UUID, String> configs = new HashMap<>();
        configs.put(UUID.fromString("C2E6FBA0-E966-1000-8000-BEF9C223DF6A"),
                "com.android.lanvofen.blecorelib.bracelet.d3.CmdSender");
        return configs;
    }
}
