/*
 * Buffers the bytes of GATT notifications so they can be read as one stream. injectData appends
 * each chunk to a single array, and the read methods take bytes from its front in arrival order.
 * All of these methods hold the object's lock, so appends and reads never interleave.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input side of a GATT link: the helper injects each notified characteristic value, and the worker
 * reads them in order as one byte stream.
 */
public class BluetoothBLEInputStream extends InputStream {

	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mReader;

	private byte[] mBuffer = new byte[0];

	public BluetoothBLEInputStream(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic reader) {
		mBluetoothGatt = bluetoothGatt;
		mReader = reader;
	}

	/**
	 * Null or empty chunks are dropped. Otherwise a new array of the old length plus the new
	 * length replaces the buffer.
	 */
	public synchronized void injectData(byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		byte[] b = new byte[mBuffer.length + data.length];
		System.arraycopy(mBuffer, 0, b, 0, mBuffer.length);
		System.arraycopy(data, 0, b, mBuffer.length, data.length);
		mBuffer = b;
	}

	@Override
	public synchronized int available() {
		return mBuffer.length;
	}

	@Override
	public synchronized int read() throws IOException {
		if (mBuffer.length == 0) {
			return -1;
		}
		int v = mBuffer[0] & 0xff;
		byte[] b = new byte[mBuffer.length - 1];
		System.arraycopy(mBuffer, 1, b, 0, b.length);
		mBuffer = b;
		return v;
	}

	@Override
	public synchronized int read(byte[] dst, int off, int len) throws IOException {
		// With nothing buffered this returns 0, while read() returns -1.
		if (mBuffer.length == 0) {
			return 0;
		}
		// Takes at most len bytes. With 5 buffered and len 3, 3 bytes go to dst at off and the 2
		// left become the new buffer.
		int n = Math.min(len, mBuffer.length);
		System.arraycopy(mBuffer, 0, dst, off, n);
		byte[] b = new byte[mBuffer.length - n];
		System.arraycopy(mBuffer, n, b, 0, b.length);
		mBuffer = b;
		return n;
	}

	@Override
	public void close() {
		mBluetoothGatt = null;
		mReader = null;
	}
}
