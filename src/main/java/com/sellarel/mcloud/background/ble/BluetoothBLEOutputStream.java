/*
 * Writes bytes to a BLE GATT characteristic in chunks of at most 20 bytes, with one characteristic
 * write per chunk. write(byte[]) splits the buffer, then for each chunk sets the value, starts the
 * write and blocks in waitConfirm for at most one second, unless the index last passed to
 * isWaiting already matches the chunk counter. If a write fails to start or the thread is
 * interrupted, the loop stops with an exception and later chunks are not sent.
 */
package com.sellarel.mcloud.background.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.sellarel.mcloud.background.util.IOUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

@SuppressLint("NewApi") public class BluetoothBLEOutputStream extends OutputStream {

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriter;

    private int mIndex = 0;
    private int mWriteIndex = 0;
    private boolean mWaiting;
    private boolean mWriteFailed;

    public BluetoothBLEOutputStream(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic writer) {
        super();

        mBluetoothGatt = bluetoothGatt;
        mWriter = writer;
    }

    @Override
    public void close() {
        // Clearing both references makes any later write throw IOException; the GATT connection
        // itself is not closed here.
        mBluetoothGatt = null;
        mWriter = null;
    }

    @Override
    public void write(int oneByte) throws IOException {
        write(new byte[]{(byte) oneByte});
    }


    @Override
    public void write(byte[] buffer) throws IOException {
        if (mWriter == null || mBluetoothGatt == null) {
            throw new IOException("Gatt or writer is null");
        }

        byte[][] rawData = splitPackage(buffer);
        for (byte[] raw : rawData) {
            writeValue(raw);
            if (mWriteFailed) {
                throw new IOException("Write characteristic failed");
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("Interrupted while waiting for write confirmation");
            }
        }
    }

    public byte[][] splitPackage(byte[] buffer) {
        int MAX_LENGTH = 20;
        // Ceiling division: a 45-byte buffer gives n = (45 + 19) / 20 = 3 chunks of 20, 20 and 5
        // bytes; an empty buffer gives no chunks, so nothing is written.
        int n = (buffer.length + MAX_LENGTH - 1) / MAX_LENGTH;
        byte[][] ret = new byte[n][];
        int huanchong=20;
        for (int i = 0; i < n; ++i) {
            ret[i] = new byte[Math.min(buffer.length - i*huanchong, MAX_LENGTH)];
            System.arraycopy(buffer, i*huanchong, ret[i], 0, ret[i].length);
        }
        return ret;
    }

    private void writeValue(byte[] value) {
        mWriter.setValue(value);

        // mIndex counts every chunk started; waitConfirm compares it with the index last reported
        // through isWaiting.
        mIndex += 1;

        boolean success = mBluetoothGatt.writeCharacteristic(mWriter);
        mWriteFailed = !success;
        Log.d("Service", "write content ->" + IOUtils.bytesToHexString(value) + ", succeed = " + success);

        waitConfirm();
    }

    //记录已确认的写入序号，返回当前是否在等待写入确认
    public boolean isWaiting(int index) {
        mWriteIndex = index;
        return mWaiting;
    }

    private void waitConfirm() {
        if (mWriteIndex == mIndex) {
            return;
        }

        synchronized (this) {
            try {
                mWaiting = true;
                wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so that write sees it after this chunk and throws
                // InterruptedIOException.
                Thread.currentThread().interrupt();
            }
        }
        mWaiting = false;
    }
}
