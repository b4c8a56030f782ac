/*
 * Registers and drives a BLE blood-oxygen worker whose framing, timeouts and reply matching are
 * all handled by a BOAllProtocal instance. loadclass records a device description in BFactory
 * whose workerClass points back to this class. The constructor keeps the Handler that receives
 * results. onNextOperation turns every decoded reply into a Handler message and returns null
 * instead of a next Request.
 */
package com.sellarel.mcloud.background.bloodoxygentwo;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.bloodoxygenall.BOAllProtocal;

import java.util.HashMap;

/**
 * 功能：血氧<br />
 */
public class BOTWOWorker extends BTCommunicator {

	private BOAllProtocal mBOProtocal;
	
	private Handler mHandler = null;

	/**
	 * Registers the description with BFactory under id 21; childDeviceIds holds only that same id,
	 * and the channel is BLE rather than classic Bluetooth.
	 */
	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.BLOOD_OXYGEN_TWO;
		device.deviceId = 21;
		device.childDeviceIds = new int[] {21};
		device.channelType = BFactory.ChannelType.BLE;

		device.isAutoOpen = true;
		device.workerClass = BOTWOWorker.class;
		BFactory.registerMeasureDevice(device);
	}

	/**
	 * 创建BOTWOWorker的工作者
	 * @param handler 用于回传设备数据
	 * @param channel 通信使用的蓝牙通道
	 */
	public BOTWOWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mBOProtocal = new BOAllProtocal();
		mHandler = handler;
	}

	@Override
	public Request onNextOperation(Reply reply) {
		int mCmd = reply.command;
		switch (mCmd) {

		case 2:
			int battery = reply.status;
			break;

		}

		// arg1 低16位为父设备类型，高16位为设备编号
		// reply.detail为具体二进制数据转化的string型数据。
		Message msg = mHandler.obtainMessage();
		
		msg.what = 200;
		// Packs two values into one int: the parent type sits in the low 16 bits and the device
		// number is shifted into the high 16; for example, parent type 3 and number 21 give 3 |
		// 1376256 = 1376259.
		msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
				| BFactory.getDeviceNum(getDeviceType()) << 16;
		msg.arg2 = reply.command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("status", reply.status);
		// Converts the payload bytes to a String with the platform default charset; a null payload
		// stays null, so receivers must accept a null detail.
		data.put("detail", reply.detail== null? null:new String(reply.detail));
		msg.obj = data;
		
		// Posts the message 100 ms later instead of at once, and each reply gets its own message.
		mHandler.sendMessageDelayed(msg, 100);

		return null;

	}

	/**
	 * The four overrides below pass straight to the shared protocol object, so byte layout, wait
	 * times and reply matching are decided there.
	 */
	@Override
	public byte[] pack(Request request) {
		return mBOProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int expect, byte[] reply) {
		return mBOProtocal.unpack(expect, reply);
	}

	@Override
	public int getExpiration(int cmd) {
		return mBOProtocal.getExpiration(cmd);
	}

	@Override
	public boolean isValid(int send, int get) {
		return mBOProtocal.isValid(send, get);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_OXYGEN_TWO;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> data) {

	}

}
