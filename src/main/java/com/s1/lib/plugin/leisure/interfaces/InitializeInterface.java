/*
 * One asynchronous call that fetches game configuration of a given type with string parameters and
 * answers through a PluginResultHandler.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.util.Map;

public interface InitializeInterface extends PluginInterface {

	void getGameConfig(int type, Map<String, String> params, PluginResultHandler cb);
}
