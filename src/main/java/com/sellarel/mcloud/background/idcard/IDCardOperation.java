package com.sellarel.mcloud.background.idcard;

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

/**
 * The Bluetooth ID card reader ("CVR-100B", device 100) as the measuring service opens it: the
 * commands a client sends are written as they are (the bytes in args "data"), and what the reader
 * answers goes back as what 200 with the raw bytes as detail. The contact screens decode the card
 * with IDCReader.
 */
public class IDCardOperation extends BTCommunicator {

	private Handler mHandler;

	public IDCardOperation(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.ID_CARD;
		device.deviceId = 100;
		device.childDeviceIds = new int[] { 100 };
		device.channelType = BFactory.ChannelType.BT_2;
		device.isAutoOpen = true;
		device.workerClass = IDCardOperation.class;
		BFactory.registerMeasureDevice(device);
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> args) {
	}

	@Override
	public Request onNextOperation(Reply reply) {
		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16) | BFactory.getDeviceNum(getDeviceType());
		msg.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		map.put("detail", reply.detail);
		msg.obj = map;
		mHandler.sendMessage(msg);
		return null;
	}

	@Override
	public byte[] pack(Request request) {
		return request.params;
	}

	/** Everything read is one reply to the last command. */
	@Override
	public Reply[] unpack(int command, byte[] data) {
		Reply reply = new Reply();
		reply.command = command;
		reply.status = 0;
		reply.detail = data;
		reply.length = data == null ? 0 : data.length;
		return new Reply[] { reply };
	}

	@Override
	public int getExpiration(int command) {
		return 3000;
	}

	@Override
	public boolean isValid(int command, int recv) {
		return command == recv;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.ID_CARD;
	}
}
