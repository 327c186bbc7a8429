/*
 * Streams a packed UI resource to the device in chunks. The array holds one or more sections, each
 * a 27-byte header followed by a body whose length is a little-endian int in header bytes 13 to
 * 16. sendStartUpdateUI sends the current header with command 0xc0, and each writeNextData call
 * sends one chunk from offset with command 0xc6. Only setOffset moves offset; setHeadLen and
 * hasNextFile step to the next section. setPackMaxSize must come before the writes.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.ArrayList;

public class UIupdate {
    /**
     * Holds the most recently constructed instance, which getUiUpdate returns; null until a
     * constructor has run.
     */
    private static UIupdate uiUpdate;
    private CmdSender sender;
    private byte[] fileData;
    private final String TAG = UIupdate.class.getName();
    private int packSize;       //当前包长度
    private int maxSize;        //包最大长度
    private int curBinSize;     //  当前传输文件的总长度
    private final int head = 27;
    /**
     * Index just past the current section's header; starts at 27 for the first section.
     */
    private int headOffset = head; //文件头偏移长度
    private int totalLen; //文件总长度
    private int offset;   //当前包偏移长度


    public UIupdate(CmdSender sender, byte[] updateUI) {
        this.sender = sender;
        this.fileData = updateUI;
        this.totalLen = updateUI.length;
        uiUpdate = this;

    }

    public static UIupdate getUiUpdate() {
        return uiUpdate;
    }

    public void sendStartUpdateUI() {
        byte[] headData = new byte[head];
        System.arraycopy(fileData, headOffset - head, headData, 0, head);
        //表盘总传输数据
        offset = headOffset;
        DebugLogger.d(TAG, "offset=" + offset + " headOffset=" + headOffset);
        // Body length taken little-endian from header bytes 13 to 16; it bounds every chunk that
        // writeNextData sends for this section.
        curBinSize = headData[13] & 0xff
                | (headData[14] & 0xff) << 8
                | (headData[15] & 0xff) << 16
                | (headData[16] & 0xff) << 24;
        DebugLogger.d(TAG, "curBinSize=" + curBinSize);

        ArrayList<byte[]> mList = sender.getWriteListBytes((byte) 0xc0, headData);
        for (byte[] senddata : mList) {
            sender.sendUIBytes(senddata);
        }
    }

    public void writeNextData() {
        // The comparison is strict: with maxSize 100, offset 27 and end 127, the second branch
        // sends the same 100 bytes as the remainder. With maxSize still 0, packSize is 0 and
        // nothing is sent.
        if (offset + maxSize < curBinSize + headOffset) {
            packSize = maxSize;
        } else if (offset < curBinSize + headOffset) {
            packSize = curBinSize + headOffset - offset;
            DebugLogger.d(TAG, "writeNextData offset=" + offset + " curBinSize=" + curBinSize + " headOffset=" + headOffset + " totalLen=" + totalLen);
        } else {
            packSize = 0;
        }
        if (packSize > 0) {
            byte[] writeData = new byte[packSize + 8];
            writeData[0] = (byte) (packSize & 0xff);
            writeData[1] = (byte) ((packSize >> 8) & 0xff);
            writeData[2] = (byte) ((packSize >> 16) & 0xff);
            writeData[3] = (byte) ((packSize >> 24) & 0xff);
            // The position field is offset minus 27, so the first chunk of the first section
            // reports 0.
            writeData[4] = (byte) ((offset - head) & 0xff);
            writeData[5] = (byte) (((offset - head) >> 8) & 0xff);
            writeData[6] = (byte) (((offset - head) >> 16) & 0xff);
            writeData[7] = (byte) (((offset - head) >> 24) & 0xff);
            System.arraycopy(fileData, offset, writeData, 8, packSize);
            ArrayList<byte[]> mList = sender.getWriteListBytes((byte) 0xc6, writeData);

            for (byte[] senddata : mList) {
                sender.sendUIBytes(senddata);
            }
        }
    }

    public void setPackMaxSize(int pack) {
        this.maxSize = pack;
        DebugLogger.d(TAG, "setPackMaxSize maxSize=" + maxSize);
    }

    public float setOffset(int value) {
        // value counts from the current body start. For example, headOffset 27, value 473 and
        // totalLen 1000 give offset 500 and a return of 50.0 percent of the whole array.
        offset = headOffset + value;
        DebugLogger.d(TAG, "setOffset offset=" + offset + " value=" + value);
        return (float) offset / totalLen * 100;
    }

    public void setHeadLen() {
        // Skips the current body and the next header: 27 + 1000 + 27 = 1054, so the next
        // sendStartUpdateUI copies its header from 1027.
        headOffset = headOffset + curBinSize + head;
        DebugLogger.d(TAG, "setHeadLen headOffset=" + headOffset);
    }

    public boolean hasNextFile() {
        return headOffset < totalLen;
    }
}
