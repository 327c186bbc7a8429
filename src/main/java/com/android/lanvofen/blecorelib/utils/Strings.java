/*
 * Splits a byte into bits for mask fields. For example, 0x05 gives {1,0,1,0,0,0,0,0}. Sign
 * extension of a negative b does not matter, because only bits 0 to 7 are taken.
 */
package com.android.lanvofen.blecorelib.utils;

public class Strings {
    /**
     * The 8 bits of b, least significant first: bits[i] = (b >> i) & 1.
     */
    public static byte[] byteToBits(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (byte) ((b >> i) & 1);
        }
        return bits;
    }
}
