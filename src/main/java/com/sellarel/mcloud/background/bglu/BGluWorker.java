/*
 * A glucose meter worker on a BLE channel. loadclass registers its device descriptor with
 * BFactory. Byte decoding is handed to a BGluProtocal, and each decoded Reply is forwarded to the
 * handler as message 200. No follow-up request is ever returned, so the worker only listens.
 */
package com.sellarel.mcloud.background.bglu;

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

public class BGluWorker extends BTCommunicator
{
	private BGluProtocal mUrineProtocal = new BGluProtocal();
	private Handler mHandler = null;
	/**
	 * Registers OTC_GLU with id 23, a single child id 23, a BLE channel and auto-open, naming this
	 * class as the worker.
	 */
	public static void loadclass()
	{
		MeasureDevice md = new MeasureDevice();
		md.type = DeviceType.OTC_GLU;
		md.deviceId = 23;
		md.childDeviceIds = new int[]{23};
		md.channelType = BFactory.ChannelType.BLE;
		md.isAutoOpen = true;
		md.workerClass = BGluWorker.class;
		BFactory.registerMeasureDevice(md);
	}
	
	@Override
	public Request onNextOperation(Reply reply)
	{
		Message reportMsg = mHandler.obtainMessage();
		reportMsg.what = 200;
		// The low 16 bits hold the parent type and the high 16 bits the device number; for
		// example, device 23 puts 0x17 in the high half. arg2 is 1 for status replies and 2 for
		// results.
		reportMsg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType())) | (BFactory.getDeviceNum(getDeviceType()) << 16);
		reportMsg.arg2 = reply.command;
		HashMap<String, Object> out = new HashMap<String, Object>();
		out.put("status", reply.status);
		out.put("detail", reply.detail);
		reportMsg.obj = out;
		// Sent 100 ms later. Returning null means no next request follows.
		mHandler.sendMessageDelayed(reportMsg, 100);
		return null;
	}
	@Override
	public byte[] pack(Request request)
	{
		return mUrineProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int len, byte[] data)
	{
		return mUrineProtocal.unpack(len, data);
	}

	@Override
	public int getExpiration(int expected)
	{
		return mUrineProtocal.getExpiration(expected);
	}

	@Override
	public boolean isValid(int len, int phaseSize)
	{
		return mUrineProtocal.isValid(len, phaseSize);
	}

	/**
	 * No preparation is needed before an operation.
	 */
	@Override
	public void onPrevOperatrion(HashMap<?, ?> input)
	{
		
	}

	public BGluWorker(Handler handler, IChannel channel)
	{
		super(handler, channel);
		// The handler is also kept here for onNextOperation's reports.
		mHandler = handler;
	}

	@Override
	public DeviceType getDeviceType()
	{
		return DeviceType.OTC_GLU;
	}
	
}
