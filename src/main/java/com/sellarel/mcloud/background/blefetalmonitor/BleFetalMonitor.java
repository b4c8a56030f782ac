/*
 * Connects a BLE fetal heart monitor to the measurement framework: loadclass registers it with
 * BFactory, and the framework then calls pack and unpack on an instance. Every instance shares one
 * static protocol object that owns the decoder, so the object handed out by getActor is the same
 * one pack and unpack use. Start, stop and record-start commands are handled locally and answered
 * at once through the Handler. Other commands return whatever bytes were queued on the protocol.
 */
package com.sellarel.mcloud.background.blefetalmonitor;

import android.os.Handler;
import android.os.Message;

import com.taltavel.lmtpdecorder.frame.FrameInfo;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.util.HashMap;

/**
 * 低功耗蓝牙-胎心测量仪
 * 
 */
public class BleFetalMonitor extends BTCommunicator {

	/**
	 * Static, so it is shared by all instances and exists before any loadclass or constructor
	 * call; callers set it up through getActor.
	 */
	private static BleFetalMonitorProtocal mProtocal = new BleFetalMonitorProtocal();
	private Handler mHandler = null;

	/**
	 * 装载该类对象到工厂中
	 * 
	 */
	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.BLE_FETAL_MONITOR;
		device.deviceId = 18;
		// The device's own id 18 is its only child id.
		device.childDeviceIds = new int[] { device.deviceId };
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = false;
		device.workerClass = BleFetalMonitor.class;
		BFactory.registerMeasureDevice(device);
	}

	/**
	 * 构造函数
	 * 
	 * @param h
	 *            消息回调到App
	 * @param cl
	 *            通道类对象
	 */
	public BleFetalMonitor(Handler h, IChannel cl) {
		super(h, cl);
		mHandler = h;
	}

	/**
	 * 用于外部发送命令的运行时协议类
	 * 
	 * @return 返回运行时协议类
	 */
	public static BleFetalMonitorProtocal getActor() {
		return mProtocal;
	}

	@Override
	public byte[] pack(Request request) {

		// Commands 2, 3 and 6 act on the protocol and post their reply directly, then leave the
		// switch to return null, so no bytes are produced for them.
		switch (request.command) {
		case 2:
			mProtocal.start();
			Reply reply = new Reply();
			reply.command = 2;
			sendReply(reply);
			break;

		case 3:
			mProtocal.stop();
			Reply reply1 = new Reply();
			reply1.command = 3;
			sendReply(reply1);
			break;

		case 6:
			String filename = mProtocal.recordStart();
			Reply reply2 = new Reply();
			reply2.command = 6;
			// The recording path travels as bytes and is turned back into a String in sendReply.
			reply2.detail = filename.getBytes();
			sendReply(reply2);
			break;
		
		default:
			return mProtocal.pack(request);
	
		}
		return null;

	}

	@Override
	public Reply[] unpack(int abilityId, byte[] data) {

		// The protocol feeds the bytes to its decoder and returns null, so decoded results arrive
		// through its DecodeListener rather than as replies.
		return mProtocal.unpack(abilityId, data);
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> param) {

	}

	@Override
	public Request onNextOperation(Reply reply) {
		// Every reply handed back by the framework is posted to the app unchanged.
		sendReply(reply);
		return null;
	}

	/**
	 * 发送命令回复
	 */
	private void sendReply(Reply reply) {
		Message mMessage = mHandler.obtainMessage();
		mMessage.what = 200;
		// The device number goes in the high 16 bits and the parent type in the low bits; for
		// number 3 and parent type 5 that gives (3 << 16) | 5 = 196613.
		mMessage.arg1 = BFactory.getDeviceNum(this.getDeviceType()) << 16
				| BFactory.getParentType(BFactory.getDeviceNum(this
						.getDeviceType()));
		mMessage.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		map.put("detail", reply.detail == null ? null : new String(
				reply.detail));
		mMessage.obj = map;
		// The app receives what = 200 and arg2 = the reply command, with status and detail in the
		// map, 100 ms after posting.
		mHandler.sendMessageDelayed(mMessage, 100);
	}

	@Override
	public int getExpiration(int abilityId) {
		return mProtocal.getExpiration(abilityId);
	}

	@Override
	public boolean isValid(int type, int abilityId) {
		return mProtocal.isValid(type, abilityId);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLE_FETAL_MONITOR;
	}

	// interface
	public interface Callback {

		void dispData(final FrameInfo info);

		void dispServiceStatus(final String status);

		void dispInfor(final String msg);
	}

}
