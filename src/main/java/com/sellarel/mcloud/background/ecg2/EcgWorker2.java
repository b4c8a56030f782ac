/*
 * Downloads history data page by page from a BLE Holter ECG device. onPrevOperatrion receives a
 * map that picks the active relay (file list, events, detailed heart rate or ECG) and sets the
 * deadlines. onNextOperation is then called with each device reply. It posts the reply to the
 * handler, decodes it, and uses the get*Next helpers to either build the next paged request or
 * post an end message through relayEnd. Framing and timeouts are delegated to EcgProtocal2.
 */
package com.sellarel.mcloud.background.ecg2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.background.ecg.data.Record;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.MyTimeStamp;

import java.util.HashMap;

public class EcgWorker2 extends BTCommunicator {

	private static final String TAG = null;

	private Handler mHandler = null;

	private boolean mVRGRefetch = false;

	/**
	 * Holds which paged download is running; 0 means none. A reply whose command does not belong
	 * to the active relay produces no request.
	 */
	private int mCurrentRelay = 0;

	private int mVRGIndex = 0;

	private long mVRGDeadLine = 0;

	private long mHrDeadline = 0;

	/**
	 * The ECG fetch stops once a slice would end past mECGDeadLine. mECGCurrent is where the last
	 * accepted slice ended, and any slice starting before it is dropped as stale.
	 */
	private long mECGDeadLine = 0;
	private long mECGCurrent = 0;

	private static final int RELAY_ECG = 5;

	private static final int RELAY_LIST = 1;

	private static final int RELAY_EVENT = 2;

	private static final int RELAY_ABSTRACT_HEARTRATE = 3;

	private static final int RELAY_DETAIL_HEARTRATE = 4;

	/**
	 * Width of the window below mHrDeadline where a detailed heart-rate page may end, in the same
	 * gap units as that deadline.
	 */
	private static final int ECG_RELAY_LEN = 540000;

	private EcgProtocal2 mEcgProtocal = new EcgProtocal2();

	/**
	 * Registers this worker with BFactory as device 206 on a BLE channel, with no auto-open.
	 */
	public static void loadclass() {
		MeasureDevice work = new MeasureDevice();
		work.type = DeviceType.HOLTER2;
		work.deviceId = 206;
		work.childDeviceIds = new int[] { 206 };
		work.channelType = BFactory.ChannelType.BLE;
		work.isAutoOpen = false;
		work.workerClass = EcgWorker2.class;
		BFactory.registerMeasureDevice(work);
	}

	public EcgWorker2(Handler hander, IChannel channel) {
		super(hander, channel);
		mHandler = hander;
	}

	/**
	 * Posts message 300 after 100 ms. arg1 packs the device number into the high 16 bits and its
	 * parent type into the low bits, arg2 is the finished operation, and obj is the deadline boxed
	 * as a Long.
	 */
	private void relayEnd(int operation, long vrgDeadline) {
		Log.v(TAG, "relayEnd " + operation);
		Message msg = mHandler.obtainMessage();
		msg.what = 300;
		msg.arg1 = BFactory.getDeviceNum(getDeviceType()) << 16 | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		msg.arg2 = operation;
		msg.obj = vrgDeadline;
		mHandler.sendMessageDelayed(msg, 100);
	}

	/**
	 * Fewer than 18 records means the last page, so -1 is returned. Otherwise the last record's id
	 * becomes the cursor for the next FILE_BROWSE, e.g. a full page ending at id 42 requests from
	 * 42.
	 */
	private short getListNext(Record[] record) {

		if (record == null) {
			return -1;
		}

		if (record.length < 18) {
			return -1;
		}

		return record[record.length - 1].recordId;
	}

	/**
	 * Returns -1 when finished and -2 when the page does not fit the current relay, otherwise the
	 * next start gap. A full page has 90 entries, and the next start is the first entry's gap plus
	 * step*1000*count. With step 1 that adds 90000, and landing exactly on mHrDeadline ends the
	 * download. Any result outside [mHrDeadline-540000, mHrDeadline] is rejected.
	 */
	private int getHeartRateNext(HeartRate[] heartRate) {
		if (heartRate == null) {
			return -1;
		}

		if (heartRate.length < 90) {
			return -1;
		}
		int step = heartRate[0].step;
		if (step == 0) {
			return -2;
		}
		if (step == 1 && mCurrentRelay != RELAY_DETAIL_HEARTRATE) {
			return -2;
		}
		if (step == 60 && mCurrentRelay != RELAY_ABSTRACT_HEARTRATE) {
			return -2;
		}
		long next = MyTimeStamp.getGapByTimeStamp(heartRate[0].timeStamp) + step * 1000 * heartRate.length;

		if (step == 1 && next == mHrDeadline) {
			return -1;
		}

		if (step == 1 && (next < mHrDeadline - ECG_RELAY_LEN || next > mHrDeadline)) {
			return -2;
		}

		return (int) next;
	}

	/**
	 * Fewer than 25 events ends the event download. Otherwise 0 asks for one more event page.
	 */
	private int getEventNext(Event[] result) {
		Log.v(TAG, "result=" + result);
		if (result == null) {
			return -1;
		}
		Log.v(TAG, "result=" + result.length);
		if (result.length < 25) {
			return -1;
		}
		return 0;
	}

	/**
	 * A null slice retries from mECGCurrent. Otherwise the slice's start gap is advanced by
	 * ecgChanel.length*4/chanel, e.g. 500 values over 2 channels adds 1000. The result is stored
	 * as the new mECGCurrent, and -1 is returned once it passes the deadline.
	 */
	private int getEcgNext(EcgSlice result) {
		if (result == null) {
			Log.e("ecgOP", "slice is null");
			return (int) mECGCurrent;
		}
		if (mCurrentRelay != RELAY_ECG) {
			Log.e("ecgOP", "mFetchEcgNext is false");
			return -1;
		}

		long next = MyTimeStamp.getGapByTimeStamp(result.timeStamp) + (result.ecgChanel.length * 4 / result.chanel);
		mECGCurrent = next;
		if (next > mECGDeadLine) {
			Log.e("ecgOP", "mECGDeadLine is " + next);
			return -1;
		}

		return (int) next;
	}

	/**
	 * Unlike the other requests, the gap is multiplied by 1000 before being converted to a device
	 * timestamp.
	 */
	private Request relayVrg(int next) {
		byte[] params = IOUtils.intToByteArray(MyTimeStamp.getTimeStampByGap(next * 1000));
		return new Request(EcgProtocal2.CMD.FECTH_LATEST_VRG, params, true);
	}

	private Request relayEvent() {
		int size = 65536;
		byte[] params = IOUtils.intToByteArray(size);
		return new Request(EcgProtocal2.CMD.FECTH_HISTORY_EVENTS, params);
	}

	private Request relayFileList(short next) {
		return new Request(EcgProtocal2.CMD.FILE_BROWSE, IOUtils.shortToByteArray(next));
	}

	/**
	 * The fourth byte of the encoded timestamp is replaced by the step 60, which is the step
	 * getHeartRateNext requires for this relay.
	 */
	private Request relayAbstactHeartRate(int next) {
		byte[] params = IOUtils.intToByteArray(MyTimeStamp.getTimeStampByGap(next));
		params[3] = 60;
		return new Request(EcgProtocal2.CMD.FECTH_HISTORY_HEART_RATE, params);
	}

	/**
	 * The same encoding is used with step 1 for detailed heart rate.
	 */
	private Request relayDetailHeartRate(int next) {
		byte[] params = IOUtils.intToByteArray(MyTimeStamp.getTimeStampByGap(next));
		params[3] = 1;
		return new Request(EcgProtocal2.CMD.FECTH_HISTORY_HEART_RATE, params);
	}

	private Request relayEcg(int next) {
		Log.v(TAG, "ECG length start index = " + next);
		byte[] params = IOUtils.intToByteArray(MyTimeStamp.getTimeStampByGap(next));
		return new Request(EcgProtocal2.CMD.FECTH_HISTORY_ECG, params);
	}

	/**
	 * Keys are applied in order. cancelRelay clears the relay first, a recognised relay code (15,
	 * 56, 57 or 58) then sets it, and ecgDeadLine forces the ECG relay whatever came before. The
	 * abstract heart-rate relay cannot be chosen here; it only follows the event relay.
	 */
	@Override
	public void onPrevOperatrion(HashMap<?, ?> map) {
		if (map == null) {
			return;
		}

		Integer cancelRelay = (Integer) map.get("cancelRelay");

		if (cancelRelay != null) {
			mCurrentRelay = 0;
		}

		Object relay = map.get("relay");
		if (relay != null) {
			switch ((Integer) relay) {
			case 15:
				mCurrentRelay = RELAY_LIST;
				break;
			case 56:
				mCurrentRelay = RELAY_EVENT;
				break;
			case 57:
				mCurrentRelay = RELAY_DETAIL_HEARTRATE;
				break;
			case 58:
				mCurrentRelay = RELAY_ECG;
				break;
			}
		}

		Object vrgRefetch = map.get("vrgRefetch");
		if (vrgRefetch != null) {
			mVRGRefetch = (Boolean) vrgRefetch;
		}

		Object vrgDeadLine = map.get("vrgDeadLine");
		if (vrgDeadLine != null) {
			mVRGDeadLine = (Long) vrgDeadLine;
		}

		Object vrgIndex = map.get("vrgIndex");
		if (vrgIndex != null) {
			mVRGIndex = (Integer) vrgIndex;
		}

		Object hrDeadLine = map.get("hrDeadLine");
		if (hrDeadLine != null) {
			mHrDeadline = (Long) hrDeadLine;
		}

		Object ecgDeadLine = map.get("ecgDeadLine");
		if (ecgDeadLine != null) {
			mCurrentRelay = RELAY_ECG;
			mECGDeadLine = (Long) ecgDeadLine;
			// The ECG fetch starts 31000 before the deadline.
			mECGCurrent = mECGDeadLine - 31000L;
		}

	}

	@Override
	public Request onNextOperation(Reply reply) {
		// Every reply's status and detail are posted as message 200 before the reply is examined.
		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		msg.arg1 = BFactory.getDeviceNum(getDeviceType());
		msg.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		map.put("detail", reply.detail);
		msg.obj = map;
		mHandler.sendMessageDelayed(msg, 100);
		Log.v(TAG, "onNextOperation next command = " + reply.command);
		// A START_MONITOR reply clears any relay and asks for the latest VRG from gap 0.
		if (reply.command == EcgProtocal2.CMD.START_MONITOR) {
			mCurrentRelay = 0;
			return relayVrg(0);
		}

		Request request = null;

		switch (mCurrentRelay) {
		case RELAY_LIST:
			if (reply.command != EcgProtocal2.CMD.FILE_BROWSE) {
				break;
			}
			Record[] record = null;
			// A status of 0 or below is decoded. Any other status leaves null, which the helper
			// treats as the end of the relay.
			if (reply.status <= 0) {
				record = Record.readArray(reply.detail, 0, reply.detail.length);
			}
			short next = getListNext(record);
			if (next == -1) {
				relayEnd(EcgProtocal2.CMD.FILE_BROWSE, 0);
				// Clearing the relay makes later replies produce no request.
				mCurrentRelay = 0;
			} else {
				request = relayFileList(next);
				delay();
			}
			break;
		case RELAY_EVENT:
			if (reply.command != EcgProtocal2.CMD.FECTH_HISTORY_EVENTS) {
				break;
			}
			Event[] result = null;
			if (reply.status <= 0) {
				result = Event.readArray(reply.detail, 0, reply.detail.length);
			}
			int nextevent = getEventNext(result);
			if (nextevent == -1) {
				relayEnd(EcgProtocal2.CMD.FECTH_HISTORY_EVENTS, 0);
				// When the event pages end, the worker moves straight on to abstract heart rate
				// from gap 0.
				mCurrentRelay = RELAY_ABSTRACT_HEARTRATE;
				request = relayAbstactHeartRate(0);
			} else {
				request = relayEvent();
				delay();
			}
			break;
		case RELAY_ABSTRACT_HEARTRATE:
			if (reply.command != EcgProtocal2.CMD.FECTH_HISTORY_HEART_RATE) {
				break;
			}
			HeartRate[] heartRate = null;
			if (reply.status <= 0) {
				heartRate = HeartRate.readArray(reply.detail, 0, reply.detail.length);
			}
			int nextheartRate = getHeartRateNext(heartRate);
			if (nextheartRate == -1) {
				// The relay is left set after the end message is posted.
				relayEnd(EcgProtocal2.CMD.FECTH_HISTORY_HEART_RATE, 0);
			} else if (nextheartRate == -2) {
				// unexpected data: send no further request
			} else {
				request = relayAbstactHeartRate(nextheartRate);
				delay();
			}
			break;
		case RELAY_DETAIL_HEARTRATE:
			if (reply.command != EcgProtocal2.CMD.FECTH_HISTORY_HEART_RATE) {
				break;
			}
			HeartRate[] heartRateAll = null;
			if (reply.status <= 0) {
				heartRateAll = HeartRate.readArray(reply.detail, 0, reply.detail.length);
			}
			int nextheartRateAll = getHeartRateNext(heartRateAll);
			if (nextheartRateAll == -1) {
				// The end of the detailed heart-rate download is posted as operation 157, with
				// mHrDeadline in obj.
				relayEnd(157, mHrDeadline);
			} else if (nextheartRateAll == -2) {
				// unexpected data: send no further request
			} else {
				request = relayDetailHeartRate(nextheartRateAll);
				delay();
			}
			break;
		case RELAY_ECG:
			if (reply.command != EcgProtocal2.CMD.FECTH_HISTORY_ECG) {
				break;
			}
			EcgSlice result1 = null;
			Log.v(TAG, "onNextOperation ecg status = " + reply.status);
			if (reply.status <= 0) {
				result1 = EcgSlice.read(reply.detail, 0, reply.detail.length);
			}
			Log.v(TAG, "onNextOperation ecg slice = " + result1);
			// A slice starting before mECGCurrent returns null at once, so no request follows it.
			if (result1 != null && MyTimeStamp.getGapByTimeStamp(result1.timeStamp) < mECGCurrent) {
				return null;
			}
			int nextECG = getEcgNext(result1);
			Log.v(TAG, "onNextOperation ecg next = " + nextECG);
			if (nextECG == -1) {
				relayEnd(EcgProtocal2.CMD.FECTH_HISTORY_ECG, mECGDeadLine);
			} else {
				request = relayEcg(nextECG);
				delay();
				Log.v(TAG, "onNextOperation ecg next request = " + request);
			}
			break;
		default:
			break;
		}
		return request;
	}

	/**
	 * Waits 10 ms on the calling thread before the next request is returned. An interrupt is
	 * printed and otherwise ignored.
	 */
	private void delay() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] pack(Request request) {
		if (request.command == EcgProtocal2.CMD.FECTH_LATEST_VRG) {
			// Reverses relayVrg's conversion so the VRG start can be logged in its original units.
			int time = (int) (MyTimeStamp.getGapByTimeStamp(IOUtils.byteArrayToInt(request.params, 0)) / 1000);
			Log.v(TAG, "mdVRG send =" + time);
		}
		return mEcgProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int command, byte[] data) {
		return mEcgProtocal.unpack(command, data);
	}

	@Override
	public int getExpiration(int command) {
		return mEcgProtocal.getExpiration(command);
	}

	@Override
	public boolean isValid(int command, int status) {
		return mEcgProtocal.isValid(command, status);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.HOLTER2;
	}

	@Override
	public boolean isIgnore(int deviceType, int data) {
		return mEcgProtocal.isIgnore(deviceType, data);
	}
}
