/*
 * Walks a raw advertisement's length-prefixed structures and collects every service UUID found in
 * the list types. Short 16-bit and 32-bit values are widened to full UUIDs on the Bluetooth base
 * UUID. parseFromBytes is the only way in, and the private constructor just holds the resulting
 * list. Each length byte counts the type byte plus its data, so the next structure starts length
 * bytes after the type byte.
 */
package com.android.lanvofen.blecorelib.scanner;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The service UUIDs of a raw advertisement (below API 21, where the platform gives only bytes).
 * The record is a list of [length, type, data] structures.
 */
public class ScanRecord {
    /**
     * Suffix of the Bluetooth base UUID. A short value supplies the first 8 hex digits, so 0x180D
     * becomes 0000180D-0000-1000-8000-00805F9B34FB.
     */
    private static final String BASE_UUID = "-0000-1000-8000-00805F9B34FB";
    private final List<ParcelUuid> serviceUuids;

    private ScanRecord(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Reads the 16, 32 and 128-bit service UUID lists (types 0x02-0x07); null for null bytes or a
     * malformed record.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        int pos = 0;
        try {
            while (pos < scanRecord.length) {
                // After this read, pos points at the type byte. A zero length marks padding, which
                // ends the record.
                int length = scanRecord[pos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int type = scanRecord[pos] & 0xFF;
                // Bytes per UUID for each list type; any other type gives 0, so its data is
                // skipped.
                int size = type == 0x02 || type == 0x03 ? 2 : type == 0x04 || type == 0x05 ? 4
                        : type == 0x06 || type == 0x07 ? 16 : 0;
                // Data runs from pos + 1 to pos + length - 1. For example, length 5 with type 0x03
                // reads two 16-bit UUIDs, at pos + 1 and at pos + 3. With length 6, the odd
                // trailing byte is ignored.
                for (int i = pos + 1; size > 0 && i + size <= pos + length; i += size) {
                    uuids.add(new ParcelUuid(toUuid(scanRecord, i, size)));
                }
                // A length claiming bytes past the array's end can make a UUID read throw, and the
                // catch turns that into null. Otherwise, pos jumping past the end just ends the
                // loop.
                pos += length;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return new ScanRecord(uuids);
    }

    /**
     * Advertised values are little-endian, so the bytes are read from last to first. For 16 bytes,
     * the first eight form the low half (lsb) and the next eight form the high half (msb).
     */
    private static UUID toUuid(byte[] b, int offset, int size) {
        if (size == 16) {
            long lsb = 0, msb = 0;
            for (int i = 7; i >= 0; i--) {
                lsb = (lsb << 8) | (b[offset + i] & 0xFF);
                msb = (msb << 8) | (b[offset + 8 + i] & 0xFF);
            }
            return new UUID(msb, lsb);
        }
        long value = 0;
        // For example, the bytes 0D 18 read back to front give 0x180D, which is formatted as
        // 0000180D.
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (b[offset + i] & 0xFF);
        }
        return UUID.fromString(String.format("%08X", value) + BASE_UUID);
    }
}
