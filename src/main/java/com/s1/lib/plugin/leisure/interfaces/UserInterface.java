package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

/**
 * 休闲游戏用户系统
 */
public interface UserInterface extends PluginInterface {
	/**
	 * The constructor ignores its argument, so the values 0 to 2 cannot be read back; ordinal()
	 * gives the same numbers, e.g. SWITCH_ACCOUNT is 2.
	 */
	enum Type {
		BACKGROUND_LOGIN_FROM_INIT(0), BACKGROUND_LOGIN(1), SWITCH_ACCOUNT(2);

		Type(int state) {
		}
	}

	/**用户ID扩展KEY*/
	public static final String EXTEND_KEY_PLAYER_ID = "PID";
	/**游戏ID扩展KEY*/
	public static final String EXTEND_KEY_GAME_ID = "GID";

	/**
	 * 上次登陆用户ID
	 */
	public static final String EXTEND_KEY_LAST_LOGIN_USER_ID = "LAST_LOGIN_USER_ID";
	/**上次登陆用户名称*/
	public static final String EXTEND_KEY_LAST_LOGIN_NICK_NAME = "LAST_LOGIN_NICK_NAME";

	/**用户名称 */
	public static final String EXTEND_KEY_NICK_NAME = "NICK_NAME";

	/** 用户手机号码 */
	public static final String EXTEND_KEY_PLAYER_PHONE = "PLAYER_PHONE_NUMBER";

	/** 用户手机是否已激活 */
	public static final String EXTEND_KEY_PLAYER_PHONE_ACTIVATE = "PLAYER_PHONE_ACTIVATE";
	/** 用户设备id */
	public static final String EXTEND_KEY_PLAYER_UDID = "PLAYER_UDID";
	/** 用户头像url */
	public static final String EXTEND_KEY_PLAYER_AVATAR_URL = "PLAYER_AVATAR_URL";


	/**
	 * qihoo:32 other:30
	 */
	public static enum LoginWay {
		/**
		 * getIndex returns the number given here, e.g. LOGING_WAYS_OTHER gives 30; these differ
		 * from the ordinals, which are 0 and 1.
		 */
		LOGING_WAYS_OTHER(30),LOGING_WAYS_QIHOO(32);
		private LoginWay(int index) {
			this.index = index;
		}
		/**
		 * Set only in the constructor and never changed afterwards.
		 */
		private int index;
		public int getIndex(){
			return this.index;
		}
	}
	/**
	 * 登录到SkyNet 服务器账号
	 * @param activity
	 * @param token 第三方登录认证tokne
	 * @param way
	 * @param loginHandler
	 */
	public void login(Activity activity, String token, LoginWay way,
			PluginResultHandler loginHandler);

	/**
	 * 登录到SkyNet 服务器账号
	 * @param activity
	 * @param token
	 * @param type
	 * @param loginHandler
	 */
	public void login(Activity activity, String token, Type type,
			PluginResultHandler loginHandler);

	/**
	 * 更新当前用户资料
	 * @param nickName
	 * @param avatar
	 * @param phone
	 * @param updateHandler
	 */
	public void updateUser(String nickName, String avatar,String phone,
			PluginResultHandler updateHandler);

	/**
	 * 获取当前SkyNet用户信息
	 * @return
	 */
	public PluginResult getSkynetUser();

	/**
	 * 验证登录状态
	 * @return
	 */
	public boolean isAuthorized();


	/**
	 * 获取扩展字段值
	 * @param key 扩展字段KEY
	 * @return
	 */
	public Object getExtendValue(String key);

	/**
	 * 获取扩展字段值
	 * @param key
	 * @return
	 */
	public String getString(String key);

	/**
	 * 获取扩展字段值
	 * @param key
	 * @return
	 */
	public Drawable getDrawable(String key);

	/**
	 * 手机号是否登录成功，返回为true则表明用户通过这个手机号登录过
	 * @return
	 */
	public boolean isPhoneLoginSuccessd();

	/**
	 * 是否有登录过的用户名密码
	 * @return
	 */
	public boolean hasUserPasswordSet();

}
