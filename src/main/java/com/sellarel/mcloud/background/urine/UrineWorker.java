/*
 * Registers the urine analyser with BFactory and serves its link. Client commands 1 to 3 are
 * packed into fixed frames, and received bytes are decoded by Decode as device 7. Each decoded
 * reply is posted to the service handler, and no follow-up request is returned.
 */
package com.sellarel.mcloud.background.urine;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;

/**
 * The BLE urine analyser ("EMP-Ui", device 7): 1 asks the device id, 2 starts a strip, 3 stops.
 * Its answers (id, the 60 s countdown as code 4, the item values as code 2) go to the client as
 * what 200 with the raw payload bytes as detail, which the urinalysis screens read.
 */
public class UrineWorker extends BTCommunicator {

	private Handler mHandler;

	public UrineWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	/**
	 * BFactory only knows this device after this runs. It registers id 7 as its own only child, on
	 * a BLE channel, with auto-open set.
	 */
	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.URINE_ANALYSIS;
		device.deviceId = 0x07;
		device.childDeviceIds = new int[] { 0x07 };
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = true;
		device.workerClass = UrineWorker.class;
		BFactory.registerMeasureDevice(device);
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> args) {
	}

	@Override
	public Request onNextOperation(Reply reply) {
		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		// arg1 holds the device number in its high 16 bits and that number's parent type in its
		// low bits, and arg2 holds the command replied to.
		msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16)
				| BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		msg.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		map.put("detail", reply.detail);
		msg.obj = map;
		// The message is posted 100 ms later. Returning null means no further request is queued.
		mHandler.sendMessageDelayed(msg, 100);
		return null;
	}

	@Override
	public byte[] pack(Request request) {
		// Commands 1, 2 and 3 map to the frames with codes 0x01, 0x09 and 0x03. Any other command
		// packs to null.
		int[] command = null;
		switch (request.command) {
			case 1:
				command = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
				break;
			case 2:
				command = BluetoothUtils.MEASURE_CMD_START_TEST;
				break;
			case 3:
				command = BluetoothUtils.MEASURE_CMD_STOP;
				break;
			default:
				break;
		}
		return command == null ? null : BluetoothUtils.intArrayToByte(command);
	}

	@Override
	public Reply[] unpack(int command, byte[] data) {
		// A null read gives null rather than an empty reply array.
		return data == null ? null : Decode.decode(data, data.length, 7);
	}

	@Override
	public int getExpiration(int command) {
		// The same expiration, 3000, applies to every command.
		return 3000;
	}

	@Override
	public boolean isValid(int command, int recv) {
		// A reply is valid only when its command equals the one sent.
		return command == recv;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.URINE_ANALYSIS;
	}
}
