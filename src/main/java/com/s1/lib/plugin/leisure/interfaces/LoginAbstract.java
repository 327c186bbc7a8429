/*
 * Default LoginInterface for plugins: the SNS token calls do nothing and onCreateView returns
 * null, so a caller must handle a null view when a subclass supplies none.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.view.View;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

public abstract class LoginAbstract extends Plugin implements LoginInterface {
	
	@Override
	public void getSnsToken(Activity activty,String type,PluginResultHandler resultHandler) {
		
	}
	
	@Override
	public void clearSnsToken() {
		
	}
	
	@Override
	public View onCreateView(Activity activty,String name,PluginResultHandler handler) {
		
		return null;
	}
}
