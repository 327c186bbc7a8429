/*
 * Describes one queued GATT operation as a mutable record whose public fields are filled after
 * newInstance. It also defines the operation kinds and the Callback through which CmdHandler
 * reports success, error or timeout.
 */
package com.android.lanvofen.blecorelib.imp;

import java.util.UUID;

/**
 * One GATT operation for the CmdHandler queue: which characteristic, what to do and the bytes to
 * write. delay is the pause in ms before the operation starts.
 */
public class Command {
    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType type;
    /**
     * Only WRITE and WRITE_NO_RESPONSE send these bytes. READ and ENABLE_NOTIFY ignore them.
     */
    public byte[] data;
    /**
     * Used only in the log and error text when the GATT refuses the operation.
     */
    public String tag;
    /**
     * Counted from the moment the command reaches the head of the queue. 0 or less starts it
     * immediately.
     */
    public int delay;

    public static Command newInstance() {
        return new Command();
    }

    public enum CommandType {
        WRITE, WRITE_NO_RESPONSE, READ, ENABLE_NOTIFY
    }

    public interface Callback {
        /**
         * data is the characteristic value after a read or write, the descriptor after a
         * notification enable, and the characteristic itself for each notification.
         */
        void success(CmdHandler handler, Command cmd, Object data);

        void error(CmdHandler handler, Command cmd, String msg);

        /**
         * @return true to run the command once more
         */
        boolean timeout(CmdHandler handler, Command cmd);
    }
}
