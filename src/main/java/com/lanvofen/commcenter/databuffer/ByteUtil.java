/*
 * Static helpers for bit fields and big-endian byte conversion: getBitArr and readByte take a
 * range of bits out of an int, decodeBitArr turns a binary string back into a byte, and the
 * getBytes and bytesTo methods convert shorts and ints to and from arrays that put the high byte
 * first.
 */
package com.lanvofen.commcenter.databuffer;

import java.io.EOFException;

public abstract class ByteUtil {
    /**
     * 取从start到end位的内容
     */
    public static String getBitArr(int b, int start, int end) {
        // Walks from bit end down to bit start, so the most significant bit comes first: b=6,
        // start=0, end=2 gives "110", and a start greater than end gives an empty string.
        String result = "";
        while (end >= start) {
            result += (b >> end) & 1;
            end--;
        }
        return result;
    }

    /**
     * 将二进制字符串转换为byte
     *
     * @return
     */
    public static byte decodeBitArr(String byteStr) {
        if (null == byteStr) {
            return 0;
        }
        // Only the low 8 bits survive the cast, so "11111111" parses to 255 and returns -1.
        int re = Integer.parseInt(byteStr, 2);
        return (byte) re;
    }

    /**
     * 取从start到end位的值
     *
     * @param s
     * @param start
     * @param end
     * @return
     */
    public static int readByte(int s, int start, int end) {
        int h = 0;
        // Builds a mask of ones over bits start to end: for s=0xB4, start=2, end=4 the mask is 28,
        // s&28 is 20, and the shift by 2 gives 5.
        for (int i = start; i <= end; i++) {
            h += 1 << i;
        }

        int ret = (s & h) >> start;

        return ret;
    }

    public static byte[] getBytes(short s) {
        byte[] b = new byte[2];
        b[0] = (byte) (s >> 8);
        b[1] = (byte) (s >> 0);
        return b;
    }

    public static byte[] getBytes(int s) {
        byte[] b = new byte[4];

        b[0] = (byte) (s >> 24);
        b[1] = (byte) (s >> 16);
        b[2] = (byte) (s >> 8);
        b[3] = (byte) (s >> 0);
        return b;
    }

    public static short bytesToShort(byte[] bytes) throws EOFException {
        if (bytes.length != 2) {
            return -1;
        }
        int ch1 = bytes[0] & 0xff;
        int ch2 = bytes[1] & 0xff;
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        return (short) ((ch1 << 8) + (ch2 << 0));
    }

    public static int bytesToInt(byte[] bytes) throws EOFException {
        if (bytes.length != 4) {
            return -1;
        }
        int ch1 = bytes[0] & 0xff;
        int ch2 = bytes[1] & 0xff;
        int ch3 = bytes[2] & 0xff;
        int ch4 = bytes[3] & 0xff;
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }
}
