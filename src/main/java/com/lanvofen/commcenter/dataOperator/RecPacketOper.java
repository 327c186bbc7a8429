/*
 * Sequential reader over a received byte array. Each read decodes a big-endian value at the
 * inherited mCursor in mData and moves the cursor past it, so fields must be read in the order
 * they were written. Through isLimitData, mMaxPackSize caps how far the numeric, string, time and
 * head reads may go, even when the array is longer. Short reads return ERROR cast to the type and
 * leave the cursor alone. The string, time and head readers fill a caller-owned object and return
 * false on failure. The length-prefixed string layouts match what SendPacketOper's writeChar and
 * writeWchar emit.
 */
package com.lanvofen.commcenter.dataOperator;

import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * 用于从buffer读取数据
 * 提供读取byte short int long Head string的功能 read开头
 */
public class RecPacketOper extends DataPacket {

    /**
     * Count of valid bytes in mData; limited reads stop here rather than at the array length.
     */
    private int mMaxPackSize = 0;		// mData 的最大长度

    /**
     * 构造函数
     *
     * @param data
     *            数据来源
     * @param nSize
     *            数据总长
     */
    public RecPacketOper(byte[] data, int nSize) {
        mData = data;
        mCursor = 0;
        mMaxPackSize = nSize;

    }

    /**
     * 检查传入的的长度是否越过规定的长度
     */
    public boolean isLimitData(int len) {
        // True when len bytes remain before the limit: with limit 10 and cursor 8, len 2 passes
        // and len 3 fails.
        return len > mMaxPackSize - mCursor ? false : true;
    }

    /**
     * 读取特殊格式的字符串 带长度 前两个字节说明字符串长度 然后是字符传 字符传前两个字节代表着后面字符的数量
     * 方便扩展 结尾带/0
     */
    public boolean readSpecialStrA(StringBuffer outData) {
        if (outData == null) {
            return false;
        }

        if (!isLimitData(2)) {
            return false;
        }

        // The length counts the text bytes plus a one-byte terminator; once it is read, the cursor
        // stays 2 bytes further on even if a later check fails.
        short lenSize = readShort();

        if (lenSize == 0) {
            outData.delete(0, outData.length());
            outData.append(new String(""));
            return true;
        }

        // A negative length, such as 0x8000 read as -32768, is rejected here.
        if (lenSize - 1 < 0 || !isLimitData(lenSize)) {
            return false;
        }

        // Bytes 00 03 61 62 00 give lenSize 3: two text bytes are copied and the cursor moves 3,
        // skipping the terminator.
        byte[] tempdata2 = new byte[lenSize - 1];
        try {
            System.arraycopy(mData, mCursor, tempdata2, 0, lenSize - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        mCursor += lenSize;

        try {
            outData.delete(0, outData.length());
            outData.append(new String(tempdata2, "GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 读取特殊格式的字符串 带长度 前两个字节说明字符串长度 然后是字符传 字符传前两个字节代表着后面字符的数量
     * 方便扩展 结尾带/0
     */
    public boolean readSpecialStrW(StringBuffer outData) {
        if (outData == null) {
            return false;
        }

        if (!isLimitData(2)) {
            return false;
        }

        short lenSize = readShort();

        // The prefix counts 2-byte UTF-16 units including a 2-byte terminator, so it is doubled
        // into bytes; the multiply wraps in short, so 0x4000 becomes -32768 and is rejected below.
        lenSize *= 2;

        if (lenSize == 0) {
            outData.delete(0, outData.length());
            outData.append(new String(""));
            return true;
        }

        if (lenSize - 2 < 0 || !isLimitData(lenSize)) {
            return false;
        }

        // A prefix of 3 gives 6 bytes: 4 are decoded as two characters and the cursor moves 6,
        // skipping the zero unit.
        byte[] tempdata2 = new byte[lenSize - 2];
        try {
            System.arraycopy(mData, mCursor, tempdata2, 0, lenSize - 2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        mCursor += lenSize;

        try {
            outData.delete(0, outData.length());
            outData.append(new String(tempdata2, "UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 读取剩余的特殊格式的字符串
     */
    public boolean readSpecialStrW_utf8(StringBuffer outData) {
        // Decodes everything from the cursor to the packet size as UTF-8. It still requires 2
        // bytes within the size limit.
        if (outData == null) {
            return false;
        }

        if (!isLimitData(2)) {
            return false;
        }

        byte[] tempdata2 = new byte[mMaxPackSize - mCursor];
        readPacket(tempdata2, mMaxPackSize - mCursor);

        try {
            outData.delete(0, outData.length());
            outData.append(new String(tempdata2, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public byte readByte() {
        // Without one byte left, this returns ERROR cast to byte (-1) and the cursor does not
        // move; the other fixed-width readers below follow the same pattern.
        byte data = (byte) DataOperator_BigEndian.ERROR;

        if (isLimitData(1)) {
            data = DataOperator_BigEndian.getByte(mData, mCursor);
            mCursor += 1;
        }

        return data;
    }

    public short readShort() {
        short data = (short) DataOperator_BigEndian.ERROR;

        if (isLimitData(2)) {
            data = DataOperator_BigEndian.getShort(mData, mCursor);
            mCursor += 2;
        }
        return data;
    }

    public int readInt() {
        int data = (int) DataOperator_BigEndian.ERROR;

        if (isLimitData(4)) {
            data = DataOperator_BigEndian.getInt(mData, mCursor);
            mCursor += 4;
        }

        return data;
    }

    public long readLong() {
        long data = DataOperator_BigEndian.ERROR;

        if (isLimitData(8)) {
            data = DataOperator_BigEndian.getLong(mData, mCursor);
            mCursor += 8;
        }

        return data;
    }

    public float readFloat() {
        // Four big-endian bytes are decoded as a float; a short read yields -1.0f.
        float data = (float) DataOperator_BigEndian.ERROR;

        if (isLimitData(4)) {
            data = DataOperator_BigEndian.getFloat(mData, mCursor);
            mCursor += 4;
        }
        return data;
    }

    /**
     * 从数据包中获取数据
     * 把数据包中len长度的数据 写入到buffer
     */
    public boolean readPacket(byte[] buffer, int len) {
        // Only the array bounds are enforced, through arraycopy, not mMaxPackSize; the cursor
        // advances only after a successful copy.
        if (buffer == null || len <= 0) {
            return false;
        }

        try {
            System.arraycopy(mData, mCursor, buffer, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        mCursor += len;

        return true;
    }

    /**
     * 读取一个时间
     */
    public boolean readTime(Calendar time) {
        // Reads six single bytes: year, month 1 to 12 (converted to Calendar's 0-based month),
        // day, hour, minute and second. The year byte holds the last two digits, so 24 gives 2024.
        if (time == null)
            return false;

        // All six bytes are checked at once, so none of the readByte calls below can fall short.
        if (!isLimitData(6)) {
            return false;
        }

        time.set(Calendar.YEAR, 2000 + readByte());
        time.set(Calendar.MONTH, readByte() - 1);
        time.set(Calendar.DAY_OF_MONTH, readByte());
        time.set(Calendar.HOUR_OF_DAY, readByte());
        time.set(Calendar.MINUTE, readByte());
        time.set(Calendar.SECOND, readByte());

        return true;
    }
    /**
     * 从数据包中获取head
     */
    public boolean readHead(Protocol.HeadInfo xt_head) {
        if (xt_head == null) {
            return false;
        }
        // The 16 bytes are cid (2), attribute (2), identity (10) and serial number (2); the
        // optional 4-byte option read afterwards is outside this check, and readInt gives -1 if it
        // is not there.
        if (!isLimitData(16)) {
            return false;
        }

        xt_head.cid = readShort();
        xt_head.attribute = readShort();

        byte[] identity = new byte[10];
        readPacket(identity, identity.length);

        xt_head.identity = BCDUtil.bcd2Str(identity);
        xt_head.serialNumber = readShort();

        // needSub is consulted only after the fixed fields are set; when it is true, a 4-byte
        // big-endian option follows.
        if (xt_head.needSub()) {
            xt_head.option = readInt();
        }

        return true;
    }

    /**
     * 跳过len长度的数据
     *
     * @param len
     *            长度
     */
    public boolean skip(int len) {
        if (len <= 0) {
            return false;
        }

        try {
            // The copy into a throwaway array raises an exception when len bytes do not fit in
            // mData, so the cursor moves only for a valid range.
            byte[] data = new byte[len];
            System.arraycopy(mData, mCursor, data, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        mCursor += len;

        return true;
    }

    /**
     * 获取Cursor的大小;
     *
     */
    public int getCursor() {
        // Equals the number of bytes consumed so far.
        return mCursor;
    }
}
