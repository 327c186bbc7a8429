/*
 * Gives CmccPaymentInterface the same empty init, exit, pay, channel and activation defaults over
 * AbstractPaymentPlugin, without an online-login query.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public abstract class CmccPaymentAbstract extends AbstractPaymentPlugin implements CmccPaymentInterface {

	@Override
	public void init(Activity activity, final String tel) {
		return ;
	}
	
	@Override
	public void showExit(Activity activity, PluginResultHandler prh) {
		
	}

	/**
	 * Leaves initialization empty, so the given context is not used unless a subclass overrides
	 * this.
	 */
	@Override
	protected void onInitialize(Context context) {
		return ;
	}

	@Override
	public String getCmccChannel() {
		return null;}

	@Override
	public void pay(final HashMap<String, Object> product,
			final PluginResultHandler resultHandler) {
		return;
	}

	@Override
	public boolean getActivateFlag(String identifier) {
		return false;
	}
}
