/*
 * Subclasses own mData and mCursor; getData hands out the live array itself, not a copy.
 */
package com.lanvofen.commcenter.dataOperator;

/**
 * A byte buffer and the cursor that SendPacketOper writes and RecPacketOper reads with.
 */
public abstract class DataPacket {

    protected byte[] mData;
    protected int mCursor;

    public byte[] getData() {
        return mData;
    }
}
