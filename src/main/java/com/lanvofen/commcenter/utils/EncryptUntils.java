/*
 * Thin wrappers over KeyManager's cipher. The int-returning pair use teaKey's bytes, copy the
 * result into the caller's out array and return its length, so out must be at least that long.
 */
package com.lanvofen.commcenter.utils;

public class EncryptUntils {
    public static String teaKey = "TEA_KEY_16_BYTES";

    public static int encrypt(byte[] in, byte[] out) {
        byte[] result = KeyManager.xEncryptWithKey(in, teaKey.getBytes());
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }
    /**
     * Same encryption with a caller-supplied key; returns the new array directly.
     */
    public static byte[] encrypt(byte[] in, String key) {
        byte[] result = KeyManager.xEncryptWithKey(in, key.getBytes());
        return result;
    }

    public static int decrypt(byte[] in, byte[] out) {
        byte[] result = KeyManager.xDecryptWithKey(in, teaKey.getBytes());
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }
}
