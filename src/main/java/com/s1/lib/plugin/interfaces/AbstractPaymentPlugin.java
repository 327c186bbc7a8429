/*
 * Gives payment plugins default PaymentInterface behaviour, so a subclass overrides only what its
 * channel needs: the status queries report false, the channel id is null, the lifecycle callbacks
 * do nothing, and initialization reports true.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.s1.lib.plugin.Plugin;

public abstract class AbstractPaymentPlugin extends Plugin implements
		PaymentInterface {
	/**该支付方式已有人支付*/
	public static final String ALREADY_PAID="already_paid";
	/**不支持该种支付方式*/
	public static final String NOT_SUPPORTED="not_supported";

	@Override
	public  boolean isTransactionSuccess(int requestCode,int resultCode,Intent data) {
		return false;
	}

	@Override
	public boolean hasAlreadyPaid() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	public void onCreate(Activity activity, Bundle bundle) {
		
	}
	
	public void onDestroy(Activity activity) {
		
	}
	
	public void onResume(Activity activity) {
		
	}
	
	public void onPause(Activity activity) {
	}
	
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		
	}
	
	/**
	 * Returns true, unlike the other status queries, so a subclass that never overrides it counts
	 * as ready.
	 */
	public boolean isInitialized() {
		return true;
	}
	
	public String getPayChannelId() {
		return null;
	}

	@Override
	public boolean isUpPriority(){
		return false;
	}
	
	
}
