/*
 * Collects app-usage analytics on Android and posts them in batches over HTTP. The public static
 * methods forward to one lazily created instance. Unless debug mode is on, that instance builds
 * event strings of the form "name:field=value,..." and appends them to a pending list. Each new
 * event cancels and reschedules a one-shot timer task. After the delay with no new event, postData
 * sends everything queued, joined by semicolons, and clears the list. Launch counts, first and
 * last open times and the short id are persisted in SharedPreferences, and also through
 * DSPropertiesUtil when external storage is writable. initAppTrack must run first, because it sets
 * the preferences, device fields and storage key names that the other calls read.
 */
package com.s1.eventstrack;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * All state lives on the single instance: callers append to _eventList and the history, while the
 * timer thread drains _eventList in postData.
 */
public class DSTrackAPI {

	private static final String CONTYPE_STRING = "http";
	private static final String DOMAIN_STRING = "events.example:90";
	private static final String POST_METHOD_STRING = "c";
	/**
	 * _initAppTrack counts the gap inclusively, so a launch on UTC day 113 after a last launch on
	 * day 100 gives 14 and fires the _return event.
	 */
	private static final Integer RETURN_USER_INTERVAL = 14; // 弃用用户 默认超过14天没有启动
	/**
	 * Compared with ==, so _active fires only on exactly the third launch of a UTC day, not on the
	 * fourth or later.
	 */
	private static final Integer ACTIVE_USER_OPEN_COUNT = 3; // 活跃用户默认每天启动3次
	/**
	 * Before each add, the oldest entries are removed until fewer than this many remain, so e_path
	 * holds at most ten names, and the leading "start" is evicted first.
	 */
	private static final Integer MAX_EVENT_HISTORY_COUNT = 10; // 缓存的key的最大历史条数
	/**
	 * Stored under track_sdk_version. When that key is absent on a later launch, year, month and
	 * week events are all sent again.
	 */
	private static final String DSTRACKVERSION_STRING = "1.1.0"; // sdk version
	private static final String DEFAULT_JOIN_SEPARATOR = ";";

	private static DSTrackAPI instance = null;

	/**
	 * Finished event strings waiting to be posted; _trackEvent appends to it and postData joins
	 * and clears it.
	 */
	private List<String> _eventList = new ArrayList<String>(); // 要post的键值对
	/**
	 * Names of recent events (the text before the first colon), beginning with "start"; sent as
	 * e_path joined by "/".
	 */
	private List<String> _eventHistory = new ArrayList<String>(); // event key path
	/**
	 * Counts names added to _eventHistory since the last init and is reported as total_event by
	 * the end event.
	 */
	private Integer _totalEventCount = 0;
	/**
	 * Milliseconds of quiet after the last queued event before a post runs; setDelayPostTime
	 * clamps it at zero or more.
	 */
	private long _delay = 1000; // 延时发送
	/**
	 * One background Timer thread runs every scheduled myTask, so posts never run in parallel with
	 * each other.
	 */
	private Timer timer = new Timer();
	private TimerTask task = null;
	/**
	 * Null until _initAppTrack or _endAppTrack sets it; before then _getValue catches the failure
	 * and returns "" and _setValue stores nothing.
	 */
	private SharedPreferences prefernecces = null;
	/**
	 * True only when WRITE_EXTERNAL_STORAGE is granted and external storage is mounted; then
	 * values are also mirrored through DSPropertiesUtil.
	 */
	private boolean canReadWriteSDCard = false;
	/**
	 * When true, the init, end, event and payment entry points return without doing anything.
	 */
	private boolean isInDebugMode = false;

	/**
	 * 1-based period counters, recomputed on each non-first launch and sent in most events; they
	 * keep their previous values (1 in a new process) on a first launch.
	 */
	private Integer day_index = 1;
	private Integer week_index = 1;
	private Integer month_index = 1;
	private Integer year_index = 1;

	/**
	 * Placeholder text until _initAppTrack fills the device and app fields.
	 */
	private String shortUUID = "UNDEFINE";
	private String brandString = "UNDEFINE";
	private String modelString = "UNDEFINE";
	private String newModelString = "UNDEFINE";
	private String versionString = "UNDEFINE";
	private String displayString = "UNDEFINE";
	private String networkTypeString = "UNDEFINE";
	/**
	 * Holds the ready "channel=..." fragment that _trackEvent appends to every event.
	 */
	private String channelString = "UNDEFINE";
	private String version_nameString = "UNDEFINE";

	/**
	 * Storage key names. _initAppTrack replaces the four open-related ones with
	 * analysisKey-prefixed names, while last_city, short_uuid and track_sdk_version stay shared by
	 * every analysis key.
	 */
	private String first_open = "first_open";
	private String last_open = "last_open";
	private String open_index = "open_index";
	private String today_index = "today_index";
	private String last_city = "last_city";
	private String shortuuid_str = "short_uuid";
	private String track_sdk_version = "track_sdk_version";

	/**
	 * Prepended to custom event keys only while isAddingPrefix is true.
	 */
	private String prefixString = "";
	private boolean isAddingPrefix = false;

	/**
	 * synchronized so that concurrent first calls still create a single instance.
	 */
	private static synchronized DSTrackAPI getInstance() {
		if (instance == null) {
			instance = new DSTrackAPI();
		}
		return instance;
	}

	public static void setDebugMode(boolean debugmode) {
		getInstance()._setDebugMode(debugmode);
	}

	public static void setCustomEventPrefix(boolean isAddingPrefix, String prefix){
		getInstance()._setCustomEventPrefix(isAddingPrefix, prefix);
	}

	/**
	 * Must be the first tracking call of a launch; if context or analysisKey is null it only
	 * resets the history and count.
	 */
	public static void initAppTrack(Context context, String analysisKey, String channel_id) {
		if (getInstance()._getDebugMode() == false) {
			getInstance()._initAppTrack(context, analysisKey, channel_id);
		}
	}

	public static void endAppTrack(Context context, String analysisKey) {
		if (getInstance()._getDebugMode() == false) {
			getInstance()._endAppTrack(context, analysisKey);
		}
	}

	/**
	 * The prefix applies only to custom events, not to payment or lifecycle events.
	 */
	public static void trackEvent(String event_key) {
		if (getInstance()._getDebugMode() == false) {
			if(getInstance()._getIsPrefix()) {
				getInstance()._trackEvent(getInstance()._getPrefixString().concat(event_key));
			}else {
				getInstance()._trackEvent(event_key);
			}
		}
	}

	/**
	 * With null or empty args this behaves like the one-argument form.
	 */
	public static void trackEvent(String event_key, HashMap<String, String> args) {
		if (getInstance()._getDebugMode() == false) {
			if(getInstance()._getIsPrefix()) {
				getInstance()._trackEvent(getInstance()._getPrefixString().concat(event_key), args);
			}else {
				getInstance()._trackEvent(event_key, args);
			}
		}
	}

	public static void trackPayment(String analysisKey, String money) {
		if (getInstance()._getDebugMode() == false) {
			getInstance()._trackPayment(analysisKey, money);
		}
	}

	/**
	 * Takes effect even in debug mode and applies from the next queued event.
	 */
	public static void setDelayPostTime(long delay) {
		getInstance()._setDelayPostTime(delay);
	}

	/**
	 * One-shot task; the catch keeps an exception in postData from ending the shared Timer thread.
	 */
	private class myTask extends TimerTask {
		@Override
		public void run() {
			try {
				// 定时时间一到，发送post请求
				postData();
			} catch (Exception e) {

			}
		}
	}

	/********************************** Private ********************************************/

	private void _setDebugMode(boolean debugmode) {
		this.isInDebugMode = debugmode;
	}

	private boolean _getDebugMode() {
		return this.isInDebugMode;
	}

	/********************************** Private ********************************************/
	private boolean _getIsPrefix(){return isAddingPrefix;}

	private String _getPrefixString(){return  prefixString;}

	/**
	 * A null or empty prefix turns prefixing off whatever isPrefix says.
	 */
	public void _setCustomEventPrefix(boolean isPrefix, String prefix) {
		this.isAddingPrefix = isPrefix;
		this.prefixString = prefix;
		if((prefix == null)||(prefix.length() == 0))
			this.isAddingPrefix = false;
	}
	// 缓存键值对
	private void _setValue(String name, String value) {
		try {
			// apply() queues the preference write in the background rather than blocking the
			// caller.
			this.prefernecces.edit().putString(name, value).apply();
			if (this.canReadWriteSDCard) {
				DSPropertiesUtil.getInstance().setValue(name, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取缓存键值对
	private String _getValue(String name) {
		try {
			// The external copy is consulted only when the preferences have no value, so the
			// preferences win when both exist.
			String valueString = this.prefernecces.getString(name, null);
			if (valueString == null && this.canReadWriteSDCard) {
				valueString = DSPropertiesUtil.getInstance().getValue(name);
			}
			return valueString;
		} catch (Exception e) {
			e.printStackTrace();
			// Errors yield "" rather than null, so callers that test for null treat the key as
			// present.
			return "";
		}
	}

	private void _save() {
		try {
			this.prefernecces.edit().commit();
			if (this.canReadWriteSDCard) {
				// Flushes the DSPropertiesUtil copy only when external storage was found usable.
				DSPropertiesUtil.getInstance().save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _initAppTrack(Context context, String analysisKey, String channel_id) {
		try {
			// Reset on every launch so that e_path and total_event describe only the current run.
			this._eventHistory.clear();
			this._totalEventCount = 0;
			// 首先进行初始化
			if (context != null && analysisKey != null) {
				if (this.prefernecces == null)
					this.prefernecces = PreferenceManager.getDefaultSharedPreferences(context);

				this.canReadWriteSDCard = canReadWriteSDCard(context);

				// A null channel_id makes URLEncoder throw; newURLEncodeString then returns "",
				// giving a bare "channel=".
				this.channelString = "channel=".concat(newURLEncodeString(channel_id));
				this.first_open = analysisKey.concat("_first_open");
				this.last_open = analysisKey.concat("_last_open");
				this.open_index = analysisKey.concat("_open_index");
				this.today_index = analysisKey.concat("_today_index");

				this.last_city = "last_city";
				this.shortuuid_str = "short_uuid";

				this.brandString = this.getDeviceBrand();
				this.modelString = this.getDeviceModel();
				this.newModelString = brandString + "/" + modelString;
				this.versionString = this.getDeviceOSVersion();
				this.displayString = this.getDisplayMetrics(context);
				this.networkTypeString = this.getNetworkType(context);
				this.version_nameString = this.getVersionName(context);
				// The first launch ever stores a random 8-character id, which is reused afterwards
				// and shared by all analysis keys.
				this.shortUUID = this._getValue(this.shortuuid_str);

				if (this.shortUUID == null) {
					this.shortUUID = this.createShortUUID(8);
					this._setValue(this.shortuuid_str, this.shortUUID);
				}

				_getValue(last_city);

				String first_open_value = this._getValue(this.first_open);
				// No stored first open means a new user: _newUserTrack seeds the stored counters
				// before the session, day and period events are queued.
				if (first_open_value == null) {
					// 由于没有first_open_value，认为是第一次启动，是新用户
					// 然后记录first_open、last_open、open_index、today_index
					_newUserTrack(context, analysisKey);
					_currentTrack(context, analysisKey);
					// A first launch always reports open_index 1 and today_index 1.
					_sessionTrack(context, analysisKey, 1, 1);
					_yearTrack(context, analysisKey);
					_monthTrack(context, analysisKey);
					_weekTrack(context, analysisKey);
				} else {
					String last_open_value = this._getValue(this.last_open);
					String open_index_value = this._getValue(this.open_index);
					String today_index_value = this._getValue(this.today_index);

					// If a stored count is missing or not numeric, valueOf throws and the outer
					// catch ends init with no session event and no storage update.
					Integer open_value = Integer.valueOf(open_index_value);
					Integer today_value = Integer.valueOf(today_index_value);

					Integer open_value1 = open_value + 1;
					Integer today_value1 = 0;

					Long new_value = Long.valueOf(first_open_value);
					Long last_value = Long.valueOf(last_open_value);
					Long now_value = System.currentTimeMillis();

					// A device clock set earlier than the first open yields day 1. Otherwise days
					// are whole UTC days: first open on day 19000 and now on day 19002 gives 3.
					if (now_value < new_value) {
						this.day_index = 1;
					} else
						this.day_index = (int) ((now_value / 86400000) - (new_value / 86400000) + 1);

					// Runs before the same-day check so that week, month and year indexes are
					// current when _currentTrack sends them.
					this._trackWeekMonthYearData(context, analysisKey, channel_id, new_value, last_value, now_value);
					// Same UTC day as the last launch: today's count goes from, say, 2 to 3, which
					// fires _active.
					if ((now_value / 86400000) == (last_value / 86400000)) {
						//符合活跃用户标准，记录当天是第几次启动
						today_value1 = today_value + 1;

						//是当天第3次启动，记录活跃用户
						if (today_value1 == ACTIVE_USER_OPEN_COUNT)
							_activeTrack(context, analysisKey);
					} else {
						// 本日首次启动
						int interval_day = 1;
						// A clock earlier than the last launch counts as a gap of one day;
						// otherwise the gap is counted inclusively.
						if (now_value < last_value)
							interval_day = 1;
						else
							interval_day = (int) ((now_value / 86400000) - (last_value / 86400000) + 1);

						today_value1 = 1;
						_currentTrack(context, analysisKey);

						if (interval_day >= RETURN_USER_INTERVAL)
							this._returnTrack(context, analysisKey);
					}

					// Sent on every launch after the day-level events, with the updated totals.
					this._sessionTrack(context, analysisKey, open_value1, today_value1);

					// first_open is rewritten unchanged. last_open moves to now, so the next
					// launch measures its gap from this one.
					this._setValue(this.first_open, first_open_value);
					this._setValue(this.last_open, String.valueOf(now_value));
					this._setValue(this.open_index, String.valueOf(open_value1));
					this._setValue(this.today_index, String.valueOf(today_value1));

					String last_city_val = _getValue(last_city);
					if (last_city_val != null){
						this._setValue(this.last_city, last_city_val);
					}
				}
				this._save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据app启动时间 触发相关事件
	private void _trackWeekMonthYearData(Context context, String analysisKey, String channel_id, Long new_value,
										 Long last_value, Long now_value) {

		// 获取当前时间
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTimeInMillis(new_value); // 首次启动时间

		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTimeInMillis(last_value); // 上次活跃时间

		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(now_value); // 现在时间

		// 年、月
		Integer new_year = newCalendar.get(Calendar.YEAR); // 首次启动的年
		Integer last_year = lastCalendar.get(Calendar.YEAR); // 最后一次活跃的年
		Integer now_year = nowCalendar.get(Calendar.YEAR); // 现在的年

		Integer new_month = newCalendar.get(Calendar.MONTH);
		Integer last_month = lastCalendar.get(Calendar.MONTH);
		Integer now_month = nowCalendar.get(Calendar.MONTH);

		// 判断年时间是否需要 重新记录
		int diff_year = now_year - last_year;
		// 1-based count of calendar years since the first open, in the device's time zone.
		this.year_index = now_year - new_year + 1;

		// 判断月时间是否需要重新记录
		int diff_month = (now_year * 12 + now_month) - (last_year * 12 + last_month);
		// 1-based count of calendar months since the first open: first open in month 10 and now in
		// month 1 of the following year gives 12 + 1 - 10 + 1 = 4.
		this.month_index = (now_year - new_year) * 12 + now_month - new_month + 1;

		// 判断周时间是否需要重新记录
		int new_day_of_week = newCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		int last_day_of_week = lastCalendar.get(Calendar.DAY_OF_WEEK) - 1;

		// Week starts use local weekdays but UTC day numbers. For example, last launch on a
		// Wednesday (offset 3) of day 100 puts the week start at day 97; now on day 104 gives
		// (104-97)/7 = 1, which sends a week event.
		int diff_week = (int) (now_value / 86400000 - (last_value / 86400000 - last_day_of_week)) / 7;
		this.week_index = (int) (now_value / 86400000 - (new_value / 86400000 - new_day_of_week)) / 7 + 1;

		// sdk 发生更新后 需要跟 year month week 重新进行记录 例如：上次时间和这次时间在同一年 ，但是不在同一月 ，就不记录用户月留存
		// 用户升级sdk version 后 根据版本号判断sdk是否更新
		String sdk_versionString = this._getValue(this.track_sdk_version);
		boolean is_need_init = false;
		// A missing version key is treated as an older SDK. It is stored at once, so only this
		// launch re-sends all three period events.
		if (sdk_versionString == null) {
			this._setValue(this.track_sdk_version, DSTRACKVERSION_STRING);
			//用户升级sdk version进行版本更新，需要重新初始化记录
			is_need_init = true;
			this._save();
		}

		if (is_need_init) {
			// 记录当年、当月、当周信息
			_yearTrack(context, analysisKey);
			_monthTrack(context, analysisKey);
			_weekTrack(context, analysisKey);
		} else {
			// 现在年、月与上次年、月对比
			if (diff_year != 0) // 年时间不吻合，记录新的年信息
				_yearTrack(context, analysisKey);

			if (diff_month != 0) // 月时间不吻合，记录新的月信息
				_monthTrack(context, analysisKey);

			if (diff_week != 0) // 周时间不吻合，记录新的周信息
				_weekTrack(context, analysisKey);
		}
	}

	/**
	 * Sends the new-user event with device details, then seeds first_open, last_open and both
	 * counters. The event is not added to the history.
	 */
	private void _newUserTrack(Context context, String analysisKey) {
		String event_key = analysisKey.concat("_new").concat(":").concat("uuid=").concat(this.shortUUID)
				.concat(",device_model=").concat(this.newURLEncodeString(this.newModelString)).concat(",os_ver=")
				.concat(this.newURLEncodeString(this.versionString)).concat(",display=")
				.concat(this.newURLEncodeString(this.displayString));

		_trackEvent(event_key, false);

		this._setValue(this.first_open, String.format("%d", System.currentTimeMillis()));
		this._setValue(this.last_open, String.format("%d", System.currentTimeMillis()));

		this._setValue(this.open_index, "1");
		this._setValue(this.today_index, "1");
		// Storing the version here keeps a brand-new user off the re-send path in
		// _trackWeekMonthYearData on the next launch.
		this._setValue(this.track_sdk_version, DSTRACKVERSION_STRING);
	}

	// 记录用户启动app
	private void _sessionTrack(Context context, String analysisKey, Integer open_value, Integer today_value) {
		String session_key = analysisKey.concat("_session");
		String last_city_value = this._getValue(this.last_city);

		// With open 5 and today 2 this builds
		// "key_session:open_index=5,today_index=2,day_index=...,uuid=...,network=...".
		String event_key = session_key.concat(":").concat("open_index=").concat(String.valueOf(open_value));
		event_key = event_key.concat(",today_index=").concat(String.valueOf(today_value)).concat(",day_index=")
				.concat(String.valueOf(this.day_index)).concat(",uuid=").concat(shortUUID).concat(",network=")
				.concat(newURLEncodeString(this.networkTypeString));

		// The city is appended only when some value is stored under the shared last_city key.
		if (last_city_value != null) {
			event_key = event_key.concat(",city=").concat(newURLEncodeString(last_city_value));
		}

		_trackEvent(event_key, false);
	}

	// 记录当天首次启动app的信息
	private void _currentTrack(Context context, String analysisKey) {
		// Sent on the first launch of each UTC day and on a user's very first launch.
		String event_key = analysisKey.concat("_current").concat(":").concat("day_index=")
				.concat(String.valueOf(this.day_index));
		event_key = event_key.concat(",week_index=").concat(String.valueOf(this.week_index)).concat(",month_index=")
				.concat(String.valueOf(this.month_index));

		String last_city_value = this._getValue(this.last_city);
		if (last_city_value != null) {
			event_key = event_key.concat(",city=").concat(newURLEncodeString(last_city_value));
		}
		if (this.version_nameString != null) {
			event_key = event_key.concat(",ver=").concat(newURLEncodeString(this.version_nameString));
		}

		// The device-derived UUID and the short id are joined by ":" and encoded together; if
		// getUUID fails, the value is ":" followed by the short id.
		event_key = event_key.concat(",long_uuid=")
				.concat(newURLEncodeString(this.getUUID(context).concat(":").concat(this.shortUUID)));
		event_key = event_key.concat(",uuid=").concat(this.shortUUID);

		_trackEvent(event_key, false);
	}

	private void _activeTrack(Context context, String analysisKey) {
		// 用户当天启动达到3次，记为活跃用户
		String event_key = analysisKey.concat("_active").concat(":").concat("day_index=")
				.concat(String.valueOf(this.day_index));
		event_key = event_key.concat(",uuid=").concat(this.shortUUID);

		_trackEvent(event_key, false);
	}

	// 统计长时间未启动后重新启动的用户
	private void _returnTrack(Context context, String analysisKey) {
		String event_key = analysisKey.concat("_return").concat(":").concat("uuid=").concat(this.shortUUID);
		_trackEvent(event_key, false);
	}

	// 统计是第几周使用此app
	private void _weekTrack(Context context, String analysisKey) {
		String event_key = analysisKey.concat("_week").concat(":").concat("week_index=")
				.concat(String.valueOf(this.week_index));
		event_key = event_key.concat(",day_index=").concat(String.valueOf(this.day_index)).concat(",uuid=")
				.concat(this.shortUUID);

		_trackEvent(event_key, false);
	}

	// 统计是第几个月使用此app
	private void _monthTrack(Context context, String analysisKey) {
		String event_key = analysisKey.concat("_month").concat(":").concat("month_index=")
				.concat(String.valueOf(this.month_index));
		event_key = event_key.concat(",day_index=").concat(String.valueOf(this.day_index)).concat(",uuid=")
				.concat(this.shortUUID);

		_trackEvent(event_key, false);
	}

	// 统计是第几年使用此app
	private void _yearTrack(Context context, String analysisKey) {
		String event_key = analysisKey.concat("_year").concat(":").concat("year_index=")
				.concat(String.valueOf(this.year_index));
		event_key = event_key.concat(",day_index=").concat(String.valueOf(this.day_index)).concat(",uuid=")
				.concat(this.shortUUID);

		_trackEvent(event_key, false);
	}

	private void _endAppTrack(Context context, String analysisKey) {
		// Works even without a prior init in this process, because it loads the preferences
		// itself.
		if (context != null && analysisKey != null) {
			if (this.prefernecces == null)
				this.prefernecces = PreferenceManager.getDefaultSharedPreferences(context);
			this.canReadWriteSDCard = canReadWriteSDCard(context);

			String session_end_key = analysisKey.concat("_end");
			// Rebuilds the prefixed key locally, since the last_open field may still hold its
			// default when init was not run.
			String last_open = analysisKey.concat("_last_open");

			String last_open_value;
			long interval_valueLong = 0;
			try {
				last_open_value = this._getValue(last_open);
				long last_value = Long.valueOf(last_open_value);
				long now_value = System.currentTimeMillis();

				// 用户使用间隔以15s为单位统计，向上取整
				interval_valueLong = ((now_value - last_value) / 1000 / 15 + 1) * 15;
			} catch (Exception e) {
			}

			try {
				String event_key = session_end_key.concat(":").concat("interval=")
						.concat(String.valueOf(interval_valueLong));
				event_key = event_key.concat(",total_event=").concat(String.valueOf(this._totalEventCount));
				event_key = event_key.concat(",e_path=").concat(getHistoryString());
				event_key = event_key.concat(",day_index=").concat(String.valueOf(this.day_index));
				event_key = event_key.concat(",uuid=").concat(this.shortUUID);
				_trackEvent(event_key, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void _trackPayment(String analysisKey, String money) {
		// The amount is URL-encoded, and the event's name is added to the history through the true
		// flag.
		String payment_key = analysisKey.concat("_pay:amount=").concat(newURLEncodeString(money)).concat(",e_path=")
				.concat(getHistoryString()).concat(",day_index=").concat(String.valueOf(this.day_index))
				.concat(",uuid=").concat(this.shortUUID);
		_trackEvent(payment_key, true);
	}

	private void _trackEvent(String event_key, HashMap<String, String> args) {
		try {
			if (args == null || args.isEmpty())
				_trackEvent(event_key);
			else {
				// HashMap iteration order is unspecified, so the pairs may appear in any order
				// ahead of the fixed trailing fields.
				Iterator<Map.Entry<String, String>> iter = args.entrySet().iterator();
				List<String> tmpList = new ArrayList<String>();

				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String keyString = newURLEncodeString(entry.getKey());
					String valueString = newURLEncodeString(entry.getValue());
					tmpList.add(keyString.concat("=").concat(valueString));
				}
				tmpList.add("e_path=".concat(this.getHistoryString()));
				tmpList.add("day_index=".concat(String.valueOf(this.day_index)));
				tmpList.add("uuid=".concat(this.shortUUID));

				_trackEvent(event_key.concat(":").concat(join(tmpList, ",")), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 自定义用户行为事件
	private void _trackEvent(String event_key) {
		// Custom events carry the history, the day index and the uuid, and are added to the
		// history.
		_trackEvent(event_key.concat(":e_path=").concat(getHistoryString()).concat(",day_index=")
				.concat(String.valueOf(this.day_index)).concat(",uuid=").concat(this.shortUUID), true);
	}

	private void _trackEvent(String event_key, Boolean isAddToHistory) {
		try {
			// 将键值对 最后拼接完成后加入到_eventList待post发送 启动定时器 delay后触发post
			// 注意，post触发后 当前_eventList的key会被清空 保证每次post只post当前发生的数据
			event_key = event_key.concat(",").concat(this.channelString);

			if (this.version_nameString != null) {
				event_key = event_key.concat(",ver=").concat(newURLEncodeString(this.version_nameString));
			}

			try {
				String last_city = "last_city";
				this._getValue(last_city);
			}catch (Exception e)
			{
				e.printStackTrace();
			}

			Log.i("System.track", event_key);
			// Example: with a 1000 ms delay, two events 300 ms apart are posted together about
			// 1300 ms after the first.
			_eventList.add(event_key);

			if (isAddToHistory)
				_addEventKey(event_key);

			// Cancelling a task that has already run has no effect, so this is harmless after a
			// post.
			if (this.task != null) { // 如果触发了新的key，会将之前的定时器取消，重新设定一个delay时间执行
				this.task.cancel();
			}

			this.task = new myTask();
			this.timer.schedule(this.task, _delay);
		} catch (Exception e) {
			Log.w("System.track", "Error in post data.");
		}
	}

	// 将event key 添加到_eventHistory里 以e_path字段发出
	private void _addEventKey(String event) {
		if (event == null || event.length() == 0)
			return;

		// Eviction happens before "start" or the new name is added, so the list never exceeds
		// MAX_EVENT_HISTORY_COUNT.
		while (_eventHistory.size() >= MAX_EVENT_HISTORY_COUNT) {
			_eventHistory.remove(0);
		}

		// event_path 首元素固定start
		if (_eventHistory.size() == 0) {
			_eventHistory.add("start");
		}

		// Only the part before the first colon is kept. Consecutive repeats collapse: events A, A,
		// B give start/A/B and a count of 2.
		String[] evStrings = event.split(":");
		if (evStrings.length > 0) {
			// 只添加不重复的键值对
			if (!_eventHistory.get(_eventHistory.size() - 1).equals(evStrings[0])) {
				_eventHistory.add(evStrings[0]);
				_totalEventCount++;
			}
		}
	}

	// 获取当前用户行为历史
	private String getHistoryString() {
		// Even with no events, the path reports "start", and the entry stays in the list.
		if (_eventHistory.size() == 0)
			this._eventHistory.add("start");
		// Encoding turns "/" and the names into %-escapes, so they cannot clash with the ":", ","
		// and "=" separators of the event string.
		return newURLEncodeString(join(_eventHistory, "/"));
	}

	private void _setDelayPostTime(long delay) {
		_delay = Math.max(delay, 0);
	}

	// 发送post请求将key 键值对发送给服务器
	private void postData() {
		// The target URL is built from the three constants: scheme, host with port, and path.
		String destUrl = String.format("%s://%s/%s", CONTYPE_STRING, DOMAIN_STRING, POST_METHOD_STRING);
		HttpPost httpRequest = new HttpPost(destUrl);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// All queued events go in the single form field "e". The list is cleared before the
		// request, so events are not retried if it fails.
		params.add(new BasicNameValuePair("e", join(this._eventList, DEFAULT_JOIN_SEPARATOR)));
		_eventList.clear();

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			// The response body and status are only printed; nothing is re-queued or read back.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				System.out.println(strResult);
			} else {
				System.out.println("error code: " + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	private boolean canReadWriteSDCard(Context context) {
		// Both a granted write permission and mounted storage are required for the external
		// mirror.
		return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private boolean checkPermission(Context context, String permissionName) {
		PackageManager packageManager = context.getPackageManager();
		String pkgName = context.getPackageName();
		return packageManager.checkPermission(permissionName, pkgName) == PackageManager.PERMISSION_GRANTED ? true
				: false;
	}

	// 获取设备model信息
	private String getDeviceModel() {
		try {
			return Build.MODEL;
		} catch (Exception e) {
			return "Unknown";
		}
	}

	// 获取设备brand信息
	private String getDeviceBrand() {
		try {
			return Build.BRAND;
		} catch (Exception e) {
			return "Unknown";
		}
	}

	// 获取设备OS version信息
	private String getDeviceOSVersion() {
		try {
			return Build.VERSION.RELEASE;
		} catch (Exception e) {
			return "Unknown";
		}
	}

	// 获取屏幕分辨率信息
	private String getDisplayMetrics(Context context) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// Formats the default display as width x height in pixels, for example "1080x1920".
			return new StringBuilder(String.valueOf(dm.widthPixels)).append("x").append(dm.heightPixels).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "Unknown";
		}
	}

	// 获取网络连接方式
	private String getNetworkType(Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
			String networkType = "";
			if (networkinfo != null) {
				// The type name is the network type; mobile connections report their subtype name
				// instead. Any exception yields "Unknown".
				networkType = networkinfo.getTypeName();
			}
			if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType = networkinfo.getSubtypeName();
			}
			return networkType;
		} catch (Exception e) {
			e.printStackTrace();
			return "Unknown";
		}
	}

	// 获取app version
	private String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A null versionName becomes "", which still appends an empty ver= field.
		String version = packInfo.versionName;
		if (version == null)
			version = "";

		return version;
	}

	// 创建随机字符串
	private String createShortUUID(Integer length) {
		// Each of the 8 characters is picked from 62 symbols by java.util.Random, giving 62^8
		// possible ids.
		String letters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random random = new Random();
		StringBuilder uuidStr = new StringBuilder();

		for (int i = 0; i < length; i++) {
			int index = random.nextInt(letters.length());
			uuidStr.append(letters.charAt(index));
		}
		return uuidStr.toString();
	}

	// 创建uuid
	private String getUUID(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial;

			// Without READ_PHONE_STATE, both phone fields are empty strings; with it, a null from
			// the API becomes the text "null".
			if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
			} else {
				tmDevice = "";
				tmSerial = "";
			}

			String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the Android ID hash. The low bits combine the device-id
			// hash, shifted into the upper 32, with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			return deviceUuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 格式化url 用于发送post请求
	private String newURLEncodeString(String oldString) {
		try {
			// Encodes as UTF-8 form text, so spaces become "+". A null input throws, and the catch
			// returns "".
			return URLEncoder.encode(oldString, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return (oldString == null) ? "" : oldString;
		}
	}

	// 用分隔符拼接列表
	private static String join(List<String> list, String separator) {
		// A null or empty list gives "", so postData with nothing queued still sends an empty "e".
		if (list == null || list.size() == 0) {
			return "";
		}

		if (separator == null) {
			separator = DEFAULT_JOIN_SEPARATOR;
		}

		StringBuilder joinStr = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			joinStr.append(list.get(i));
			if (i != list.size() - 1) {
				joinStr.append(separator);
			}
		}
		return joinStr.toString();
	}

}
