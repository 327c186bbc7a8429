/*
 * Holds the decoded parts of one received frame as setters fill them: the header flag, a crc byte,
 * the split flag fields, a sequence number, the command id, bytes 3, 5 and 6, the declared length
 * and the payload. It checks nothing, so data.length may differ from len, and the crc is not
 * verified here.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

/**
 * One received frame: its header bytes, the flag bits of byte 2 and the payload.
 */
public class CmdBean {
    private byte headFlag;
    private byte crc;
    private byte byte3;
    private byte packType;
    private byte requestAck;
    private byte packCount;
    /**
     * An int, so callers can store a sequence number wider than one byte without it turning
     * negative.
     */
    private int seq;
    private byte cmdId;
    private byte byte5;
    private byte byte6;
    /**
     * Kept as an int so that lengths above 32767 stay positive.
     */
    private int len;
    private byte[] data;

    public byte getHeadFlag() {
        return headFlag;
    }

    public void setHeadFlag(byte headFlag) {
        this.headFlag = headFlag;
    }

    public byte getCrc() {
        return crc;
    }

    public void setCrc(byte crc) {
        this.crc = crc;
    }

    public byte getByte3() {
        return byte3;
    }

    public void setByte3(byte byte3) {
        this.byte3 = byte3;
    }

    public byte getPackType() {
        return packType;
    }

    public void setPackType(byte packType) {
        this.packType = packType;
    }

    public byte getRequestAck() {
        return requestAck;
    }

    public void setRequestAck(byte requestAck) {
        this.requestAck = requestAck;
    }

    public byte getPackCount() {
        return packCount;
    }

    public void setPackCount(byte packCount) {
        this.packCount = packCount;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public byte getCmdId() {
        return cmdId;
    }

    public void setCmdId(byte cmdId) {
        this.cmdId = cmdId;
    }

    public byte getByte5() {
        return byte5;
    }

    public void setByte5(byte byte5) {
        this.byte5 = byte5;
    }

    public byte getByte6() {
        return byte6;
    }

    public void setByte6(byte byte6) {
        this.byte6 = byte6;
    }

    /**
     * The payload length the header declares (unsigned).
     */
    public int getLen() {
        return len;
    }

    /**
     * Takes the raw short from the header and masks it to 16 unsigned bits. For example, a header
     * value of 0xFFFF arrives as the short -1, and -1 & 0xFFFF gives 65535. A value of 0x0010
     * stays 16.
     */
    public void setLen(short len) {
        this.len = len & 0xFFFF;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // Stores the array reference as given, so later changes to the caller's array show through
        // getData.
        this.data = data;
    }
}
