/*
 * Turns a JSON response string into a CommonProblemListBean: the top-level retCode, message and
 * page go into a BaseBean, and the "data" array becomes a list of problem categories, each holding
 * its own list of title and contenturl details. Any JSON error is printed and the bean built so
 * far is returned, so callers get null for empty input and possibly incomplete lists otherwise.
 */
package com.lanvano.health.android.utils;

import android.text.TextUtils;

import com.lanvano.health.android.entity.BaseBean;
import com.lanvano.health.android.entity.CommonProblemBean;
import com.lanvano.health.android.entity.CommonProblemListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseUtils {
    /**
     * 解析通用问题
     */
    public static CommonProblemListBean getCommonProbleBean(String content) {
        // Empty or null content returns null rather than an empty bean.
        if(TextUtils.isEmpty(content)){
            return null;
            }
        CommonProblemListBean mCommonProblemListBean = new CommonProblemListBean();

        // One catch covers all parsing, so a malformed category stops the loop but keeps the
        // categories added before it; if the string is not a JSON object at all, mBaseBean and
        // list stay unset.
        try {
            JSONObject jsonObject = new JSONObject(content);

            BaseBean baseBean = new BaseBean();
            if (jsonObject.has("retCode")) {
                baseBean.retCode = jsonObject.getInt("retCode");
            }
            if (jsonObject.has("message")) {
                baseBean.message = jsonObject.getString("message");
            }
            if (jsonObject.has("page")) {
                baseBean.page = jsonObject.getString("page");
            }

            mCommonProblemListBean.mBaseBean = baseBean;
            mCommonProblemListBean.list = new ArrayList<CommonProblemBean>();

            // "data" is read as text and parsed again, which accepts both an embedded array and a
            // string holding array JSON; an empty string skips the loop and leaves list empty.
            if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    CommonProblemBean commonProblemBean = new CommonProblemBean();

                    // These keys are required, and a missing one throws and ends parsing for this
                    // and every later category. Example: one category whose problemlist has two
                    // objects yields one CommonProblemBean whose list holds two details.
                    commonProblemBean.problemtypeid = jsonObject2.getInt("problemtypeid");
                    commonProblemBean.problemtypename = jsonObject2.getString("problemtypename");
                    String str_problemlist = jsonObject2.getString("problemlist");
                    JSONArray problemlist = new JSONArray(str_problemlist);
                    commonProblemBean.list = new ArrayList<CommonProblemBean.CommonProbleDetail>();
                    for (int j = 0; j < problemlist.length(); j++) {
                        CommonProblemBean.CommonProbleDetail commonProblemDetail = new CommonProblemBean.CommonProbleDetail();
                        JSONObject jsonObject3 = problemlist.getJSONObject(j);

                        commonProblemDetail.title = jsonObject3.getString("title");
                        commonProblemDetail.contenturl = jsonObject3.getString("contenturl");
                        commonProblemBean.list.add(commonProblemDetail);
                    }
                    mCommonProblemListBean.list.add(commonProblemBean);

                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
        return mCommonProblemListBean;
    }
}
