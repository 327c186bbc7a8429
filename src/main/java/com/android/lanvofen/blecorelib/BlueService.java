/*
 * Keeps the connection state of one BLE device for an Android service and exposes it through
 * LocalBinder. onCreate gets the DeviceControl from the subclass's initializeManager, so it must
 * run before any binder connect or disconnect. The DeviceStausCallbacks methods set or clear
 * mConnected and mbonded, and resetStatus restores the default name and address.
 */
package com.android.lanvofen.blecorelib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Binder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.imp.BLEService;

public abstract class BlueService implements DeviceStausCallbacks {
	public final static String EXTRA_DEFAULT_ADDRESS = "00:00:00:00";
	private static final String TAG = "BluetoothService";
	public final static String EXTRA_DEFAULT_NAME = "";
	public final static String EXTRA_DEVICE_ADDRESS = "greennet.gamestool.EXTRA_DEVICE_ADDRESS";
	/**
	 * Null before onCreate and again after onDestroy.
	 */
	public DeviceControl<CmdCallback> BleManager;

	public String mDeviceAddress = EXTRA_DEFAULT_ADDRESS;
	public String mDeviceName = EXTRA_DEFAULT_NAME;
	public boolean mConnected = false;
	public boolean mbonded = false;
	protected PowerManager.WakeLock mWakelock;
	protected Vibrator vibrator;
	public int battery;
	public void setBattery(int battery) {
		this.battery = battery;
	}

	public DeviceControl<CmdCallback> getBleManager() {
		return BleManager;
	}

	public void setmDeviceAddress(String mDeviceAddress) {
		this.mDeviceAddress = mDeviceAddress;
	}

	public void setmDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}


	public CmdSend cmdSender;


	public abstract class LocalBinder extends Binder {
		/**
		 * 连接指定的ble设备
		 */
		public void connect(BluetoothDevice device) {
			if (null != device) {
				mDeviceName = device.getName();
				mDeviceAddress = device.getAddress();

				// Name and address are recorded before connecting, so the binder reports them
				// while the attempt is still pending.
				BleManager.connect(device, BleManager.getGattCallback());
			}
		}

		/**
		 * Leaves mDeviceName and mDeviceAddress unchanged, unlike the BluetoothDevice overload.
		 */
		public void connect(String device) {
			if (null != device) {
				BleManager.connect(device, BleManager.getGattCallback());
			}
		}

		/**
		 * 断开当前连接的蓝牙
		 */
		public final void disconnect() {
			// Set before BleManager.disconnect, so it already reads true while that call runs.
			BLEService.UserDisconnectedFlag = true;
			BleManager.disconnect();
			resetStatus();
		}

		/**
		 * 获取当前连接的蓝牙的名称
		 */
		public String getDeviceName() {
			return mDeviceName;
		}

		/**
		 * 获取当前连接的蓝牙的mac地址
		 * @return addr
		 */
		public String getDeviceAddress() {
			return mDeviceAddress;
		}

		/**
		 * 判断当前蓝牙是否处于连接状态
		 * @return 是否连接
		 */
		public boolean isConnected() {
			return mConnected;
		}

		/**
		 * 判断蓝牙是否bond成功状态
		 * @return 是否bond
		 */
		public boolean isBonded() {
			return mbonded;
		}

		public CmdSend getCmdSender() {
			return cmdSender;
		}


		public int getBattery() {
			return battery;
		}
	}


	public void onCreate(final Context context) {
		BleManager = initializeManager();
		final PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// With ACQUIRE_CAUSES_WAKEUP, acquiring this lock turns the screen on dimmed; this class
		// itself never acquires it.
		mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
										   | PowerManager.ACQUIRE_CAUSES_WAKEUP, "target");
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void onDestroy() {
		// Unlike resetStatus, name and address become null here, so the binder getters return null
		// after destroy.
		BleManager = null;
		mDeviceAddress = null;
		mDeviceName = null;
		mConnected = false;
		mbonded = false;
	}

	protected abstract DeviceControl<CmdCallback> initializeManager();

	@Override
	public void onDeviceConnected() {
		mConnected = true;
	}

	@Override
	public void onDeviceDisconnected() {
		resetStatus();
	}

	@Override
	public void onLinklossOccur() {
		// Only the flags are cleared; the last name and address stay, unlike onDeviceDisconnected.
		mConnected = false;
		mbonded = false;
	}

	@Override
	public void onBonded() {
		mbonded = true;
	}

	@Override
	public void onError(String message, int errorCode) {
		BleManager.disconnect();
		resetStatus();
	}

	@Override
	public void onDeviceNotSupported() {
		resetStatus();
	}
	@Override
	public void setCmdSender(CmdSend cmdSender) {
		this.cmdSender = cmdSender;
	}
	/**
	 * Shared by disconnect, onDeviceDisconnected, onError and onDeviceNotSupported, so all of them
	 * leave the same state.
	 */
	public void resetStatus() {
		mbonded = false;
		mConnected = false;
		mDeviceAddress = EXTRA_DEFAULT_ADDRESS;
		mDeviceName = EXTRA_DEFAULT_NAME;
	}
}
