/*
 * Runs a request and reply exchange over the byte streams of an IChannel. init starts a
 * ConnectThread that opens the channel, and an optional timer closes the channel if the streams
 * are still missing at the deadline. Once the channel opens, launch starts a send thread and a
 * receive thread that share the command queues, mLastCmd and the receive thread's monitor. The
 * sender writes one packed request at a time, then waits on that monitor for a matching reply,
 * retrying up to three times before reporting a timeout reply. The receiver unpacks incoming bytes
 * against mLastCmd and passes each reply to onRecv, which may queue a follow-up request.
 */
package com.sellarel.mcloud.background.abHelper;

import android.os.Handler;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.bt.BluetoothConfig;
import com.sellarel.mcloud.background.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BTCommunicator implements IWorker {
	protected final static String TAG = "ClientWoker";
	/**
	 * Milliseconds the receive thread sleeps between polls of available() and after any exception.
	 */
	private final static int WAITING_SLICE = 20;
	/**
	 * Size of the receive buffer, so one read yields at most this many bytes.
	 */
	private final static int MAX_PACKET_LEN = 2560;

	private static final int ERROR_TRY_TIME_OUT = 1;
	/**
	 * 待发送的命令（集合）
	 */
	private Queue<Request> mCommandList = new LinkedList<Request>();

	/**
	 * 重叠的命令（集合）
	 */
	private Queue<Request> mOverlapCommandList = new LinkedList<Request>();

	private IChannel mChannel;
	private SendThread mSendThread;
	private RecvThread mRecvThread;
	private ConnectThread mConnectThread;

	/**
	 * Set by init and cleared by cease; the connect thread checks it after open so that a ceased
	 * communicator does not start its worker threads.
	 */
	private volatile boolean mConnecting = false;
	/**
	 * True from launch until cease; every worker loop ends once it is false, and sendTo and
	 * sendRelayTo return -1 while it is false.
	 */
	private volatile boolean mActive = false;

	private InputStream mInputStream;
	private OutputStream mOutputStream;

	private long mLastRecvTS = 0;

	private Timer mTimeoutTimer;
	TimerTask mConnectTimeOutTask;
	/**
	 * Bytes read since the current request was dequeued; the send thread resets it and the receive
	 * thread adds to it.
	 */
	private int mReceivedLen = 0;

	private byte[] prevData = null;

	private int STATE_INIT = 0;

	/**
	 * A null result makes the send thread drop the request without writing anything.
	 */
	public abstract byte[] pack(Request req);

	/**
	 * Returning null means no reply is complete yet; the receive loop then reads again without
	 * updating mLastRecvTS.
	 */
	public abstract Reply[] unpack(int cmd, byte[] data);

	/**
	 * Milliseconds the sender waits for a reply on each attempt.
	 */
	public abstract int getExpiration(int cmd);

	/**
	 * Receives -1 when no reply command has arrived for the current request.
	 */
	public abstract boolean isValid(int command, int recv);

	/**
	 * When true, the sender waits again without rewriting the bytes, and that wait still uses up
	 * one of the three attempts.
	 */
	public boolean isIgnore(int command, int recv) {
		return false;
	}

	public abstract Request onNextOperation(Reply reply);

	public abstract void onPrevOperatrion(HashMap<?, ?> args);

	public abstract DeviceType getDeviceType();

	/**
	 * 最后发送的命令Code
	 */
	private int mLastCmd;

	/**
	 * Only stores the channel; nothing connects until init.
	 */
	public BTCommunicator(Handler context, IChannel channel) {
		mChannel = channel;
	}

	/**
	 * break the connection
	 */
	@Override
	public int uninit() {
		Log.v(TAG, "uninit +");
		int ret = 0;
		ret = cease();
		if (mChannel != null) {
			mChannel.close();
			mChannel = null;
		}
		if (mCommandList != null) {
			mCommandList.clear();
			mCommandList = null;
		}
		Log.v(TAG, "uninit -");
		return ret;
	}

	@Override
	public int init(String addr, int timeout) {
		// Returns 0 as soon as the connect thread starts; whether the connection succeeded shows
		// only later through mActive. Any earlier timer and task are cancelled so at most one
		// deadline is pending, and the daemon timer fires after timeout plus the configured
		// connect delay.
		Log.v(TAG, "init +" + addr);
		if (mChannel == null) {
			return -1;
		}

		mConnecting = true;
		mConnectThread = new ConnectThread(addr);
		if (timeout > 0) {

			if (mConnectTimeOutTask != null) {
				mConnectTimeOutTask.cancel();
			}
			if (mTimeoutTimer != null) {
				mTimeoutTimer.cancel();
			}
			mTimeoutTimer = new Timer(true);
			mConnectTimeOutTask = new ConnectTimeOutTask();
			mTimeoutTimer.schedule(mConnectTimeOutTask, timeout + BluetoothConfig.getConnectDelay());

		}
		mConnectThread.start();
		Log.v(TAG, "init -");
		return 0;
	}

	@Override
	public int sendTo(int cmd, HashMap<?, ?> args) {
		if (!mActive) {
			return -1;
		}
		// Only the "data" entry is read and it must be a byte[]; the whole map still goes to
		// onPrevOperatrion.
		byte[] data = (args == null) ? null : (byte[]) args.get("data");
		Request request = new Request(cmd, data);
		synchronized (mCommandList) {
			mCommandList.add(request);
		}
		Log.i(TAG, "send command " + " add" + request.command);
		// Wakes the send thread if it is waiting on its own monitor because the queues were empty.
		synchronized (mSendThread) {
			mSendThread.notify();
		}
		// Runs on the caller's thread after the request is queued, so the request may already be
		// in flight.
		onPrevOperatrion(args);
		return 0;
	}

	@Override
	public int sendRelayTo(int cmd, HashMap<?, ?> args) {

		if (!mActive) {
			return -1;
		}
		byte[] data = (args == null) ? null : (byte[]) args.get("data");
		Request request = new Request(cmd, data);
		synchronized (mCommandList) {
			mCommandList.add(request);
		}
		synchronized (mSendThread) {
			mSendThread.notify();
		}
		onPrevOperatrion(args);
		return 0;
	}

	@Override
	public int cancelRelay(int answer) {

		// Queues nothing; the answer reaches the subclass only through onPrevOperatrion under the
		// key "cancelRelay".
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("cancelRelay", answer);
		onPrevOperatrion(map);
		return 0;
	}

	/**
	 * Called on the receive thread for each unpacked reply and on the send thread for timeout
	 * replies. An overlap follow-up replaces any waiting overlap request, so at most one is kept.
	 * Other follow-ups go to the end of the FIFO. Returns -2 for a null reply, -1 if there is no
	 * send thread, and 0 otherwise; mSendThread is checked again because cease can set it to null
	 * at any point.
	 */
	protected int onRecv(Reply reply) {
		if (mSendThread == null) {
			return -1;
		}

		if (reply == null) {
			return -2;
		}

		Request request = onNextOperation(reply);
		if (request != null) {
			synchronized (mCommandList) {
				if (request.overlap) {
					mOverlapCommandList.clear();
					mOverlapCommandList.add(request);
				} else {
					mCommandList.add(request);
				}
			}

			if (mSendThread == null) {
				return -1;
			}
			synchronized (mSendThread) {
				mSendThread.notify();
			}
		}

		if (mSendThread == null) {
			return -1;
		}

		// A reply with command -1 is not reported; any other command is stored and the sender's
		// wait is cut short.
		if (reply.command != -1) {
			mSendThread.onReceived(reply.command);
		}
		return 0;
	}

	/**
	 * mActive is set before the threads start so that their loops do not exit at once.
	 */
	private int launch() {
		if (mInputStream == null || mOutputStream == null) {
			return -1;
		}
		mActive = true;
		mSendThread = new SendThread();
		mRecvThread = new RecvThread();
		mSendThread.start();
		mRecvThread.start();
		return 0;
	}

	/**
	 * Flags are cleared first so that every loop can end; both monitors are then notified to wake
	 * a sender blocked on an empty queue or a reply wait. Joins are bounded (1000, 1000 and 100
	 * ms) so shutdown cannot hang. An InterruptedException skips the remaining steps.
	 */
	private int cease() {
		Log.v(TAG, "cease +");
		try {
			mConnecting = false;
			mActive = false;
			if (mTimeoutTimer != null) {
				mTimeoutTimer.cancel();
			}
			Log.v(TAG, "cease mRecvThread");

			Log.v(TAG, "cease mSendThread");
			if (mSendThread != null && mSendThread.isAlive() && mRecvThread != null) {
				synchronized (mSendThread) {
					mSendThread.notify();
				}

				synchronized (mRecvThread) {
					Log.v(TAG, "cease mRecvThread\ufffd\ufffdsend command");
					mRecvThread.notify();
				}

				mSendThread.join(1000);
				mSendThread = null;
			}

			if (mRecvThread != null && mRecvThread.isAlive()) {
				mRecvThread.join(1000);
				mRecvThread = null;
			}

			Log.v(TAG, "cease mConnectThread");
			if (mConnectThread != null && mConnectThread.isAlive()) {
				mConnectThread.interrupt();
				mConnectThread.join(100);
				mConnectThread = null;
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "cease -");
		return 0;
	}

	/**
	 * Only ERROR_TRY_TIME_OUT is handled: a reply with status -1 for mLastCmd goes through onRecv,
	 * so the subclass sees the timeout like a real reply and may queue a follow-up.
	 */
	private int onError(int i) {
		Reply reply;
		switch (i) {
		case ERROR_TRY_TIME_OUT:
			reply = new Reply();
			reply.command = mLastCmd;
			reply.status = -1;
			reply.detail = new String("err time out").getBytes();
			onRecv(reply);
			break;
		}
		return 0;
	}

	private class SendThread extends Thread {
		private final static int MAX_TRY_TIME = 3;
		private int mCmdReceived;
		private short resendCmdTimes = 0;
		private long mLastSendTS = 0;

		/**
		 * Runs on the receive thread.
		 */
		public void onReceived(int cmdReceived) {
			mCmdReceived = cmdReceived;
			synchronized (mRecvThread) {
				Log.v(TAG, "onReceived send command " + cmdReceived);
				mRecvThread.notify();
			}
		}

		@Override
		public void run() {
			Log.i(TAG, "send thread +");
			while (mActive) {
				boolean isEmpty;
				synchronized (mCommandList) {
					isEmpty = mCommandList.isEmpty() && mOverlapCommandList.isEmpty();
				}

				Log.d(TAG, "wait mCommandList begin" + isEmpty);
				if (isEmpty) {
					synchronized (mSendThread) {
						try {
							// Emptiness is checked again under the sender's own monitor; sendTo
							// notifies under the same monitor, so a request added before this
							// check is never missed.
							if (mActive && mCommandList.isEmpty() && mOverlapCommandList.isEmpty()) {
								mSendThread.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				Log.d(TAG, "wait mCommandList end");
				if (!mActive) {
					break;
				}

				mReceivedLen = 0;
				// what if the command list is empty
				Request request;
				// The plain FIFO has priority; the overlap request is sent only when the FIFO is
				// empty.
				synchronized (mCommandList) {
					if (!mCommandList.isEmpty()) {
						request = mCommandList.remove();
					} else {
						request = mOverlapCommandList.remove();
					}
				}

				// Reset to -1 so that a reply to the previous command is not judged against this
				// one.
				mCmdReceived = -1;
				resendCmdTimes = 0;
				mLastCmd = request.command;

				Log.d(TAG, "send command =  " + request.command + ",from command list");
				byte[] bytes = pack(request);
				if (bytes == null) {
					continue;
				}
				boolean send = true;
				// Attempts run with resendCmdTimes at 0, 1 and 2, and the loop ends when it
				// reaches 3. An IOException skips the wait but still uses up an attempt.
				while (resendCmdTimes++ < MAX_TRY_TIME) {
					long cost = System.currentTimeMillis() - mLastSendTS;
					long costRecv = mLastRecvTS - mLastSendTS;
					if (send) {
						try {
							Log.i(TAG, "send command =  " + request.command + ",[" + costRecv + "," + cost + "], left=" + (mCommandList.size() + mOverlapCommandList.size()) + ", content =" + IOUtils.bytesToHexString(bytes));
							mOutputStream.write(bytes);
							isTimeOut = false;
							mLastSendTS = System.currentTimeMillis();
						} catch (IOException ioe) {
							ioe.printStackTrace();
							Log.d(TAG, "send command content IOException ");
							continue;
						}
					}
					Log.d(TAG, "send command =  " + "OK" + this);
					int expiration = getExpiration(request.command);
					synchronized (mRecvThread) {
						try {
							Log.d(TAG, "send command = wait before" + expiration);

							// Ends early on notify from onReceived or cease, otherwise after
							// expiration ms. A notify sent before the wait starts is lost, but
							// mCmdReceived keeps its value and is checked after the full wait.
							mRecvThread.wait(expiration);

							Log.d(TAG, "send command = wait OK");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					Log.d(TAG, "send command wait expiration end for " + request.command);

					if (!mActive) {
						Log.i(TAG, "send thread -");
						return;
					}

					if (isIgnore(request.command, mCmdReceived)) {
						send = false;
						continue;
					}

					if (isValid(request.command, mCmdReceived)) {
						break;
					} else {
						Log.d(TAG, "send command = mProtocal isValid");
						send = true;
						continue;
					}
				}

				// A valid reply on the third attempt also leaves resendCmdTimes at 3, which is why
				// isValid is checked again here.
				if (resendCmdTimes >= MAX_TRY_TIME && !isValid(request.command, mCmdReceived)) {
					Log.v(TAG, "send over time command");
					onError(ERROR_TRY_TIME_OUT);
					isTimeOut = true;
				}
			}

			Log.i(TAG, "send thread -");
		}
	}

	/**
	 * Cleared after each successful write and set after a timeout is reported.
	 */
	private boolean isTimeOut = false;

	private class RecvThread extends Thread {

		@Override
		public void run() {
			byte[] buf = new byte[BTCommunicator.MAX_PACKET_LEN];
			int readLen = 0;

			loop: while (mActive) {
				int available = 0;
				try {
					// poll until data is available or the communicator stops
					while (0 == available) {
						// Polls available() with sleeps so that the loop can notice mActive going
						// false between polls.
						available = mInputStream.available();
						Thread.sleep(BTCommunicator.WAITING_SLICE);
						if (!mActive) {
							break loop;
						}
					}

					readLen = mInputStream.read(buf);
					byte[] data = new byte[readLen];
					System.arraycopy(buf, 0, data, 0, readLen);

					mReceivedLen = mReceivedLen + readLen;
					// try to decode the raw data
					Reply reply = new Reply();
					reply.command = -1;
					reply.status = mReceivedLen;
					reply.detail = IOUtils.bytesToHexString(data).getBytes();
					Log.i(TAG, "recv content = " + reply.detail);

					Log.i(TAG, "recv content unpack= " + IOUtils.bytesToHexString(data));
					// Decodes against mLastCmd, which the send thread sets before it writes.
					Reply replys[] = unpack(mLastCmd, data);
					if (replys == null) {
						continue;
					}

					mLastRecvTS = System.currentTimeMillis();
					for (Reply reply2 : replys) {
						onRecv(reply2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(BTCommunicator.WAITING_SLICE);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
		}

	}

	private class ConnectThread extends Thread {
		private String mPath;

		ConnectThread(String path) {
			mPath = path;
		}

		@Override
		public void run() {
			Log.i(TAG, "connect thread +");
			// The open call runs here, off the caller's thread.
			int ret = mChannel.open(getDeviceType(), mPath);
			// If open fails, the thread ends without launch, so mActive stays false and sendTo
			// keeps returning -1.
			if (ret != 0) {
				if (mTimeoutTimer != null) {
					mTimeoutTimer.cancel();
				}
				return;
			}
			if (!mConnecting) {
				return;
			}
			if (mTimeoutTimer != null) {
				mTimeoutTimer.cancel();
			}
			mInputStream = mChannel.getInputStream();
			mOutputStream = mChannel.getOutputStream();
			launch();
			Log.i(TAG, "connect thread -");
		}
	}

	/**
	 * Runs on the timer thread. If the streams are still missing, it closes the channel and then
	 * waits, with no time limit, for the connect thread to finish.
	 */
	class ConnectTimeOutTask extends TimerTask {

		@Override
		public void run() {
			if (mChannel == null) {
				return;
			}
			Log.i(TAG, "connect time out task +");
			if (mInputStream == null || mOutputStream == null) {
				// need to close connection
				mChannel.close();
				try {
					Log.i(TAG, "connect thread close before");
					mConnectThread.join();
					Log.i(TAG, "connect thread close after");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, "connect time out task -");
		}

	}
}
