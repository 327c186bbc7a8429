/*
 * Serialises GATT operations. sendCommand queues a Pending, next makes the head current, and
 * execute issues its write, read or notification enable. The owner's GATT callback then forwards
 * the answer to onRead, onWrite or onDescriptor, and done ends the command, reports to its
 * Callback and starts the next. Subclasses set bluetoothGatt and must forward those callbacks and
 * onNotify. The queue, notifies and current are shared across threads, so they are guarded by the
 * instance lock.
 */
package com.android.lanvofen.blecorelib.imp;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The serial GATT command queue: Android runs one GATT operation at a time, so commands wait here
 * and each starts when the one before has been answered (onRead/onWrite/onDescriptor) or timed
 * out. Notifications go to the callback of the ENABLE_NOTIFY command of their characteristic.
 */
public abstract class CmdHandler {
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds a started command may wait for its answer before timeoutTask ends it.
     */
    private static final int TIMEOUT = 5000;

    protected String TAG = getClass().getSimpleName();
    protected CmdCallback Callbacks;
    protected BluetoothGatt bluetoothGatt;
    protected int mConnState;
    public CmdSend cmdSender;

    /**
     * Commands not yet started, in arrival order. A timed-out command that asks to retry goes back
     * to the front.
     */
    private final LinkedList<Pending> queue = new LinkedList<>();
    /**
     * ENABLE_NOTIFY commands whose enable was issued. They stay after completion so later
     * notifications keep reaching their callbacks, until clear is called.
     */
    private final LinkedList<Pending> notifies = new LinkedList<>();
    /**
     * The command that has been started and awaits its answer, or null when idle. At most one
     * exists at a time.
     */
    private Pending current;
    /**
     * Delayed starts and timeouts run on the main looper, which may differ from the thread of the
     * GATT callbacks. For that reason the state below is only touched under the lock.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static class Pending {
        final Command.Callback callback;
        final Command command;

        Pending(Command.Callback callback, Command command) {
            this.callback = callback;
            this.command = command;
        }
    }

    /**
     * Runs TIMEOUT ms after a command starts. It takes current away first, so an answer that
     * arrives while nothing is current is dropped by done. It then asks the callback whether to
     * retry and moves on.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Pending p;
            synchronized (CmdHandler.this) {
                p = current;
                current = null;
            }
            if (p == null) {
                return;
            }
            // A null callback, or a false result, drops the command. True puts it back at the
            // head, so it runs again before anything that was queued later.
            if (p.callback != null && p.callback.timeout(CmdHandler.this, p.command)) {
                synchronized (CmdHandler.this) {
                    queue.addFirst(p);
                }
            }
            next();
        }
    };

    public CmdCallback getCallbacks() {
        return Callbacks;
    }

    public void setCallbacks(CmdCallback callbacks) {
        this.Callbacks = callbacks;
    }

    /**
     * Appends the command and starts it at once only when nothing is running. Otherwise the answer
     * or timeout of the current command reaches it through next.
     */
    public void sendCommand(Command.Callback callback, Command command) {
        synchronized (this) {
            queue.add(new Pending(callback, command));
            if (current != null) {
                return;
            }
        }
        // Called outside the lock, so a command with no delay executes without holding it.
        next();
    }

    /**
     * Drops the waiting commands and the notification listeners (a new link starts afresh).
     */
    public synchronized void clear() {
        // Removing every handler callback also cancels the pending timeout and any delayed start
        // that has not run yet.
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        notifies.clear();
        current = null;
    }

    /**
     * Returns at once while a command is current, so any path that has just finished a command can
     * call it freely.
     */
    private void next() {
        final Pending p;
        synchronized (this) {
            if (current != null || queue.isEmpty()) {
                return;
            }
            p = queue.poll();
            // The polled command becomes current before its delay, so commands sent during the
            // delay wait behind it.
            current = p;
        }
        // A delay of 0 or less executes on the calling thread. A positive delay runs execute later
        // on the main looper.
        if (p.command.delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute(p);
                }
            }, p.command.delay);
        } else {
            execute(p);
        }
    }

    private void execute(Pending p) {
        Command c = p.command;
        // Reads the field once, so the checks and calls below all use the same object even if the
        // field is replaced meanwhile.
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(c.serviceUUID);
        BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(c.characteristicUUID);
        // A missing gatt, service or characteristic fails the command before the timer is armed,
        // and the queue continues.
        if (ch == null) {
            fail(p, "characteristic not found: " + c.characteristicUUID);
            return;
        }
        // The timer is armed before the operation starts, so even a very quick answer finds it
        // there to remove.
        handler.postDelayed(timeoutTask, TIMEOUT);
        boolean started;
        switch (c.type) {
            case WRITE:
            case WRITE_NO_RESPONSE:
                // WRITE waits for the peer's write response, while WRITE_NO_RESPONSE completes
                // without one.
                ch.setWriteType(c.type == Command.CommandType.WRITE
                        ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                ch.setValue(c.data);
                started = gatt.writeCharacteristic(ch);
                break;
            case READ:
                started = gatt.readCharacteristic(ch);
                break;
            // Treats any other type as ENABLE_NOTIFY. It switches on local delivery, then writes
            // the enable value to the client configuration descriptor, and completion arrives
            // through onDescriptor.
            default:
                BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG_UUID);
                started = gatt.setCharacteristicNotification(ch, true) && descriptor != null;
                if (started) {
                    synchronized (this) {
                        // Registered before the descriptor write, so notifications that arrive
                        // right after it already find their callback.
                        notifies.add(p);
                    }
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = gatt.writeDescriptor(descriptor);
                }
                break;
        }
        // A refused operation gets no GATT answer, so the timer is cancelled and the command fails
        // at once instead of after 5 seconds.
        if (!started) {
            handler.removeCallbacks(timeoutTask);
            fail(p, "gatt refused " + c.type + " " + c.tag);
        }
    }

    /**
     * Clears current only when it still refers to p, so a failure never ends a different running
     * command. It then reports the error and moves on.
     */
    private void fail(Pending p, String msg) {
        DebugLogger.e(TAG, msg);
        synchronized (this) {
            if (current == p) {
                current = null;
            }
        }
        if (p.callback != null) {
            p.callback.error(this, p.command, msg);
        }
        next();
    }

    /**
     * Ends the running command if it is the one on this characteristic (or descriptor's).
     */
    private void done(UUID uuid, int status, Object result) {
        Pending p;
        synchronized (this) {
            p = current;
            // Matching is by characteristic UUID only, without comparing the command type. Answers
            // for other characteristics, or with nothing running, are ignored.
            if (p == null || !p.command.characteristicUUID.equals(uuid)) {
                return;
            }
            current = null;
        }
        handler.removeCallbacks(timeoutTask);
        if (p.callback != null) {
            // result is the characteristic value for reads and writes, and the descriptor for
            // notification enables.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                p.callback.success(this, p.command, result);
            } else {
                p.callback.error(this, p.command, "gatt status " + status);
            }
        }
        next();
    }

    public void onRead(BluetoothGattCharacteristic characteristic, int status) {
        done(characteristic.getUuid(), status, characteristic.getValue());
    }

    public void onWrite(BluetoothGattCharacteristic characteristic, int status) {
        done(characteristic.getUuid(), status, characteristic.getValue());
    }

    public void onDescriptor(BluetoothGattDescriptor descriptor, int status) {
        // Keyed by the owning characteristic, because an ENABLE_NOTIFY command names the
        // characteristic and not the descriptor.
        done(descriptor.getCharacteristic().getUuid(), status, descriptor);
    }

    public void onNotify(BluetoothGattCharacteristic characteristic) {
        Pending target = null;
        synchronized (this) {
            // If several registered commands name this characteristic, the last one added receives
            // the notification, because each match overwrites target.
            for (Pending p : notifies) {
                if (p.command.characteristicUUID.equals(characteristic.getUuid())) {
                    target = p;
                }
            }
        }
        if (target != null && target.callback != null) {
            // Notifications never touch current or the queue. The callback gets the characteristic
            // itself and reads the value from it.
            target.callback.success(this, target.command, characteristic);
        }
    }
}
