/*
 * Keeps per-project bracelet feature switches as JSON strings in Settings.bracelet(), under the
 * key "BRACELET_NO_" plus a project number. It also turns one such string into lookup maps.
 * initConfigData seeds several project numbers with the built-in default strings if nothing is
 * stored for them yet. setBraceletConfig replaces a project's string, and getBraceletConfig reads
 * it back, falling back to c36 when the key is absent. getConfig parses a string from either path
 * into three maps, stores the result in the static configMap and returns it. Each map goes from an
 * int code declared here (100s for base indicators, 200s for sports, 300s for messages) to an
 * on/off flag, and the maps are keyed by KEY_BASESTATUS, KEY_SPORTSTATUS and KEY_MSG.
 */
package com.lanvano.health.android.utils;

import android.text.TextUtils;

import com.lanvano.health.android.database.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and no instance state. The int codes below are the keys getConfig puts
 * into the three maps, so a code only matters here if a stored JSON string lists it by that same
 * number.
 */
public class initLocalData {

    /** 基本指标Map对应的key */
    public static final String KEY_BASESTATUS = "KEY_BASESTATUS";
    /** 运动Map对应的key */
    public static final String KEY_SPORTSTATUS = "KEY_SPORTSTATUS";
    /** 消息Map对应的key */
    public static final String KEY_MSG = "KEY_MSG";
    /** 血压 */
    public static final int NUM_BP = 100;
    /** 心率 */
    public static final int NUM_HR = 101;
    /** 步数 */
    public static final int NUM_WALK = 102;
    /** 睡眠 */
    public static final int NUM_SLEEP = 103;
    /** 血氧 */
    public static final int NUM_BO = 104;
    /** 闹钟 */
    public static final int NUM_ALARM = 105;
    /** 心率报警 设置 */
    public static final int NUM_HR_SET = 106;
    /** 血氧 设置 */
    public static final int NUM_BO_SET = 107;
    /** 运动风格 */
    public static final int NUM_STYLE = 108;
    /** 距离、热量  */
    public static final int NUM_DIS = 109;
    /** 体温  */
    public static final int NUM_TEMP = 110;
    /** 天气  */
    public static final int NUM_WEATHER = 111;
    /** 篮球 */
    public static final int SPORT_BASKETBALL = 200;
    /** 足球 */
    public static final int SPORT_FOOTBALL = 201;
    /** 羽毛球 */
    public static final int SPORT_BADMINTON = 202;
    /** 单车 */
    public static final int SPORT_BICYCLE = 203;
    /** 跑步 */
    public static final int SPORT_RUN = 204;
    /** 游泳 */
    public static final int SPORT_SWIM = 205;
    /** 散步 */
    public static final int SPORT_WALK = 206;
    /** 登山 */
    public static final int SPORT_MOUNTAIN = 207;
    /** 跑步机 */
    public static final int SPORT_TREADMILL = 209;
    /** 快走 */
    public static final int SPORT_FAST_WALK = 210;
    /** 自由训练 */
    public static final int SPORT_FREE_TRAIN = 211;
    /** 瑜伽 */
    public static final int SPORT_YOGA = 212;
    /** 哑铃 */
    public static final int SPORT_DUMBBELL = 213;
    /** 跳绳 */
    public static final int SPORT_ROPESKIP = 214;
    /** 拳击 */
    public static final int SPORT_BOXING = 215;
    /** 微信 */
    public static final int MSG_WECHAT = 300;
    /** QQ */
    public static final int MSG_QQ = 301;
    /** 电话 */
    public static final int MSG_CALL = 302;
    /** 短信 */
    public static final int MSG_MESSAGE = 303;
    /** 阿里 */
    public static final int MSG_ALIPAY = 304;
    /** 淘宝 */
    public static final int MSG_TAOBAO = 305;
    /** Face book */
    public static final int MSG_FACEBOOK = 306;
    /** SKYPE */
    public static final int MSG_SKYPE = 307;
    /** TWITTER */
    public static final int MSG_TWITTER = 308;
    /** WHATS APP */
    public static final int MSG_WHATS_APP = 309;
    /** LINE */
    public static final int MSG_LINE = 310;
    /** IN */
    public static final int MSG_IN = 311;
    /** INSTAGRAM */
    public static final int MSG_INSTAGRAM = 312;
    /** MESSENGER */
    public static final int MSG_MESSENGER = 313;
    /** KAKAOTALK */
    public static final int MSG_KAKAOTALK = 314;
    /** GMAIL */
    public static final int MSG_GMAIL = 315;
    /** SNAPCHAT */
    public static final int MSG_SNAPCHAT = 316;
    /** 其它 */
    public static final int MSG_OTHER = 317;

    /**
     * This prefix plus the project number forms the storage key; for example, project 168 is
     * stored under "BRACELET_NO_168". setBraceletConfig, getBraceletConfig and initConfigData all
     * build keys from it, so changing it would leave values saved under the old prefix unread.
     */
    private static final String BRACELET_NO = "BRACELET_NO_";

    /**
     * Overwrites whatever is stored for the project, including a default written by
     * initConfigData. The string is not checked here, so a malformed value is saved as is and only
     * fails later, when getConfig throws JSONException on it.
     */
    public static void setBraceletConfig(int projectNo, String data) {
        Settings.bracelet().putString(BRACELET_NO + projectNo, data);
    }

    /**
     * Returns the stored string for the project, or c36 when no value is stored under that key. A
     * project that was never seeded or set therefore reads the c36 switches.
     */
    public static String getBraceletConfig(int projectNo) {
        return Settings.bracelet().getString(BRACELET_NO + projectNo, c36);
    }

    /**
     * Each default has the same layout: an outer object whose "data" holds three string fields,
     * baseStatus, sportStatus and msgStatus. Each of these fields is itself a JSON array written
     * as a string, hence the doubled escaping. Each array element has a "name" code and a "val" of
     * "1" or "0", and the \n between elements is whitespace to the parser. getConfig never reads
     * retCode, message or page. c36 is the getBraceletConfig fallback and is seeded for projects
     * 168 and 162.
     */
    static String c36 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"}]\",\n\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"0\\\"}]\",\n\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";
    /**
     * Differs from c36 in four codes: 104 and 214 are on, while 200 and 210 are off. It is seeded
     * for project 193.
     */
    static String c39 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"}]\",\n\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"0\\\"}]\",\n\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";
    /**
     * Lists exactly the same names and values as c36. It is seeded for projects 166 and 167.
     */
    static String c69 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"}]\",\n\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"0\\\"}]\",\n\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";
    /**
     * Differs from c36 in the sports list: 206 and 211 are on, and 210 is off. It is seeded for
     * projects 178 and 170.
     */
    static String c73 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"}]\",\n\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"0\\\"}]\",\n\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";
    /**
     * Adds code 110 to the base list and turns 104 on. In the sports list, 200 to 203 are off and
     * 204 plus 209 to 215 are on. It is seeded for project 179.
     */
    static String c75 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"110\\\",\\\"val\\\":\\\"1\\\"}]\",\n\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"1\\\"}]\",\n\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";
    /**
     * Turns off base codes 100, 104 and 107 and adds 110 as on. The only sports turned on are 203,
     * 204, 207, 210, 213, 214 and 215. It is seeded for project 180.
     */
    static String c77 = "{\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"101\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"102\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"103\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"105\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"106\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"107\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"108\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"109\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"110\\\",\\\"val\\\":\\\"1\\\"}]\",\n\"sportStatus\":\"[{\\\"name\\\":\\\"200\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"201\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"202\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"203\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"205\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"206\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"207\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"209\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"210\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"211\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"212\\\",\\\"val\\\":\\\"0\\\"},\n{\\\"name\\\":\\\"213\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"214\\\",\\\"val\\\":\\\"1\\\"},\n{\\\"name\\\":\\\"215\\\",\\\"val\\\":\\\"1\\\"}]\",\n\"msgStatus\":\"[{\\\"name\\\":\\\"300\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"301\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"302\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"303\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"304\\\",\\\"val\\\":\\\"0\\\"}]\"},\"retCode\":0,\"message\":\"\",\"page\":\"\"}";
    /**
     * Holds the map most recently built by getConfig. It stays null until the first successful
     * parse, and a parse that throws leaves the previous value in place.
     */
    public static Map<String, HashMap<Integer, Boolean>> configMap = null;

    /** 为各项目号写入默认配置（仅在尚未保存时） */
    public static void initConfigData() {
        // The read uses "" as its default, so a missing key and a stored empty string both count
        // as unset. Each block writes only in that case, which keeps values saved earlier through
        // setBraceletConfig and makes a second call write nothing.
        String c36Data = Settings.bracelet().getString(BRACELET_NO + 168, "");
        if (TextUtils.isEmpty(c36Data))
            Settings.bracelet().putString(BRACELET_NO + 168, c36);
        // Project 162 gets the same c36 default as 168.
        String c36Data2 = Settings.bracelet().getString(BRACELET_NO + 162, "");
        if (TextUtils.isEmpty(c36Data2))
            Settings.bracelet().putString(BRACELET_NO + 162, c36);
        // Project 193 is the only project seeded with c39.
        String c39Data = Settings.bracelet().getString(BRACELET_NO + 193, "");
        if (TextUtils.isEmpty(c39Data))
            Settings.bracelet().putString(BRACELET_NO + 193, c39);
        // Projects 166 and 167 both get c69.
        String c69Data = Settings.bracelet().getString(BRACELET_NO + 166, "");
        if (TextUtils.isEmpty(c69Data))
            Settings.bracelet().putString(BRACELET_NO + 166, c69);
        String c69Data2 = Settings.bracelet().getString(BRACELET_NO + 167, "");
        if (TextUtils.isEmpty(c69Data2))
            Settings.bracelet().putString(BRACELET_NO + 167, c69);
        // Projects 178 and 170 both get c73.
        String c73Data = Settings.bracelet().getString(BRACELET_NO + 178, "");
        if (TextUtils.isEmpty(c73Data))
            Settings.bracelet().putString(BRACELET_NO + 178, c73);
        String c73Data2 = Settings.bracelet().getString(BRACELET_NO + 170, "");
        if (TextUtils.isEmpty(c73Data2))
            Settings.bracelet().putString(BRACELET_NO + 170, c73);
        // The c75 and c77 defaults, seeded for projects 179 and 180, are the only defaults that
        // list base code 110.
        String c75Data = Settings.bracelet().getString(BRACELET_NO + 179, "");
        if (TextUtils.isEmpty(c75Data))
            Settings.bracelet().putString(BRACELET_NO + 179, c75);
        String c77Data = Settings.bracelet().getString(BRACELET_NO + 180, "");
        if (TextUtils.isEmpty(c77Data))
            Settings.bracelet().putString(BRACELET_NO + 180, c77);
    }

    /**
     * Throws JSONException in any of these cases: "data" is missing; one of the three fields is
     * missing or is not a valid array string; or an element lacks a numeric name or val. Because
     * configMap is assigned last, a throw leaves it unchanged.
     */
    public static Map<String, HashMap<Integer, Boolean>> getConfig(String data) throws JSONException {
        Map<String, HashMap<Integer, Boolean>> map = new HashMap<>();
        // Only the "data" object is used; other top-level fields are ignored.
        JSONObject dataObject = new JSONObject(data).getJSONObject("data");
        String baseStatusData = dataObject.getString("baseStatus");
        // The field value is a string rather than a nested array, so it is parsed a second time to
        // get the array.
        JSONArray baseStatusArray = new JSONArray(baseStatusData);
        HashMap<Integer, Boolean> baseStatusMap = new HashMap<>();
        for (int i = 0; i < baseStatusArray.length(); i++) {
            JSONObject sonObject = baseStatusArray.getJSONObject(i);
            // getInt converts quoted numbers such as "100" to int, which is why the string-valued
            // names and vals work here.
            int name = sonObject.getInt("name");
            int val = sonObject.getInt("val");
            // Any non-zero val counts as enabled, so "1" gives true and "0" gives false. A
            // repeated name keeps the later entry. A code not listed is absent from the map, so
            // for example, parsing c36 and then calling get(NUM_TEMP) returns null rather than
            // false.
            baseStatusMap.put(name, val != 0);
        }
        map.put(KEY_BASESTATUS, baseStatusMap);
        String sportStatusData = dataObject.getString("sportStatus");
        JSONArray sportStatusArray = new JSONArray(sportStatusData);
        // Same loop for sports; with c36, 204 maps to true and 205 maps to false.
        HashMap<Integer, Boolean> soprtStatusMap = new HashMap<>();
        for (int i = 0; i < sportStatusArray.length(); i++) {
            JSONObject sonObject = sportStatusArray.getJSONObject(i);
            int name = sonObject.getInt("name");
            int val = sonObject.getInt("val");
            soprtStatusMap.put(name, val != 0);
        }
        map.put(KEY_SPORTSTATUS, soprtStatusMap);
        // The defaults list only codes 300 to 304 here, so looking up MSG_TAOBAO through MSG_OTHER
        // in their result returns null.
        String msgStatusData = dataObject.getString("msgStatus");
        JSONArray msgStatusArray = new JSONArray(msgStatusData);
        HashMap<Integer, Boolean> msgStatusMap = new HashMap<>();
        for (int i = 0; i < msgStatusArray.length(); i++) {
            JSONObject sonObject = msgStatusArray.getJSONObject(i);
            int name = sonObject.getInt("name");
            int val = sonObject.getInt("val");
            msgStatusMap.put(name, val != 0);
        }
        map.put(KEY_MSG, msgStatusMap);
        // Each call replaces the shared map with a newly built one instead of merging into the old
        // map.
        configMap = map;
        // The returned map is the same instance held in configMap, so a caller's changes to it
        // also show in configMap.
        return map;
    }
}
