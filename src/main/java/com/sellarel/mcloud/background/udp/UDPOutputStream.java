/*
 * Sends each array given to write(byte[]) as one UDP datagram to the host and port fixed at
 * construction.
 */
package com.sellarel.mcloud.background.udp;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPOutputStream extends OutputStream {
	private static final String TAG = "UdpOutputStream";

	private String mHost = "";
	private int mPort = 0;
	private DatagramSocket mDataSocket;

	public UDPOutputStream(String host, int port) {
		this.mHost = host;
		this.mPort = port;
	}

	@Override
	public void write(int oneByte) throws IOException {
		Log.v(TAG, "not support");
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		Log.v(TAG, "not support");
		// 初始化udp客户端
		if (mDataSocket == null) {
			mDataSocket = new DatagramSocket();
		}

		DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
				InetAddress.getByName(mHost), mPort);
		mDataSocket.send(packet);
	}
	
	@Override
	public void close() {
		// release the socket
		if (mDataSocket != null) {
			mDataSocket.close();
			// Setting it to null makes the next write create a fresh socket.
			mDataSocket = null;
		}
	}
}
