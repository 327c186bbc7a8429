/*
 * Country record with a support flag and a local code and name. It caches a Chinese pinyin string
 * and an English first character from the two names.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import com.lanvano.health.android.utils.Pinyin4jUtils;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CountryBean2 implements Serializable {
    public int id;
    public String namech;
    public String nameen;
    public int continent;
    public String createtime;
    /**
     * 是否支持国家
     */
    public int isSupport;
    public String localCode;
    public String localName;
    public String enfirst;
    private String chfirst;

    /**
     * Both caches are filled on each call regardless of isCh, and each is recomputed only while it
     * is empty. nameen must hold at least one character or substring throws. A pinyin failure
     * prints its trace and returns whatever chfirst held.
     */
    public String getFirstChar(boolean isCh) {
        if (TextUtils.isEmpty(enfirst)) {
            enfirst = nameen.substring(0, 1);
        }

        if (TextUtils.isEmpty(chfirst)) {
            try {
                chfirst = Pinyin4jUtils.toPinYinUppercase(this.namech);
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }
        return isCh ? chfirst : enfirst;
    }
}
