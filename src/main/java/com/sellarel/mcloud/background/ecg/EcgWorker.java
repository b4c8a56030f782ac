/*
 * Pulls stored records from a Holter-type BLE device one request at a time and posts each reply
 * and each finished transfer to a Handler. onPrevOperatrion reads a parameter map and sets the
 * relay mode and the deadlines. After that, each decoded reply reaches onNextOperation, which
 * reports it and builds the next request from mCurrentRelay. The get…Next helpers turn a reply
 * page into the next start position, or into -1 when the transfer is finished or -2 when the page
 * should be ignored. Framing, timeouts and status checks are handed to one EcgProtocal instance.
 */
package com.sellarel.mcloud.background.ecg;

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

public class EcgWorker extends BTCommunicator {

	/**
	 * Builds a descriptor for the Holter type on a BLE channel, with auto-open off, and registers
	 * it with BFactory so this class can be found as its worker.
	 */
	public static void loadclass() {
		MeasureDevice md = new MeasureDevice();
		md.type = DeviceType.HOLTER;
		md.deviceId = 6;
		md.childDeviceIds = new int[] { 6 };
		md.channelType = BFactory.ChannelType.BLE;
		md.isAutoOpen = false;
		md.workerClass = EcgWorker.class;

		BFactory.registerMeasureDevice(md);
	}

	private static final String TAG = "EcgWorker";

	/**
	 * Values of mCurrentRelay; 0 means no relay is running, so the switch in onNextOperation
	 * returns no follow-up request.
	 */
	private static final int RELAY_LIST = 1;
	private static final int RELAY_EVENT = 2;
	private static final int RELAY_ABSTRACT_HEARTRATE = 3;
	private static final int RELAY_DETAIL_HEARTRATE = 4;
	private static final int RELAY_ECG = 5;
	private static final int RELAY_ECG_VRG = 6;
	// 540000ms
	private static final int ECG_RELAY_LEN = 540000;

	private Handler mHandler = null;
	private int mCurrentRelay = 0;
	/**
	 * Number of VRG replies still to wait for before RELAY_ECG_VRG switches to fetching ECG.
	 */
	private long mVRGTimes = 0;
	/**
	 * End gap for detail heart rate; a detail page must end within ECG_RELAY_LEN before it or it
	 * is ignored.
	 */
	private long mHrDeadline = 0;
	private long mECGDeadLine = 0;
	/**
	 * Gap where the next ECG fetch starts; set to -1 once a slice passes mECGDeadLine.
	 */
	private long mECGCurrent = 0;
	private EcgProtocal mEcgProtocal = new EcgProtocal();

	public EcgWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	/**
	 * 中继结束
	 */
	private void relayEnd(int command, long timeStamp) {
		// Posts what=300 after 100 ms, with the device number in the upper 16 bits of arg1, the
		// parent type in the lower 16 bits, the command in arg2 and the timestamp boxed as obj.
		Log.v(TAG, "relayEnd " + command);
		Message msg = mHandler.obtainMessage();
		msg.what = 300;
		msg.arg1 = BFactory.getDeviceNum(getDeviceType()) << 16 | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		msg.arg2 = command;
		msg.obj = timeStamp;
		mHandler.sendMessageDelayed(msg, 100);
	}

	/**
	 * 列表中最新的index
	 * 
	 * @param records
	 */
	private short getListNext(Record[] records) {
		if (records == null) {
			return -1;
		}
		// 已传完
		if (records.length < 18) {
			return -1;
		}
		return records[records.length - 1].recordId;
	}

	/**
	 * 心率中最新的时间戳
	 * 
	 * @param hrs
	 */
	private int getHeartRateNext(HeartRate[] hrs) {
		if (hrs == null) {
			return -1;
		}
		// A page shorter than 90 entries ends the transfer, and a step that does not match the
		// mode returns -2, so the caller sends nothing.
		if (hrs.length < 90) {
			return -1;
		}
		int step = hrs[0].step;
		if (step == 0) {
			return -2;
		}
		if (step == 1 && mCurrentRelay != RELAY_DETAIL_HEARTRATE) {
			return -2;
		}

		if (step == 60 && mCurrentRelay != RELAY_ABSTRACT_HEARTRATE) {
			return -2;
		}
		// The next start is the first entry's gap plus step seconds per entry; for example, step
		// 60 with 90 entries adds 60*1000*90 = 5,400,000.
		long nextTimeStamp = MyTimeStamp.getGapByTimeStamp(hrs[0].timeStamp) + step * 1000 * hrs.length;
		if (step == 1 && nextTimeStamp == mHrDeadline) {
			return -1;
		}
		// For example, with a deadline of 600000 only next values from 60000 to 600000 are
		// accepted; exactly 600000 has already returned -1 as finished.
		if (step == 1 && (nextTimeStamp < mHrDeadline - ECG_RELAY_LEN || nextTimeStamp > mHrDeadline)) {
			return -2;
		}
		return (int) nextTimeStamp;
	}

	/**
	 * 事件没有索引，无法做重复判断，暂略
	 * 
	 * @param events
	 */
	private int getEventNext(Event[] events) {
		Log.v(TAG, "result=" + events);
		if (events == null) {
			return -1;
		}
		Log.v(TAG, "result=" + events.length);
		// 已传完
		if (events.length < 25) {
			return -1;
		}
		return 0;
	}

	private int getEcgNext(EcgSlice slice) {
		if (slice == null) {
			Log.e("ecgOP", "slice is null");
			// A missing slice keeps the position, so the caller asks for the same start again.
			return (int) mECGCurrent;
		}
		if (mCurrentRelay != RELAY_ECG && mCurrentRelay != RELAY_ECG_VRG) {
			Log.e("ecgOP", "mFetchEcgNext is false");
			return -1;
		}

		// Adds four units per sample of each channel; 750 entries over 3 channels give 750*4/3 =
		// 1000.
		long next = MyTimeStamp.getGapByTimeStamp(slice.timeStamp) + slice.ecgChanel.length * 4 / slice.chanel;
		mECGCurrent = next;
		if (next > mECGDeadLine) {
			mECGCurrent = -1;
			Log.e("ecgOP", "mECGDeadLine is " + next);
			return -1;
		}
		return (int) next;
	}

	private Request relayVrg(int gap) {
		// Unlike the other builders, this one scales the gap by 1000 before converting it to a
		// device timestamp.
		byte[] data = IOUtils.intToByteArray(MyTimeStamp.getTimeStampByGap(gap * 1000));
		return new Request(EcgProtocal.CMD.FECTH_LATEST_VRG, data, true);
	}

	private Request relayEvent() {
		byte[] data = IOUtils.intToByteArray(65536);
		return new Request(EcgProtocal.CMD.FECTH_HISTORY_EVENTS, data);
	}

	private Request relayFileList(short startFileId) {
		return new Request(EcgProtocal.CMD.FILE_BROWSE, IOUtils.shortToByteArray(startFileId));
	}

	private Request relayAbstactHeartRate(int gap) {
		byte[] data = IOUtils.intToByteArray(MyTimeStamp.getTimeStampByGap(gap));
		// Overwrites one byte of the encoded timestamp with the step 60, which is the step
		// getHeartRateNext requires in the abstract mode; relayDetailHeartRate does the same with
		// step 1.
		data[3] = 60;
		return new Request(EcgProtocal.CMD.FECTH_HISTORY_HEART_RATE, data);
	}

	private Request relayDetailHeartRate(int gap) {
		byte[] data = IOUtils.intToByteArray(MyTimeStamp.getTimeStampByGap(gap));
		data[3] = 1;
		return new Request(EcgProtocal.CMD.FECTH_HISTORY_HEART_RATE, data);
	}

	private Request relayEcg(int gap) {
		Log.v(TAG, "ECG length start index = " + gap);
		byte[] data = IOUtils.intToByteArray(MyTimeStamp.getTimeStampByGap(gap));
		return new Request(EcgProtocal.CMD.FECTH_HISTORY_ECG, data);
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> param) {
		// Keys are applied in order, so a later key overrides an earlier one: ecgDeadLine forces
		// RELAY_ECG whatever relay chose, and vrgTimes replaces the count of 5. Values must be
		// Integer or Long, or the casts throw.
		if (param == null) {
			return;
		}
		Integer cancel = (Integer) param.get("cancelRelay");
		if (cancel != null) {
			mCurrentRelay = 0;
		}

		Integer relay = (Integer) param.get("relay");
		if (relay != null) {
			// Unlisted codes leave the mode unchanged; RELAY_ABSTRACT_HEARTRATE is reached only
			// after the event relay ends.
			switch (relay) {
			case 15:
				mCurrentRelay = RELAY_LIST;
				break;

			case 56:
				mCurrentRelay = RELAY_EVENT;
				break;

			case 58:
				mCurrentRelay = RELAY_ECG;
				break;
			case 57:
				mCurrentRelay = RELAY_DETAIL_HEARTRATE;
				break;
			case 54:
				mCurrentRelay = RELAY_ECG_VRG;
				mVRGTimes = 5;
				break;
			}
		}

		Long hrdead = (Long) param.get("hrDeadLine");
		if (hrdead != null) {
			mHrDeadline = hrdead;
		}

		Long ecgdead = (Long) param.get("ecgDeadLine");
		if (ecgdead != null) {
			mCurrentRelay = RELAY_ECG;
			mECGDeadLine = ecgdead;
			// The ECG fetch starts 31000 before the deadline; a deadline of 100000 starts it at
			// 69000.
			mECGCurrent = mECGDeadLine - 31000;
		}

		Long vrgTimes = (Long) param.get("vrgTimes");
		if (vrgTimes != null) {
			mVRGTimes = vrgTimes;
		}
	}

	@Override
	public Request onNextOperation(Reply reply) {

		// Every reply is posted as what=200 with its status and detail, before any mode check,
		// including replies the mode then ignores.
		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		msg.arg1 = BFactory.getDeviceNum(DeviceType.HOLTER);
		msg.arg2 = reply.command;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("status", reply.status);
		param.put("detail", reply.detail);
		msg.obj = param;
		mHandler.sendMessageDelayed(msg, 100);

		Log.v(TAG, "onNextOperation next command = " + reply.command);
		// A START_MONITOR reply clears the relay and asks for VRG at gap 0.
		if (reply.command == EcgProtocal.CMD.START_MONITOR) {
			mCurrentRelay = 0;
			return relayVrg(0);
		}
		Log.v(TAG, "onNextOperation mCurrentRelay = " + mCurrentRelay);
		Request request = null;
		switch (mCurrentRelay) {
		case RELAY_LIST:
			// A reply to another command gets no follow-up in this mode.
			if (reply.command != EcgProtocal.CMD.FILE_BROWSE) {
				break;
			}
			Record[] records = null;
			// Only a status of zero or less is decoded; otherwise records stays null and the list
			// relay ends.
			if (reply.status <= 0) {
				records = Record.readArray(reply.detail, 0, reply.detail.length);
			}
			int start = (int) getListNext(records);
			if (start == -1) {
				relayEnd(EcgProtocal.CMD.FILE_BROWSE, 0);
				mCurrentRelay = 0;
			} else {
				request = relayFileList((short) start);
				delay();
			}
			break;
		case RELAY_EVENT:
			if (reply.command != EcgProtocal.CMD.FECTH_HISTORY_EVENTS) {
				break;
			}
			Event[] events = null;
			if (reply.status <= 0) {
				events = Event.readArray(reply.detail, 0, reply.detail.length);
			}
			int ret = getEventNext(events);
			if (ret == -1) {
				relayEnd(EcgProtocal.CMD.FECTH_HISTORY_EVENTS, 0);
				// The end of the events chains straight into abstract heart rate from gap 0.
				mCurrentRelay = RELAY_ABSTRACT_HEARTRATE;
				request = relayAbstactHeartRate(0);
			} else {
				request = relayEvent();
				delay();
			}
			break;
		case RELAY_ABSTRACT_HEARTRATE:
			if (reply.command != EcgProtocal.CMD.FECTH_HISTORY_HEART_RATE) {
				break;
			}
			HeartRate[] hrs = null;
			if (reply.status <= 0) {
				hrs = HeartRate.readArray(reply.detail, 0, reply.detail.length);
			}
			int n = getHeartRateNext(hrs);
			if (n == -1) {
				relayEnd(EcgProtocal.CMD.FECTH_HISTORY_HEART_RATE, 0);
			} else if (n != -2) {
				request = relayAbstactHeartRate(n);
				delay();
			}
			break;
		case RELAY_DETAIL_HEARTRATE:
			if (reply.command != EcgProtocal.CMD.FECTH_HISTORY_HEART_RATE) {
				break;
			}
			HeartRate[] detailhrs = null;
			if (reply.status <= 0) {
				detailhrs = HeartRate.readArray(reply.detail, 0, reply.detail.length);
			}
			int detailnext = getHeartRateNext(detailhrs);
			if (detailnext == -1) {
				// The detail end is reported with command 157 and mHrDeadline as its timestamp.
				relayEnd(157, mHrDeadline);
			} else if (detailnext != -2) {
				request = relayDetailHeartRate(detailnext);
				delay();
			}
			break;
		case RELAY_ECG:
			if (reply.command != EcgProtocal.CMD.FECTH_HISTORY_ECG) {
				break;
			}
			EcgSlice es = null;
			Log.v(TAG, "onNextOperation ecg status = " + reply.status);
			if (reply.status <= 0) {
				es = EcgSlice.read(reply.detail, 0, reply.detail.length);
			}
			Log.v(TAG, "onNextOperation ecg slice = " + es);
			if (es != null) {
				long index = MyTimeStamp.getGapByTimeStamp(es.timeStamp);
				// A slice that starts before mECGCurrent gets no follow-up, and the position is
				// left unchanged.
				if (index < mECGCurrent) {
					return null;
				}
			}

			int ecgnext = getEcgNext(es);
			Log.v(TAG, "onNextOperation ecg next = " + ecgnext);
			if (ecgnext == -1) {
				relayEnd(EcgProtocal.CMD.FECTH_HISTORY_ECG, mECGDeadLine);
			} else {
				request = relayEcg(ecgnext);
				delay();
				Log.v(TAG, "onNextOperation ecg next request = " + request);
			}
			break;
		case RELAY_ECG_VRG:
			switch (reply.command) {
			case EcgProtocal.CMD.FECTH_LATEST_VRG:
				if (reply.status != 0) {
					break;
				}
				// With a count of 5, the sixth successful reply drops it to -1 and switches to ECG
				// at mECGCurrent, if a position exists; before that, no request is returned here.
				mVRGTimes -= 1;
				if (mVRGTimes < 0 && mECGCurrent > 0) {
					mCurrentRelay = RELAY_ECG;
					request = relayEcg((int) mECGCurrent);
					delay();
				}
				Log.v(TAG, "onNextOperation RELAY_ECG_VRG mVRGTimes = " + mVRGTimes);
				break;
			case EcgProtocal.CMD.FECTH_HISTORY_ECG:
				// Each ECG reply in this mode advances mECGCurrent and then asks for VRG again, so
				// ECG and VRG replies alternate.
				if (reply.status == 0) {
					int ret2 = getEcgNext(EcgSlice.read(reply.detail, 0, reply.detail.length));
					if (ret2 == -1) {
						relayEnd(EcgProtocal.CMD.FECTH_HISTORY_ECG, mECGDeadLine);
					}
					Log.v(TAG, "onNextOperation RELAY_ECG_VRG  xx ECG next=" + ret2);
				}
				request = relayVrg(0);
				break;
			}

			break;
		}
		return request;
	}

	private void delay() {
		try {
			// Pauses the calling thread 10 ms before the follow-up request is returned; an
			// interruption is printed and the method returns.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] pack(Request request) {
		if (request.command == EcgProtocal.CMD.FECTH_LATEST_VRG) {
			// Reads the first four parameter bytes back as a timestamp and logs it as a gap in
			// seconds.
			Log.v(TAG, "mdVRG send ="
					+ (int) (MyTimeStamp.getGapByTimeStamp(IOUtils.byteArrayToInt(request.params, 0)) / 1000));
		}
		return mEcgProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int command, byte[] data) {
		// This call and the ones below go to the same EcgProtocal instance that pack uses.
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
		return DeviceType.HOLTER;
	}

	@Override
	public boolean isIgnore(int command, int status) {
		return mEcgProtocal.isIgnore(command, status);
	}
}
