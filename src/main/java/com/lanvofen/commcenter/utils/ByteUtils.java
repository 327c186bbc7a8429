/*
 * Frame helpers: the XOR check byte, escaping so that 0x7E appears only as the frame marker, and
 * big-endian number conversion; descape undoes anything escape produces.
 */
package com.lanvofen.commcenter.utils;

import java.io.ByteArrayOutputStream;

/**
 * Byte helpers of the 0x7E-framed protocol: 0x7E is sent as 0x7D 0x02 and 0x7D as 0x7D 0x01.
 */
public class ByteUtils {

    /**
     * Check byte: XOR of all bytes.
     */
    public static byte genCode(byte[] data) {
        byte code = 0;
        for (byte b : data) {
            // Example: 01 02 03 gives 00, and an empty array gives 0.
            code ^= b;
        }
        return code;
    }

    public static byte[] escape(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 8);
        for (byte b : data) {
            if (b == 0x7e) {
                out.write(0x7d);
                out.write(0x02);
            } else if (b == 0x7d) {
                out.write(0x7d);
                out.write(0x01);
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    public static byte[] descape(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            // A 0x7D that is last or is not followed by 01 or 02 is copied as it is rather than
            // rejected.
            if (data[i] == 0x7d && i + 1 < data.length && (data[i + 1] == 0x01 || data[i + 1] == 0x02)) {
                // Example: 7D 02 becomes 7E, and 7D 01 becomes 7D.
                out.write(data[i + 1] == 0x02 ? 0x7e : 0x7d);
                // Skips the second byte of the pair.
                i++;
            } else {
                out.write(data[i]);
            }
        }
        return out.toByteArray();
    }

    /**
     * Big-endian.
     */
    public static byte[] shortToByte(short value) {
        // Example: 0x1234 gives 12 34; each cast keeps the low 8 bits.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * Big-endian, from the first four bytes.
     */
    public static int bytesToInt(byte[] data) {
        // Masking with 0xff stops negative bytes from sign-extending; fewer than four bytes throws
        // ArrayIndexOutOfBoundsException. Example: 00 00 01 02 gives 258.
        return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8)
                | (data[3] & 0xff);
    }
}
