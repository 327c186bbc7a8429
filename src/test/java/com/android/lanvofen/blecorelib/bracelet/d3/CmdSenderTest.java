/*
 * Drives the D3 bracelet stack end to end without hardware. setUp resets the BraceletManager and
 * Device singletons and fakes a connected GATT that exposes the D3 service. Each test then either
 * calls CmdSender and inspects the last bytes written to the GATT, or injects notification bytes
 * and checks what reached the Listener. Frames share one layout: 0xAE, checksum, flags, command, a
 * little-endian payload length, then the payload.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.SexMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The bracelet over Robolectric's GATT shadow: BraceletManager connects, Device discovers the D3
 * service and creates CmdSender; notifications go through BandD3Decoder/BandD3Parser to BLEService
 * and on to the listeners registered with addCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class CmdSenderTest {
    /**
     * The standard Client Characteristic Configuration descriptor UUID, added to each notify
     * characteristic so its notifications can be switched on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyChar;
    private CmdSend sender;
    private final Listener listener = new Listener();

    /**
     * Records what each callback received, in arrival order; battery data becomes "ordinal:level"
     * so one string comparison checks both values, and the sport variant drops its time.
     */
    public static class Listener {
        public final List<Object> got = new ArrayList<>();

        public void onBatteryReceived(BatteryMode mode, int level) {
            got.add(mode.ordinal() + ":" + level);
        }

        public void onSyncStatusReceived(SyncStatusMode mode) {
            got.add(mode);
        }

        public void onHeartrateReceived(List<Heartrate> list) {
            got.add(list);
        }

        public void onSportsHeartReceiver(long time, List<Heartrate> list) {
            got.add(list);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared through reflection so each test starts with a fresh manager
        // and Device, not ones left over from an earlier test.
        clearStatic(BraceletManager.class, "manager");
        clearStatic(Device.class, "managerInstance");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BraceletManager.init(RuntimeEnvironment.getApplication());
        BraceletManager manager = BraceletManager.getManager();
        for (String name : new String[]{"onBatteryReceived", "onSyncStatusReceived", "onHeartrateReceived", "onSportsHeartReceiver"}) {
            manager.addCallback(name, listener);
        }
        BluetoothDevice device = adapter.getRemoteDevice("C0:11:22:33:44:55");
        manager.connect(device);
        gatt = shadowOf(device).getBluetoothGatts().get(0);

        BluetoothGattService service = new BluetoothGattService(CmdSender.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChar = notifyCharacteristic(CmdSender.BASIC_NOTIFY_UUID);
        BluetoothGattCharacteristic wrnChar = notifyCharacteristic(CmdSender.BASIC_WRN_UUID);
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(wrnChar);
        service.addCharacteristic(new BluetoothGattCharacteristic(CmdSender.BASIC_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is made discoverable and its notifications allowed before the connection
        // change, because that change starts discovery and, with it, the creation of CmdSender.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyChar);
        shadowOf(gatt).allowCharacteristicNotification(wrnChar);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        sender = manager.getCmdSender();
        assertNotNull("CmdSender created on service discovery", sender);
    }

    @Test
    public void profileIsPackedIntoOneFrame() {
        Person person = new Person();
        person.setSex(SexMode.FEMALE);
        person.setAge(30);
        person.setWalkUnit(70);
        person.setHeight(170);
        person.setWeight(60);
        sender.setPersonInfo(person);

        byte[] frame = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals((byte) 0xAE, frame[0]);
        // Mask 0x87 covers flag bits 0, 1, 2 and 7, and all of them must be clear for a plain
        // write.
        assertEquals(0, frame[2] & 0x87); // no read, ACK or multi-part bit
        // Trace: command 0x00, length 6 little-endian, then sex 1 for FEMALE, age 30, walk unit
        // 70, height 170 stored as the byte 0xAA, weight 60, and a trailing 0.
        assertArrayEquals(new byte[]{0x00, 6, 0, 1, 30, 70, (byte) 170, 60, 0},
                java.util.Arrays.copyOfRange(frame, 3, frame.length));
        // The checksum in byte 1 is the low 8 bits of the sum of every byte from index 2 to the
        // end.
        assertEquals(sum(frame, 2), frame[1]);
    }

    @Test
    public void batteryReplyReachesListener() {
        sender.initCommands();
        // Command 0x27 with the 2-byte payload 00 50; checksum 0x27 + 2 + 0x50 = 0x79. It arrives
        // as mode ordinal 0 with level 0x50 = 80.
        notifyBand(0xAE, 0x79, 0x00, 0x27, 0x02, 0x00, 0x00, 0x50);
        assertEquals(1, listener.got.size());
        assertEquals("0:80", listener.got.get(0));
    }

    @Test
    public void frameRules() {
        sender.initCommands();
        // a wrong checksum drops the frame
        notifyBand(0xAE, 0x78, 0x00, 0x27, 0x02, 0x00, 0x00, 0x50);
        // Only the checksum differs from the valid battery frame (0x78 instead of 0x79), and
        // nothing reaches the listener.
        assertEquals(0, listener.got.size());

        // a payload longer than one notification is put together before it is parsed:
        // 2020-01-02, 5 heart rate records {minute u16, bpm}
        byte[] payload = {20, 1, 2, 5, 10, 0, 60, 11, 0, 61, 12, 0, 62, 13, 0, 63, 14, 0, 64};
        // The 19-byte payload makes a 25-byte frame, so frame() sets the multi-part flag 0x04,
        // since it is longer than the 20 bytes of one notification.
        byte[] frame = frame(0x24, payload);
        notifyBand(java.util.Arrays.copyOfRange(frame, 0, 20));
        // After the first 20 bytes the decoder still lacks 5, so nothing has been parsed yet.
        assertEquals(0, listener.got.size());
        notifyBand(java.util.Arrays.copyOfRange(frame, 20, frame.length));
        List<?> records = (List<?>) listener.got.get(0);
        assertEquals(5, records.size());
        Heartrate last = (Heartrate) records.get(4);
        assertEquals("2020-01-02", last.getDate());
        // The last record 14,0,64 reads as minute 14 (u16 little-endian) with bpm 64, and the date
        // bytes 20,1,2 come out as the asserted date string.
        assertEquals(14, last.getTimestamps());
        assertEquals(64, last.getHeartrate());

        // a day of more than 127 records: the count byte 0x80 is read unsigned
        listener.got.clear();
        // 4 header bytes plus 128 three-byte records give a 388-byte payload with length bytes
        // 0x84 0x01, and a 394-byte frame sent as 19 full notifications and one of 14 bytes.
        payload = new byte[4 + 128 * 3];
        payload[0] = 20;
        payload[1] = 1;
        payload[2] = 2;
        payload[3] = (byte) 128;
        frame = frame(0x24, payload);
        for (int i = 0; i < frame.length; i += 20) {
            notifyBand(java.util.Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length)));
        }
        assertEquals(128, ((List<?>) listener.got.get(0)).size());

        // a frame asking for an ACK (flag bit 1) is answered with FF [cmd, 0]
        listener.got.clear();
        // Flags 0x02 ask for an ACK; command 0x21 with payload 01, checksum 2 + 0x21 + 1 + 1 =
        // 0x25.
        notifyBand(0xAE, 0x25, 0x02, 0x21, 0x01, 0x00, 0x01);
        assertEquals(SyncStatusMode.FINISH, listener.got.get(0));
        byte[] ack = shadowOf(gatt).getLatestWrittenBytes();
        // The reply's length field is 2 because its payload is the acknowledged command plus a
        // zero byte.
        assertArrayEquals(new byte[]{(byte) 0xFF, 2, 0, 0x21, 0}, java.util.Arrays.copyOfRange(ack, 3, ack.length));
        assertEquals(sum(ack, 2), ack[1]);
    }

    @Test
    public void sportHeartRateMinuteStaysWithinTheDay() {
        // Fixing the default zone at UTC+8 makes the expected minute the same on any machine that
        // runs the test.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+8"));
        sender.initCommands();
        // start time u32, count, then {minute u32, bpm}: 10:00 UTC is 18:00 at UTC+8
        notifyBand(frame(0x2F, new byte[]{0, 0, 0, 0, 1, 88, 2, 0, 0, 90}));
        Heartrate h = (Heartrate) ((List<?>) listener.got.get(0)).get(0);
        // Start time 0 is the epoch, and the minute bytes 88,2,0,0 are 600 little-endian, i.e.
        // 10:00 UTC, which at UTC+8 is minute 18*60 = 1080 of the day.
        assertEquals(18 * 60, h.getTimestamps());
        assertEquals(90, h.getHeartrate());
    }

    /**
     * Builds a valid frame for any payload: the length is split into low byte then high byte, the
     * multi-part flag is set above 20 bytes, and the checksum is filled in last, once every other
     * byte is in place.
     */
    private static byte[] frame(int cmd, byte[] payload) {
        byte[] frame = new byte[6 + payload.length];
        frame[0] = (byte) 0xAE;
        frame[2] = (byte) (frame.length > 20 ? 0x04 : 0); // more than one notification: multi-part bit
        frame[3] = (byte) cmd;
        frame[4] = (byte) payload.length;
        frame[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        frame[1] = sum(frame, 2);
        return frame;
    }

    private void notifyBand(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        notifyBand(b);
    }

    /**
     * Delivers the bytes the way a real notification arrives: the value is set on the notify
     * characteristic and the GATT callback's onCharacteristicChanged is called directly.
     */
    private void notifyBand(byte[] bytes) {
        notifyChar.setValue(bytes);
        Device.getManagerInstance(null).getGattCallback().onCharacteristicChanged(gatt, notifyChar);
    }

    /**
     * Adds signed bytes and keeps the low 8 bits, which equals an unsigned sum modulo 256.
     */
    private static byte sum(byte[] frame, int from) {
        int s = 0;
        for (int i = from; i < frame.length; i++) {
            s += frame[i];
        }
        return (byte) s;
    }

    private static BluetoothGattCharacteristic notifyCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
