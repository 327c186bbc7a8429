/*
 * Growable big-endian packet writer. Every write stores a value at the cursor and advances it, so
 * the cursor is also the number of bytes written. Before each write, hasData enlarges the backing
 * array to fit exactly. The starting capacity is therefore only an initial size, and a full buffer
 * never makes a write fail. The string writers emit the 2-byte length prefix and terminator that
 * RecPacketOper's readSpecialStrA and readSpecialStrW expect.
 */
package com.lanvofen.commcenter.dataOperator;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * 用于从buff中写数据
 */
public class SendPacketOper extends DataPacket {

    /**
     * Current capacity of mData; it grows inside hasData.
     */
    private int		m_nMaxPacketSize = 0;                           // 最大大小
    /**
     * Initial capacity as passed to the constructor.
     */
    private int     SN_MAX_BUFFERSIZE = 1024;
    public SendPacketOper(int maxBufferSize) {
        SN_MAX_BUFFERSIZE = maxBufferSize;

        mData = new byte[maxBufferSize];
        mCursor = 0;
        m_nMaxPacketSize = SN_MAX_BUFFERSIZE;
    }

    /**
     * 扩充长度
     *
     * @param len
     *            判断是否能装下这么多数据
     */
    public boolean hasData(int len) {
        // Grows to exactly cursor + len: capacity 8, cursor 6 and len 4 give dtlen 2 and a new
        // capacity of 10. The old contents are copied over, and the method returns true in every
        // case.
        if (len > m_nMaxPacketSize - mCursor) {
            int dtlen = len - m_nMaxPacketSize + mCursor;
            byte[] temp = mData;
            mData = new byte[m_nMaxPacketSize += dtlen];

            System.arraycopy(temp, 0, mData, 0, temp.length);
        }

        return true;
    }

    /**
     * 获取已写入数据的大小;
     */
    public int getSize() {
        return mCursor;
    }

    /**
     * unicode 文本
     */
    public boolean writeWchar(String wStr, int maxSize) {
        if (wStr == null) {
            return false;
        }

        byte[] data = null;
        try {
            data = wStr.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return false;
        }

        if (data == null) {
            return false;
        }

        // Text longer than maxSize - 2 bytes is cut, leaving room for the 2-byte terminator within
        // maxSize.
        int dataSize = data.length;
        if (dataSize > maxSize - 2) {
            dataSize = maxSize - 2;
        }

        // Room for the 2-byte prefix, the text and the 2-byte zero terminator.
        if (!hasData(dataSize + 4)) {
            return false;
        }

        // The prefix counts 2-byte units including the terminator: "ab" is 4 bytes, so the prefix
        // is (4 + 2) / 2 = 3, written big-endian ahead of the little-endian text.
        write((short) ((dataSize + 2) / 2));
        try {
            System.arraycopy(data, 0, mData, this.mCursor, dataSize);
        } catch (Exception e) {
            return false;
        }
        this.mCursor += dataSize;

        write((short) 0);

        return true;
    }

    /**
     * GBK文本说明
     */
    public boolean writeChar(String aStr, int maxSize) {
        if (aStr == null) {
            return false;
        }

        byte[] data = null;
        try {
            data = aStr.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return false;
        }

        if (data == null) {
            return false;
        }

        int dataSize = data.length;
        // Caps the text at maxSize - 1 bytes, so text plus terminator fit in maxSize.
        if (dataSize > maxSize - 1) {
            dataSize = maxSize - 1;
        }

        if (!hasData(dataSize + 3)) {
            return false;
        }

        // The prefix counts text bytes plus the one-byte terminator, so "ab" is written as 00 03
        // 61 62 00.
        write((short) (dataSize + 1));
        try {
            System.arraycopy(data, 0, mData, this.mCursor, dataSize);
        } catch (Exception e) {
            return false;
        }
        this.mCursor += dataSize;

        write((byte) (0));

        return true;
    }

    /**
     * 写Byte
     */
    public boolean write(byte data) {
        int len = 1;

        // The cursor moves only after the store succeeds; the other fixed-width writers below
        // follow the same pattern.
        if (hasData(len)) {
            if (DataOperator_BigEndian.putByte(mData, mCursor, data)) {
                mCursor += len;
                return true;
            }
        }

        return false;
    }

    /**
     * 写Short
     */
    public boolean write(short data) {
        int len = 2;

        if (hasData(len)) {
            if (DataOperator_BigEndian.putShort(mData, mCursor, data)) {
                mCursor += len;

                return true;
            }
        }

        return false;
    }

    /**
     * 写Int
     */
    public boolean write(int data) {
        int len = 4;

        if (hasData(len)) {
            if (DataOperator_BigEndian.putInt(mData, mCursor, data)) {
                mCursor += len;
                return true;
            }
        }

        return false;

    }

    /**
     * 写long
     */
    public boolean write(long data) {
        int len = 8;

        if (hasData(len)) {
            if (DataOperator_BigEndian.putLong(mData, mCursor, data)) {
                mCursor += len;
                return true;
            }
        }

        return false;
    }

    /**
     * 写flota
     */
    public boolean write(float data) {
        int len = 4;

        if (hasData(len)) {
            if (DataOperator_BigEndian.putFloat(mData, mCursor, data)) {
                mCursor += len;
                return true;
            }
        }

        return false;
    }

    /**
     * 写double
     */
    public boolean write(double data) {
        int len = 8;

        if (hasData(len)) {
            if (DataOperator_BigEndian.putDouble(mData, mCursor, data)) {
                mCursor += len;
                return true;
            }
        }

        return false;
    }

    /**
     * 写Clendar
     */
    public boolean write(Calendar time) {
        if (hasData(6)) {
            // The year keeps its last two digits: 2024 gives "24" and byte 24, and 2005 gives "05"
            // and byte 5. Calendar months are 0-based, hence the +1 on the next line. A null time
            // throws.
            write(Byte.valueOf(String.valueOf(time.get(Calendar.YEAR)).substring(2)));
            write(((byte) (time.get(Calendar.MONTH) + 1)));
            write((byte) (time.get(Calendar.DAY_OF_MONTH)));
            write((byte) (time.get(Calendar.HOUR_OF_DAY)));
            write((byte) (time.get(Calendar.MINUTE)));
            write((byte) (time.get(Calendar.SECOND)));

            return true;
        }

        return false;
    }

    /**
     * 添加一个packet到本Packet中
     */
    public boolean writePacket(byte[] data, int len) {
        if (data == null) {
            return false;
        }

        // A negative len skips growth and makes arraycopy throw, which returns false with the
        // cursor unchanged.
        if (!hasData(len)) {
            return false;
        }

        try {
            System.arraycopy(data, 0, mData, mCursor, len);
        } catch (Exception e) {
            return false;
        }

        mCursor += len;
        return true;
    }

    /**
     * 写入byte数组
     */
    public boolean write(byte[] data) {
        // A null array throws here; otherwise each byte goes through write(byte).
        if (hasData(data.length)) {
            for(int i = 0; i < data.length; i++) {
                write(data[i]);
            }
            return true;
        }
        return false;
    }

    /**
     * write String to Packet
     * @param time 时间
     */
    public boolean write(String time) {
        int year = 0;
        int month = 0;
        int day = 0;

        if(null != time) {
            // Expects yyyy-MM-dd text. A non-numeric part makes parseInt throw, and fewer than
            // three parts throw an index exception. A null time writes zeros.
            String[] t = time.split("-");
            year = Integer.parseInt(t[0]);
            month = Integer.parseInt(t[1]);
            day = Integer.parseInt(t[2]);
        }

        // Seven bytes in total: "2024-03-15" becomes 07 E8 03 0F followed by three zero bytes.
        if (hasData(7)) {
            write((short) year);
            write((byte) month);
            write((byte) day);

            write((byte) 0);
            write((byte) 0);
            write((byte) 0);
            return true;
        }

        return false;
    }
}
