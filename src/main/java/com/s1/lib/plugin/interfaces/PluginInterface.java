package com.s1.lib.plugin.interfaces;

/**
 * Marker of the interfaces a Plugin offers.
 */
public interface PluginInterface {
}
