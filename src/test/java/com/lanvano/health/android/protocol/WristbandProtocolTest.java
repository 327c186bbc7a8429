/*
 * Checks how WristbandProtocol groups queued ProtocolModelItem rows into framed upload packets.
 * Rows are saved in the database first. makeDataPackets gives null until UserBean holds a device
 * whose mark matches the last connected MAC, and then splits the rows into packets. Each packet is
 * unframed by the frame helper and read field by field with a ByteBuffer at fixed offsets.
 */
package com.lanvano.health.android.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvofen.commcenter.protocol.ProtocolModel;
import com.lanvofen.commcenter.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WristbandProtocolTest {

    /**
     * Saves a row whose model returns size bytes all equal to fill and carries the given code, so
     * each payload's length is known in advance.
     */
    private static ProtocolModelItem queued(int code, int size, int fill) {
        final byte[] data = new byte[size];
        Arrays.fill(data, (byte) fill);
        ProtocolModel model = new ProtocolModel() {
            @Override
            public byte[] getData() {
                return data;
            }
        };
        model.setCode(code);
        ProtocolModelItem item = new ProtocolModelItem(model);
        item.save();
        return item;
    }

    /** Frame without its 0x7e ends and check byte, unescaped. */
    private static ByteBuffer frame(byte[] packet) {
        // Dropping the first and last bytes removes the 0x7e ends. The escaping is undone next,
        // and the buffer's limit then stops one byte short, leaving out the check byte.
        byte[] inner = ByteUtils.descape(Arrays.copyOfRange(packet, 1, packet.length - 1));
        return ByteBuffer.wrap(inner, 0, inner.length - 1);
    }

    @Test
    public void queuedRowsAreGroupedIntoUploadPackets() {
        WristbandProtocol protocol = new WristbandProtocol(RuntimeEnvironment.getApplication());
        queued(100, 400, 1);
        queued(102, 400, 2);
        queued(108, 400, 3);
        List<ProtocolModelItem> rows = org.litepal.crud.DataSupport.findAll(ProtocolModelItem.class);
        // no bracelet SN known for the connected MAC: nothing goes out
        Settings.bracelet().putString("key_latst_connected_mac", "AA:BB:CC:DD:EE:FF");
        assertNull(protocol.makeDataPackets(rows));

        DeviceBean device = new DeviceBean();
        device.sn = "1234567890";
        // The mark is lowercase while the stored MAC is uppercase, so the SN is found only because
        // the comparison ignores case.
        device.androidonlymark = "aa:bb:cc:dd:ee:ff";
        UserBean.getInstance().deviceList.add(device);
        UserBean.getInstance().userid = "42";
        List<byte[]> packets = protocol.makeDataPackets(rows);

        // Three 400-byte rows make two packets, the first with two rows and the second with one.
        // The asserted codes 1, 3 and 9 differ from the queued 100, 102 and 108, so each row is
        // written under another number.
        assertEquals(2, packets.size());
        int[][] codes = {{1, 3}, {9}};
        for (short n = 0; n < 2; n++) {
            ByteBuffer b = frame(packets.get(n));
            assertEquals((short) 0x1102, b.getShort());
            // From byte 16 the layout is the count (2), the number (2), the time (6) and the user
            // id (4, so "42" is read as int 42), then 10 bytes of SN. The rows start at 40, and
            // each takes 2 + 400 bytes, so the first packet ends at 844, as remaining() confirms.
            b.position(16);
            assertEquals(2, b.getShort());          // sub-packet count
            assertEquals(n, b.getShort());          // this sub-packet's number
            b.position(b.position() + 6);           // time
            assertEquals(42, b.getInt());
            b.position(b.position() + 10);          // bracelet SN in BCD
            for (int code : codes[n]) {
                assertEquals(code, b.getShort());
                b.position(b.position() + 400);
            }
            assertEquals(0, b.remaining());
        }
    }
}
