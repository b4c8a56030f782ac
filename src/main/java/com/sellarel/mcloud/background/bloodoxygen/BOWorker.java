/*
 * Registers the blood oxygen device (id 0x02, BT_2 channel, auto-open) with BFactory and acts as
 * its BTCommunicator. Framing, timeouts and reply matching are handed to a private BOAllProtocal.
 * onNextOperation turns every decoded Reply into a Handler message with what 200, the last command
 * in arg2 and a status/detail map in obj, posted 100 ms later.
 */
package com.sellarel.mcloud.background.bloodoxygen;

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

public class BOWorker extends BTCommunicator {

	private Handler mHandler = null;

	/**
	 * Each worker owns its protocol instance, so the serial number it remembers for skipping
	 * repeated packets is not shared with other workers.
	 */
	private BOAllProtocal mBOProtocal = new BOAllProtocal();

	public BOWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	public static void loadclass() {
		MeasureDevice t = new MeasureDevice();
		t.type = DeviceType.BLOOD_OXYGEN;
		t.deviceId = 0x02;
		t.childDeviceIds = new int[] { 0x02 };
		t.channelType = BFactory.ChannelType.BT_2;
		t.isAutoOpen = true;
		t.workerClass = BOWorker.class;
		BFactory.registerMeasureDevice(t);
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> map) {
		// do nothing
	}

	@Override
	public Request onNextOperation(Reply reply) {
		switch (reply.command) {
		case 2:
			@SuppressWarnings("unused")
			int t = reply.status;// 这个状态，作为给异常的一个标记
			break;
		default:
			break;
		}
		Message msg = mHandler.obtainMessage();
		// arg1 holds the device number in the upper 16 bits and the parent type in the lower bits,
		// e.g. device number 3 and parent type 1 give 0x00030001.
		msg.what = 200;
		// 设备号放在高16位，父类型放在低位
		msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16)
				| (BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))) ;
		msg.arg2 = reply.command;// 上一个命令
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);// 命令的执行结果
		// Detail bytes are turned back into text with the platform default charset; a null detail
		// stays null in the map.
		map.put("detail", reply.detail == null ? null : new String(reply.detail));

		msg.obj = map;
		mHandler.sendMessageDelayed(msg, 100);
		// No follow-up Request is produced; results leave only through the Handler.
		return null;
	}

	@Override
	public byte[] pack(Request request) {
		return mBOProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int command, byte[] buf) {
		return mBOProtocal.unpack(command, buf);
	}

	@Override
	public int getExpiration(int command) {
		return mBOProtocal.getExpiration(command);
	}

	@Override
	public boolean isValid(int command, int out_cmd) {
		return mBOProtocal.isValid(command, out_cmd);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_OXYGEN;
	}
}
