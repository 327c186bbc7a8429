/*
 * Builds a version-check request from the app's package name and a four-digit version code. Gson
 * serializes it as a one-element JSON array.
 */
package com.lanvano.health.android.entity;

import android.content.Context;
import android.text.TextUtils;

import com.lanvano.health.android.utils.ContextUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CurtVersionListBean {
    protected String apppackname;
    protected String version;

    /**
     * cityId is not used. Dots are stripped, then the digits are padded with zeros or cut to four
     * characters: "1.2.3" becomes "1230", and "10.2.15" becomes "1021".
     */
    public CurtVersionListBean(Context ctx, String cityId) {
        this.version = ContextUtil.getAppVersionName(ctx);
        this.apppackname = ctx.getPackageName();
        // An empty or null version name skips normalization and is kept as returned.
        if (!TextUtils.isEmpty(this.version)) {
            this.version = version.replace(".", "");
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < 4; i++) {
                if (i < version.length()) {
                    char vchar = version.charAt(i);
                    builder.append(vchar);
                } else {
                    builder.append("0");
                }
            }
            this.version = builder.toString();
        }
    }

    @Override
    public String toString() {
        // The bean is wrapped in a list so the JSON is an array, e.g.
        // [{"apppackname":...,"version":"1230"}].
        List<CurtVersionListBean> detect_list = new ArrayList<>();
        detect_list.add(this);

        Gson gson = new Gson();
        return gson.toJson(detect_list);
    }
}
