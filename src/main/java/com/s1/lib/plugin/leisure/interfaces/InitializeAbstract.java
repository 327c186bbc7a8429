/*
 * Default InitializeInterface whose getGameConfig returns at once without calling the callback,
 * leaving config loading to subclasses.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public abstract class InitializeAbstract extends Plugin implements InitializeInterface {

	@Override
	public void getGameConfig(int type, Map<String, String> params, PluginResultHandler cb) {
		return;
	}
}
