package com.lanvofen.standin;

/*
 * Stand-in for the health bracelet (a device these machines lack), on Robolectric's Bluetooth
 * shadows. It is found by an LE scan under its name, accepts a GATT connection, offers service
 * C2E6FBA0-... with FBA2 (the phone writes) and FBA1/FBA3 (notify), reads each D3 frame the phone
 * writes and answers as the bracelet does: bind, battery, setting reads (it keeps what it was sent),
 * unbind, history sync, OTA; and it does the bracelet's own acts on request. Test scope only.
 */

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.android.lanvofen.blecorelib.mode.SyncDataMode;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class StandInBracelet {
    public static final String BASE = "-E966-1000-8000-BEF9C223DF6A";
    public static final UUID SERVICE = UUID.fromString("C2E6FBA0" + BASE);
    public static final UUID NOTIFY = UUID.fromString("C2E6FBA1" + BASE);
    public static final UUID WRITE = UUID.fromString("C2E6FBA2" + BASE);
    public static final UUID NOTIFY2 = UUID.fromString("C2E6FBA3" + BASE);
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Record size of each history command; a day's frame is [yy-2000, month, day, count] + records. */
    private static final Map<Integer, Integer> RECORD = new HashMap<>();
    static {
        RECORD.put(0x22, 17);
        RECORD.put(0x23, 3);
        RECORD.put(0x24, 3);
        RECORD.put(0x25, 4);
        RECORD.put(0x26, 3);
        RECORD.put(0x30, 4);
    }
    private static final int OTA_PACK = 200;

    public final String name;
    public final String mac;
    /** What the bind reply (0x61) carries. */
    public int bindResult = 0;
    public String protocolVersion = "2.3";
    public String firmwareVersion = "1.2.3.4";
    /** deviceSeq: 0xA0 and up take measurements through 0x2D. */
    public int model = 0xA0;
    /** BP, SpO2, weather, WeChat sports, drink reminder, units, sports. */
    public int features = 0x22E6;
    public String uiVersion = "1.0.0";
    public int batteryState = 0;
    /**
     * The level stays at whatever this field holds (80 unless a test sets it) and never drains or
     * charges, unlike a real bracelet's battery.
     */
    public int battery = 80;

    /** Every frame the phone wrote, whole (header + payload), in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** Last payload written for each command; a read (flag bit 7) is answered from here. */
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final TreeMap<String, ByteArrayOutputStream> history = new TreeMap<>();
    private final List<byte[]> workouts = new ArrayList<>();
    private byte[] otaBody;
    private int otaReceived;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private ByteArrayOutputStream pending;
    private int pendingLength;

    public StandInBracelet(String name, String mac) {
        this.name = name;
        this.mac = mac;
        settings.put(0x00, new byte[]{0, 25, 70, (byte) 170, 60});
        settings.put(0x01, new byte[]{0x10, 0x27, 0, 0});
        settings.put(0x03, new byte[]{0});
        settings.put(0x0F, new byte[]{0});
        settings.put(0x04, new byte[]{0, 9, 0, 18, 0, 0x7F, 60, 0});
        settings.put(0x1D, new byte[]{0, 9, 0, 18, 0, 0x7F, 60, 0});
        settings.put(0x05, new byte[]{0, 22, 0, 7, 0});
        settings.put(0x06, new byte[]{1});
        settings.put(0x08, new byte[]{1});
        for (int cmd : new int[]{0x0A, 0x0B, 0x19, 0x1B, 0x86}) {
            settings.put(cmd, new byte[]{0, 0});
        }
        settings.put(0x0C, new byte[]{(byte) 0xFF, (byte) 0xFF, 0});
        settings.put(0x0D, new byte[]{0x7F, 0});
        settings.put(0x13, new byte[]{0});
        settings.put(0x14, new byte[]{0});
        settings.put(0x17, new byte[]{1, 0});
        settings.put(0x40, new byte[]{0, 0});
    }

    /**
     * Switches the bracelet on near the phone (whose Bluetooth must be on): it advertises its
     * name to LE scans, running or later, and takes GATT connections.
     */
    public BluetoothDevice appear() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[5 + nameBytes.length];
        adv[0] = 2;
        adv[1] = 1;
        adv[2] = 6;
        adv[3] = (byte) (nameBytes.length + 1);
        adv[4] = 9;
        System.arraycopy(nameBytes, 0, adv, 5, nameBytes.length);
        // Signal strength is fixed at -60 on every scan result, whereas a real bracelet's strength
        // varies with distance.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -60, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(1, result);
        }
        return device;
    }

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (UUID uuid : new UUID[]{NOTIFY, NOTIFY2}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        gatt = newGatt;
        notify = service.getCharacteristic(NOTIFY);
        pending = null;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(app));
        handler.post(() -> shadow.notifyConnection(mac));
    }

    /** Passes the GATT events on to the phone's callback, reading each write to FBA2 first. */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Relay(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (WRITE.equals(c.getUuid())) {
                take(c.getValue().clone());
            }
            to.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
        }
    }

    /** Joins 20-byte writes until the frame holds the payload length its header gives. */
    private void take(byte[] chunk) {
        if (pending == null) {
            if (chunk.length < 6 || chunk[0] != (byte) 0xAE) {
                return;
            }
            pending = new ByteArrayOutputStream();
            pendingLength = 6 + (chunk[4] & 0xFF | (chunk[5] & 0xFF) << 8);
        }
        pending.write(chunk, 0, chunk.length);
        if (pending.size() < pendingLength) {
            return;
        }
        byte[] f = pending.toByteArray();
        pending = null;
        byte sum = 0;
        for (int i = 2; i < f.length; i++) {
            sum += f[i];
        }
        if (sum != f[1]) {
            return;
        }
        received.add(f);
        handle(f[2] & 0xFF, f[3] & 0xFF, Arrays.copyOfRange(f, 6, f.length));
    }

    private void handle(int flags, int cmd, byte[] p) {
        if ((flags & 0x80) != 0) {
            byte[] value = settings.get(cmd);
            if (value != null) {
                send(cmd, value, false);
            }
            return;
        }
        switch (cmd) {
            case 0x60:
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(bindResult);
                ascii(o, protocolVersion, 3);
                ascii(o, firmwareVersion, 10);
                o.write(0);
                o.write(model);
                le(o, features, 2);
                ascii(o, uiVersion, 5);
                send(0x61, o.toByteArray(), true);
                break;
            case 0x62:
            case 0xA7:
                send(0xFF, new byte[]{(byte) cmd, 0}, false);
                break;
            case 0x29:
                send(0x27, new byte[]{(byte) batteryState, (byte) battery}, false);
                break;
            case 0x20:
                int mode = p[0] & 0xFF;
                String single = mode == 0xFF ? "ALL" : SyncDataMode.values()[mode].name();
                if (single.equals("ALL")) {
                    for (int c : new int[]{0x22, 0x23, 0x24, 0x25, 0x26, 0x30}) {
                        sendHistory(c);
                    }
                } else if (!single.equals("CLOSE")) {
                    sendHistory(single.equals("HEARTRATE") ? 0x24 : single.equals("BLOODPRESSURE") ? 0x25 : 0x26);
                }
                if (!single.equals("CLOSE")) {
                    send(0x21, new byte[]{1}, true);
                }
                break;
            case 0x2A:
                sendHistory(0x24);
                break;
            case 0x2D:
                if (p.length == 1) {
                    if ((p[0] & 1) != 0) {
                        sendWorkouts();
                    }
                } else if (p[1] == 1) {
                    int item = p[0];
                    sendHistory(item == 1 ? 0x24 : item == 2 ? 0x25 : item == 4 ? 0x26 : 0x30);
                }
                break;
            case 0x31:
                if (p[0] == 1) {
                    sendHistory(0x30);
                } else if (p[0] == 2) {
                    sendWorkouts();
                }
                break;
            case 0xC0:
                if (p.length >= 17) {
                    otaBody = new byte[(int) le(p, 13, 4)];
                    otaReceived = 0;
                    ByteArrayOutputStream r = new ByteArrayOutputStream();
                    r.write(1);
                    le(r, OTA_PACK, 4);
                    le(r, 0, 4);
                    send(0xC1, r.toByteArray(), false);
                }
                break;
            case 0xC6:
                int len = (int) le(p, 0, 4);
                int offset = (int) le(p, 4, 4);
                if (otaBody == null || offset + len > otaBody.length || p.length < 8 + len) {
                    send(0xC5, new byte[]{1}, false);
                    break;
                }
                System.arraycopy(p, 8, otaBody, offset, len);
                otaReceived = offset + len;
                // A finished body is only kept for otaBody() and is never installed, so
                // firmwareVersion and uiVersion in the bind reply stay as they were. The bracelet
                // itself applies the update it receives.
                if (otaReceived == otaBody.length) {
                    send(0xC5, new byte[]{0}, false);
                } else {
                    ByteArrayOutputStream r = new ByteArrayOutputStream();
                    r.write(0);
                    le(r, otaReceived, 4);
                    send(0xC3, r.toByteArray(), false);
                }
                break;
            case 0x09:
                history.clear();
                workouts.clear();
                break;
            case 0xFF:
                break;
            default:
                settings.put(cmd, p);
        }
    }

    /** The payload last written for cmd (or the bracelet's default), or null. */
    public byte[] setting(int cmd) {
        return settings.get(cmd);
    }

    /** The watch-face or firmware body taken by OTA so far. */
    public byte[] otaBody() {
        return otaBody == null ? null : Arrays.copyOf(otaBody, otaReceived);
    }

    // History a test or person gives it. date is "yyyy-MM-dd", minute the minute of that day.

    public void addSteps(String date, int minute, int sportsMode, int sportMinutes, int steps, int meters, int kcal) {
        ByteArrayOutputStream r = day(0x22, date);
        le(r, minute, 2);
        le(r, sportsMode, 1);
        le(r, sportMinutes, 2);
        le(r, steps, 4);
        le(r, meters, 4);
        le(r, kcal, 4);
    }

    /** A sleep point: sleepMode from this minute until the next point. */
    public void addSleep(String date, int minute, int sleepMode) {
        ByteArrayOutputStream r = day(0x23, date);
        le(r, minute, 2);
        le(r, sleepMode, 1);
    }

    public void addHeartRate(String date, int minute, int bpm) {
        ByteArrayOutputStream r = day(0x24, date);
        le(r, minute, 2);
        le(r, bpm, 1);
    }

    public void addBloodPressure(String date, int minute, int low, int high) {
        ByteArrayOutputStream r = day(0x25, date);
        le(r, minute, 2);
        le(r, low, 1);
        le(r, high, 1);
    }

    public void addBloodOxygen(String date, int minute, int spo2) {
        ByteArrayOutputStream r = day(0x26, date);
        le(r, minute, 2);
        le(r, spo2, 1);
    }

    public void addTemperature(String date, int minute, int tenthsCelsius) {
        ByteArrayOutputStream r = day(0x30, date);
        le(r, minute, 2);
        le(r, tenthsCelsius, 2);
    }

    /**
     * A workout result. start is {year, month, day, hour, minute, second}; count is the distance
     * in metres for types 1-3, 9, 11-13 (steps go with it) or the lift/skip/punch count for 6-8.
     */
    public void addWorkout(int type, int[] start, int seconds, int maxHr, int avgHr, int kcal, int count, int steps) {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        le(r, workouts.size() + 1, 2);
        r.write(type);
        r.write(start[0] - 2000);
        for (int i = 1; i < 6; i++) {
            r.write(start[i]);
        }
        le(r, 0, 2);
        le(r, seconds, 2);
        r.write(maxHr);
        r.write(avgHr);
        le(r, kcal, 4);
        if (type == 1 || type == 2 || type == 3 || type == 9 || type == 11 || type == 12 || type == 13) {
            le(r, count, 2);
            le(r, 0, 10);
            le(r, steps, 3);
        } else if (type >= 6 && type <= 8) {
            le(r, count, 2);
        }
        workouts.add(r.toByteArray());
    }

    // The bracelet's own acts.

    public void findPhone() {
        send(0x80, new byte[]{1}, true);
    }

    public void pressShutter() {
        send(0x81, new byte[]{1}, true);
    }

    /** musicMode: the MusicControlMode number of the key. */
    public void pressMusicKey(int musicMode) {
        send(0x82, new byte[]{(byte) musicMode}, false);
    }

    /** 0 answers the ringing call, 1 rejects it. */
    public void pressCallKey(int answerOrReject) {
        send(0x83, new byte[]{(byte) answerOrReject}, true);
    }

    /** sportsMode is 1-based as on the wire; state the SportsState number. */
    public void changeWorkoutState(int sportsMode, int state) {
        settings.put(0x17, new byte[]{(byte) sportsMode, (byte) state});
        send(0x17, settings.get(0x17), true);
    }

    private ByteArrayOutputStream day(int cmd, String date) {
        String key = String.format("%02X %s", cmd, date);
        ByteArrayOutputStream r = history.get(key);
        if (r == null) {
            r = new ByteArrayOutputStream();
            history.put(key, r);
        }
        return r;
    }

    /** Each held day of cmd as frames of at most 100 records. */
    private void sendHistory(int cmd) {
        // Only records a test added through the add methods are ever sent, never anything measured
        // as on the bracelet, so with nothing added a history request sends no history frames.
        int size = RECORD.get(cmd);
        String prefix = String.format("%02X ", cmd);
        for (Map.Entry<String, ByteArrayOutputStream> e : history.subMap(prefix, prefix + "~").entrySet()) {
            String[] ymd = e.getKey().substring(3).split("-");
            byte[] records = e.getValue().toByteArray();
            for (int from = 0; from < records.length; from += 100 * size) {
                int to = Math.min(records.length, from + 100 * size);
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(Integer.parseInt(ymd[0]) - 2000);
                o.write(Integer.parseInt(ymd[1]));
                o.write(Integer.parseInt(ymd[2]));
                o.write((to - from) / size);
                o.write(records, from, to - from);
                send(cmd, o.toByteArray(), true);
            }
        }
    }

    private void sendWorkouts() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        le(o, workouts.size(), 2);
        for (byte[] w : workouts) {
            o.write(w, 0, w.length);
        }
        send(0x2E, o.toByteArray(), true);
    }

    /**
     * Sends one frame on FBA1 if the phone has subscribed: a frame over 20 bytes goes with flag
     * bit 2 as a first notification with the header and raw 20-byte continuations.
     */
    private void send(int cmd, byte[] payload, boolean ack) {
        byte[] f = new byte[6 + payload.length];
        f[0] = (byte) 0xAE;
        f[2] = (byte) ((ack ? 0x02 : 0) | (f.length > 20 ? 0x04 : 0));
        f[3] = (byte) cmd;
        f[4] = (byte) payload.length;
        f[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 6, payload.length);
        byte sum = 0;
        for (int i = 2; i < f.length; i++) {
            sum += f[i];
        }
        f[1] = sum;
        final BluetoothGatt g = gatt;
        handler.post(() -> {
            BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD);
            if (g != gatt || !shadowOf(g).isConnected()
                    || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                return;
            }
            for (int i = 0; i < f.length; i += 20) {
                byte[] part = Arrays.copyOfRange(f, i, Math.min(f.length, i + 20));
                notify.setValue(part);
                app.onCharacteristicChanged(g, notify, part);
            }
        });
    }

    private static void ascii(ByteArrayOutputStream o, String s, int size) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < size; i++) {
            o.write(i < b.length ? b[i] : 0);
        }
    }

    private static void le(ByteArrayOutputStream o, long v, int size) {
        for (int i = 0; i < size; i++) {
            o.write((int) (v >> (8 * i)));
        }
    }

    private static long le(byte[] b, int at, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            v |= (long) (b[at + i] & 0xFF) << (8 * i);
        }
        return v;
    }
}
