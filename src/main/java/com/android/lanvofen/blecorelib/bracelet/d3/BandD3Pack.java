/*
 * Builds outgoing command packets for a wristband protocol; nothing is sent here, every public
 * method only returns bytes. Each builder lays out a small payload in a fixed byte order, usually
 * little-endian for multi-byte numbers, and hands it with a command code to getWriteBytes for one
 * packet, or to getWriteBytesArray or getWriteListBytes for a packet cut into 20-byte pieces. Both
 * paths call flagStatus for the status byte and then fillBody, which adds the 6-byte header and
 * checksum. The static sequence counter is shared by all instances and advances once per built
 * message, not once per piece.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import android.text.TextUtils;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.MusicInfo;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.bean.WeatherBean;
import com.android.lanvofen.blecorelib.bean.WeatherInfoBean;
import com.android.lanvofen.blecorelib.mode.GearBoxDirectMode;
import com.android.lanvofen.blecorelib.mode.GearBoxMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.pack.Packparser;
import com.android.lanvofen.blecorelib.utils.ContextUtil;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stateless apart from the static counter, so any instance yields the same layouts; read variants
 * reuse the write command code with no payload and the read bit set.
 */
public class BandD3Pack {
    /**
     * Rolling counter folded into bits 3-6 of every status byte; it is incremented by each
     * flagStatus call in any instance.
     */
    private static int seq = 0;


    /**
     * Header layout is 0xAE, checksum, status, cmd, then the payload length in two bytes, followed
     * by the payload. Byte 1 is skipped first and filled last, because the checksum is the
     * byte-wrapped sum of bytes 2-5 plus every payload byte. Example: a read with no payload,
     * status 0x80 and cmd 0x00, sums to 0x80 and gives AE 80 80 00 00 00. With null data the
     * packet is just the 6-byte header.
     */
    private static byte[] fillBody(byte status, byte cmd, byte[] data) {
        byte crc = 0x0;
        short len = 6;
        if (data != null) {
            len = (short) (data.length + 6);
        }
        byte[] mTxBuffer = new byte[len];
        Packparser mPacket = new Packparser(mTxBuffer);
        mPacket.writeByte((byte) 0xAE);
        mPacket.skip(1);
        mPacket.writeByte(status);
        mPacket.writeByte(cmd);
        mPacket.writeShortLH((short) (len - 6));
        // The sum must be taken only after status, cmd and length are written into bytes 2-5, so
        // this line depends on the writes above it.
        crc = (byte) (mTxBuffer[2] + mTxBuffer[3] + mTxBuffer[4] + mTxBuffer[5]);
        if (len > 6) {
            for (int i = 0; i < data.length; i++) {
                crc += data[i];
                mPacket.writeByte(data[i]);
            }
        }
        mTxBuffer[1] = (byte) (crc & 0xff);
        return mTxBuffer;
    }

    /**
     * Builds the status byte of a packet: bit 7 read, bit 1 response,
     * bit 2 multi-pack, bits 3-6 the rolling sequence number.
     *
     * @param response
     * @param read
     * @param mult
     * @return
     */
    private static byte flagStatus(boolean response, boolean read, boolean mult) {
        byte status = 0;
        if (read) {
            status |= 0x80;//1000 0000
        }
        if (response) {
            status |= 0x02;//0000 0010
        }
        if (mult) {
            status |= 0x04;//0000 0100
        }
        // seq % 15 yields 0 to 14, so the 4-bit field never holds 15. Example: seq 3 gives 3 << 3
        // = 0x18, and with the read bit set the status is 0x98.
        status |= (seq % 15) << 3;
        seq++;
        return status;

    }

    public byte[] getWriteBytes(byte cmd, byte[] data, boolean response) {
        return getWriteBytes(cmd, data, response, false);
    }

    /**
     * The multi-pack bit is set when the payload exceeds 14 bytes, which makes the packet longer
     * than 20 bytes. This method still returns one unsplit array in that case.
     */
    public byte[] getWriteBytes(byte cmd, byte[] data, boolean response, boolean read) {
        short len = (short) 0;
        if (data != null) {
            len = (short) data.length;
        }
        byte status = flagStatus(response, read, len > 14);
        return fillBody(status, cmd, data);
    }

    /**
     * Builds one full packet, then slices it into 20-byte pieces. Only the first piece carries the
     * header and checksum. Example: a 30-byte payload gives a 36-byte packet, ceil(36 / 20) = 2,
     * so the pieces are 20 and 16 bytes. An empty payload gives a single 6-byte piece.
     */
    public ArrayList<byte[]> getWriteBytesArray(byte cmd, byte[] data, boolean response) {
        short len = (short) 0;
        if (data != null) {
            len = (short) data.length;
        }
        byte status = flagStatus(response, false, len > 14);
        byte[] fillBuffer = fillBody(status, cmd, data);
        int packCount = (int) Math.ceil(fillBuffer.length / 20.0f);
        ArrayList<byte[]> mList = new ArrayList<>(packCount);
        for (int i = 0; i < packCount; i++) {
            int start = i * 20;
            int end = start + 20;
            // The last piece takes whatever remains instead of a full 20, so no zero padding is
            // added.
            if (i == packCount - 1) {
                end = fillBuffer.length;
            }
            byte[] pack_data = new byte[end - start];
            System.arraycopy(fillBuffer, start, pack_data, 0, pack_data.length);
            mList.add(pack_data);
        }
        return mList;
    }


    public byte[] getWritePersonInfoBytes(int sex, int age, int walkUnit, int height, int weight) {
        // The buffer holds six bytes but only five are filled, so the last byte is always sent as
        // zero. Each value keeps only its low 8 bits; a weight of 300 is sent as 44.
        byte[] mPesonBuffer = new byte[6];
        mPesonBuffer[0] = (byte) sex;
        mPesonBuffer[1] = (byte) age;
        mPesonBuffer[2] = (byte) walkUnit;
        mPesonBuffer[3] = (byte) height;
        mPesonBuffer[4] = (byte) weight;
        return getWriteBytes((byte) 0x00, mPesonBuffer, false);
    }

    public byte[] getReadPersonInfoBytes() {
        return getWriteBytes((byte) 0x00, null, false, true);
    }


    public byte[] getWriteSportTargetBytes(int target) {
        byte[] mPesonBuffer = new byte[4];
        // Example: a target of 10000 (0x2710) is sent low byte first as 10 27 00 00.
        mPesonBuffer[0] = (byte) (target & 0xFF);
        mPesonBuffer[1] = (byte) ((target >> 8) & 0xFF);
        mPesonBuffer[2] = (byte) ((target >> 16) & 0xFF);
        mPesonBuffer[3] = (byte) ((target >> 24) & 0xFF);
        return getWriteBytes((byte) 0x01, mPesonBuffer, false);
    }

    public byte[] getReadSportTargetBytes() {
        return getWriteBytes((byte) 0x01, null, false, true);
    }


    public byte[] getWriteSysTimeBytes() {
        Calendar mCal = Calendar.getInstance();
        int year = mCal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to send months as 1-12. Hours come from
        // HOUR_OF_DAY (0-23) in the device's default time zone.
        int month = mCal.get(Calendar.MONTH) + 1;
        int day = mCal.get(Calendar.DATE);
        int minutes = mCal.get(Calendar.MINUTE);
        int hours = mCal.get(Calendar.HOUR_OF_DAY);
        int second = mCal.get(Calendar.SECOND);

        byte[] mTimeBuffer = new byte[7];
        // The year spans two bytes, low byte first; every other field fits in one byte.
        mTimeBuffer[0] = (byte) (year & 0xff);
        mTimeBuffer[1] = (byte) ((year >> 8) & 0xff);
        mTimeBuffer[2] = (byte) month;
        mTimeBuffer[3] = (byte) day;
        mTimeBuffer[4] = (byte) (hours);
        mTimeBuffer[5] = (byte) minutes;
        mTimeBuffer[6] = (byte) second;
        return getWriteBytes((byte) 0x02, mTimeBuffer, false);
    }

    public byte[] getWriteHourFormat(boolean format_24hour) {
        byte[] mTimeBuffer = new byte[1];
        // The flag is inverted on the wire: 24-hour sends 0 and 12-hour sends 1.
        int mformat = format_24hour ? 0x00 : 0x01;
        mTimeBuffer[0] = (byte) mformat;
        return getWriteBytes((byte) 0x15, mTimeBuffer, false);
    }

    public ArrayList<byte[]> getWriteAlarmInfoBytes(List<Alarm> alarmInfos) {
        // Payload is a count byte plus 5 bytes per alarm. Two alarms make 11 bytes and go as one
        // packet; three make 16 and are split. An empty list sends just a zero count.
        byte[] writeBytes = new byte[1 + 5 * alarmInfos.size()];
        ArrayList<byte[]> mList = null;
        int index = 0;
        writeBytes[index++] = (byte) alarmInfos.size();
        for (int i = 0; i < alarmInfos.size(); i++) {
            Alarm info = alarmInfos.get(i);
            // Enum fields are sent as their ordinal, so reordering those enums changes what the
            // band receives.
            writeBytes[index++] = (byte) info.getType().ordinal();
            writeBytes[index++] = (byte) info.getOpened().ordinal();
            writeBytes[index++] = (byte) info.getHour();
            writeBytes[index++] = (byte) info.getMunite();
            writeBytes[index++] = (byte) info.getRepeat();
        }
        if (writeBytes.length > 14) {
            mList = getWriteBytesArray((byte) 0x03, writeBytes, false);
        } else {
            mList = new ArrayList<>();
            mList.add(getWriteBytes((byte) 0x03, writeBytes, false));
        }
        return mList;
    }

    public byte[] getReadAlarmInfoBytes() {
        return getWriteBytes((byte) 0x03, null, false, true);
    }

    public byte[] getSettingLongsitBytes(Longsit sit) {
        // The 8-byte layout is mode ordinal, start hour and minute, end hour and minute, repeat,
        // then a 16-bit duration low byte first (60 becomes 3C 00).
        byte[] writeBytes = new byte[8];
        int index = 0;
        writeBytes[index++] = (byte) sit.getMode().ordinal();
        writeBytes[index++] = (byte) sit.getStartHour();
        writeBytes[index++] = (byte) sit.getStartMin();
        writeBytes[index++] = (byte) sit.getEndHour();
        writeBytes[index++] = (byte) sit.getEndMin();
        writeBytes[index++] = (byte) sit.getRepeat();
        writeBytes[index++] = (byte) (sit.getDuration() & 0xff);
        writeBytes[index++] = (byte) ((sit.getDuration() >> 8) & 0xff);
        return getWriteBytes((byte) 0x04, writeBytes, false);
    }

    /**
     * Same layout as getSettingLongsitBytes, but sent under command 0x1D instead of 0x04.
     */
    public byte[] getSettingDrinkWaterBytes(Longsit sit) {
        byte[] writeBytes = new byte[8];
        int index = 0;
        writeBytes[index++] = (byte) sit.getMode().ordinal();
        writeBytes[index++] = (byte) sit.getStartHour();
        writeBytes[index++] = (byte) sit.getStartMin();
        writeBytes[index++] = (byte) sit.getEndHour();
        writeBytes[index++] = (byte) sit.getEndMin();
        writeBytes[index++] = (byte) sit.getRepeat();
        writeBytes[index++] = (byte) (sit.getDuration() & 0xff);
        writeBytes[index++] = (byte) ((sit.getDuration() >> 8) & 0xff);
        return getWriteBytes((byte) 0x1D, writeBytes, false);
    }

    public byte[] getReadLongsitBytes() {
        return getWriteBytes((byte) 0x04, null, false, true);
    }

    public byte[] getReadDrinkWaterBytes() {
        return getWriteBytes((byte) 0x1D, null, false, true);
    }

    public byte[] getVibratBytes(int vibrate, int wist) {
        byte[] writeBytes = new byte[1];
        Packparser parser = new Packparser(writeBytes);
        // Both settings share one payload byte through Packparser.writeBit8; wist is written
        // before vibrate.
        parser.writeBit8((byte) wist, 0, false);
        parser.writeBit8((byte) vibrate, 1, true);
        return getWriteBytes((byte) 0x06, writeBytes, false);
    }

    public byte[] getReadVibratBytes() {
        return getWriteBytes((byte) 0x06, null, false, true);
    }

    public byte[] getNotremindBytes(NotRemind notRemind) {
        byte[] writeBytes = new byte[5];
        int index = 0;
        // Five single bytes in the order open state, start hour, start minute, end hour, end
        // minute.
        writeBytes[index++] = (byte) notRemind.getOpened().ordinal();
        writeBytes[index++] = (byte) notRemind.getStartHour();
        writeBytes[index++] = (byte) notRemind.getStartMin();
        writeBytes[index++] = (byte) notRemind.getEndHour();
        writeBytes[index++] = (byte) notRemind.getEndMin();
        return getWriteBytes((byte) 0x05, writeBytes, false);
    }

    public byte[] getReadNotremindBytes() {
        return getWriteBytes((byte) 0x05, null, false, true);
    }

    public byte[] getVibratLevelBytes(int level) {
        byte[] writeBytes = new byte[1];
        writeBytes[0] = (byte) level;
        return getWriteBytes((byte) 0x07, writeBytes, false);
    }

    public byte[] getWristBytes(int handup, int wrist) {
        byte[] writeBytes = new byte[1];
        Packparser parser = new Packparser(writeBytes);
        parser.writeBit8((byte) handup, 0, false);
        parser.writeBit8((byte) wrist, 1, true);
        return getWriteBytes((byte) 0x08, writeBytes, false);
    }

    public byte[] getReadWristBytes() {
        return getWriteBytes((byte) 0x08, null, false, true);
    }

    public byte[] getResetFactoryBytes(int mode) {
        byte[] writeBytes = new byte[1];
        writeBytes[0] = (byte) mode;
        return getWriteBytes((byte) 0x09, writeBytes, false);
    }

    public byte[] getHeartRateAlarmBytes(int mode, int value) {
        byte[] writeBytes = new byte[2];
        int index = 0;
        writeBytes[index++] = (byte) mode;
        // The value keeps only its low 8 bits, so the alarm threshold is limited to 0-255 on the
        // wire.
        writeBytes[index++] = (byte) value;
        return getWriteBytes((byte) 0x0A, writeBytes, false);
    }

    public byte[] getReadHeartRateAlarmBytes() {
        return getWriteBytes((byte) 0x0A, null, false, true);
    }

    public byte[] getHeartRateAllDayBytes(int mode, int interval) {
        byte[] writeBytes = new byte[2];
        int index = 0;
        writeBytes[index++] = (byte) mode;
        // Only the low byte of the interval is sent; 300 becomes 44. The three builders below use
        // the same two-byte layout with different command codes.
        writeBytes[index++] = (byte) (interval & 0xFF);
        return getWriteBytes((byte) 0x0B, writeBytes, false);
    }

    public byte[] getReadHeartRateAllDayBytes() {
        return getWriteBytes((byte) 0x0B, null, false, true);
    }

    public byte[] getBPAllDayBytes(int mode, int interval) {
        byte[] writeBytes = new byte[2];
        int index = 0;
        writeBytes[index++] = (byte) mode;
        writeBytes[index++] = (byte) (interval & 0xFF);
        return getWriteBytes((byte) 0x19, writeBytes, false);
    }

    public byte[] getReadBPAllDayBytes() {
        return getWriteBytes((byte) 0x19, null, false, true);
    }

    public byte[] getBOAllDayBytes(int mode, int interval) {
        byte[] writeBytes = new byte[2];
        int index = 0;
        writeBytes[index++] = (byte) mode;
        writeBytes[index++] = (byte) (interval & 0xFF);
        // 0x86 is negative as a Java byte, but the wire byte is still 0x86.
        return getWriteBytes((byte) 0x86, writeBytes, false);
    }

    public byte[] getReadBOAllDayBytes() {
        return getWriteBytes((byte) 0x86, null, false, true);
    }

    public byte[] getTEMPAllDayBytes(int mode, int interval) {
        byte[] writeBytes = new byte[2];
        int index = 0;
        writeBytes[index++] = (byte) mode;
        writeBytes[index++] = (byte) (interval & 0xFF);
        return getWriteBytes((byte) 0x1B, writeBytes, false);
    }

    public byte[] getReadTEMPAllDayBytes() {
        return getWriteBytes((byte) 0x1B, null, false, true);
    }

    public ArrayList<byte[]> getDisplayBytes(short displayPages, List<DisplayItem> pageByteList) {
        // Layout is the 16-bit page mask low byte first, the total item count, then one byte per
        // shown item. The array is sized for every item, and hidden items write nothing, so
        // trailing bytes stay zero. Example: three items with the middle one hidden and mode
        // ordinals 0 and 2 give mask-lo, mask-hi, 03, 01, 03, 00.
        byte[] writeBytes = new byte[3 + pageByteList.size()];
        int index = 0;
        writeBytes[index++] = (byte) (displayPages & 0xFF);
        writeBytes[index++] = (byte) ((displayPages >> 8) & 0xff);
        writeBytes[index++] = (byte) (pageByteList.size());//page size
        for (int i = 0; i < pageByteList.size(); i++) {
            if (pageByteList.get(i).isDisplay()) {
                // Ordinals are sent plus one, so the first display mode travels as 1 and 0 never
                // marks a shown page.
                writeBytes[index++] = (byte) (pageByteList.get(i).getDisplayMode().ordinal() + 1);
            }
        }
        // Goes through getWriteListBytes, which also sets the response bit when the payload is
        // split.
        return getWriteListBytes((byte) 0x0C, writeBytes);
    }

    public byte[] getReadDisplayBytes() {
        return getWriteBytes((byte) 0x0C, null, false, true);
    }


    public byte[] getTimePageBytes(List<TimeStyleItem> views) {
        byte[] writeBytes = new byte[2];
        // Packs view i into bit i of the first byte for i below 8, and into bit i - 8 of the
        // second byte after that. t switches only after item 7 is written, so item 8 lands on bit
        // 0 of byte 1. Example: ordinals 1, 0, 1 give 0x05, 0x00. Ordinals above 1 spread into
        // neighbouring bits, and bits shifted past a byte are lost when narrowed.
        for (int i = 0, t = 0; i < views.size(); i++) {
            writeBytes[t] |= views.get(i).getMode().ordinal() << (i - 8 * t);
            if (i == 7) {
                t = 1;
            }
        }
        return getWriteBytes((byte) 0x0D, writeBytes, false);
    }


    public byte[] getReadTimePageBytes() {
        return getWriteBytes((byte) 0x0D, null, false, true);
    }

    /**
     * Shares command 0x2D with checkTemperatureBytes and getSyncSportResultDataBytes; only the
     * payload bytes differ.
     */
    public byte[] getCheckHealthDataBytes(int d, SwithMode open) {
        byte[] writeBytes = new byte[2];
        int index = 0;
        writeBytes[index++] = (byte) d;
        writeBytes[index++] = (byte) open.ordinal();
        return getWriteBytes((byte) 0x2D, writeBytes, false);
    }

    public byte[] getSyncRealdateBytes(int step) {
        byte[] writeBytes = new byte[1];
        writeBytes[0] = (byte) step;
        return getWriteBytes((byte) 0x20, writeBytes, false);
    }

    public byte[] getSyncFemaleRealdateBytes(int step) {
        byte[] writeBytes = new byte[1];
        writeBytes[0] = (byte) step;
        return getWriteBytes((byte) 0x31, writeBytes, false);
    }

    public byte[] getMessagePushSwitchBytes(List<MsgSwith> pageByteList) {
        // The mask is 32 bits wide, but only 2 bytes (the low 16 bits) are sent unless the list
        // has more than 16 entries.
        int len = pageByteList.size() > 16 ? 4 : 2;
        byte[] writeBytes = new byte[len];
        Packparser packparser = new Packparser(writeBytes);
        int value = 0;
        for (MsgSwith i : pageByteList) {
            if (i.getMode() == SwithMode.ON) {
                // OTHER always maps to bit 31, so it is dropped in the 2-byte form. Every other ON
                // type sets bit 1 << ordinal. Example: ordinals 0 and 3 on give value 0x09.
                if (i.getType() == MessageMode.OTHER) {
                    value |= 0x80000000;
                } else {
                    value |= 1 << i.getType().ordinal();
                }
            }
        }
        if (writeBytes.length == 4) {
            packparser.writeIntLH(value);
        } else {
            packparser.writeShortLH((short) (value & 0xffff));
        }
        DebugLogger.d("MessagePush", "getMessagePushSwitchBytes value=" + value);
        return getWriteBytes((byte) 0x40, writeBytes, false);
    }

    public byte[] getMsgSwitchStateBytes() {
        return getWriteBytes((byte) 0x40, null, false, true);
    }

    public ArrayList<byte[]> getNotifycationBytes(int type, String content) {
        ArrayList<byte[]> mList = new ArrayList<>();
        try {
            // Call state changes go under command 0x42 with a single byte; every other type goes
            // under 0x41 with text.
            if (type == MessageMode.CALL_IDLE.ordinal()) {
                //挂断电话
                byte[] writeBytes = new byte[1];
                writeBytes[0] = 0x01;
                mList = getWriteBytesArray((byte) 0x42, writeBytes, false);
            } else if (type == MessageMode.CALL_OFFHOOK.ordinal()) {
                //接听电话
                byte[] writeBytes = new byte[1];
                writeBytes[0] = 0x00;
                mList = getWriteBytesArray((byte) 0x42, writeBytes, false);
            } else {//其它
                // Payload is the type byte, the UTF-8 byte length in 16 bits low byte first, then
                // the text. Example: "Hi" gives 5 bytes and one packet. A CJK character takes 3
                // bytes, so five such characters push the payload past 14 and it is split.
                byte[] contentBytes = content.getBytes("UTF-8");
                byte[] writeBytes = new byte[contentBytes.length + 3];
                int index = 0;
                writeBytes[index++] = (byte) type;
                writeBytes[index++] = (byte) ((contentBytes.length) & 0xff);
                writeBytes[index++] = (byte) (((contentBytes.length) >> 8) & 0xff);
                System.arraycopy(contentBytes, 0, writeBytes, index, contentBytes.length);
                if (writeBytes.length > 14)
                    mList = getWriteBytesArray((byte) 0x41, writeBytes, false);
                else
                    mList.add(getWriteBytes((byte) 0x41, writeBytes, false));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mList;
    }

    public byte[] getBindDeviceBytes(boolean ch12, String userid, String mac, LanguageMode mode) {
        // Intended layout is a flags byte (0x02 for English, 0x04 for 12-hour), six user-id bytes,
        // then six MAC bytes, filling 13 bytes when the MAC has six colon-separated hex groups.
        byte[] writeBytes = new byte[13];
        Packparser packparser = new Packparser(writeBytes);
        int value = 0;
        if (mode == LanguageMode.EN) {//中英文
            value |= 0x02;
        }
        if (!ch12) {//12小时制
            value |= 0x04;
        }
        packparser.writeByte((byte) value);
        try {
            // The low 48 bits of a numeric user id are sent low byte first; "258" becomes 02 01 00
            // 00 00 00.
            long user = Long.parseLong(userid);
            packparser.writeByte((byte) (user & 0xff));
            packparser.writeByte((byte) ((user >> 8) & 0xff));
            packparser.writeByte((byte) ((user >> 16) & 0xff));
            packparser.writeByte((byte) ((user >> 24) & 0xff));
            packparser.writeByte((byte) ((user >> 32) & 0xff));
            packparser.writeByte((byte) ((user >> 40) & 0xff));
        } catch (Exception e) {
            // A non-numeric user id is replaced by the MAC bytes themselves, so the MAC appears
            // twice. A non-hex MAC group throws NumberFormatException out of the method.
            String[] id = mac.split(":");
            for (int i = 0; i < id.length; i++) {
                packparser.writeByte(Integer.valueOf(id[i], 16).byteValue());
            }
        }
        String[] macket = mac.split(":");
        for (int i = 0; i < macket.length; i++) {
            packparser.writeByte(Integer.valueOf(macket[i], 16).byteValue());
        }
        return getWriteBytes((byte) 0x60, writeBytes, false);

    }

    public byte[] getUnBindDeviceBytes(boolean binded) {
        // No payload; the command is 0x62 when already bound and 0xA7 otherwise, and the response
        // bit is always set.
        return getWriteBytes(binded ? (byte) 0x62 : (byte) 0xA7, null, true);
    }

    public byte[] getFindDeviceBytes() {
        // The payload is one zero byte, not empty, so the length field reads 1.
        byte[] writeBytes = new byte[1];
        return getWriteBytes((byte) 0x80, writeBytes, false);
    }

    public byte[] getWriteTakePhotoStateBytes(byte state) {
        byte[] writeBytes = new byte[1];
        writeBytes[0] = state;
        return getWriteBytes((byte) 0x81, writeBytes, false);
    }

    public byte[] getWriteBattery(byte val) {
        // Unlike most builders here, this one sets the response bit.
        return getWriteBytes((byte) 0x29, new byte[]{val}, true, false);
    }

    /**
     * The acknowledgement carries the command being answered and a state byte under reply command
     * 0xFF.
     */
    public byte[] getWriteResponseBytes(byte cmd, byte state) {
        byte[] writeBytes = new byte[2];
        int index = 0;
        writeBytes[index++] = cmd;
        writeBytes[index++] = state;
        return getWriteBytes((byte) 0xFF, writeBytes, false);
    }

    public byte[] getTestCommandBytes(byte cmd, byte[] data) {
        return getWriteBytes(cmd, data, false);
    }

    public byte[] getWriteArrayBytes(byte cmd, byte[] data) {
        return getWriteBytes(cmd, data, false);
    }

    public ArrayList<byte[]> getWriteListBytes(byte cmd, byte[] data) {
        // Fourteen payload bytes is the most that fits one 20-byte packet. Longer payloads are
        // split and, unlike getWriteBytesArray callers here, get the response bit set.
        if (data.length <= 14) {
            ArrayList<byte[]> mList = new ArrayList<>();
            mList.add(getWriteArrayBytes(cmd, data));
            return mList;
        } else {
            return getWriteBytesArray(cmd, data, true);
        }
    }

    public byte[] getRequestHeartRateBytes() {
        // Sent as a write with no payload rather than with the read bit.
        return getWriteBytes((byte) 0x2A, null, false);
    }

    public byte[] getAnswerOrHangupCallBytes(byte state) {
        return getWriteBytes((byte) 0x83, new byte[]{state}, false);
    }

    public byte[] checkTemperatureBytes(SwithMode open) {
        byte[] writeBytes = new byte[2];
        int index = 0;
        // The first byte is fixed at 0x08 under command 0x2D, the same slot where
        // getCheckHealthDataBytes sends its caller's value.
        writeBytes[index++] = 0x08;
        writeBytes[index++] = (byte) open.ordinal();
        return getWriteBytes((byte) 0x2D, writeBytes, false);
    }

    /**
     * A null or empty list sends a single zero count byte under 0x0F.
     */
    public ArrayList<byte[]> getWriteAlarmInfoSetVibrationBytes(List<Alarm> alarmInfos) {
        byte[] writeBytes = new byte[1];
        ArrayList<byte[]> mList = null;
        int bytesSize = 0;
        if (alarmInfos != null && alarmInfos.size() > 0) {
            for (Alarm info : alarmInfos) {
                // GBK lengths are summed first so the buffer is sized exactly; each alarm takes 7
                // fixed bytes plus its text.
                bytesSize += getContentWordSize(info.getContent());
            }
            // Example: one alarm with content "ab" gives 1 + 7 + 2 = 10 bytes and is sent as one
            // packet.
            writeBytes = new byte[1 + 7 * alarmInfos.size() + bytesSize];
            writeBytes[0] = (byte) alarmInfos.size();
            int index = 1;
            for (int i = 0; i < alarmInfos.size(); i++) {
                Alarm info = alarmInfos.get(i);
                writeBytes[index++] = (byte) info.getType().ordinal();
                writeBytes[index++] = (byte) info.getOpened().ordinal();
                writeBytes[index++] = (byte) info.getHour();
                writeBytes[index++] = (byte) info.getMunite();
                writeBytes[index++] = (byte) info.getRepeat();
                writeBytes[index++] = (byte) info.getVibrationTime();
                String content = info.getContent();
                byte[] contentBytes = null;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        contentBytes = content.getBytes("GBK");
                        // The length prefix is a single byte, so only text lengths up to 255
                        // survive unchanged. An empty content writes a zero length and no text.
                        writeBytes[index++] = (byte) (contentBytes.length);
                        for (int j = 0; j < contentBytes.length; j++) {
                            writeBytes[index++] = contentBytes[j];
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    writeBytes[index++] = 0x00;
                }
            }
        }
        if (writeBytes.length <= 14) {
            mList = new ArrayList<>(1);
            mList.add(getWriteBytes((byte) 0x0F, writeBytes, false));
        } else {
            mList = getWriteBytesArray((byte) 0x0F, writeBytes, false);
        }
        return mList;
    }

    /**
     * @param city
     * @param currTemperature 当前的温度
     * @param wpmi            PM25的指数
     * @param weatherBeanList
     * @return
     */
    public ArrayList<byte[]> getWriteWeatherBytes(String city, int currTemperature,
                                                  int wpmi, List<WeatherBean> weatherBeanList) {
        byte[] writeBytes = null;
        int size = weatherBeanList.size();
        try {
            // At most two forecasts are sent; extra list entries are ignored.
            if (size > 2) {
                size = 2;
            }
            byte[] cityBytes = city.getBytes("utf-8");
            // Layout is the city length, the city in UTF-8, the entry count, then 6 bytes per
            // forecast: weather index, PM value low and high, current temperature, low, high.
            // Example: a 3-byte city with two entries gives 1 + 3 + 1 + 12 = 17 bytes.
            int len = 1 + 1 + cityBytes.length + size * 6;
            writeBytes = new byte[len];
            int index = 0;
            writeBytes[index++] = (byte) cityBytes.length;
            System.arraycopy(cityBytes, 0, writeBytes, index, cityBytes.length);
            index += cityBytes.length;
            writeBytes[index++] = (byte) size;//Weather num, at most 2
            for (int i = 0; i < size; i++) {
                WeatherBean bean = weatherBeanList.get(i);
                writeBytes[index++] = (byte) ContextUtil.getWeatherIndex(bean.weather);
                // The same PM value and current temperature are repeated in every forecast entry.
                writeBytes[index++] = (byte) (wpmi & 0xff);
                writeBytes[index++] = (byte) (wpmi >> 8 & 0xff);
                writeBytes[index++] = (byte) currTemperature;
                // currTemperature is passed as the second argument to ContextUtil.toInt for the
                // low and high readings.
                writeBytes[index++] = (byte) (ContextUtil.toInt(bean.low, currTemperature));
                writeBytes[index++] = (byte) (ContextUtil.toInt(bean.high, currTemperature));

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Encoding failure returns null, whereas the other list builders return a list.
            return null;
        }
        // Always goes through the splitter, so even a short payload comes back as a one-element
        // list.
        return getWriteBytesArray((byte) 0x2B, writeBytes, false);
    }

    /**
     * 发布时间取第一条天气信息, 每条天气占8字节
     *
     * @param weatherInfoBeans
     */
    public ArrayList<byte[]> getWriteWeatherBytes(List<WeatherInfoBean> weatherInfoBeans) {
        byte[] writeBytes = null;
        ArrayList<byte[]> mList = new ArrayList<>();
        try {
            // A 4-byte issue time is followed by 8 bytes per forecast. One forecast (12 bytes)
            // goes as a single packet; two (20 bytes) are split. An empty list throws at get(0),
            // and the catch returns an empty list.
            writeBytes = new byte[4 + weatherInfoBeans.size() * 8];
            int index = 0;
            writeBytes[index++] = weatherInfoBeans.get(0).getIssuedMonth();
            writeBytes[index++] = weatherInfoBeans.get(0).getIssuedDay();
            writeBytes[index++] = weatherInfoBeans.get(0).getIssuedHour();
            writeBytes[index++] = weatherInfoBeans.get(0).getIssuedMinute();

            byte[] weatherByte = new byte[weatherInfoBeans.size() * 8];
            for (int i = 0; i < weatherInfoBeans.size(); i++) {
                WeatherInfoBean bean = weatherInfoBeans.get(i);
                weatherByte[i * 8 + 0] = bean.getWeatherYear();
                weatherByte[i * 8 + 1] = bean.getWeatherMonth();
                weatherByte[i * 8 + 2] = bean.getWeatherDay();
                weatherByte[i * 8 + 3] = bean.getWeatherType();
                weatherByte[i * 8 + 4] = bean.getTempSymbol();//温度符号
                weatherByte[i * 8 + 5] = bean.getTemp();
                weatherByte[i * 8 + 6] = bean.getMaxTemp();
                weatherByte[i * 8 + 7] = bean.getMinTemp();
            }

            // Forecast bytes are built in a separate array and copied in after the 4 issue-time
            // bytes.
            System.arraycopy(weatherByte, 0, writeBytes, index, weatherInfoBeans.size() * 8);

            if (writeBytes.length > 14) {
                mList = getWriteBytesArray((byte) 0x84, writeBytes, false);
            } else {
                mList.add(getWriteBytes((byte) 0x84, writeBytes, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Uses the same GBK encoding as the alarm writer, so the size it returns matches the bytes
     * later copied; null or empty text counts as 0.
     */
    private int getContentWordSize(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        try {
            byte[] bytes = content.getBytes("GBK");
            return bytes.length;
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }


    public byte[] getReadAlarmInfoSetVibrationBytes() {
        return getWriteBytes((byte) 0x0F, null, false, true);
    }

    public byte[] getSportUnitBytes(SportsUnitMode mode) {
        return getWriteBytes((byte) 0x13, new byte[]{(byte) mode.ordinal()}, false);
    }

    public byte[] readSportUnitBytes() {
        return getWriteBytes((byte) 0x13, null, false, true);
    }


    public byte[] getGearBoxDataBytes(GearBoxDirectMode direct, int time) {
        // Direction ordinal, then time as 32 bits low byte first.
        byte[] data = new byte[5];
        data[0] = (byte) direct.ordinal();
        data[1] = (byte) (time & 0xff);
        data[2] = (byte) ((time >> 8) & 0xff);
        data[3] = (byte) ((time >> 16) & 0xff);
        data[4] = (byte) ((time >> 24) & 0xff);
        return getWriteBytes((byte) 0x11, data, false, false);
    }

    public byte[] getGearBoxStatusBytes(GearBoxMode mode) {
        byte[] data = new byte[1];
        data[0] = (byte) mode.ordinal();
        return getWriteBytes((byte) 0x12, data, false, false);
    }

    public byte[] getDrinkWaterBytes(SwithMode mode) {
        return getWriteBytes((byte) 0x14, new byte[]{(byte) mode.ordinal()}, false);
    }

    public byte[] readDrinkWaterBytes() {
        return getWriteBytes((byte) 0x14, null, false, true);
    }


    public byte[] getDfuModeBytes(boolean response) {
        return getWriteBytes((byte) 0xC0, null, response);
    }


    public byte[] getWriteLanguageBytes(byte languageData) {
        byte[] data = new byte[1];
        data[0] = languageData;
        return getWriteBytes((byte) 0x16, data, false, false);
    }

    public byte[] getWriteSportsStateBytes(SportsMode mode, SportsState state) {
        byte[] data = new byte[2];
        // The mode ordinal is sent plus one, so the first SportsMode travels as 1.
        data[0] = (byte) (mode.ordinal() + 1);
        data[1] = (byte) state.ordinal();
        return getWriteBytes((byte) 0x17, data, false, false);
    }


    public byte[] getReadSportsStateBytes() {
        return getWriteBytes((byte) 0x17, null, false, true);
    }

    public byte[] getWriteGpsInfoBytes(SwithMode locState, int distance, int calorie, int speed, int pei) {
        // The 13 bytes are the location state, 32-bit distance, 32-bit calorie, 16-bit speed and
        // 16-bit pei, each low byte first. Speed and pei lose bits above 16.
        byte[] data = new byte[13];
        data[0] = (byte) locState.ordinal();
        data[1] = (byte) ((distance) & 0xff);//distance
        data[2] = (byte) ((distance >> 8) & 0xff);//distance
        data[3] = (byte) ((distance >> 16) & 0xff);//distance
        data[4] = (byte) (distance >> 24 & 0xff);//distance
        data[5] = (byte) (calorie & 0xff);//calorie
        data[6] = (byte) ((calorie >> 8) & 0xff);//calorie
        data[7] = (byte) ((calorie >> 16) & 0xff);//calorie
        data[8] = (byte) ((calorie >> 24) & 0xff);//calorie

        data[9] = (byte) ((speed) & 0xff);//speed
        data[10] = (byte) ((speed >> 8) & 0xff);//speed
        data[11] = (byte) ((pei) & 0xff);
        data[12] = (byte) ((pei >> 8) & 0xff);
        return getWriteBytes((byte) 0x18, data, false, false);
    }

    public byte[] getSyncSportResultDataBytes(int state) {
        byte[] data = new byte[1];
        data[0] = (byte) state;
        // A single byte under 0x2D; getCheckHealthDataBytes and checkTemperatureBytes send two
        // bytes under the same code.
        return getWriteBytes((byte) 0x2D, data, false, false);
    }

    public ArrayList<byte[]> getMusicWriteBytes(MusicInfo info) {
        // The MusicInfo bytes are used as the payload unchanged and always pass through the
        // 20-byte splitter.
        return getWriteBytesArray((byte) 0x1F, info.getData(), false);
    }
}
