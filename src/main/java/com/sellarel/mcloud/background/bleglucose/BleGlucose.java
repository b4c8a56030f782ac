/*
 * Registers a BLE glucose meter with BFactory and relays its traffic: pack and unpack pass
 * straight to a per-instance BleGlucoseProtocal. Each reply the framework passes to
 * onNextOperation is forwarded to the app's Handler as a what = 200 message. Unlike the fetal
 * monitor it is registered with isAutoOpen set.
 */
package com.sellarel.mcloud.background.bleglucose;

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

public class BleGlucose extends BTCommunicator {

	private Handler mHandler = null;
	/**
	 * One protocol object per instance, so glucose meter instances do not share protocol state.
	 */
	private BleGlucoseProtocal mProtocal = new BleGlucoseProtocal();

	/**
	 * 装载该类对象到工厂中
	 * 
	 */
	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.BLE_GLU;
		device.deviceId = 24;
		device.childDeviceIds = new int[] { device.deviceId };
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = true;
		device.workerClass = BleGlucose.class;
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
	public BleGlucose(Handler h, IChannel cl) {
		super(h, cl);
		mHandler = h;
	}

	@Override
	public byte[] pack(Request request) {
		return mProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int abilityId, byte[] data) {
		return mProtocal.unpack(abilityId, data);
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> param) {

	}

	@Override
	public Request onNextOperation(Reply reply) {
		Message mMessage = mHandler.obtainMessage();
		mMessage.what = 200;
		// Same packing as the fetal monitor: the device number is shifted into the high 16 bits
		// and ORed with the parent type, so number 2 and parent type 1 give 131073.
		mMessage.arg1 = BFactory.getDeviceNum(this.getDeviceType()) << 16
				| BFactory.getParentType(BFactory.getDeviceNum(this
						.getDeviceType()));
		mMessage.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		// A null detail stays null in the map; otherwise its bytes are decoded into a String.
		map.put("detail", reply.detail == null ? null : new String(
				reply.detail));
		mMessage.obj = map;
		mHandler.sendMessageDelayed(mMessage, 100);
		return null;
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
		return DeviceType.BLE_GLU;
	}
}
