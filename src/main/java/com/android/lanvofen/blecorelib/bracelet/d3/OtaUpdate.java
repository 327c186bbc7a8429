/*
 * Drives an over-the-air firmware update through one BLE characteristic as a chain of commands,
 * each sent from the success callback of the one before. sendOtaStartCommand begins the chain, and
 * every acknowledged write sends the next packet from OtaPacketParser and reports progress. When
 * no packet is left, a read is followed by a closing write carrying the last index, then by the
 * end command. Success of the end command clears the parser and reports FINISH, and an error or
 * timeout on the end command also counts as success. On any other command, an error or timeout
 * clears the parser and reports ERROR. Commands are routed by their tag string, so each tag must
 * stay unique.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import com.android.lanvofen.blecorelib.imp.CmdHandler;
import com.android.lanvofen.blecorelib.imp.Command;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.utils.Arrays;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.UUID;

public class OtaUpdate {

    private final String TAG = "OtaUpdate";

    // OTA service
    private final UUID SERVICE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    // Communication Channel
    private final UUID CHARACTERISTIC_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");

    // Transfer tag
    private static final String TAG_OTA_WRITE = "1";
    private static final String TAG_OTA_READ = "2";
    private static final String TAG_OTA_LAST = "3";
    private static final String TAG_OTA_PRE_READ = "4";
    private static final String TAG_OTA_START_REQ = "5";
    private static final String TAG_OTA_START_RSP = "6";
    private static final String TAG_OTA_START = "7";
    private static final String TAG_OTA_END = "8";
    private static final String TAG_OTA_ENABLE_NOTIFICATION = "9";
    private static final String TAG_OTA_LAST_READ = "10";

    // OTA start and end command reference address
    public static final int OTA_START_REQ  = 0xFF03; //开始  Start OTA request
    public static final int OTA_START_RSP  = 0xFF04; //开始-回应 Respond to Start OTA
    /**
     * The start and end payloads are these values sent low byte first: 0xFF01 goes out as 01 FF
     * and 0xFF02 as 02 FF.
     */
    public static final int OTA_START   = 0xFF01; //Start wait Start OTA request
    public static final int OTA_END     = 0xFF02; //End   OTA end

    private long delay = 20L;
    private Device bleManager;

    /**
     * Holds the firmware file split into packets, together with the position of the next one;
     * resetOta discards it.
     */
    private OtaPacketParser otaPacketParser = new OtaPacketParser();

    private OtaCommandCallback mOtaCallback = new OtaCommandCallback();

    /**
     * The file is handed to the parser at once, but nothing is sent until sendOtaStartCommand is
     * called.
     */
    public OtaUpdate(Device bleManager, byte[] fileData) {
        this.bleManager = bleManager;
        /**ota file to packet **/
        otaPacketParser.set(fileData);
    }

    /**information start OTA**/
    public void sendOtaStartCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_START;
        command.data = new byte[]{0x01, (byte) 0xFF};
        bleManager.sendCommand(mOtaCallback, command);
    }

    /**information OTA END**/
    private void sendOtaEndCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_END;
        byte[] end = new byte[]{0x02, (byte) 0xFF};
        command.data = end;
        bleManager.sendCommand(mOtaCallback, command);
    }

    /**
     * Sends one packet at a time; the next one goes out only when this write's success callback
     * arrives, so writes never overlap.
     */
    private void sendNextOtaPacketCommand(int period) {
        if (otaPacketParser == null) {
            return;
        }
        if (otaPacketParser.hasNextPacket()) {
            DebugLogger.i(TAG, "sendNextOtaPacketCommand");
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = CHARACTERISTIC_UUID;
            command.type = Command.CommandType.WRITE_NO_RESPONSE;
            command.data = otaPacketParser.getNextPacket();
            command.tag = TAG_OTA_WRITE;
            command.delay = period;
            bleManager.sendCommand(mOtaCallback, command);//发送包
            // Stored for the progress callback; it is read after queuing, so it already counts the
            // packet just sent.
            writeCount = otaPacketParser.getNextPacketIndex();
        } else {
            // Once every packet is out, a read on the channel comes before the closing command.
            sendLastReadCommand();
        }
    }

    private void sendLastReadCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID;
        command.type = Command.CommandType.READ;
        command.tag = TAG_OTA_LAST_READ;
        bleManager.sendCommand(mOtaCallback, command);
    }

    private void sendOTALastCommand() {
        DebugLogger.i(TAG, "sendOTALastCommand");
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_LAST;
        command.delay = 0;
        // Layout: 02 FF, then the index low and high bytes, then 255 minus each of them, which are
        // their bitwise complements. Example: index 0x0123 gives 02 FF 23 01 DC FE.
        byte[] lastCommands = new byte[6];
        lastCommands[0] = 0x02;
        lastCommands[1] = (byte) 0xFF;
        int index = otaPacketParser.getCurIndex();
        lastCommands[2] = (byte) (index & 0xFF);
        lastCommands[3] = (byte) (index >> 8 & 0xFF);
        lastCommands[4] = (byte) ((255 - index) & 0xFF);
        lastCommands[5] = (byte) ((255 - (index >> 8 & 0xFF)));
        command.data = lastCommands;
        bleManager.sendCommand(mOtaCallback, command);
    }

    /**
     * Counts 16 bytes per packet. When the total is a positive multiple of 64, which is every
     * fourth packet, it queues a read tagged TAG_OTA_READ and returns true. Example: index 8 gives
     * 128, so a read is queued; index 5 gives 80, so it returns false.
     */
    private boolean validateOta() {
        int sendTotal = otaPacketParser.getNextPacketIndex() * 16;
        DebugLogger.i(TAG, "ota onCommandSampled byte length : " + sendTotal);
        int packetSize = 64;
        if (sendTotal > 0 && sendTotal % packetSize == 0) {
            DebugLogger.i(TAG, "onCommandSampled ota read packet " + otaPacketParser.getNextPacketIndex());
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = CHARACTERISTIC_UUID;
            command.type = Command.CommandType.READ;
            command.tag = TAG_OTA_READ;
            bleManager.sendCommand(mOtaCallback, command);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Index reported by the parser after the latest packet was queued; it is the numerator of the
     * progress percentage.
     */
    private int writeCount;

    private void onOtaFailure(CmdHandler cmdHandler) {
        cmdHandler.getCallbacks().onOtaUpdateReceived(OtaMode.ERROR,100.0F);
    }

    private void onOtaSuccess(CmdHandler cmdHandler) {
        cmdHandler.getCallbacks().onOtaUpdateReceived(OtaMode.FINISH,100.0F);
    }

    private void setOtaProgressChanged(CmdHandler cmdHandler) {
        // Float division: 50 of 200 packets gives 25.0.
        float count = (float) writeCount / otaPacketParser.getTotal() * 100.0F;
        cmdHandler.getCallbacks().onOtaUpdateReceived(OtaMode.PROGRESS,count);
    }


    private final class OtaCommandCallback implements Command.Callback {

        @Override
        public void success(CmdHandler cmdHandler, Command command, Object result) {

            // Results tagged PRE_READ are only logged, and no further command follows.
            if (command.tag.equals(TAG_OTA_PRE_READ)) {
                DebugLogger.d(TAG, "read =========> " + Arrays.bytesToHexString((byte[]) result, "-"));

            } else if (command.tag.equals(TAG_OTA_START)) {
                // send ota packet
                sendNextOtaPacketCommand(0);

            } else if (command.tag.equals(TAG_OTA_END)) {
                // Clears the packet data before FINISH is reported.
                resetOta();
                onOtaSuccess(cmdHandler);

            } else if (command.tag.equals(TAG_OTA_LAST)) {
                // send ota end
                sendOtaEndCommand();
            } else if (command.tag.equals(TAG_OTA_WRITE)) { // ota write packet success, send next packet

                // The next packet is queued first so that writeCount is current when progress is
                // reported.
                sendNextOtaPacketCommand(0);
                setOtaProgressChanged(cmdHandler);
            } else if (command.tag.equals(TAG_OTA_READ)) {
                // send ota next packet
                sendNextOtaPacketCommand(0);
            } else if (command.tag.equals(TAG_OTA_LAST_READ)) {
                sendOTALastCommand();
            }
        }

        @Override
        public void error(CmdHandler cmdHandler, Command command, String msg) {
            DebugLogger.d(TAG, "error packet : " + command.tag + " errorMsg : " + msg);
            // A failure on the end command is still reported as success, because that command is
            // only sent after the closing command was accepted.
            if (command.tag.equals(TAG_OTA_END)) {
                resetOta();
                onOtaSuccess(cmdHandler);
            } else {
                resetOta();
                onOtaFailure(cmdHandler);
            }
        }

        @Override
        public boolean timeout(CmdHandler cmdHandler, Command command) {
            DebugLogger.d(TAG, "timeout : " + Arrays.bytesToHexString(command.data, ":"));
            if (command.tag.equals(TAG_OTA_END)) {
                resetOta();
                onOtaSuccess(cmdHandler);
            } else {
                resetOta();
                onOtaFailure(cmdHandler);
            }
            return false;
        }
    }

    /**
     * Only the packet data is cleared; writeCount keeps its last value.
     */
    private void resetOta(){
        otaPacketParser.clear();
    }

}
