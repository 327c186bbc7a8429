/*
 * Holds shared constants for the app: preference and intent-extra keys, broadcast action names,
 * status codes sent as strings, permission request codes, sport type codes, data-type flags and
 * notification ids. Nothing here is computed at run time. Many action names are built by putting
 * the private BASE string in front of a suffix, so a sender and a receiver only match when both
 * use the same constant. Values are not unique across groups: the app status, dial status and
 * upgrade codes reuse the same small numeric strings, so a code only has a meaning together with
 * the action or key it arrives with.
 */
package com.lanvano.health.android.utils;

public class Constant {

    public static final String COMPANY = "feracehealth";
    /**
     * key
     */
    private static final String BASE = "ferace_";
    /**
     * user
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_SN = "sn";
    public static final String KEY_USER_HEAD_ICON = "user_head_icon";
    public static final String LOCAL_SN = "local_sn"; // 本地表示，如果服务器返回不用服务器的，用本地的
    public static final String KEY_AUTO_LOGIN = "auto_login"; // 是否自动登录
    public static final String KEY_IS_PWD_LOGIN = "_is_pwd_login"; // 是否密码登录

    public static final String KEY_DISALLOW_FERACE = "disallow.ferace"; // 提示打开通知栏权限
    /** 是否打开app通知提示 */
    public static final String KEY_OPEN_APP_NOTIFY_REMIND = "_open_app_notify_remind";
    /** 是否打开消灭灯提示和震动 */
    public static final String KEY_EXTINGUISHED_REMIND = "_open_extinguished_remind";

    public static final String KEY_NOTIFY_REMIND_APP = "_notify_remind_app";

    /**
     * 蓝牙地址
     */
    public static final String KEY_BLE_ADDRESS = "ble_address";

    /**
     * intent
     */
    /** 连接状态改变 */
    public static final String ACTION_BOND_STATE_CHANGED = BASE + "action_ble_bond_state_changed";
    /** 离线 */
    public static final String ACTION_OFFLINE = BASE + "action_offline";
    /** 用户信息改变 */
    public static final String ACTION_USER_INFO_CHANGE = BASE + "action_user_info_change";
    /** 主页切换fragment标识 */
    public static final String ACTION_SETTING_FRAGMENT_CHANGE = BASE + "action_fragment";
    /** 关闭所有Activity */
    public static final String ACTION_FINISH_ALL_ACTIVITY = BASE + "action_finish_all_activity";

    public static final String ACTION_APP_INSTALL_STATUS = BASE + "action_app_install_status";
    public static final String ACTION_DIAL_INSTALL_STATUS = BASE + "action_dial_install_status";

    /**
     * Install states are strings, not ints, so they are compared with equals. STATUS_NOTINSTALL is
     * 10, the other app states run from 1 to 8, and STATUS_CANUPGRADE takes 9.
     */
    public static final String STATUS_NOTINSTALL = "10";// 未安装
    public static final String STATUS_DOWLAODING = "1"; // 下载中
    public static final String STATUS_DOWLOADFAIL = "2";// 下载失败
    public static final String STATUS_INSTALLDINGS = "3";// 安装中
    public static final String STATUS_INSTALLFAIL = "4";// 安装失败
    public static final String STATUS_UNINSTALL = "5";// 已卸载
    public static final String STATUS_UNINSTALLDINGS = "6";// 卸载中
    public static final String STATUS_UNINSTALLSUCCES = "7";// 卸载成功
    public static final String STATUS_UNINSTALLFAIL = "8";// 卸载失败

    public static final String KEY_APP_PACKNAME = "_apppackname";
    public static final String KEY_APP_COMMAND = "_command";
    public static final String KEY_APP_STATUS = "_status";
    public static final String KEY_APP_DATA = "_data";

    /* 表盘升级界面 */
    public static final String KEY_DIAL_PACKNAME = "_apppackname";
    /**
     * The dial keys have the same text as the KEY_APP_ keys above, so KEY_DIAL_COMMAND and
     * KEY_APP_COMMAND name one and the same extra or stored value.
     */
    public static final String KEY_DIAL_COMMAND = "_command";
    public static final String KEY_DIAL_STATUS = "_status";
    public static final String KEY_DIAL_DATA = "_data";

    /**
     * STATUS_CANUPGRADE is 9, which equals STATUS_DIAL_UNINSTALLFIAL, so a 9 read from a status
     * extra can only be resolved with the action it came with.
     */
    public static final String STATUS_CANUPGRADE = "9";// 可以升级
    /**
     * Dial-screen states run from 0 to 11 and overlap the app install codes. For example, 1 here
     * means the device is upgrading, while 1 is STATUS_DOWLAODING in the app set.
     */
    public static final String STATUS_DIAL_CANUPGRADLE = "11";// 表盘可以升级
    public static final String STATUS_DIAL_DEVICESUPGRADLE = "1";// 设备正在升级
    public static final String STATUS_DIAL_DEVICESUPGRADLEDOWLOAD = "2";// 设备升级正在下载
    public static final String STATUS_DIAL_DEVICESUPGRADLESUCCES = "3";// 设备升级成功
    public static final String STATUS_DIAL_DEVICESUPGRADLEFAIL = "4";// 设备升级失败
    public static final String STATUS_DIAL_DOWNLOADDING = "5";// 表盘下载
    public static final String STATUS_DIAL_DOWNLOADFAIL = "6";// 表盘下载失败
    public static final String STATUS_DIAL_INSTALLDING = "7";// 表盘安装中
    public static final String STATUS_DIAL_UNINSTALLDING = "8";// 表盘卸载中
    public static final String STATUS_DIAL_UNINSTALLFIAL = "9";// 表盘卸载失败
    public static final String STATUS_DIAL_UNINSTALLSUCCES = "10";// 表盘卸载成功
    public static final String STATUS_DIAL_WAITUPGRADLE = "0";// 等待升级

    /**
     * These chat and social actions also carry the BASE prefix. ACTION_NOTIFY_CONTROL_CHANGE below
     * does not, and uses its own package-style name.
     */
    public static final String ACTION_DYNAMIC_CHANGE = BASE + "action_dynamic_change"; // 动态改变
    public static final String ACTION_CHANGE_CHAT = BASE + "action_change_chat"; // 单聊改变
    public static final String ACTION_CHANGE_YUEBA = BASE + "action_change_yueba";// 约吧
    public static final String ACTION_CHANGE_CONTACTS = BASE + "action_change_contacts";// 通讯录改变

    /** 锁屏通知开关switch状态改变 */
    public static final String ACTION_NOTIFY_CONTROL_CHANGE = "com.ferace.notify_control_change";

    public static final String KEY_EIDT_YUEBA_NAME = "yueba_name";
    public static final String KEY_EXIT_YUEBA = "exit_yueba";

    public static final String KEY_SINGLE_CHAT_NEW = "_new_single_chat"; // 判断是否为新的单聊，如果是要刷新联系人

    public static final String KEY_CHAT_TAG = "_chat_tag";
    public static final String KEY_CHAT_TYPE = "_chat_type";

    /**
     * The intent key and the preference key have different text, so the value passed in an intent
     * and the stored value are separate entries.
     */
    public static final String INTENT_KEY_CONTACTSDATE = "_contactsdate";// 往通讯录中传入数据
    public static final String SP_KEY_CONTACTSDATE = "_spcontactsdate";

    /** 新的聊天信息 */
    public static final String ACTION_NEW_CHAT_MSG = BASE + "action_new_chat_msg";

    // ---------------------------新手任务/活动-------------------------------------

    /** 七分钟运动暂任务 */
    public static final int SEVEN_MINUTE_MOTION = 1;

    // ------------------------------约吧标识---------------------------------------------

    /** 新人挑战 */
    public static final int SINGLE_CHALLENGE = 2;

    // ------------------------------最近闹钟模式--------------------------------------------

    public static final int AEROBICS = 3;

    // --------------------------------------------------------------------------------------------

    public static final String KEY_SPEAKER_STATE = "_speakerState";

    public static final String TYPE_UPLOAD_PIC = "p_appPic";
    public static final String TYPE_UPLOAD_VOICE = "p_appVoice";
    public static final String KEY_SPORT_SORTLIST = "_sortlist";

    /**
     * Each permission request uses its own code from 50 to 56, so the result callback can tell
     * which permission an answer belongs to. A new request code must not reuse one of these.
     */
    public static final int REQUEST_CODE_READ_CONTACT_PERMISSIONS = 50;
    public static final int REQUEST_CODE_READ_SMS_PERMISSIONS = 51;
    public static final int REQUEST_CODE_RECORD_AUDIO_PERMISSIONS = 52;
    public static final int REQUEST_CODE_CAMERA_PERMISSIONS = 53;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 54;
    public static final int REQUEST_CODE_ACCESS_LOCATION_PERMISSIONS = 55;
    public static final int REQUEST_CODE_READ_PHONE_STATE_PERMISSIONS = 56;
    /**
     * Unlike the BASE-prefixed actions, this action and the ACTION_UPDATE_ names below share a
     * package-style prefix.
     */
    public static final String ACTION_LOCATION_CHANGE = "com.android.lanvofen.ACTION_LOCATION_CHANGE";

    /** 电话唯一标识 */
    public static final String CALL_HISTORY_MOBUN = "call_history_mobun";// 用于其他应用
    public static final String CALL_HISTORY_TELE = "call_history_tele";// 用于电话

    public static final int TELE = 2;
    public static final int MOB_UNI = 1;

    /**
     * ------------三方分享跳转链接的rui入参-------------
     */
    public static final String SHARE_URL = "http://share.example/app/?";

    /**
     * ------------支持的运动------------
     */
    public static final int TYPE_SPORT_RUNNING_OUTDOOR = 1; // 户外跑步
    public static final int TYPE_SPORT_TREADMILL = 2; // 跑步机
    public static final int TYPE_SPORT_WALKING = 3; // 徒步
    public static final int TYPE_SPORT_FREE_TRAINING = 4; // 自由训练
    public static final int TYPE_SPORT_YOGA = 5; // 瑜珈
    public static final int TYPE_SPORT_DUMBBELLS = 6; // 器械
    public static final int TYPE_SPORT_ROPE_SKIPPING = 7; // 跳绳
    public static final int TYPE_SPORT_BOXING = 8; // 拳击
    public static final int TYPE_SPORT_BASKETBALL = 9; // 篮球
    public static final int TYPE_SPORT_CYCLING = 10; // 骑行
    public static final int TYPE_SPORT_FOOTBALL = 11; // 足球
    public static final int TYPE_SPORT_BADMINTON = 12; // 羽毛球
    public static final int TYPE_SPORT_CLIMB = 13; // 登山
    /**
     * Swimming is 17, not 14. Codes 14 to 16 have no constant here, so a sport type number cannot
     * serve as an index into a list of these sports.
     */
    public static final int TYPE_SPORT_SWIMMING = 17; // 游泳

    /* 运动步数通知 */
    public static final int FLAG_STEP = 0x0001;
    /**
     * The data-type flags are the consecutive values 1 to 5, not separate bits. FLAG_HEARTRATE (3)
     * equals FLAG_STEP | FLAG_SLEEP, so these flags cannot be combined into a mask and told apart
     * again.
     */
    public static final int FLAG_SLEEP = 0x0002;
    public static final int FLAG_HEARTRATE = 0x0003;
    public static final int FLAG_BLOODPRESSURE = 0x0004;
    public static final int FLAG_BLOODOXYGEN = 0x0005;

    /**
     * Android replaces a shown notification when another one is posted with the same id, so these
     * two ids must stay different.
     */
    public static final int NOTIFY_CHAT_ID = 0X0005;
    public static final int UPGRADE_APP_NOTIFY_ID = 0X029a;

    /**
     * Sport, heart rate, blood pressure, blood oxygen and body temperature updates each have their
     * own action string, so a receiver must register for each one it needs.
     */
    public static final String ACTION_UPDATE_SPORT = "com.android.lanvofen.ACTION_UPDATE_SPORT";
    public static final String ACTION_UPDATE_HEARTRATE = "com.android.lanvofen.ACTION_UPDATE_HEARTRATE";
    public static final String ACTION_UPDATE_BLOODPRESSURE = "com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE";
    public static final String ACTION_UPDATE_BLOODOXYGEN = "com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN";
    public static final String ACTION_UPDATE_BODY_TEMPERATURE = "com.android.lanvofen.ACTION_UPDATE_BODY_TEMPERATURE";
}
