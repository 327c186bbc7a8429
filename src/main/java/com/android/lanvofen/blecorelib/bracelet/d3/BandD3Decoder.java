/*
 * Reassembles frames received from the band into CmdBean objects and hands each complete,
 * checksum-verified one to the BandD3Parser. A frame starting with 0xAE carries a six-byte header
 * followed by payload: the flag, a checksum, a bit-packed control byte, a command id and a
 * little-endian payload length. When the control byte marks a split message, the header frame is
 * held in cmdBean and isOnePackage turns false. Later calls then append raw bytes until the
 * declared length is reached. Any error resets both fields, so the next frame must again start
 * with a header.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import android.text.TextUtils;

import com.android.lanvofen.blecorelib.imp.CmdHandler;
import com.android.lanvofen.blecorelib.imp.IDecoder;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.android.lanvofen.blecorelib.utils.Strings;

public class BandD3Decoder implements IDecoder {

    private BandD3Parser mParser;


    private static final int MAX_BUFFER_SIZE = 1024;
    /**
     * 包头
     */
    private final byte HEAD_FLAG = (byte) 0xAE;

    /**
     * True while the next incoming frame is expected to start with a header; false while fragments
     * of a split message are still owed.
     */
    private boolean isOnePackage = true;

    /**
     * The message being assembled; its data grows with each fragment.
     */
    CmdBean cmdBean;

    private byte[] mBuffer;

    public BandD3Decoder(BandD3Parser parser) {
        this.mParser = parser;
    }

    @Override
    public void decode(int length, byte[] receiveBuffer, CmdHandler cmdHandler) {
        // Only the first length bytes are copied, because the receive buffer may be larger than
        // what was read; the log line below still prints the whole buffer.
        byte data[] = new byte[length];
        System.arraycopy(receiveBuffer, 0, data, 0, data.length);
        relDecode(data, cmdHandler);

        DebugLogger.d("decode_data", "decode data:" + debug(receiveBuffer));
    }

    /**
     * Besides logging, drops any partly assembled message so that a lost fragment is not glued
     * onto the next frame.
     */
    private void printErrorMsg(String msg) {
        isOnePackage = true;
        cmdBean = null;
        if (!TextUtils.isEmpty(msg)) {
            DebugLogger.e(getClass().getName(), msg);
        }
    }


    /**
     * Little-endian, with b0 as the low byte. Example: b0 0x10 and b1 0x02 give 0x0210, which is
     * 528.
     */
    private short getShort(byte b0, byte b1) {

        short s = (short) (
                (b1 & 0xff) << 8
                        | (b0 & 0xff) << 0);

        return s;
    }

    /**
     * Uses the same little-endian order across four bytes, with b0 lowest.
     */
    private int getInt(byte b0, byte b1, byte b2, byte b3) {

        int i = (
                (b3 & 0xff) << 24
                        | (b2 & 0xff) << 16
                        | (b1 & 0xff) << 8
                        | (b0 & 0xff) << 0);
        return i;
    }

    public static String debug(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X,", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 解析
     *
     * @param _data
     */
    private void relDecode(byte[] _data, CmdHandler cmdHandler) {
        if (_data == null || _data.length <= 0) {
            printErrorMsg("receive data is empty");
            return;
        }

        if (isOnePackage) {
            int dataLen = _data.length;
            byte headFlag = _data[0];
            if (headFlag != HEAD_FLAG) {
                printErrorMsg("无效的协议");
                return;
            }

            // The header is six bytes long, so shorter frames are dropped before indexes 2 to 5
            // are read.
            if (dataLen < getHeadSize()) {
                printErrorMsg("frame len < headLen");
                return;
            }



            byte crc = _data[1];

            //命令    加密  分包  请求应答  分包个数      序号 //
            byte byte3 = _data[2];
            // Which bit of byte3 lands at each index depends on Strings.byteToBits. The code takes
            // index 0 as the packet type, 1 as request/ack, 2 as the split flag and 3 to 6 as the
            // sequence.
            byte bits[] = Strings.byteToBits(byte3);

            byte packType = bits[0];
            byte requestAck = bits[1];
            byte packCount = bits[2];
            int seq = 0;

            // Indexes 3 to 6 add 1, 2, 4 and 8, giving a sequence from 0 to 15; for example, bits
            // 3 and 5 set give 5.
            if(bits[3] == 1){
                seq += 1;
            }
            if(bits[4] == 1){
                seq += 2;
            }
            if(bits[5] == 1){
                seq += 4;
            }
            if(bits[6] == 1){
                seq += 8;
            }

            byte byte4 = _data[3];

            byte byte5 = _data[4];

            byte byte6 = _data[5];

            // Declared payload length from bytes 4 and 5; a split message is complete once its
            // accumulated payload reaches this length.
            short data_len = getShort(byte5,byte6);

            CmdBean bean = new CmdBean();
            bean.setHeadFlag(headFlag);
            bean.setCrc(crc);
            bean.setByte3(byte3);
            bean.setPackType(packType);
            bean.setRequestAck(requestAck);
            bean.setPackCount(packCount);
            bean.setSeq(seq);
            bean.setCmdId(byte4);
            bean.setByte5(byte5);
            bean.setByte6(byte6);
            bean.setLen(data_len);

            // Everything after the header is payload; for a split message this is only the first
            // piece.
            byte data[] = new byte[_data.length - getHeadSize()];
            System.arraycopy(_data, getHeadSize(), data, 0, data.length);
            bean.setData(data);
            cmdBean = bean;

            // A split message is stored unchecked here; its checksum is tested once the last
            // fragment arrives.
            if(packCount != 0){
                isOnePackage = false;
                return;
            }
            // The checksum is the byte-wrapping sum of every byte from index 2 on, which covers
            // the control byte, command id, length and payload but not the flag or the checksum
            // byte itself. Example: bytes 01, 02 and FF add to 0x102, which truncates to 0x02.
            byte fcrc = 0;
            for (int i = 2; i < dataLen; i++) {
                byte aByte = _data[i];
                fcrc += aByte;
            }

            fcrc = (byte) (fcrc & 0xff);

            if (crc != fcrc) {
                printErrorMsg("crc is error");
                return;
            }

        } else {
            DebugLogger.e(getClass().getName(), "cmdBean:" + cmdBean);
            if (cmdBean != null) {
                int data_len = cmdBean.getLen();
                byte cmdBeanData[] = cmdBean.getData();
                // Fragments carry no header, so their bytes are appended to the stored payload as
                // they are.
                byte data[] = new byte[cmdBeanData.length + _data.length];
                System.arraycopy(cmdBeanData, 0, data, 0, cmdBeanData.length);
                System.arraycopy(_data, 0, data, cmdBeanData.length, _data.length);
                cmdBean.setData(data);
                // The payload is still short of the declared length, so the decoder keeps waiting
                // for more fragments.
                if ((cmdBeanData.length + _data.length) != data_len) {
                    isOnePackage = false;
                    return;
                }

                // Recomputes the same sum as in the single-frame case, from the stored header
                // bytes plus the first data_len payload bytes.
                byte crcTemp = (byte) (cmdBean.getByte3() + cmdBean.getCmdId() + cmdBean.getByte5() + cmdBean.getByte6());
                for (int i = 0; i < data_len; i++) {
                    byte dataByte = data[i];
                    crcTemp += dataByte;
                }
                crcTemp = (byte) (crcTemp & 0xff);
                if (cmdBean.getCrc() != crcTemp) {
                    printErrorMsg("crc is error");
                    return;
                }
            }
        }
        // Reached for a verified single frame or a completed split message; if no header was
        // stored, cmdBean is null and distribute does nothing.
        distribute(cmdBean, cmdHandler);
    }


    /**
     * Compares the XOR result of frame with a given byte, whereas relDecode uses an additive sum.
     */
    private boolean check(final byte[] frame, byte checkSum) {
        byte realCheckSum = frame(frame);
        return realCheckSum == checkSum;
    }

    /**
     * Returns a new array; when one side is null, a copy of the other is returned, and two nulls
     * give null.
     */
    private byte[] addAll(final byte[] array1, final byte[] array2) {
        if (array1 == null) {
            return clone(array2);
        } else if (array2 == null) {
            return clone(array1);
        }
        final byte joinedArray[] = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, joinedArray, 0, array1.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }


    private byte[] clone(final byte[] array) {
        if (array == null) {
            return null;
        }
        return array.clone();
    }

    /**
     * Clears mBuffer only; the assembly state held in isOnePackage and cmdBean is left untouched.
     */
    public void reset() {
        mBuffer = null;
    }

    private void distribute(CmdBean bean, CmdHandler cmdHandler) {
        if (bean == null) {
            return;
        }
        DebugLogger.e(getClass().getName(), "seq:" + bean.getSeq() + ";packType:" + bean.getPackType());
        /**
         * 解析
         */
        if (mParser != null) {
            // Callbacks are set before parsing so that the parser reports to the handler passed
            // with this call.
            mParser.setCallbacks(cmdHandler);
            mParser.paserResponse(bean);
        }
        // Re-arms header detection for the next frame.
        isOnePackage = true;

    }

    private int getHeadSize() {
        return 6;
    }

    /**
     * XOR checksum over all bytes; 0 for null or empty data.
     */
    public static byte frame(byte[] data) {
        // Example: 0x0F and 0x03 give 0x0C.
        if (data == null || data.length <= 0) {
            return 0;
        }
        byte xor = 0;
        for (int i = 0; i < data.length; i++) {
            xor ^= data[i];
        }
        return xor;
    }
}
