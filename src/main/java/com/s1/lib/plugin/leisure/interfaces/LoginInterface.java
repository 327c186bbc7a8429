/*
 * Login contract: get an SNS token of a named type asynchronously, clear the held token, and build
 * a named View for an Activity.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.view.View;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

public interface LoginInterface extends PluginInterface {

	void getSnsToken(Activity activty, String type, PluginResultHandler resultHandler);

	void clearSnsToken();

	View onCreateView(Activity activty, String name, PluginResultHandler handler);
}
