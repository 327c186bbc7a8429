/*
 * Formats bytes as hex text. For example, {0x0A, 0xFF} with separator " " gives "0A FF", and a
 * null separator puts nothing between the pairs.
 */
package com.android.lanvofen.blecorelib.utils;

public class Arrays {
    /**
     * Two uppercase hex digits per byte, joined by separator; "" for null.
     */
    public static String bytesToHexString(byte[] data, String separator) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            // Masking with 0xFF keeps a negative byte to two digits: (byte) -1 prints FF, not
            // FFFFFFFF.
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
