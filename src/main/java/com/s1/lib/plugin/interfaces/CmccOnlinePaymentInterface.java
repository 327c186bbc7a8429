/*
 * Adds to CmccPaymentInterface one query: whether the online login succeeded.
 */
package com.s1.lib.plugin.interfaces;

public interface CmccOnlinePaymentInterface extends CmccPaymentInterface {

	boolean isCmOnlineLoginSuccess();
}
