/*
 * Holds an outgoing packet operator and its send length: getData hands back the operator's bytes
 * when one is set, and encodePacket encrypts a buffer through EncryptUntils.
 */
package com.lanvofen.commcenter.databuffer;

import android.util.Log;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.utils.EncryptUntils;

/***
 *发送数据编码
 */
public class NetDataEncode {

    private static final String TAG = "NetDataEncode";

    private static final int MAX_BUFFER_SIZE = 65536;

    private int m_nRealSendLen = 0;


    private SendPacketOper mSendPacket = null;

    public boolean encodeBuffer(byte bflag, short uCMDID, byte[] data,
                                int dataLen, final int nSourceID,
                                final int nDestinationID, short iSeq) {
        return true;
    }

    public byte[] getData() {
        if (null != mSendPacket) {
            return mSendPacket.getData();
        }

        return null;
    }

    public int getDataSize() {
        return m_nRealSendLen;
    }

    /**
     * Returns the encrypted length reported by EncryptUntils.encrypt, or 0 when either array is
     * null or encryption throws, so 0 means nothing usable was written.
     */
    private int encodePacket(byte[] data, byte[] encryptData) {
        if (data == null || encryptData == null) {
            return 0;
        }

        int data_len = 0;

        try {
            data_len = EncryptUntils.encrypt(data, encryptData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "加密出错了，查看是不是teaKey不正确？");
        }

        return data_len;
    }
}
