/*
 * Counterpart of the big-endian helpers that lays out shorts, ints, longs and floats least
 * significant byte first in a caller-supplied byte array. On failure, put methods return false and
 * getters return ERROR cast to their type. The exception is printed, so callers never see it
 * thrown. Floats travel as their raw int bit pattern through putInt and getInt, so their byte
 * order follows the int helpers.
 */
package com.lanvofen.commcenter.dataOperator;

public class DataOperator_LittleEndian {
    /**
     * Failure value, cast to each getter's type as in the big-endian helpers.
     */
    public final static long	ERROR = -1;

    // 字节 ***********************************************************************
    /**
     * byte存贮到字节数组
     */
    public static boolean putByte(byte[] data, int offset, byte b) {
        // A null array or an out-of-range offset is caught and reported as false.
        try {
            data[offset] = b;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从字节数组取byte
     */
    public static byte getByte(byte[] data, int offset) {
        try {
            return data[offset];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (byte) ERROR;
    }

    // 双字节 *********************************************************************
    /**
     * short存贮到字节数组
     */
    public static boolean putShort(byte[] data, int offset, short s) {
        try {
            // Low byte first: 0x1234 stores 0x34 at offset and 0x12 at offset+1; writing offset+1
            // first means an offset at the last index fails before anything changes.
            data[offset + 1] = (byte) (s >> 8);
            data[offset + 0] = (byte) (s >> 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从字节数组取short
     */
    public static short getShort(byte[] data, int offset) {
        short s;
        try {
            // Bytes 34 12 at offset and offset+1 read back as 0x1234; the 0xff mask keeps each
            // byte unsigned before the shift.
            s = (short) (((0xff & data[offset + 1]) << 8) | ((0xff & data[offset + 0]) << 0));
        } catch (Exception e) {
            e.printStackTrace();
            return (short) ERROR;
        }
        return s;
    }

    // 四字节 ********************************************************************
    /**
     * int存贮到字节数组
     */
    public static boolean putInt(byte[] data, int offset, int n) {
        try {
            // The highest index is written first, so an offset too close to the end throws before
            // any byte changes; 0x12345678 becomes 78 56 34 12.
            data[offset + 3] = (byte) (n >> 24);
            data[offset + 2] = (byte) (n >> 16);
            data[offset + 1] = (byte) (n >> 8);
            data[offset + 0] = (byte) (n >> 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从字节数组取int
     */
    public static int getInt(byte[] data, int offset) {
        int n;
        try {
            // Reassembles in the reverse of putInt's layout: offset+3 supplies the top 8 bits.
            n = ((0xff & data[offset + 3]) << 24) | ((0xff & data[offset + 2]) << 16) |
                    ((0xff & data[offset + 1]) << 8) | ((0xff & data[offset + 0]) << 0);
        } catch (Exception e) {
            e.printStackTrace();
            return (int) ERROR;
        }
        return n;
    }

    // 八字节 ***********************************************************************
    /**
     * long存贮到字节数组
     */
    public static boolean putLong(byte[] data, int offset, long n) {
        try {
            // Same highest-index-first order as putInt, so an offset too close to the end leaves
            // the array untouched.
            data[offset + 7] = (byte) (n >> 56);
            data[offset + 6] = (byte) (n >> 48);
            data[offset + 5] = (byte) (n >> 40);
            data[offset + 4] = (byte) (n >> 32);
            data[offset + 3] = (byte) (n >> 24);
            data[offset + 2] = (byte) (n >> 16);
            data[offset + 1] = (byte) (n >> 8);
            data[offset + 0] = (byte) (n >> 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从字节数组取long
     */
    public static long getLong(byte[] data, int offset) {
        long n;
        try {
            // 0xffL keeps each byte in a long before shifting, so offset+7 fills bits 56 to 63.
            n = ((0xffL & data[offset + 7]) << 56)
                    | ((0xffL & data[offset + 6]) << 48)
                    | ((0xffL & data[offset + 5]) << 40)
                    | ((0xffL & data[offset + 4]) << 32)
                    | ((0xffL & data[offset + 3]) << 24)
                    | ((0xffL & data[offset + 2]) << 16)
                    | ((0xffL & data[offset + 1]) << 8)
                    | ((0xffL & data[offset + 0]) << 0);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }
        return n;
    }

    // float 存储 *********************************************************************
    /**
     * float存贮到字节数组
     */
    public static boolean putFloat(byte[] data, int offset, float f) {
        if (data == null) {
            return false;
        }

        try {
            // The IEEE 754 bit pattern goes through putInt, so 1.0f is stored as 00 00 80 3F.
            int da = Float.floatToRawIntBits(f);
            return putInt(data, offset, da);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从字节数组取float
     */
    public static float getFloat(byte[] data, int offset) {
        // All range checks happen up front: a 6-byte array with offset 3 has only 3 bytes left and
        // yields -1.0f.
        if (data == null || offset < 0 || data.length - offset < 4) {
            return ERROR;
        }

        int da = 0;
        try {
            da = getInt(data, offset);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }
        return Float.intBitsToFloat(da);
    }

}
