/*
 * Reads and writes integers, floats and bit fields at a moving cursor over a byte array the caller
 * supplies. The array itself is used, so writes appear in the caller's array. Methods ending in LH
 * put the low byte first, and those ending in HL put the high byte first. A write that does not
 * fit returns false and changes nothing. A multi-byte read that runs out returns 0 and moves the
 * cursor to the end, so hasNext then reports false.
 */
package com.android.lanvofen.blecorelib.pack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packparser {

    private byte[] buffer;
    /**
     * Next index to read or write, starting at 0.
     */
    private int mCursor;

    public Packparser(byte[] buffer){
       this.buffer = buffer;
    }

    public boolean writeByte(byte b){
        if(mCursor >= buffer.length)
            return false;
        buffer[mCursor++] = b;
        return true;
    }

    /**
     * Writes at an absolute index and leaves the cursor where it is.
     */
    public boolean writeByte(byte b, int cursor){
        if(cursor >= buffer.length)
            return false;
        buffer[cursor] = b;
        return true;
    }

    /**
     * Needs two free bytes; 0x1234 is written as 0x34 followed by 0x12.
     */
    public boolean writeShortLH(short i){
        if(mCursor+1 >= buffer.length)
            return false;
        buffer[mCursor++] = (byte)(i & 0xFF);
        buffer[mCursor++] = (byte)( (i >> 8) & 0xFF);
        return true;
    }

    public boolean writeShortHL(short i){
        if(mCursor+1 >= buffer.length)
            return false;
        buffer[mCursor++] = (byte)((i >> 8) & 0xFF);
        buffer[mCursor++] = (byte)(i & 0xFF);
        return true;
    }

    public boolean writeIntLH(int i){
        if(mCursor+3 >= buffer.length)
            return false;
        buffer[mCursor++] = (byte)(i & 0xFF);
        buffer[mCursor++] = (byte)( (i >> 8) & 0xFF);
        buffer[mCursor++] = (byte)( (i >> 16) & 0xFF);
        buffer[mCursor++] = (byte)( (i >> 24) & 0xFF);
        return true;
    }

    public boolean writeIntHL(int i){
        if(mCursor+3 >= buffer.length)
            return false;
        buffer[mCursor++] = (byte)( (i >> 24) & 0xFF);
        buffer[mCursor++] = (byte)( (i >> 16) & 0xFF);
        buffer[mCursor++] = (byte)( (i >> 8) & 0xFF);
        buffer[mCursor++] = (byte)(i & 0xFF);
        return true;
    }

    /**
     * There is no bounds check, so the cursor may pass the end. After that, writes return false
     * and reads return 0.
     */
    public void skip(int length){
        mCursor += length;
    }

    /**
     * ORs b, shifted by position, into the current byte and keeps the bits set earlier. The cursor
     * moves only when endbyte is true, so several fields can share one byte.
     */
    public boolean writeBit8(byte b,int position,boolean endbyte){
        if(mCursor >= buffer.length)
            return false;
        buffer[mCursor] |= b << position;
        if(endbyte)
            skip(1);
        return true;
    }

    /**
     * Positions 8 to 15 go into the second byte, so bit numbering runs low byte first; for
     * example, position 10 sets bit 2 of the byte after the cursor. endByte moves the cursor past
     * both bytes.
     */
    public boolean writeBit16(byte b,int position,boolean endByte){
        if(mCursor+1 >= buffer.length)
            return false;
        if(position > 7)
            buffer[mCursor+1] |= b << (position - 8);
        else
            buffer[mCursor] |= b << position;
        if(endByte)
            skip(2);
        return true;
    }

    /**
     * Returns the signed byte, so 0xF0 reads as -16, while readByteToInt gives 240 for the same
     * byte.
     */
    public byte readByte(){
        if(hasNext())
            return (byte) (buffer[mCursor++] & 0xFF);
        return 0;
    }

    public int readByteToInt(){
        if(hasNext())
            return (buffer[mCursor++] & 0xFF);
        return 0;
    }

    /**
     * Bytes 0x34, 0x12 give 0x1234. The short is signed, so 0xFF, 0xFF gives -1, where
     * readShortLHToInt gives 65535.
     */
    public short readShortLH(){
        if(mCursor+1 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }
        short i = (short)( buffer[mCursor+0] & 0xFF);
        i |= ( buffer[mCursor+1] & 0xFF) << 8;
        skip(2);
        return i;
    }

    public int readShortLHToInt(){
        if(mCursor+1 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }
        int i = (buffer[mCursor+0] & 0xFF);
        i |= (buffer[mCursor+1] & 0xFF )<< 8;
        skip(2);
        return i;
    }

    public short readShortHL(){
        if(mCursor+1 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }
        short i = (short) (buffer[mCursor+1] & 0xFF);
        i |= (short) ( (buffer[mCursor+0] & 0xFF) << 8 );
        skip(2);
        return i;
    }

    /**
     * The result is signed: FF FF FF FF gives -1, while readIntLHToLong returns 4294967295 for the
     * same bytes.
     */
    public int readIntLH(){
        if(mCursor+3 >= buffer.length){
            mCursor = buffer.length;
            return 0;
        }
        int i = (buffer[mCursor+3] & 0xFF) << 24;
        i |= (buffer[mCursor+2] & 0xFF) << 16;
        i |= (buffer[mCursor+1] & 0xFF) << 8;
        i |= (buffer[mCursor] & 0xFF);
        skip(4);
        return i;
    }


    public long readIntLHToLong(){
        if(mCursor+3 >= buffer.length){
            mCursor = buffer.length;
            return 0;
        }
        long i = (long) (buffer[mCursor+3] & 0xFF) << 24;
        i |= (long) (buffer[mCursor+2] & 0xFF) << 16;
        i |= (long) (buffer[mCursor+1] & 0xFF) << 8;
        i |= (buffer[mCursor] & 0xFF);
        skip(4);
        return i;
    }


    public int readIntHL(){
        if(mCursor+3 >= buffer.length){
            mCursor = buffer.length;
            return 0;
        }
        int i = (buffer[mCursor] & 0xFF) << 24;
        i |= (buffer[mCursor+1] & 0xFF) << 16;
        i |= (buffer[mCursor+2] & 0xFF) << 8;
        i |= (buffer[mCursor+3] & 0xFF);
        skip(4);
        return i;
    }

    /**
     * The four bytes are read as an IEEE 754 float in little-endian order.
     */
    public float readFloatLH(){
        if(mCursor+3 >= buffer.length){
            mCursor = buffer.length;
            return 0;
        }
        byte[] bytes = new byte[4];
        bytes[0] = buffer[mCursor];
        bytes[1] = buffer[mCursor+1];
        bytes[2] = buffer[mCursor+2];
        bytes[3] = buffer[mCursor+3];
        skip(4);
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getFloat();
    }

    /**
     * Returns an unsigned 24-bit value from 0 to 16777215, low byte first.
     */
    public int read3ByteLH(){
        if(mCursor+2 >= buffer.length){
            mCursor = buffer.length;
            return 0;
        }
        int i = (buffer[mCursor+0] & 0xFF);
        i |= (buffer[mCursor+1] & 0xFF) << 8;
        i |= (buffer[mCursor+2] & 0xFF) << 16;
        skip(3);
        return i;
    }

    public boolean hasNext(){
        return mCursor < buffer.length;
    }

    /**
     * True when at least length bytes remain from the cursor.
     */
    public boolean hasNextLength(int length){
        return mCursor+length-1 < buffer.length;
    }
}
