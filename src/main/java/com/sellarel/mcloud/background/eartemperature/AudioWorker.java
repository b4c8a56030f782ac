/*
 * Drives an ear thermometer over the audio channel by queuing command codes and sending them one
 * at a time through EarTemperatureCommunicater, with retries on timeout. sendTo enqueues a command
 * and schedules CMD_SEND on the static mTryHandler, spaced at least 2000 ms after the previous
 * send. CMD_SEND dequeues, sends and arms a timeout of 8000 ms for command 2, else 4000 ms.
 * Replies posted by the communicater arrive on the same handler, go to the parent handler, cancel
 * the timeout, and schedule the next queued send. The handler reaches the worker only through
 * static mInstance, so just the most recently constructed worker is served, until uninit clears
 * it.
 */
package com.sellarel.mcloud.background.eartemperature;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalravik.core.DebugLog;
import com.dalravik.communicate.AudioCommunicater;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class AudioWorker implements IWorker
{

	private static final String TAG = "EarTemperatureWorker";

	public static void loadclass()
	{
		MeasureDevice devInfo = new MeasureDevice();
		devInfo.type = DeviceType.TEMPERATURE;
		devInfo.deviceId = 0x03;
		devInfo.childDeviceIds = new int[] { 0x03 };
		devInfo.channelType = BFactory.ChannelType.AUDIO;
		devInfo.isAutoOpen = true;

		devInfo.workerClass = AudioWorker.class;
		BFactory.registerMeasureDevice(devInfo);
	}

	private Handler mParentHandler = null;

	private AudioCommunicater mCommunicater = null;

	/**
	 * Filled by sendTo and drained one at a time by CMD_SEND; locked because both paths touch it.
	 */
	private Queue<Integer> mCommandList = new LinkedList<Integer>();

	private int mLastCmd = 0;
	/**
	 * Consecutive timeouts for the current command; reset to 0 on each fresh send.
	 */
	private int mTimeout = 0;

	/**
	 * mLastSendTS spaces sends TIME_SEND_GAP apart; mLastRecvTS keeps a reply within TIME_RECV_GAP
	 * of the last accepted one from scheduling another send.
	 */
	private long mLastSendTS = 0;
	private long mLastRecvTS = 0;

	private boolean mHadReceived = false;

	private static final int CMD_SEND = 1000;
	private static final int CMD_TIME_OUT = 1001;

	private static final int TIME_OUT = 4000;
	private static final int TIME_OUT_MEASURE = 8000;

	private static final int TIME_RECV_GAP = 500;
	private static final int TIME_SEND_GAP = 2000;

	private static Handler mTryHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (null == mInstance) {
				return;
			}
			switch (msg.what) {
			case CMD_SEND: {
				Log.v(TAG, "audiow send CMD_SEND come");
				int cmd = 0;
				synchronized (mInstance.mCommandList) {
					if (!mInstance.mCommandList.isEmpty()) {
						cmd = mInstance.mCommandList.remove();
					}
				}
				// cmd stays 0 when the queue is empty, so nothing is sent and no timeout is armed.
				if (cmd > 0) {
					mInstance.mTimeout = 0;
					mInstance.mLastCmd = cmd;
					mInstance.send(cmd);
					Log.v(TAG, "audiow send CMD_SEND");

					int timeout = TIME_OUT;
					if (2 == cmd) {
						timeout = TIME_OUT_MEASURE;
					}
					mTryHandler.sendEmptyMessageDelayed(CMD_TIME_OUT, timeout);
				}
			}
				break;
			case CMD_TIME_OUT: {
				mInstance.mTimeout++;
				Log.v(TAG, "audiow send CMD_TIME_OUT" + mInstance.mTimeout);
				// The third timeout in a row ends the retries, giving one send plus two resends;
				// no new timeout is armed, so the chain stops here.
				if (mInstance.mTimeout > 2) {
					Log.v(TAG, "audiow send CMD_TIME_OUT failed");
					// 重试多次仍无回复，按是否收到过数据上报不同的失败消息
					int what = 1013;
					if (mInstance.mHadReceived) {
						what = 1014;
					}
					DebugLog.sendMessage(TAG, mInstance.mParentHandler, what, 0, 0, null);
				} else {
					Log.v(TAG, "audiow send CMD_TIME_OUT resend");
					mInstance.send(mInstance.mLastCmd);
					int timeout = TIME_OUT;
					if (2 == mInstance.mLastCmd) {
						timeout = TIME_OUT_MEASURE;
					}
					mTryHandler.sendEmptyMessageDelayed(CMD_TIME_OUT, timeout);
				}
			}
				break;
			case 200:
			case 1012: {
				// Messages with both args 0 are dropped before reaching the parent.
				if (0 == msg.arg1 && 0 == msg.arg2) {
					return;
				}
				Log.v(TAG, "audiow MSG REPLY" + mInstance.mLastCmd + "what=" + msg.what + "arg1=" + msg.arg1);
				mInstance.onReplyed(msg);
				if (System.currentTimeMillis() - mInstance.mLastRecvTS > TIME_RECV_GAP) {
					Log.v(TAG, "audiow MSG send");
					mInstance.mLastRecvTS = System.currentTimeMillis();
					// A reply 1500 ms after the last send schedules the next command 500 ms later;
					// after 2500 ms the difference is negative and it runs at once.
					long diff = TIME_SEND_GAP - (mInstance.mLastRecvTS - mInstance.mLastSendTS);
					if (diff < 0) {
						diff = 0;
					}

					mTryHandler.sendEmptyMessageDelayed(CMD_SEND, diff);
				}
			}
				break;
			case 1013: {
				Log.v(TAG, "audiow MSG msg_socket_connect_failed");
				mInstance.onReplyed(msg);
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private static AudioWorker mInstance = null;

	public AudioWorker(Context context, Handler parent)
	{
		Log.v(TAG, "audiow worker create+ ");
		mInstance = this;
		mParentHandler = parent;
		// The communicater posts decoded frames to mTryHandler, so replies enter the same switch
		// as the timers.
		mCommunicater = new EarTemperatureCommunicater(context, mTryHandler);
		Log.v(TAG, "audiow worker create - ");
	}

	@Override
	public int init(String accountId, int deviceId)
	{
		Log.v(TAG, "audiow init + ");
		// Queues command 1 as the first exchange.
		sendTo(1, null);
		Log.v(TAG, "audiow init - ");
		return 0;
	}

	@Override
	public int sendTo(int cmd, HashMap<?, ?> info)
	{
		synchronized (mCommandList) {
			mCommandList.add(cmd);
		}
		// Same 2000 ms spacing: if the last send was 800 ms ago, the send runs in 1200 ms.
		// While a command awaits its reply or a send is pending, the reply handler dequeues it.
		if (mTryHandler.hasMessages(CMD_TIME_OUT) || mTryHandler.hasMessages(CMD_SEND)) {
			return 0;
		}
		long diff = TIME_SEND_GAP - (System.currentTimeMillis() - mLastSendTS);
		if (diff < 0) {
			diff = 0;
		}
		mTryHandler.sendEmptyMessageDelayed(CMD_SEND, diff);
		return 0;
	}

	@Override
	public int uninit()
	{
		Log.v(TAG, "audiow uninit +");
		mTryHandler.removeMessages(CMD_SEND);
		mTryHandler.removeMessages(CMD_TIME_OUT);

		mCommunicater.release();
		mCommunicater = null;

		synchronized (mCommandList) {
			mCommandList.clear();
			mCommandList = null;
		}
		// Cleared last so the static handler ignores any message still arriving.
		mInstance = null;
		Log.v(TAG, "audiow uninit - ");
		return 0;
	}

	private void send(int cmd)
	{
		Log.v(TAG, "audiow send + = " + cmd);
		// Recorded before starting so both spacing calculations measure from this send.
		mLastSendTS = System.currentTimeMillis();
		mCommunicater.start(cmd);
		Log.v(TAG, "audiow send - = " + cmd);
	}

	private void onReplyed(Message msg)
	{
		mHadReceived = true;
		DebugLog.sendMessage(TAG, mInstance.mParentHandler, msg.what, msg.arg1, msg.arg2, msg.obj);

		// Cancels the pending timeout so the command is not resent.
		mTryHandler.removeMessages(CMD_TIME_OUT);
	}

	@Override
	public int sendRelayTo(int cmd, HashMap<?, ?> info)
	{
		return 0;
	}

	@Override
	public int cancelRelay(int cmd)
	{
		return 0;
	}

}
