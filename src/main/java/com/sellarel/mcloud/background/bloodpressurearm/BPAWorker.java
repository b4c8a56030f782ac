/*
 * Connects the arm blood pressure monitor to the shared Bluetooth framework. loadclass registers a
 * BLE device descriptor that names this worker. The worker then passes packing, unpacking,
 * timeouts and reply matching to its BPAProtocal. Each decoded reply is posted to the handler as a
 * delayed message.
 */
package com.sellarel.mcloud.background.bloodpressurearm;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.util.HashMap;

public class BPAWorker extends BTCommunicator {

	private Handler mHandler = null;
	private BPAProtocal mBPAProtocal;

	/**
	 * Builds and registers the descriptor for device id 12, which is also its only child id, as
	 * BLE and auto-open, with BPAWorker as the worker class.
	 */
	public static void loadclass() {
		MeasureDevice deviceMeasure = new MeasureDevice();
		deviceMeasure.type = DeviceType.BLOOD_PRESSURE_ARM;
		deviceMeasure.deviceId = 12;
		deviceMeasure.childDeviceIds = new int[] { 12 };
		deviceMeasure.channelType = BFactory.ChannelType.BLE;
		deviceMeasure.isAutoOpen = true;
		deviceMeasure.workerClass = BPAWorker.class;
		BFactory.registerMeasureDevice(deviceMeasure);
	}

	public BPAWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
		mBPAProtocal = new BPAProtocal();
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> oprData) {

	}

	/**
	 * Each reply is forwarded to the UI handler instead of driving a follow-up step, so this
	 * always returns null.
	 */
	@Override
	public Request onNextOperation(Reply reply) {
		int command = reply.command;

		Message message = mHandler.obtainMessage();
		message.what = 200;
		// Puts the device number in the upper 16 bits and the parent type in the lower bits;
		// device number 3 with parent type 1 gives 0x30001.
		message.arg1 = ((BFactory.getDeviceNum(getDeviceType())) << 16) | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		message.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		// The detail bytes are turned back into a String with the platform default charset, the
		// same one getBytes used in unpack.
		map.put("detail", reply.detail == null ? null : new String(reply.detail));

		message.obj = map;
		// The message carries what 200, the command in arg2, and a map with status and detail, and
		// it is delivered after 100 ms.
		mHandler.sendMessageDelayed(message, 100);
		return null;
	}

	@Override
	public byte[] pack(Request request) {
		return mBPAProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int state, byte[] reply) {
		return mBPAProtocal.unpack(state, reply);
	}

	@Override
	public int getExpiration(int code) {
		return mBPAProtocal.getExpiration(code);
	}

	@Override
	public boolean isValid(int rawCommand, int reponseCommand) {
		return mBPAProtocal.isValid(rawCommand, reponseCommand);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_PRESSURE_ARM;
	}

}
