/*
 * Single-method hook: a decoder gets a notification's length and bytes, plus the handler it
 * reports replies to.
 */
package com.android.lanvofen.blecorelib.imp;

/**
 * Turns the bytes of one notification into replies for the handler's callbacks.
 */
public interface IDecoder {
    void decode(int length, byte[] buffer, CmdHandler handler);
}
