/*
 * Binds the temperature protocol to the shared BTCommunicator machinery. Packing, unpacking,
 * expirations and reply checks are delegated to a TProtocal instance, and each reply is forwarded
 * to the caller's Handler. loadclass must run so that BFactory knows the device and which worker
 * class to create for it.
 */
package com.sellarel.mcloud.background.temperature;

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

public class TWorker extends BTCommunicator {
	private TProtocal mTProtocal = new TProtocal();
	private Handler mHandler = null;
	
	/**
	 * Registers BASE_TEMPERATURE as device 8, with itself as its only child, on a BLE channel that
	 * is opened automatically and served by TWorker.
	 */
	static  public void loadclass(){
		MeasureDevice device = new MeasureDevice(); 
		device.type = DeviceType.BASE_TEMPERATURE;
		device.deviceId = 8;
		device.childDeviceIds = new int[]{8};
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = true;
		device.workerClass = TWorker.class;
		BFactory.registerMeasureDevice(device);
	}
	
	public TWorker(Handler notifier, IChannel channel) {
		super(notifier, channel);

		mHandler = notifier;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> map) {
	}

	/**
	 * Posts message 200 after 100 ms, with arg1 packed as parent type | device number << 16, arg2
	 * set to the command, and obj a map of status and detail. The detail is decoded with the
	 * platform charset, matching the getBytes calls in TProtocal. Returns null rather than a
	 * follow-up Request.
	 */
	@Override
	public Request onNextOperation(Reply reply) {
		int operation = reply.command;
		Message message = mHandler.obtainMessage();
		message.what = 200;
		message.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
				| BFactory.getDeviceNum(getDeviceType()) << 16;
		message.arg2 = reply.command;
		HashMap<Object, Object> results = new HashMap<Object, Object>();
		results.put("status", reply.status);
		results.put("detail", reply.detail == null ? null : new String(reply.detail));
		message.obj = results;

		mHandler.sendMessageDelayed(message, 100);

		return null;
	}

	@Override
	public byte[] pack(Request req) {
		return mTProtocal.pack(req);

	};

	@Override
	public Reply[] unpack(int signature, byte[] response) {
		return mTProtocal.unpack(signature, response);

	};

	@Override
	public int getExpiration(int signature) {
		return mTProtocal.getExpiration(signature);
	}

	@Override
	public boolean isValid(int request, int response) {
		return mTProtocal.isValid(request, response);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BASE_TEMPERATURE;
	}

}
