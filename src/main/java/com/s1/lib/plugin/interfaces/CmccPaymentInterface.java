/*
 * Payment contract built on PaymentInterface: set-up with an Activity and a phone number, an exit
 * prompt, the channel, paying for a product map, and an activation flag per identifier.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public interface CmccPaymentInterface extends PaymentInterface {

	void init(Activity activity, String tel);

	void showExit(Activity activity, PluginResultHandler prh);

	String getCmccChannel();

	void pay(HashMap<String, Object> product, PluginResultHandler resultHandler);

	boolean getActivateFlag(String identifier);
}
