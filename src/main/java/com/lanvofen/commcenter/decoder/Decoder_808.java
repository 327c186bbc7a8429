/*
 * Reassembles 0x7E-delimited frames from a byte stream that may arrive in pieces. decode copies
 * each chunk, and relDecode joins it with bytes left over in mBuffer, cuts out the first complete
 * frame, hands it to distribute and recurses on whatever follows. Partial data waits in mBuffer
 * for the next chunk, and reset discards it. distribute unescapes a frame with ByteUtils.descape
 * and passes it to the OnLineManager.
 */
package com.lanvofen.commcenter.decoder;

import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.network.OnLineManager;
import com.lanvofen.commcenter.utils.ByteUtils;

public class Decoder_808 implements Decoder {
    private static final int MAX_BUFFER_SIZE = 10240;
    private byte[] mBuffer;
    private OnLineManager mClient;

    public Decoder_808(OnLineManager client) {
        mClient = client;
    }

    @Override
    public void decode(byte[] data, int len) {
        byte[] datas = new byte[len];
        System.arraycopy(data, 0, datas, 0, len);
        relDecode(datas);
    }

    private void relDecode(byte[] _data) {
        if (_data == null || _data.length <= 0) return;

        byte[] data = addAll(mBuffer, _data);
        // Leftover bytes are used up here; each later path either stores the new remainder or
        // leaves nothing buffered.
        mBuffer = null;

        if (data == null) return;
        int len = data.length;

        // Sixteen bytes or fewer are buffered without a search for flags, to wait for more data.
        if (16 >= len) {
            mBuffer = new byte[len];
            System.arraycopy(data, 0, mBuffer, 0, len);
            return;
        }


        int startIndex = indexOf(data, 0, len, (byte) 0x7e);

        if (-1 == startIndex) {
            mBuffer = new byte[len];
            System.arraycopy(data, 0, mBuffer, 0, len);
            return;
        }

        // Two adjacent 0x7E bytes are read as the end of one frame and the start of the next, so
        // the frame starts at the second one.
        if (startIndex + 1 < len && data[startIndex + 1] == 0x7e) {
            startIndex++;
        }

        int endIndex = indexOf(data, startIndex + 1, len, (byte) 0x7e);

        // Counts both flags: start 3 and end 20 give a frame of 18 bytes.
        int packetLen = endIndex - startIndex + 1;

        if (-1 != endIndex) {

            RecPacketOper oper = new RecPacketOper(data, len);

            if (startIndex > 0) {
                // Bytes before the start flag are skipped and dropped.
                oper.skip(startIndex);
            }

            byte[] packetDatas = new byte[packetLen];
            // 读取整包
            oper.readPacket(packetDatas, packetLen);

            // 分发
            distribute(packetDatas);


            int differenceLen = len - (endIndex + 1);

            if (differenceLen > 0) {
                byte[] differenceData = new byte[differenceLen];
                oper.readPacket(differenceData, differenceLen);
                // The remainder is decoded on its own; mBuffer is already empty at this point, so
                // nothing is joined to it twice.
                relDecode(differenceData);
            }
        } else {
            // A frame still waiting for its end flag is kept; beyond 10240 bytes the stored bytes
            // are dropped, so an unterminated stream cannot grow without limit.
            if (-1 == endIndex && len <= MAX_BUFFER_SIZE) {
                mBuffer = data;
            }
        }
    }

    private void distribute(byte[] packet) {
        if (packet == null) {
            return;
        }

        if (null != mClient) {
            mClient.onTransactData(ByteUtils.descape(packet));
        }
    }

    private int indexOf(byte[] data, int start, int len, byte flag) {
        int index = -1;
        for (int i = start; i < len; i++) {
            if ((data[i] & 0xff) == (flag & 0xff)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public static byte[] addAll(byte[] array1, byte[] array2) {
        if (array1 == null) {
            return clone(array2);
        } else if (array2 == null) {
            return clone(array1);
        }
        byte[] joinedArray = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, joinedArray, 0, array1.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }

    public static byte[] clone(byte[] array) {
        if (array == null) {
            return null;
        }
        return array.clone();
    }

    @Override
    public void reset() {
        mBuffer = null;
    }
}
