/*
 * Used for header fields: str2Bcd fills from the last byte backwards, and bcd2Str reads back every
 * digit, padding included.
 */
package com.lanvofen.commcenter.utils;

/**
 * Packs a number string two digits a byte, right-aligned and padded with leading zeros.
 */
public class BCDUtil {

    /**
     * The 10-byte identity of a packet header.
     */
    public static byte[] str2Bcd(String str) {
        return str2Bcd(str, 10);
    }

    /**
     * Keeps the last 2 * len digits. A character that is not a hex digit packs as 0.
     */
    public static byte[] str2Bcd(String str, int len) {
        byte[] bcd = new byte[len];
        String s = str == null ? "" : str;
        // pos counts nibbles from the right end, and an even pos is a high nibble. Example: "123"
        // with len 2 gives 01 23.
        int pos = 2 * len - 1;
        for (int i = s.length() - 1; i >= 0 && pos >= 0; i--, pos--) {
            // Character.digit answers -1 for a character that is not a hex digit; max turns that
            // into 0.
            int digit = Math.max(Character.digit(s.charAt(i), 16), 0);
            bcd[pos / 2] |= (pos % 2 == 0) ? digit << 4 : digit;
        }
        return bcd;
    }

    public static String bcd2Str(byte[] bcd) {
        StringBuilder sb = new StringBuilder(bcd.length * 2);
        for (byte b : bcd) {
            // Two lowercase hex digits per byte, with leading zeros kept, so 01 23 reads back as
            // "0123".
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }
}
