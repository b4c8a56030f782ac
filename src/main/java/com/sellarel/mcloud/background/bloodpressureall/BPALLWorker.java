/*
 * Registers and drives a BLE worker for a blood-pressure device family, with a BPALLProtocal
 * instance doing packing, unpacking, timeouts and reply matching. loadclass records the
 * description in BFactory under id 13, covering child ids 1, 11, 12 and 13. onNextOperation sends
 * each decoded reply to the Handler as a what-200 message holding a status and detail map, posted
 * 100 ms later, and it returns null rather than a next Request.
 */
package com.sellarel.mcloud.background.bloodpressureall;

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
 * 血压设备合集数据处理类。
 * 
 */
public class BPALLWorker extends BTCommunicator {

	private BPALLProtocal mBPProtocal;

	private Handler mHandler = null;

	@SuppressWarnings("unused")
	private boolean isAuto = true;

	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.BLOOD_PRESSURE_ALL;
		device.deviceId = 13;
		// The child ids include 1, the same id the classic-Bluetooth worker registers, but this
		// description uses the BLE channel.
		device.childDeviceIds = new int[] { 1, 11, 12, 13 };
		device.channelType = BFactory.ChannelType.BLE;

		device.isAutoOpen = true;
		device.workerClass = BPALLWorker.class;
		BFactory.registerMeasureDevice(device);
	}

	public BPALLWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mBPProtocal = new BPALLProtocal();
		mHandler = handler;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> data) {

	}

	@Override
	public Request onNextOperation(Reply reply) {
		int mCmd = reply.command;
		Message msg = mHandler.obtainMessage();

		// arg1 低16位为父设备类型，高16位为设备编号
		msg.what = 200;
		// The low 16 bits hold the parent type and the high 16 the device number; for example,
		// type 2 and number 13 give 2 | 851968 = 851970.
		msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
				| BFactory.getDeviceNum(getDeviceType()) << 16;
		msg.arg2 = reply.command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("status", reply.status);
		// The default charset is used; a null payload reaches the Handler as a null detail.
		data.put("detail", reply.detail == null ? null : new String(
				reply.detail));
		msg.obj = data;
		// Delivery happens 100 ms after the reply is handled.
		mHandler.sendMessageDelayed(msg, 100);

		return null;

	}

	/**
	 * The overrides below delegate unchanged to the protocol instance.
	 */
	@Override
	public byte[] pack(Request request) {
		return mBPProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int expect, byte[] reply) {
		return mBPProtocal.unpack(expect, reply);
	}

	@Override
	public int getExpiration(int cmd) {
		return mBPProtocal.getExpiration(cmd);
	}

	@Override
	public boolean isValid(int send, int get) {
		return mBPProtocal.isValid(send, get);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_PRESSURE_ALL;
	}

}
