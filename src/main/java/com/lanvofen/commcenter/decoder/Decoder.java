/*
 * Takes raw socket reads in arrival order; a frame may span several decode calls, and reset
 * discards any partial frame.
 */
package com.lanvofen.commcenter.decoder;

public interface Decoder {
    /**
     * Takes the first len bytes of data read from the socket.
     */
    void decode(byte[] data, int len);

    /**
     * Drops any partly received frame.
     */
    void reset();
}
