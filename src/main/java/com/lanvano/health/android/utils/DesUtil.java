/*
 * encrypt and decrypt each build a fresh Cipher through cipher, so the class keeps no state, and a
 * value decrypts only with the key it was encrypted with. encrypt reports failure as null, while
 * decrypt throws and leaves handling to its caller.
 */
package com.lanvano.health.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text, kept as Base64. Used for the saved login account.
 */
public class DesUtil {

    /** The app's own key for values it stores itself; at least 8 bytes. */
    public static final String DES_KEY = "ifitlocalkey";

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    /**
     * Returns the Base64 of the encrypted text, or null when data is null or encryption fails.
     */
    public static String encrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives a single line without newlines; decrypt decodes with the same flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String data, String key) throws Exception {
        // Throws on text that is not Base64, or on a failed padding check, which a different key
        // usually causes.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
