/*
 * Splits a text message into fixed 20-byte packets and can dump packets as hex to the debug log.
 * One shared instance is obtained through getInstance. packData keeps no state between calls,
 * while the public isRunning and msg fields are only holders for callers. Each packet has byte 0
 * as the message ID, byte 1 as the packet count, byte 2 as the 1-based sequence number, and bytes
 * 3 to 19 as up to 17 bytes of UTF-8 text padded with spaces.
 */
package com.android.lanvofen.blecorelib.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PushUtil {

    private static PushUtil util = new PushUtil();

    public static boolean isRunning = false;

    public static final byte ID_QQ = 1;
    public static final byte ID_WX = 2;
    public static final byte ID_MSG = 3;
    public static final byte ID_FACEBOOK = 4;
    public static final byte ID_SKYPE = 5;
    public static final byte ID_TWITTER = 6;
    public static final byte ID_WHATSAPP = 7;
    public static final byte ID_LINE = 8;
    public static final byte ID_ELSE = 9;

    public static PushUtil getInstance() {
        return util;
    }

    private PushUtil() {}

    public String msg = null;

    /**
     * 将消息拆分为20字节的包：消息ID、总包数、包序号，后接最多17字节内容
     */
    public ArrayList<byte[]> packData(byte msgID, String msgStr) throws UnsupportedEncodingException {
        byte[] data = msgStr.getBytes("utf-8");
        int len = data.length;
        // Ceiling of len / 17: 40 bytes gives 3 packets (17, 17, 6), and an empty string gives an
        // empty list.
        int packSuu = (len % 17 == 0 ? len / 17 : len / 17 + 1);
        ArrayList<byte[]> result = new ArrayList<>(packSuu);
        int tmpLen = len;
        for (int i = 0; i < packSuu; i++) {
            byte[] tmp = createByte();
            tmp[0] = msgID;
            // The count and the sequence number keep only their low 8 bits.
            tmp[1] = (byte)packSuu;
            tmp[2] = (byte)(i + 1);
            // Copies the smaller of 17 and the bytes left; for 40 bytes the third copy takes 6
            // bytes from offset 34. A multi-byte UTF-8 character can be split across two packets.
            System.arraycopy(data, i * 17, tmp, 3, tmpLen > 17 ? 17 : tmpLen);
            tmpLen = tmpLen - 17;
            result.add(tmp);
        }
        return result;
    }

    private byte[] createByte() {
        byte[] res = new byte[20];
        for (int i = 0; i < 20; i++) {
            res[i] = ' ';
        }
        return res;
    }

    public void debugData(ArrayList<byte[]> data) {
        StringBuilder sb = new StringBuilder();
        for (byte[] test : data) {
            for (byte t : test) {
                // Each byte becomes two uppercase hex digits and a comma, with one line per
                // packet.
                sb.append(String.format("%02X,", (t & 0xff)));
            }
            sb.append("\n");
        }
        DebugLogger.e("debug_push_data", sb.toString());
    }
}
