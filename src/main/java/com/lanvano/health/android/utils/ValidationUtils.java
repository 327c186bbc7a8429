/*
 * Static checks on user input and notification text: phone length, email and MAC shape, and
 * whether a message looks like a summary to be filtered out.
 */
package com.lanvano.health.android.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

    // 只校验号码是否为11位
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Any characters pass as long as there are exactly 11, so 11 letters also return true.
        if (mobiles.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEmail(String email) {
        Pattern p = Pattern
                .compile("^(\\w)+(\\.\\w+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 判断是否为mac地址
     */
    public static boolean isMacAddress(String mac) {
        // Only uppercase hex pairs joined by colons, six in all; lowercase letters or dashes fail.
        String regx = "^[A-F0-9]{2}(:[A-F0-9]{2}){5}$";
        Pattern pattern = Pattern.compile(regx);
        Matcher flag = pattern.matcher(mac);
        return flag.matches();
    }

    /**
     * 判断消息是否需要过滤（新消息数量汇总等）
     */
    public static boolean isNeedFilter(String text){
        // Three fixed text fragments mark a message as filtered before the numeric patterns are
        // tried.
        if (text.contains("\uac1c\uc758 \uc0c8 \uba54\uc2dc\uc9c0"))
            return true;
        if (text.contains(" \u0631\u0633\u0627\u0644\u0629 \u062c\u062f\u064a\u062f\u0629"))
            return true;
        if (text.contains("\u0646\u0626\u06d2 \u067e\u06cc\u063a\u0627\u0645\u0627\u062a"))
            return true;
        // Matches '3 new' or '  12 items' but not '3new', because whitespace and at least one more
        // character must follow the digits.
        Pattern pattern = Pattern.compile("^\\s{0,}[0-9]+\\s+.+$"); //数字开头，前面可有空白
        Matcher flag = pattern.matcher(text);
        if (!flag.matches()){
            pattern = Pattern.compile("^\u200e[0-9]+\\s+.+$");//以从左到右标记开头的数字
            flag = pattern.matcher(text);
            return flag.matches();
        }else{
            return true;
        }
    }

    /**
     * 过滤形如[N条]...的消息
     * @param text
     * @return
     */
    public static boolean isNeedFilterWechet(String text) {
        Pattern pattern = Pattern.compile("^\\[[0-9]+\\u6761\\].+$");
        Matcher flag = pattern.matcher(text);
        return flag.matches();
    }
}
