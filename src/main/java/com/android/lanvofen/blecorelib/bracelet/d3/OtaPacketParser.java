/*
 * Turns one firmware image into numbered OTA packets on demand. set loads the image and works out
 * the packet count, hasNextPacket tells whether any remain, and each getNextPacket builds the next
 * packet and advances index. The data, total and index fields are shared state, so one parser
 * serves one transfer at a time, and set or clear restarts it.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

/**
 * Cuts a firmware file into OTA packets of 20 bytes: a 2-byte index (low byte first), 16 data
 * bytes (the last packet padded with 0xFF) and a CRC-16 of those 18 bytes (low byte first).
 */
public class OtaPacketParser {
    private static final int DATA_SIZE = 16;
    private byte[] data;
    private int total;
    /**
     * -1 means no packet has been built yet, so the first packet gets index 0.
     */
    private int index = -1;

    public void set(byte[] data) {
        clear();
        this.data = data;
        // Rounds up to whole packets. For example, 33 bytes give (33 + 15) / 16 = 3 packets, and
        // 32 bytes give exactly 2. Null data gives 0.
        this.total = data == null ? 0 : (data.length + DATA_SIZE - 1) / DATA_SIZE;
    }

    public boolean hasNextPacket() {
        // With total 0, after null or empty data, this is always false.
        return total > 0 && index + 1 < total;
    }

    public byte[] getNextPacket() {
        int next = getNextPacketIndex();
        byte[] packet = new byte[DATA_SIZE + 4];
        packet[0] = (byte) (next & 0xFF);
        // The index takes two bytes, so it wraps past 65535 packets, which is about 1 MB of data.
        packet[1] = (byte) (next >> 8 & 0xFF);
        for (int i = 0; i < DATA_SIZE; i++) {
            int pos = next * DATA_SIZE + i;
            // Bytes beyond the image are filled with 0xFF. For example, packet 2 of a 33-byte
            // image holds byte 32 followed by 15 bytes of 0xFF.
            packet[i + 2] = pos < data.length ? data[pos] : (byte) 0xFF;
        }
        // The CRC covers the index and the data, which are the first 18 bytes, and not the two CRC
        // bytes themselves.
        int crc = crc16(packet, DATA_SIZE + 2);
        packet[DATA_SIZE + 2] = (byte) (crc & 0xFF);
        packet[DATA_SIZE + 3] = (byte) (crc >> 8 & 0xFF);
        // The index is advanced only after the packet is complete, so getCurIndex always names the
        // last packet returned.
        index = next;
        return packet;
    }

    public int getNextPacketIndex() {
        return index + 1;
    }

    public int getCurIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }

    public void clear() {
        data = null;
        total = 0;
        index = -1;
    }

    /**
     * CRC-16 (polynomial 0xA001 reflected, start 0xFFFF).
     */
    private static int crc16(byte[] packet, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= packet[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // A reflected shift: when the low bit is 1, shift right and XOR with 0xA001. This
                // is repeated for each of the 8 bits of every byte.
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc & 0xFFFF;
    }
}
