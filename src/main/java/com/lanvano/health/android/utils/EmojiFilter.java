/*
 * filter returns null, which tells the field to keep the typed text as it is, until an emoji is
 * found. The builder then takes the text before it and gathers the rest, skipping emoji. Example:
 * "a😀b" gives "ab", and all-emoji input gives an empty replacement.
 */
package com.lanvano.health.android.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji (surrogate pairs and the symbol blocks) from typed or pasted text.
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isEmoji(c)) {
                if (sb == null) {
                    sb = new StringBuilder(source.subSequence(start, i));
                }
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb;
    }

    private static boolean isEmoji(char c) {
        // Any surrogate half counts, so every character outside the Basic Multilingual Plane is
        // dropped, not only emoji.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
    }
}
