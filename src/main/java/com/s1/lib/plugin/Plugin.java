/*
 * Abstract base that leaves each plugin a single hook, onInitialize, to run its set-up with a
 * Context.
 */
package com.s1.lib.plugin;

import android.content.Context;

/**
 * Base of every SDK plugin (payment, activity, login, share...). A plugin does its set-up in
 * onInitialize; its public methods can be registered by name with CustomPluginMethod.
 */
public abstract class Plugin {

	protected abstract void onInitialize(Context context);
}
