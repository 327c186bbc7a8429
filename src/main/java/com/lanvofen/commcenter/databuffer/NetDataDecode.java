/*
 * Parses one received frame held in a byte array. After a leading flag byte it reads the header
 * into a Protocol.HeadInfo, checks the declared sizes against the bytes supplied and computes a
 * check code over header plus body. It then reads the body, the check byte and the end flag in
 * order from the same RecPacketOper cursor. When every check passes, the body is zlib-decompressed
 * and returned, and any failure returns null; bytesToHexString only formats buffers for the logs.
 */
package com.lanvofen.commcenter.databuffer;

import android.util.Log;

import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.ZLibUtils;

/***
 *这个类的作用
 *1、解析包头
 *2、校验
 *3、解压
 */
public class NetDataDecode {

    private static final String TAG = "NetDataDecode";

    private static final int MAX_BUFFER_SIZE = 65536;


    /**
     * Emits two lowercase hex digits per byte and pads with a zero, so {0x0A, -1} becomes "0aff";
     * null or empty input gives null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public byte[] getRealData(byte[] buffer, int len, Protocol.HeadInfo xt_head) {
        if (buffer == null || xt_head == null || len <= 0) {
            return null;
        }
        CommCenterLog.d(TAG, "=============数据解析开始================");

        RecPacketOper recivePacket = new RecPacketOper(buffer, len);

        //跳过包头
        recivePacket.readByte();

        // 2. 读取头部
        if (!recivePacket.readHead(xt_head)) {
            CommCenterLog.e(TAG, "接收的数据包，头部有问题！！！");
            return null;
        }
        //包头部长度
        int headSize = xt_head.getHeadLength();

        //数据内容长度
        int realDataSize = xt_head.getBodySize();

        // Counts the bytes after the leading flag: len 20 with headSize 12 leaves 19 available, so
        // the body may be at most 7 bytes.
        int available = Math.min(len, buffer.length) - 1;
        if (headSize < 0 || realDataSize < 0 || headSize > available
                || realDataSize > available - headSize) {
            CommCenterLog.e(TAG, "数据长度有问题！！！");
            return null;
        }

        //校验范围：头部+数据内容
        int checkLen = headSize + realDataSize;

        //校验的数据
        byte[] checkDatas = new byte[checkLen];

        StringBuffer bf = new StringBuffer();
        bf.append("headSize:" + headSize);
        bf.append(" || realDataSize:" + realDataSize);
        bf.append(" || buffer size:" + buffer.length);
        bf.append(" || buffer:" + bytesToHexString(buffer));
        Log.d(TAG, "---->" + bf.toString());

        try {
            // Offset 1 skips the leading flag byte, so the check range starts at the header, just
            // as the cursor did.
            System.arraycopy(buffer, 1, checkDatas, 0, checkLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "checkDatas:" + bytesToHexString(checkDatas));

        //求校验码
        byte targetCheckCode = ByteUtils.genCode(checkDatas);

        // 4. 读取实际数据
        byte[] realData = new byte[realDataSize];
        // The cursor sits right after the header here, so this reads exactly the body bytes that
        // the check range covered.
        if (!recivePacket.readPacket(realData, realDataSize)) {
            CommCenterLog.e(TAG, "数据有问题！！！");
            return null;
        }

        //5、校验码校验
        byte srcCheckCode = recivePacket.readByte();

        if (srcCheckCode != targetCheckCode) {
            CommCenterLog.e(TAG, "校验不通过，头部有问题！！！");
            return null;
        }

        //---------------- 6、跳过包尾
        byte endFlag = recivePacket.readByte();

        if (endFlag != 0x7E) {
            CommCenterLog.e(TAG, "结束位不对，头部有问题！！！");
            return null;
        }

        // 加密类型目前未处理，数据直接解压
        xt_head.getEncryption();

        byte[] newData = ZLibUtils.decompress(realData);

        return newData;
    }


}
