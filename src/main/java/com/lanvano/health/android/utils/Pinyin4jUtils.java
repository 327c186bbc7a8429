/*
 * Converts a string one char at a time through pinyin4j and joins the results, using an
 * upper-case, toneless format that writes ü as V; a null string yields an empty string.
 */
package com.lanvano.health.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into upper-case pinyin without tones, for sorting names by letter.
 */
public class Pinyin4jUtils {

    /**
     * "北京" gives "BEIJING"; characters that are not Chinese are kept as they are.
     */
    public static String toPinYinUppercase(String text) throws BadHanyuPinyinOutputFormatCombination {
        if (text == null) {
            return "";
        }
        // The format is rebuilt on every call; WITH_V means a syllable such as nü comes out as
        // "NV".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Only the first reading is kept for a character with several readings; a null or
            // empty array means c has no pinyin, so the char itself is appended.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}
