/*
 * Holds process-wide SDK state in one instance created by get(Context). Values go into a locked
 * key/value map and reach the typed getters only after commit() copies them into fields.
 * Construction sets up BasicConfig and the nested Channel helper, then builds a User-Agent string
 * from device, app and channel data and commits it along with two device identifiers. Channel
 * resolves a channel id once per install from another app's content provider, and getChannelId()
 * prefers that stored id. Activities are tracked by weak reference so destroyActivitiesAndExit can
 * finish them and kill the process after a delay.
 */
package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.utils.BasicConfig;
import com.s1.lib.utils.ContextUtil;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.UDIDUtil;
import com.s1.lib.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SkynetCache {
	private static final String TAG = "SkynetCache";

	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_TOKEN_SECRET = "token_secret";
	public static final String KEY_TOKEN_READY = "is_token_ready";
	public static final String KEY_USER_AGENT = "user_agent";
	private static final String KEY_OLD_UDID = "udid";
	private static final String KEY_NEW_UDID = "nudid";
	/**
	 * Minimum delay in milliseconds before the process is killed; shorter requested times are
	 * raised to this.
	 */
	private static final long DEFAULT_EXIT_DELAY = 1500;
	//LeDoo相关
	public static final String KEY_LEDOU_SOCIAL_ACCESS_TOKEN = "social_access_token";
	public static final String KEY_LEDOU_SOCIAL_TOKEN_SECRET = "social_token_secret";
	public static final String KEY_LEDOU_SOCIAL_TOKEN_READY = "is_social_token_ready";
	public static final String KEY_CONSUMER_KEY = "consumer_key";
	public static final String KEY_CONSUMER_SECRET = "consumer_secret";
	
	public static final String KEY_APK_MATE = "a_meta";
	public static final String KEY_PAY_MATE = "p_meta";
	
	private Context mAppContext;
	/**
	 * Created lazily by get(Context); get() throws until that has happened.
	 */
	private static SkynetCache sCache;
	/**
	 * Guards writes to mValues and every read or write of the committed fields below.
	 */
	private ReentrantLock mLock = new ReentrantLock();

	/**
	 * Staging map; a value put here reaches the typed getters only after commit().
	 */
	private HashMap<String, Object> mValues;

	private String mConsumerKey;
	private String mConsumerSecret;

	private String mAccessToken;
	private String mTokenSecret;
	private boolean mTokenReady;
	
	private String mSocialAccessToken;
	private String mSocialTokenSecret;
	private boolean mSocialTokenReady;

	private String mUserAgent = null;

	/**
	 * Only the most recent activity; the getter returns null once it has been collected.
	 */
	private WeakReference<Activity> mCurrActivityRef;
	/**
	 * Every activity passed to setCurrentActivity, in call order and including repeats, kept so
	 * destroyActivitiesAndExit can finish them all.
	 */
	private LinkedList<WeakReference<Activity>> mActivities;

	/**
	 * Zero-length array used only as the monitor for the double-checked creation in get(Context).
	 */
	private static final byte[] SYNC = new byte[0];

	/**
	 * Order matters: BasicConfig and Channel must be initialised before initUserAgent, which reads
	 * both through getChannelId().
	 */
	private SkynetCache(Context appContext) {
		mValues = new HashMap<String, Object>();
		mAppContext = appContext;
		BasicConfig.init(appContext);
		Channel.init(appContext);
		initUserAgent(appContext);
	}

	/**
	 * Throws instead of creating the instance, because creation needs a Context.
	 */
	public static SkynetCache get() {
		if (sCache != null) {
			return sCache;
		}
		throw new RuntimeException("get(Context) never called");
	}

	public Context getApplicationContext() {
		return mAppContext;
	}
	
	/**
	 * The unsynchronised test skips locking once the instance exists. The second test inside the
	 * block stops two threads that both saw null from creating two instances. Only the application
	 * context is kept, so a passed Activity is not retained.
	 */
	public static SkynetCache get(Context cxt) {
		if (sCache == null) {
			synchronized (SYNC) {
				if (sCache == null) {
					sCache = new SkynetCache(cxt.getApplicationContext());
				}
			}
		}
		return sCache;
	}

	private void initUserAgent(Context cxt) {
		// Runs first so that an id stored on first launch is already visible to getChannelId()
		// below.
		Channel.resetChannelId();
		String udid = ContextUtil.getUUID(cxt);
		String nudid = UDIDUtil.getUdid(cxt);
		StringBuilder sb = new StringBuilder(256);
		sb.append("SkyNet/2.0");
		sb.append("(android:");
		sb.append(Build.VERSION.RELEASE);
		sb.append(";channel:");
		sb.append(getChannelId());
		sb.append(";udid:");
		sb.append(nudid);
		sb.append(";app_version:");
		sb.append(ContextUtil.getVersionName(cxt));
		sb.append(";package:");
		sb.append(cxt.getPackageName());
		sb.append(";sdk_version:");
		sb.append(getSdkVersion());
		sb.append(";network_type:");
		sb.append(ContextUtil.getNetworkType(cxt));

		sb.append(";imei:");
		sb.append(ContextUtil.getDeviceId(cxt));
		sb.append(";device_brand:");
		sb.append(Build.BRAND);
		sb.append(";device_model:");
		sb.append(Build.MODEL);
		sb.append(";resolution:");
		sb.append(ContextUtil.getResolutionAsString(cxt));
		sb.append(";lang:");
		sb.append(Utils.getLanguage());
		sb.append(";cpu_freq:");
		sb.append(ContextUtil.getCpuFre());
		sb.append(";game_name:");
		// URL-encoded so that ';', ':' or ')' in the app label cannot be mistaken for the
		// separators of this string.
		sb.append(URLEncoder.encode(ContextUtil.getLabel(cxt)));
		sb.append(";encoded:");
		sb.append("true");
		sb.append(")");
		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "User-Agent:" + sb.toString());
		}
		// Committed right away so getUserAgent() returns the string as soon as the constructor
		// finishes.
		put(KEY_OLD_UDID, udid);
		put(KEY_NEW_UDID, nudid);
		put(KEY_USER_AGENT, sb.toString());
		commit();
	}

	/**
	 * Does not update the fields the getters return; call commit() afterwards.
	 */
	public void put(String key, Object value) {
		mLock.lock();
		mValues.put(key, value);
		mLock.unlock();
	}

	/**
	 * Reads the map directly, so it also sees values that were put but not yet committed.
	 */
	public Object get(String key) {

		return mValues.get(key);
	}

	/**
	 * Copies every known key into its field under one lock hold, so getters never see a
	 * half-updated set of credentials.
	 */
	public void commit() {
		mLock.lock();
		mConsumerKey = (String) mValues.get(KEY_CONSUMER_KEY);
		mConsumerSecret = (String) mValues.get(KEY_CONSUMER_SECRET);
		mAccessToken = (String) mValues.get(KEY_ACCESS_TOKEN);
		mTokenSecret = (String) mValues.get(KEY_TOKEN_SECRET);
		
		//LeDoo
		mSocialAccessToken = (String) mValues.get(KEY_LEDOU_SOCIAL_ACCESS_TOKEN);
		mSocialTokenSecret = (String) mValues.get(KEY_LEDOU_SOCIAL_TOKEN_SECRET);
		
		// A missing flag means not ready; with no is_token_ready entry, isTokenReady() returns
		// false.
		Boolean ready = ((Boolean) mValues.get(KEY_TOKEN_READY));
		mTokenReady = ready != null ? ready.booleanValue() : false;
		
		ready = ((Boolean) mValues.get(KEY_LEDOU_SOCIAL_TOKEN_READY));
		mSocialTokenReady = ready != null ? ready.booleanValue() : false;
		
		mUserAgent = (String) mValues.get(KEY_USER_AGENT);
		mLock.unlock();
	}

	/**
	 * Each getter below reads its field under the lock and returns the value from the last
	 * commit(), or null or false before any commit.
	 */
	public String getConsumerKey() {
		String consumerKey = null;
		mLock.lock();
		consumerKey = mConsumerKey;
		mLock.unlock();
		return consumerKey;
	}
	
	public String getConsumerSecret() {
		String consumerSecret = null;
		mLock.lock();
		consumerSecret = mConsumerSecret;
		mLock.unlock();
		return consumerSecret;
	}

	public String getAccessToken() {
		String ret = null;
		mLock.lock();
		ret = mAccessToken;
		mLock.unlock();
		return ret;
	}

	public String getTokenSecret() {
		String ret = null;
		mLock.lock();
		ret = mTokenSecret;
		mLock.unlock();
		return ret;
	}

	public boolean isTokenReady() {
		boolean ret = false;
		mLock.lock();
		ret = mTokenReady;
		mLock.unlock();
		return ret;
	}
	
	public String getSocialAccessToken(){
		String ret = null;
		mLock.lock();
		ret = mSocialAccessToken;
		mLock.unlock();
		return ret;
	}
	
	public String getSocialTokenSecret(){
		String ret = null;
		mLock.lock();
		ret = mSocialTokenSecret;
		mLock.unlock();
		return ret;
	}
	
	public boolean isSocialTokenReady(){
		boolean ret = false;
		mLock.lock();
		ret = mSocialTokenReady;
		mLock.unlock();
		return ret;
	}

	public String getUserAgent() {
		String ret = null;
		mLock.lock();
		ret = mUserAgent;
		mLock.unlock();
		return ret;
	}

	/**
	 * Stored by initUserAgent from ContextUtil.getUUID and UDIDUtil.getUdid respectively.
	 */
	public String getOldUDID() {
		return (String) get(KEY_OLD_UDID);
	}

	public String getNewUDID() {
		return (String) get(KEY_NEW_UDID);
	}

	/**
	 * When channel_from is non-empty and a game-center id was stored, that id wins. Otherwise the
	 * channel_id asset config is used. For online games the first value seen is persisted in
	 * BasicConfig, and later calls return the persisted value even if the asset changes.
	 */
	public String getChannelId() {
		String flag = ResourceLoader.getDefault(mAppContext).getConfig(Channel.IS_FROME_GC);
		if (!TextUtils.isEmpty(flag)) {
			String channelId = BasicConfig.getString(Channel.GAME_CENTER_CHANNEL_ID);
			if (channelId != null) {
				LogUtil.d(TAG, "getChannelId channelId = " + channelId);
				return channelId;
			}
		}
		String assetsChannelId = ResourceLoader.getDefault(mAppContext).getConfig(
		        "channel_id");
		if (!SkynetConfig.isOnlineGame()) {
			return assetsChannelId;
		} else {
			String channel = BasicConfig.getString("channel_id");
			if (TextUtils.isEmpty(channel)) {
				channel = assetsChannelId;
				BasicConfig.putString("channel_id", assetsChannelId);
			}
			return channel;
		}
	}

	public String getConfig(String key) {
		// game_type is replaced by SkynetConfig.getOnlineGameType() when sns_switchable is "true"
		// in any case; e.g. "TRUE" returns the online game type as text. Every other key goes
		// straight to ResourceLoader.
		if (key.equalsIgnoreCase("game_type")) {
			if ("true".equalsIgnoreCase(getConfig("sns_switchable"))) {
				LogUtil.d(TAG, "sns_switchable is true");
				return SkynetConfig.getOnlineGameType()+"";
			} 
		}
		return ResourceLoader.getDefault(mAppContext).getConfig(key);
	}

	public String getSdkVersion() {
		return ResourceLoader.getDefault(mAppContext).getConfig("sdk_version");
	}

	/**
	 * Only the old weak reference is cleared, not the activity. Each call appends, so an activity
	 * set twice appears twice in mActivities.
	 */
	public void setCurrentActivity(Activity activity) {
		if (activity == null) {
			throw new NullPointerException("null passed to setCurrentActivity(Activity)");
		}
		if (this.mCurrActivityRef != null) {
			mCurrActivityRef.clear();
		}
		mCurrActivityRef = new WeakReference<Activity>(activity);
		if (mActivities == null) {
			mActivities = new LinkedList<WeakReference<Activity>>();
		}
		mActivities.add(new WeakReference<Activity>(activity));
	}

	public void onPause(Activity activity) {
	}

	public Activity getCurrentActivity() {
		if (mCurrActivityRef != null) {
			return mCurrActivityRef.get();
		}
		return null;
	}

	/**
	 * Static helper whose sAppContext must be set by init() before resetChannelId() runs.
	 */
	private static class Channel {
		public static final String GAME_CENTER_CHANNEL_ID = "gc_channel_id";
		public static final String HAS_LANCHED = "lanched_before";
		public static final String IS_FROME_GC = "channel_from";
		private static final String TAG = "Channel";
		private static final String GAME_CENTER_PROVIDER_COMMON_PREFIX = "com.idreamsky.gc";
		private static Context sAppContext;
		
		public static void init(Context appContext) {
			sAppContext = appContext;
		}

		/**
		 * The lookup runs only on first launch: lanched_before is set true before querying, so a
		 * failed lookup is never retried. channel_from "1" searches providers of installed
		 * packages, "2" queries one fixed authority, and any other value stores nothing. A found
		 * id is saved under gc_channel_id.
		 */
		public static void resetChannelId() {
			String cId = null;
			String channelFrom = ResourceLoader.getDefault(sAppContext).getConfig(IS_FROME_GC);
			boolean hasLanched = BasicConfig.getBoolean(HAS_LANCHED);
			if (!hasLanched) {
				BasicConfig.putBoolean(HAS_LANCHED, true);
				if ("1".equals(channelFrom)) {
					cId = getChannelIdFromGameCenter();
				} else if("2".equals(channelFrom)) {
					cId = getChannelIdFromGPlus();
				}
				if (cId != null) {
					BasicConfig.putString(GAME_CENTER_CHANNEL_ID, cId);
				}

			} 
		}
		
		
		
		/**
		 * Builds the PackageManager method name and calls it reflectively with GET_PROVIDERS; if
		 * that throws, the list stays null and null is returned.
		 */
		private static String getChannelIdFromGameCenter() {
			String channelId = null;
			List<PackageInfo> packageInfos = null;
			List<String> pvLst = new ArrayList<String>();
			StringBuffer invokeBuffer = new StringBuffer();
			invokeBuffer.append("get");
			invokeBuffer.append("Installed");
			invokeBuffer.append("Packages");
			try {
				Method invokeMethod = PackageManager.class.getDeclaredMethod(
				        invokeBuffer.toString(), int.class);
				PackageManager pm = sAppContext.getPackageManager();
				packageInfos = (List<PackageInfo>) invokeMethod.invoke(pm, PackageManager.GET_PROVIDERS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (packageInfos != null) {
				for (PackageInfo pf : packageInfos) {
					ProviderInfo[] providers = pf.providers;
					if (providers != null) {
						for (ProviderInfo provider : providers) {
							if (provider != null && provider.authority != null) {
								if (provider.authority.startsWith(GAME_CENTER_PROVIDER_COMMON_PREFIX)) {
									// An exact prefix match is queried at once and overwrites any
									// earlier result. Longer authorities are queued and tried in
									// order only when the exact match gave nothing.
									if (provider.authority.equals(GAME_CENTER_PROVIDER_COMMON_PREFIX)) {
										channelId = getChannelIdFromContentProvider(provider.authority);
									} else {
										pvLst.add(provider.authority);
									}
								}
							}
						}
					}
				}
			}
			if (channelId == null) {
				for (String uri : pvLst) {
					channelId = getChannelIdFromContentProvider(uri);
					if (channelId != null) {
						break;
					}
				}
			}
			LogUtil.d(TAG, "getChannelIdFromGameCenter channelId = " + channelId);
			return channelId;
		}

		private static String getChannelIdFromContentProvider(String authorityName) {
			String channelId = null;
			String uriString = "content://" + authorityName + "/" + "channel_id";
			Uri uri = Uri.parse(uriString);
			Cursor c = sAppContext.getContentResolver().query(uri,
			        new String[] { "channel_id" }, null, null, null);
			if (c != null) {
				if (c.moveToNext()) {
					channelId = c.getString(0);
				}
				c.close();
			}
			if (SkynetConfig.DEBUG_VERSION) {
				Log.d(TAG, "getChannelIdFromContentProvider channelId = " + channelId);
			}
			return channelId;
		}

		/**
		 * Same query as getChannelIdFromContentProvider, but against one fixed authority.
		 */
		private static String getChannelIdFromGPlus() {
			String channelId = null;
			String uriString = "content://" + "is.cc.mobile.g.c" + "/" + "channel_id";
			Uri uri = Uri.parse(uriString);
			Cursor c = sAppContext.getContentResolver().query(uri,
					new String[] { "channel_id" }, null, null, null);
			if (c != null) {
				if (c.moveToNext()) {
					channelId = c.getString(0);
				}
				c.close();
			}
			Log.d("test", "getChannelIdFromContentProvider channelId = " + channelId);
			return channelId;
		}
	}

	/**
	 * Bound to the main looper; any message it receives kills the current process.
	 */
	private static Handler sDestroyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			android.os.Process.killProcess(android.os.Process.myPid());
		};
	};

	/**
	 * The RuntimeException is thrown and caught here only to print the caller's stack. Activities
	 * are finished newest first and the list is cleared. The kill is then scheduled after
	 * max(time, 1500) ms; e.g. 500 waits 1500 ms, while 3000 waits 3000 ms.
	 */
	public void destroyActivitiesAndExit(long time) {
		try {
			throw new RuntimeException("called destroyActivitiesAndExit.");
		} catch (Exception e) {
			e.printStackTrace();
		}

		WeakReference<Activity> ref = null;
		Activity activity = null;
		if (mActivities != null) {
			final int len = mActivities.size();
			for (int i = len - 1; i >= 0; i--) {
				ref = mActivities.get(i);
				activity = ref.get();
				if (activity != null) {
					activity.finish();
				}
			}
			mActivities.clear();
		}
		time = time > DEFAULT_EXIT_DELAY ? time : DEFAULT_EXIT_DELAY;
		sDestroyHandler.sendEmptyMessageDelayed(0, time);
	}

	/**
	 * True while the kill message is still pending, that is, between destroyActivitiesAndExit and
	 * the process being killed.
	 */
	public boolean isDestroyingSelf() {
		return sDestroyHandler.hasMessages(0);
	}
}
