/*
 * Opens RFCOMM sockets on a given channel number. It looks up createRfcommSocket or
 * createInsecureRfcommSocket by name on the device's class and calls it through reflection.
 */
package com.sellarel.mcloud.background.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.lang.reflect.Method;

/**
 * Reaches the hidden BluetoothDevice methods that open an RFCOMM socket on a fixed channel.
 */
public class ImprovedBluetoothDevice {

	private final BluetoothDevice mDevice;

	public ImprovedBluetoothDevice(BluetoothDevice device) {
		mDevice = device;
	}

	/**
	 * A failed lookup or call comes out as the thrown Exception.
	 */
	public BluetoothSocket createRfcommSocket(int channel) throws Exception {
		Method m = mDevice.getClass().getMethod("createRfcommSocket", int.class);
		return (BluetoothSocket) m.invoke(mDevice, channel);
	}

	public BluetoothSocket createInsecureRfcommSocket(int channel) throws Exception {
		Method m = mDevice.getClass().getMethod("createInsecureRfcommSocket", int.class);
		return (BluetoothSocket) m.invoke(mDevice, channel);
	}
}
