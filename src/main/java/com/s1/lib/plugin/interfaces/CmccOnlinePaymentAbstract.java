/*
 * Fills in CmccOnlinePaymentInterface with no-op defaults on top of AbstractPaymentPlugin; unlike
 * the other adapters here it is not abstract, so it can be instantiated as a do-nothing payment
 * plugin.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public class CmccOnlinePaymentAbstract extends AbstractPaymentPlugin implements
		CmccOnlinePaymentInterface {

	@Override
	public void init(Activity activity, final String tel) {
		return ;
	}
	
	@Override
	public void showExit(Activity activity, PluginResultHandler prh) {
		
	}



	@Override
	protected void onInitialize(Context context) {
		return ;
	}

	@Override
	public String getCmccChannel() {
		return null;}

	/**
	 * Returns without calling resultHandler, so a caller waiting on the handler gets no result
	 * from this default.
	 */
	@Override
	public void pay(final HashMap<String, Object> product,
			final PluginResultHandler resultHandler) {
		return;
	}

	@Override
	public boolean isCmOnlineLoginSuccess() {
		return false;
	}

	@Override
	public boolean getActivateFlag(String identifier) {
		return false;
	}
}
