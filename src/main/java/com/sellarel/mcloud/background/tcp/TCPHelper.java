/*
 * Opens a TCP client connection to a device given by host name or IP address, exposes its byte
 * streams, and reports progress to the caller's Handler as Messages. open resolves the host and
 * connects with a 5 s timeout on a port chosen by device type. It wraps the streams once and posts
 * message 1011 before connecting, 1012 after the streams are set up, or 1013 when no connection
 * exists. close releases everything so the next open reconnects. init must run before search,
 * because search checks the network through the ConnectivityManager that init stores.
 */
package com.sellarel.mcloud.background.tcp;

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

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPHelper implements IChannel, IDiscovery {

	// 默认无线连接超时5s
	private static final int CONNECT_TIME_OUT = 5000;
	private static final String TAG = "TCPHelper";

	/**
	 * Receives every status Message; it must be non-null because open and search call
	 * obtainMessage on it without a check.
	 */
	private Handler mResultNotifier = null;
	private InputStream mBufferedInputStream;
	private OutputStream mOutputStream;
	private Socket mClientSocket;
	private String mHostIp;
	private int mPort;
	private ConnectivityManager mNetworkManager;

	private int mDeviceType;

	public TCPHelper(Handler notifier) {
		this.mResultNotifier = notifier;
	}

	/*
	 * default tcp port
	 */
	private int getPort(DeviceType type) {
		// HOLTER devices use port 60086, and every other type uses 10000.
		switch (type) {
		case HOLTER:
			return 60086;
		default:
			return 10000;
		}
	}

	/**
	 * Returns 101 when resolving or connecting throws, and 0 otherwise, including when stream
	 * setup fails after a successful connect. arg1 of every message packs the parent type in the
	 * low bits and the device number shifted left by 16, since << binds tighter than |; device
	 * number 3 with parent type 1 gives 0x30001.
	 */
	@Override
	public int open(DeviceType type, String deviceIdentify) {
		mDeviceType = BFactory.getDeviceNum(type);

		int resultFlag = 0;

		mHostIp = deviceIdentify;
		mPort = getPort(type);

		Message message = mResultNotifier.obtainMessage();
		message.what = 1011;
		message.arg1 = BFactory.getParentType(mDeviceType)
				| mDeviceType << 16;

		message.obj = mHostIp + ":" + mPort;
		mResultNotifier.sendMessage(message);

		// A connected socket left by an earlier call is kept, and no new connect is tried.
		if (mClientSocket == null || !mClientSocket.isConnected()) {

			try {
				InetAddress ip = null;
				Log.d(TAG, "it is before creat InetAddress!" + mHostIp);
				ip = InetAddress.getByName(mHostIp);
				InetSocketAddress hostAddr = new InetSocketAddress(ip, mPort);

				Log.d(TAG, "it is after creat InetAddress!");
				mClientSocket = new Socket();
				mClientSocket.connect(hostAddr, CONNECT_TIME_OUT);

				Log.d(TAG, "it is after connect update!");
			} catch (UnknownHostException e) {
				resultFlag = 101;
				e.printStackTrace();
				Log.e(TAG, "connect UnknownHostException");
			} catch (IllegalArgumentException e) {
				resultFlag = 101;
				e.printStackTrace();
				Log.e(TAG, "connect IllegalArgumentException");
			} catch (Exception e) {
				resultFlag = 101;
				e.printStackTrace();
				Log.e(TAG, "connect unknown Exception");
			}
		}

		if (mClientSocket != null && mClientSocket.isConnected()) {

			// Streams are wrapped, and 1012 posted, only on the first open after construction or
			// close; a repeat open on a live connection posts only 1011.
			if (mBufferedInputStream == null) {

				try {
					mBufferedInputStream = new BufferedInputStream(
							mClientSocket.getInputStream());
					mOutputStream = mClientSocket.getOutputStream();

					message = mResultNotifier.obtainMessage();
					message.what = 1012;
					message.arg1 = BFactory.getParentType(mDeviceType)
							| mDeviceType << 16;

					message.obj = mHostIp + ":" + mPort;
					mResultNotifier.sendMessage(message);

				} catch (Exception e) {
					Log.e(TAG, "BufferedInputStream Exception");
				}
			}

		} else {
			message = mResultNotifier.obtainMessage();
			message.what = 1013;
			message.arg1 = BFactory.getParentType(mDeviceType)
					| mDeviceType << 16;

			message.obj = mHostIp + ":" + mPort;
			mResultNotifier.sendMessage(message);
		}

		return resultFlag;
	}

	@Override
	public InputStream getInputStream() {
		return mBufferedInputStream;
	}

	@Override
	public OutputStream getOutputStream() {

		return mOutputStream;
	}

	/**
	 * Closes output, then input, then the socket, and clears the fields even if a close throws, so
	 * a later open finds no socket and connects afresh. Always returns 0.
	 */
	@Override
	public int close() {

		try {
			if (mOutputStream != null)
				mOutputStream.close();
			if (mBufferedInputStream != null)
				mBufferedInputStream.close();
			if (mClientSocket != null)
				mClientSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "close unknown Exception");
		}
		mOutputStream = null;
		mBufferedInputStream = null;
		mClientSocket = null;
		return 0;
	}

	@Override
	public int cancel() {
		return 0;
	}

	@Override
	public int init(Context context) {
		mNetworkManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return 0;
	}

	@Override
	public int uninit(Context contex) {
		mNetworkManager = null;
		return 0;
	}

	/**
	 * Returns false when init has not run, after uninit, or when there is no active network.
	 */
	private boolean isNetworkAvable() {
		boolean ret = false;
		if (mNetworkManager == null) {
			return ret;
		}
		NetworkInfo info = mNetworkManager.getActiveNetworkInfo();
		if (info != null) {
			ret = info.isAvailable();
		}
		return ret;
	}

	/**
	 * Posts message 12288, with the device number in both halves of arg1, only when the network is
	 * available; otherwise it only logs. Returns 0 either way.
	 */
	@Override
	public int search(DeviceType type, String deviceIdentify) {
		if (isNetworkAvable()) {
			mDeviceType = BFactory.getDeviceNum(type);

			Message message = mResultNotifier.obtainMessage();
			message.what = 12288;
			message.arg1 = mDeviceType << 16 | mDeviceType;
			message.obj = deviceIdentify;
			mResultNotifier.sendMessage(message);
		} else {
			Log.e(TAG, "network is not available");
		}

		return 0;
	}

	@Override
	public int research(DeviceType type, String deviceIdentify) {
		return 0;
	}

	@Override
	public boolean isProbable(String deviceIdentify) {
		return true;
	}
}
