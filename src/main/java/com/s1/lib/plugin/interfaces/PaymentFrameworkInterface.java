/*
 * Contract for buying products and tracking what was bought: two purchaseProduct forms, one taking
 * an occasion id, report through a PluginResultHandler, alongside queries for the total paid
 * amount, whether a product was bought, givens per product and the pay configuration for a channel
 * type, plus redeem-code screens.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public interface PaymentFrameworkInterface extends PluginInterface {

	void purchaseProduct(Activity activity, String productId, String packageName, String callback,
			PluginResultHandler resultHandler);

	void purchaseProduct(Activity activity, String productId, String occasionId, String packageName,
			String callback, PluginResultHandler resultHandler);

	float getTotalPaidAmount();

	void onUserLoggedIn();

	boolean isProductPurchased(String productId);

	void showRedeemView(Activity activity, PluginResultHandler h);

	void getRedeemResult(Activity activity, PluginResultHandler h, String redeemCode);

	String getGivensForProduct(String pIdf);

	void getGivensListForProduct(PluginResultHandler h);

	Map<String, Object> getPayConfig(int channelType);
}
