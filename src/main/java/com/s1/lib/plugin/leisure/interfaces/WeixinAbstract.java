/*
 * Default WeixinInterface with empty bodies for every overload of sendWeixinMessage, the red
 * package message and the share count query; none of them invokes the passed handler, so a
 * subclass overrides only the sharing calls it implements.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public abstract class WeixinAbstract extends Plugin implements WeixinInterface{

	@Override
	public void sendWeixinMessage(PluginResultHandler resultHandler) {
		
	}

	@Override
	public void sendWXRedPackageMessage(int shareType, int red_bag_num, PluginResultHandler cb) {

	}

	@Override
	public void getWeixinShareCount(PluginResultHandler resultHandler) {

	}

	@Override
	public void sendWeixinMessage(HashMap<String, Object> data,
			PluginResultHandler resultHandler) {
		
	}

	@Override
	public void sendWeixinMessage(int shareType, PluginResultHandler cb) {
		
	}
}
