/*
 * A single lazily created instance whose methods each name one server endpoint and pack their
 * arguments into form fields. url reads the base address from preferences on every call, so a
 * changed address applies from the next request on. params builds the field map and post sends it.
 * upload and bandStava call url directly, the first for a multipart send and the second to build a
 * page address. Callers get only the raw reply through RequestCallback, and nothing here parses
 * it.
 */
package com.lanvano.health.android.network;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestExecutor;

import java.util.HashMap;

/**
 * The app's HTTP API. Each call posts its arguments as form fields to the base address plus the
 * method's name, through com.s1's RequestExecutor, which hands the reply string to the callback
 * on the main thread. The base address is the setting KEY_SERVER_URL (this machine when unset).
 */
public class NetWorkManager {

    public static final String KEY_SERVER_URL = "SERVER_URL";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";

    /**
     * Created on the first getInstance call. The class holds no other state, so one instance
     * serves every caller.
     */
    private static NetWorkManager mInstance;

    /**
     * synchronized so that two threads arriving first at the same time cannot create two
     * instances.
     */
    public static synchronized NetWorkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkManager();
        }
        return mInstance;
    }

    private String url(String name) {
        String base = SPUtils.getStringValue(App.getAPP(), KEY_SERVER_URL);
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_SERVER_URL;
        }
        // Adds a slash only when the base lacks one: a base ending in "/api" and one ending in
        // "/api/" both give ".../api/update" for name "update".
        return base.endsWith("/") ? base + name : base + "/" + name;
    }

    /** Pairs of names and values; a null value is sent empty. */
    private static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        // Reads the arguments as name, value pairs. With an odd count the last name has no value
        // and is dropped, so ("a","1","b") gives only a=1, and a repeated name keeps its last
        // value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return map;
    }

    private void post(String name, HashMap<String, String> params, RequestCallback cb) {
        RequestExecutor.httpRequest("POST", url(name), params, null, cb);
    }

    public void queryConfigure(String deviceSeq, String version, String brand, String appVersion, int platform, String mac, RequestCallback cb) {
        // The int platform is sent as decimal text, so 2 goes out as "2".
        post("queryConfigure", params("deviceSeq", deviceSeq, "version", version, "brand", brand,
                "appVersion", appVersion, "platform", String.valueOf(platform), "mac", mac), cb);
    }

    public void bindDevice(String userId, String mac, String bleName, String typeCode, RequestCallback cb) {
        post("bindDevice", params("userId", userId, "mac", mac, "bleName", bleName, "typeCode", typeCode), cb);
    }

    public void unbindDevice(String userId, String sn, RequestCallback cb) {
        post("unbindDevice", params("userId", userId, "sn", sn), cb);
    }

    public void checkDeviceByMac(String mac, RequestCallback cb) {
        post("checkDeviceByMac", params("mac", mac), cb);
    }

    public void appDealDeviceWechat(String userId, String appPackName, String mac, String typeCode, RequestCallback cb) {
        post("appDealDeviceWechat", params("userId", userId, "appPackName", appPackName, "mac", mac, "typeCode", typeCode), cb);
    }

    /**
     * Methods that take a ready map send it unchanged. The caller owns its field names and values,
     * and null values are not turned into empty ones as params does.
     */
    public void getUserInfo(HashMap<String, String> params, RequestCallback cb) {
        post("getUserInfo", params, cb);
    }

    public void update(HashMap<String, String> params, RequestCallback cb) {
        post("update", params, cb);
    }

    /** Sends the file as a multipart upload; the reply carries its "url". */
    public void upload(String type, String path, String userId, RequestCallback cb) {
        // path goes in as field f directly, after params, so it is the one value not passed
        // through the null-to-empty rule. The file name sent comes from
        // RequestExecutor.getFileName(path).
        HashMap<String, String> params = params("type", type, "userId", userId);
        params.put("f", path);
        RequestExecutor.makeUploadFileRequest(RequestExecutor.getFileName(path), url("upload"), params, cb);
    }

    public void regUser(HashMap<String, String> params, RequestCallback cb) {
        post("regUser", params, cb);
    }

    public void updatePassword(HashMap<String, String> params, RequestCallback cb) {
        post("updatePassword", params, cb);
    }

    public void updPassword(HashMap<String, String> params, RequestCallback cb) {
        post("updPassword", params, cb);
    }

    /** type "2" registers or binds a new account, "1" checks an existing one. */
    public void getVerifyingCode(boolean isEmail, String account, String type, RequestCallback cb) {
        // The boolean goes out as the text "true" or "false".
        post("getVerifyingCode", params("isEmail", String.valueOf(isEmail), "account", account, "type", type), cb);
    }

    public void compareVerifyCode(String account, String type, String code, RequestCallback cb) {
        // The code is sent under the field name verifyCode, not code.
        post("compareVerifyCode", params("account", account, "type", type, "verifyCode", code), cb);
    }

    public void upGrade(HashMap<String, String> params, RequestCallback cb) {
        post("upGrade", params, cb);
    }

    public void queryNewVersion(String packtype, String appPackName, String firmwareCode, RequestCallback cb) {
        post("queryNewVersion", params("packtype", packtype, "appPackName", appPackName, "firmwareCode", firmwareCode), cb);
    }

    public void queryMaxVersionCommon(String packtype, RequestCallback cb) {
        post("queryMaxVersionCommon", params("packtype", packtype), cb);
    }

    public void getInterNationSupportCountry(RequestCallback cb) {
        // With no pairs, params returns an empty map, so the request carries no fields.
        post("getInterNationSupportCountry", params(), cb);
    }

    public void getInterNationSupportCity(int countryId, String namech, String localCode, RequestCallback cb) {
        // countryId is sent as decimal text next to the two strings, which are passed as given.
        post("getInterNationSupportCity", params("countryId", String.valueOf(countryId), "namech", namech, "localCode", localCode), cb);
    }

    public void getWeather(String city, String lat, String lon, String deviceId, RequestCallback cb) {
        // lat and lon travel as strings, so the caller decides their format and precision.
        post("getWeather", params("city", city, "lat", lat, "lon", lon, "deviceId", deviceId), cb);
    }

    public void getWeatherByCityName(int cityId, String cityName, String deviceId, RequestCallback cb) {
        // This variant names the city by id and name instead of by coordinates, with cityId sent
        // as decimal text.
        post("getWeatherByCityName", params("cityId", String.valueOf(cityId), "cityName", cityName, "deviceId", deviceId), cb);
    }

    public void queryProblemType(String appPackName, RequestCallback cb) {
        post("queryProblemType", params("appPackName", appPackName), cb);
    }

    public void saveUserFeedBack(HashMap<String, String> params, RequestCallback cb) {
        post("saveUserFeedBack", params, cb);
    }

    public void queryThemeList(String sn, String appPackName, String code, String otaVersion, String uiVersionCode, RequestCallback cb) {
        // All five values are strings, and any that are null go out empty.
        post("queryThemeList", params("sn", sn, "appPackName", appPackName, "code", code,
                "otaVersion", otaVersion, "uiVersionCode", uiVersionCode), cb);
    }

    public void queryDilList(HashMap<String, String> params, RequestCallback cb) {
        post("queryDilList", params, cb);
    }

    public void qrySportResultHis(String sn, String userId, RequestCallback cb) {
        // Asks for the workout result history of one bracelet SN for one user.
        post("qrySportResultHis", params("sn", sn, "userId", userId), cb);
    }

    public void upResultToStava(String userId, String type, RequestCallback cb) {
        post("upResultToStava", params("userId", userId, "type", type), cb);
    }

    public void checkBandStavaStatus(String userId, RequestCallback cb) {
        post("checkBandStavaStatus", params("userId", userId), cb);
    }

    public void unBandStavaStatus(String userId, RequestCallback cb) {
        post("unBandStavaStatus", params("userId", userId), cb);
    }

    /** The address of the page where the user signs in to Strava and binds it. */
    public String bandStava(String userId) {
        // Builds an address for a GET page rather than posting. Uri.encode percent-encodes userId,
        // so "a b" becomes "a%20b", and a null userId gives an empty value.
        return url("bandStava") + "?userId=" + Uri.encode(userId == null ? "" : userId);
    }
}
