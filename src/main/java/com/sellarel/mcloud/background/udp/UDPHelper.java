/*
 * Joins a UDP multicast group on a fixed port, turns the datagrams it receives into a byte stream,
 * and reports discovery requests through a Handler. open first sends message 1011 to the Handler,
 * then 1012 or 1013 depending on whether joining succeeded. It starts a background thread that
 * feeds each datagram into a UDPInputStream, and it pairs that stream with a UDPOutputStream for
 * replies. close stops the thread by clearing a shared volatile flag before it closes the socket.
 * search relies on init having supplied a ConnectivityManager.
 */
package com.sellarel.mcloud.background.udp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UDPHelper implements IChannel, IDiscovery {
	private static final String TAG = "UDPHelper";

	/**
	 * Written by close and read by the receiver thread on every loop pass; volatile lets the
	 * thread see the change without locking.
	 */
	private volatile boolean mbReceiving = false;
	private Handler mResultNotifier;
	private MulticastSocket socket;
	private InetAddress group;
	private DatagramPacket packet;

	/**
	 * One buffer is reused for every datagram, and a DatagramPacket truncates any datagram longer
	 * than 1024 bytes to fit it.
	 */
	private byte[] buf = new byte[1024];
	private int mDeviceType;
	private int mPort;
	private ConnectivityManager mNetworkManager;
	private UDPInputStream mInputStream;
	private OutputStream mOutputStream;

	/**
	 * Passed to the UDPOutputStream created in open; nothing in this class assigns these fields
	 * again.
	 */
	private String mReplyHost = "";
	private int mReplyPort = 0;

	public UDPHelper(Handler notifier) {
		Log.d(TAG, "UDPHelper");
		mResultNotifier = notifier;
	}

	/**
	 * Every device type falls to the default branch, so the port is always 10000.
	 */
	private int getPort(DeviceType type) {
		switch (type) {
		default:
			break;
		}
		return 10000;
	}

	@Override
	public int open(DeviceType type, String addrs) {
		Log.d(TAG, "open " + addrs);

		mDeviceType = BFactory.getDeviceNum(type);
		mPort = getPort(type);

		// Sent before the socket exists, so listeners learn of the attempt even when joining
		// fails.
		Message msg = mResultNotifier.obtainMessage();
		msg.what = 1011;
		// Device number goes in the upper 16 bits and parent type in the lower bits, e.g. device 3
		// with parent 1 gives 196609.
		msg.arg1 = (mDeviceType << 16) | BFactory.getParentType(mDeviceType);
		msg.obj = addrs + ":" + mPort;

		mResultNotifier.sendMessage(msg);

		try {
			socket = new MulticastSocket(mPort);
			group = InetAddress.getByName(addrs);
			socket.joinGroup(group);
			packet = new DatagramPacket(buf, buf.length);
			mInputStream = new UDPInputStream();
			mOutputStream = new UDPOutputStream(mReplyHost, mReplyPort);
			mbReceiving = true;

			Thread receiver = new Thread() {
				@Override
				public void run() {
					while (mbReceiving) {
						try {
							// When this throws, the loop retries. Once close clears the flag and
							// closes the socket, the next check ends the thread.
							socket.receive(packet);
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						}
						// Only getLength bytes are valid, and they are copied out because the next
						// receive overwrites the shared buffer.
						byte[] data = new byte[packet.getLength()];
						System.arraycopy(packet.getData(), 0, data, 0, packet.getLength());
						mInputStream.injectData(data);
					}
				}
			};

			receiver.start();
		} catch (IOException e) {
			e.printStackTrace();
			// socket is still null if the MulticastSocket constructor threw, and setting it to
			// null here selects the 1013 branch below.
			if (socket != null) {
				socket.close();
			}
			socket = null;
		}

		// The outcome reaches callers only through these messages; open returns 0 either way.
		if (socket != null) {
			msg = mResultNotifier.obtainMessage();
			msg.what = 1012;
			msg.arg1 = (mDeviceType << 16) | BFactory.getParentType(mDeviceType);
			msg.obj = addrs + ":" + mPort;

			mResultNotifier.sendMessage(msg);
		} else {
			msg = mResultNotifier.obtainMessage();
			msg.what = 1013;
			msg.arg1 = (mDeviceType << 16) | BFactory.getParentType(mDeviceType);
			msg.obj = addrs + ":" + mPort;

			mResultNotifier.sendMessage(msg);
		}

		return 0;
	}

	@Override
	public InputStream getInputStream() {
		return mInputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	@Override
	public int close() {
		try {
			mbReceiving = false;
			// Requires a prior open, since the streams and socket are created there.
			mInputStream.close();
			mOutputStream.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "close unknown Exception");
		}
		return 0;
	}

	@Override
	public int init(Context context) {
		// Must run before search, which treats a missing manager as no network.
		mNetworkManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return 0;
	}

	@Override
	public int uninit(Context context) {
		mNetworkManager = null;
		return 0;
	}

	@Override
	public int research(DeviceType type, String addrs) {
		return 0;
	}

	private boolean isNetworkAvable() {
		if (mNetworkManager == null) {
			return false;
		}
		NetworkInfo info = mNetworkManager.getActiveNetworkInfo();
		return info != null ? info.isAvailable() : false;
	}

	@Override
	public int search(DeviceType type, String addrs) {
		// With no active network, or before init, nothing is sent and only an error is logged.
		if (isNetworkAvable()) {
			mDeviceType = BFactory.getDeviceNum(type);

			Message msg = mResultNotifier.obtainMessage();
			msg.what = 12288;
			// Both halves carry the device number here, unlike open, which puts the parent type in
			// the lower half.
			msg.arg1 = (mDeviceType << 16) | mDeviceType;
			msg.obj = addrs;

			mResultNotifier.sendMessage(msg);
		} else {
			Log.e(TAG, "network is not available");
		}
		return 0;
	}

	@Override
	public boolean isProbable(String addrs) {
		// Accepts every address.
		return true;
	}

	@Override
	public int cancel() {
		return 0;
	}
}
