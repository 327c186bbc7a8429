/*
 * City record that derives an uppercase pinyin string of its name on first request and caches it.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import com.lanvano.health.android.utils.Pinyin4jUtils;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CityBean implements Serializable {
    public int id;
    public String name;
    public String provinceName;
    private String chfirst;

    /**
     * isCh is ignored. The value comes from name via Pinyin4jUtils and is reused while chfirst is
     * non-empty. If conversion throws, the trace is printed and chfirst stays empty, so the next
     * call tries again.
     */
    public String getFirstChar(boolean isCh) {
        if (TextUtils.isEmpty(chfirst)) {
            try {
                chfirst = Pinyin4jUtils.toPinYinUppercase(this.name);
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }
        return chfirst;
    }
}
