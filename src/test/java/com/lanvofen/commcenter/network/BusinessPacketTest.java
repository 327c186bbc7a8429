/*
 * Builds one outgoing response frame through Protocol for a saved device, checks its 0x7E framing,
 * and feeds it to Decoder_808 split across two reads. It then parses the frames back into a header
 * and body with NetDataDecode and RecPacketOper, and checks that a flipped bit is rejected. A
 * second test round-trips a Calendar through SendPacketOper/RecPacketOper and an int through
 * ByteUtil.
 */
package com.lanvofen.commcenter.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.databuffer.ByteUtil;
import com.lanvofen.commcenter.databuffer.NetDataDecode;
import com.lanvofen.commcenter.decoder.Decoder_808;
import com.lanvofen.commcenter.protocol.Increaser;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.service.Device;
import com.lanvofen.commcenter.service.LoginDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusinessPacketTest {

    @Test
    public void packetIsFramedEscapedCheckedAndReadBack() {
        Device device = new Device();
        device.sn = "13800138000";
        // Saving the device first matters because the frame's identity field comes from its sn;
        // the assertion on head.identity expects this 11-digit sn left-padded with zeros to 20
        // characters.
        LoginDataSource.getInstance().saveDevice(device);
        // The next header gets serial 0x007E, which has to go out escaped.
        while (Increaser.increase() != 0x7d) {
        }
        byte[] frame = new Protocol(RuntimeEnvironment.getApplication())
                .makeResponsePacket((short) 0x1234, (short) 0x9101, (byte) 3);

        assertEquals(0x7e, frame[0]);
        assertEquals(0x7e, frame[frame.length - 1]);
        // Only the two ends may hold 0x7E, so the 0x007E serial must have been escaped inside the
        // frame.
        for (int i = 1; i < frame.length - 1; i++) {
            assertNotEquals(0x7e, frame[i]);
        }

        final List<byte[]> frames = new ArrayList<>();
        // The anonymous OnLineManager only collects each frame the decoder emits, so the test can
        // count and compare them.
        Decoder_808 decoder = new Decoder_808(new OnLineManager(null, null) {
            @Override
            public boolean onTransactData(byte[] data) {
                frames.add(data);
                return true;
            }
        });
        // One frame cut across two reads, the second read also carrying a whole frame.
        decoder.decode(frame, 20);
        // Holds the 20-byte-offset tail of the first frame followed by a second full copy; for a
        // 30-byte frame that is 10 + 30 = 40 bytes.
        byte[] rest = new byte[frame.length - 20 + frame.length];
        System.arraycopy(frame, 20, rest, 0, frame.length - 20);
        System.arraycopy(frame, 0, rest, frame.length - 20, frame.length);
        decoder.decode(rest, rest.length);
        assertEquals(2, frames.size());
        // Arrays.toString compares contents, since byte arrays compare by identity.
        assertEquals(Arrays.toString(frames.get(0)), Arrays.toString(frames.get(1)));

        Protocol.HeadInfo head = new Protocol.HeadInfo();
        // getRealData fills head in place and returns the body that follows it.
        byte[] body = new NetDataDecode().getRealData(frames.get(0), frames.get(0).length, head);
        assertEquals(Protocol.CID_RESPONE_TO_SEREVER, head.cid);
        assertEquals(0x7e, head.serialNumber);
        assertEquals("00000000013800138000", head.identity);
        RecPacketOper oper = new RecPacketOper(body, body.length);
        assertEquals(0x1234, oper.readShort());
        // 0x9101 does not fit in a signed short, so the expected value is cast to the same
        // negative short that readShort returns.
        assertEquals((short) 0x9101, oper.readShort());
        assertEquals(3, oper.readByte());

        // A changed body byte fails the check byte.
        byte[] bad = frames.get(1).clone();
        // XOR with 1 flips only the lowest bit of that byte.
        bad[bad.length - 3] ^= 1;
        assertNull(new NetDataDecode().getRealData(bad, bad.length, new Protocol.HeadInfo()));
    }

    @Test
    public void timesAndIntsReadBackWhole() throws Exception {
        Calendar sent = Calendar.getInstance();
        sent.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        SendPacketOper out = new SendPacketOper(6);
        out.write(sent);
        Calendar read = Calendar.getInstance();
        new RecPacketOper(out.getData(), out.getSize()).readTime(read);
        assertEquals(2024, read.get(Calendar.YEAR));
        assertEquals(8, read.get(Calendar.SECOND));

        // Only the third byte of 0x00010000 is set, so a dropped or reordered byte would not give
        // 65536 back.
        assertEquals(0x00010000, ByteUtil.bytesToInt(ByteUtil.getBytes(0x00010000)));
    }
}
