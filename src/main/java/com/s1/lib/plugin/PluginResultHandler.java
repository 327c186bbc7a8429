/*
 * One callback method, so a single handler object can serve any asynchronous plugin call.
 */
package com.s1.lib.plugin;

/**
 * Receives the result of an asynchronous plugin call.
 */
public interface PluginResultHandler {

	void onHandlePluginResult(PluginResult result);
}
