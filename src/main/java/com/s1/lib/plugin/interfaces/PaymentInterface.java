/*
 * Base payment contract: reads an activity result as a transaction outcome and answers paid,
 * enabled and priority queries.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Intent;

public interface PaymentInterface extends PluginInterface {

	boolean isTransactionSuccess(int requestCode, int resultCode, Intent data);

	boolean hasAlreadyPaid();

	boolean isEnabled();

	boolean isUpPriority();
}
