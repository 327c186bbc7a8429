/*
 * Sharing contract with three sendWeixinMessage forms (default, data map, or share type), a
 * red-package share and a share-count query, each answering through a PluginResultHandler.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.util.HashMap;

public interface WeixinInterface extends PluginInterface {

	void sendWeixinMessage(PluginResultHandler resultHandler);

	void sendWeixinMessage(HashMap<String, Object> data, PluginResultHandler resultHandler);

	void sendWeixinMessage(int shareType, PluginResultHandler cb);

	void sendWXRedPackageMessage(int shareType, int red_bag_num, PluginResultHandler cb);

	void getWeixinShareCount(PluginResultHandler resultHandler);
}
