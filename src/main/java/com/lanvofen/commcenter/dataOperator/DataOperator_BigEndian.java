/*
 * Static helpers that write and read fixed-width primitives in a caller-supplied byte array at a
 * given offset, most significant byte first. Each put method returns false when the array is null
 * or the bytes run past its end. Each get method returns ERROR, cast to its own type, in those
 * cases. The exception is printed rather than thrown. The float and double methods reuse the int
 * and long paths on the raw IEEE 754 bit pattern, so packet readers and writers can route every
 * numeric field through one byte order.
 */
package com.lanvofen.commcenter.dataOperator;

public class DataOperator_BigEndian {
    /**
     * Failure value for every getter, cast to the return type: 0xFF as a byte, -1 as short and
     * int, -1.0 as float and double.
     */
    public final static long	ERROR = -1;

    // 字节 ***********************************************************************
    /**
     * byte存贮到字节数组
     */
    public static boolean putByte(byte[] data, int offset, byte b) {
        // A null array or an offset outside 0..length-1 throws inside the try and becomes false.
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
            // High byte goes first: 0x1234 stores 0x12 at offset and 0x34 at offset+1, and each
            // cast keeps only the low 8 bits of its shift.
            data[offset + 0] = (byte) (s >> 8);
            data[offset + 1] = (byte) (s >> 0);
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
            // Masking with 0xff stops sign extension, so byte 0x80 counts as 128 rather than -128;
            // bytes 12 34 give 0x1234.
            s = (short) (((0xff & data[offset + 0]) << 8) | ((0xff & data[offset + 1]) << 0));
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
        // Bytes are stored from offset upward, so if offset+3 is past the end the bytes written
        // before the failing index stay in the array while the call returns false.
        try {
            data[offset + 0] = (byte) (n >> 24);
            data[offset + 1] = (byte) (n >> 16);
            data[offset + 2] = (byte) (n >> 8);
            data[offset + 3] = (byte) (n >> 0);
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
            // Bytes 00 00 01 00 combine to 256; bit 7 of the first byte becomes the sign bit, so
            // FF FF FF FF gives -1.
            n = ((0xff & data[offset + 0]) << 24) | ((0xff & data[offset + 1]) << 16) |
                    ((0xff & data[offset + 2]) << 8) | ((0xff & data[offset + 3]) << 0);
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
            data[offset + 0] = (byte) (n >> 56);
            data[offset + 1] = (byte) (n >> 48);
            data[offset + 2] = (byte) (n >> 40);
            data[offset + 3] = (byte) (n >> 32);
            data[offset + 4] = (byte) (n >> 24);
            data[offset + 5] = (byte) (n >> 16);
            data[offset + 6] = (byte) (n >> 8);
            data[offset + 7] = (byte) (n >> 0);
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
            // 0xffL widens each byte to long before shifting; with an int mask the shift by 56
            // would be taken modulo 32 and put the byte in the wrong place.
            n = ((0xffL & data[offset + 0]) << 56)
                    | ((0xffL & data[offset + 1]) << 48)
                    | ((0xffL & data[offset + 2]) << 40)
                    | ((0xffL & data[offset + 3]) << 32)
                    | ((0xffL & data[offset + 4]) << 24)
                    | ((0xffL & data[offset + 5]) << 16)
                    | ((0xffL & data[offset + 6]) << 8)
                    | ((0xffL & data[offset + 7]) << 0);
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
            // Raw bits keep any NaN payload unchanged; 1.0f becomes 0x3F800000 and is stored as 3F
            // 80 00 00.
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
        if (data == null) {
            return ERROR;
        }

        int da = 0;
        try {
            // Range is checked before reading: with a 6-byte array, offset 3 fails because 3 > 6 -
            // 4, and the result is -1.0f.
            if (offset < 0 || offset > data.length - 4) {
                return ERROR;
            }
            da = getInt(data, offset);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }
        return Float.intBitsToFloat(da);
    }

    /**
     * double存贮到字节数组
     */
    public static boolean putDouble(byte[] data, int offset, double f) {
        if (data == null) {
            return false;
        }

        try {
            // Same route as putFloat, using the 64-bit pattern and putLong.
            long da = Double.doubleToRawLongBits(f);
            return putLong(data, offset, da);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从字节数组取double
     */
    public static double getDouble(byte[] data, int offset) {
        if (data == null) {
            return ERROR;
        }

        long da = 0;
        try {
            // Eight bytes must remain from offset, otherwise the result is -1.0.
            if (offset < 0 || offset > data.length - 8) {
                return ERROR;
            }
            da = getLong(data, offset);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }
        return Double.longBitsToDouble(da);
    }

}
