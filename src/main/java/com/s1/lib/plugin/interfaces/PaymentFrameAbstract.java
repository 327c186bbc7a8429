/*
 * Default PaymentFrameworkInterface for plugins: the purchase and redeem calls return without
 * touching the handler, and the queries report nothing purchased, a total of 0 and null gifts,
 * while getPayConfig hands back a new empty map.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class PaymentFrameAbstract extends Plugin implements
		PaymentFrameworkInterface {
	@Override
	public void purchaseProduct(Activity activity, String productId,
			String packageName, String callback,
			PluginResultHandler resultHandler) {
		return;
	}

	@Override
	public float getTotalPaidAmount() {
		return 0;
	}

	@Override
	public void onUserLoggedIn() {
		return;
	}

	@Override
	public boolean isProductPurchased(String productId) {
		return false;
	}

	@Override
	public void showRedeemView(final Activity activity, PluginResultHandler h) {
		
	}
	
	@Override
	public void getRedeemResult(final Activity activity, final PluginResultHandler h, String redeemCode){

	}

	@Override
	public String getGivensForProduct(String pIdf){
		return null;
	}

	@Override
	public void getGivensListForProduct(PluginResultHandler h){

	}

	/**
	 * Builds a fresh empty map on each call, so a caller gets a non-null result it can add to
	 * without affecting later calls.
	 */
	@Override
	public Map<String, Object> getPayConfig(int channelType) {
		return new HashMap<String, Object>();
	}

	/**
	 * Overload with an occasion id; it does not forward to the shorter purchaseProduct, so
	 * overriding one leaves the other empty.
	 */
	@Override
	public void purchaseProduct(Activity activity, String productId, String occasionId,
								String packageName, String callback, PluginResultHandler resultHandler) {

	}
}
