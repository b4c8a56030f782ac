/*
 * Drives a single-channel ECG device through the MeasureServiceManager hub, as a singleton built
 * around a state machine. Hub callbacks arrive in onMessage, which keeps only messages tagged 206
 * and routes connection events and command results through ResponseHandler. ResponseHandler in
 * turn feeds the current MonitorState's onCommand, and states change through transitionTo and
 * setState, which announce the new state code to listeners. A Handler created by openDevice drives
 * the periodic work: heartbeats until a connection is made, polling of the machine state, and
 * fetching of the latest wave, with the current state's onExit run after every handled message.
 * Parsed waves are filtered, scored for signal quality, analyzed by RecordDataCache and broadcast
 * to registered fragments as message 514, whose arg1 packs the record number and the command code.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.setting.PermissionHelper;
import com.sellarel.cloud.measure.MeasureServiceManager;
import com.sellarel.cloud.measure.electrocardiogram.graph.ByteUtil;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.EcgHistoryMap;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.ecg.EcgLogReporter;
import com.sellarel.mcloud.background.ecg.data.EcgWave;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.VRG;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class EcgMonitor implements MeasureServiceManager.MessageListener {
	/**
	 * Machine-state polling period, in ms, used after each poll in processMessage.
	 */
	private final static int FETCH_LATEST_VRG_INTERVAL = 1000 * 30;
	/**
	 * If no wave reply has arrived for longer than this, processMessage queues an extra wave
	 * fetch.
	 */
	private final static int FETCH_LATEST_VRG_DATA_TIME_OUT = 1000 * 15;
	/**
	 * Heartbeat retry delays: getRetryInterval uses the first for attempts 1 to 3 and the second
	 * after that.
	 */
	private final static int START_RETRY_INTERVAL0 = 1000 * 15;
	private final static int START_RETRY_INTERVAL1 = 1000 * 30;
	/**
	 * Handler message codes used by processMessage; codes 512 and 513 are also posted directly as
	 * literal numbers.
	 */
	private final static int MSG_SEND_HEART_BEAT = 0x100;
	private final static int MSG_FETCH_LATEST_VRG = 0x101;

	/**
	 * While true, configure returns without storing the data source or sending anything.
	 */
	public boolean mPaused = false;

	/**
	 * Base of the connection states. Each default method logs the call and does nothing, so a
	 * request a state doesn't override is dropped; measure then returns 0.
	 */
	abstract class MonitorState {
		/**
		 * Installs the new state first and then calls the new state's onExit, which serves as its
		 * entry step. For example, entering ConnectedState schedules a machine-state fetch one
		 * second later.
		 */
		public void transitionTo(MonitorState newState) {
			setState(newState);
			newState.onExit();
		}

		public void open() {
			Log.v("", "err: open in " + getStateName());
		}

		public int measure() {
			Log.v("", "err: measure in " + getStateName());
			Log.i("", "[monitor start] in " + getStateName() + " state. No action fired.");
			return 0;
		}

		public void cancelMeasure() {
			Log.v("", "err: cancel measure in " + getStateName());
			Log.i("", "[monitor stop] cancelMeasure in MonitorQueryState state");
		}

		public void close() {
			Log.v("", "err: close in " + getStateName());
		}

		/**
		 * For codes 54 and 55, result 0 means obj holds parsed data from parseResponse, and result
		 * 1 marks an acknowledgement from onCommandAck with obj null.
		 */
		public abstract void onCommand(int what, int result, Object obj);

		public abstract void onExit();

		public abstract String getStateName();
	}

	// in idle state. No socket opened
	class IdleState extends MonitorState {
		/**
		 * Set by open and cleared by any connection result; while it is set, getStateCode reports
		 * 1 instead of 0.
		 */
		public boolean mOpened = false;

		@Override
		public void open() {
			// The first heartbeat goes out at once; processMessage then keeps rescheduling it with
			// getRetryInterval.
			mHandler.sendEmptyMessage(MSG_SEND_HEART_BEAT);
			mOpened = true;
		}

		@Override
		public void onCommand(int what, int Result, Object obj) {
			Log.v("", "IdleState BluetoothMessage.msg_socket_connected " + what);
			switch (what) {
			// 240 is the connected code that onMessage derives from hub event 1012. The retry
			// counter and ringtone are reset before entering ConnectedState, and heartbeats are
			// cancelled only after the transition.
			case 240:
				Log.v("", "STATE_CONNECTED");
				Log.v("", "IdleState BluetoothMessage.SOCKET_CREATE_OK ");
				mOpened = false;
				resetStatus();
				mRetryCount = 0;
				if (mRingtone != null)
					mRingtone.stop();
				transitionTo(new ConnectedState());

				mHandler.removeMessages(MSG_SEND_HEART_BEAT);
				LogFile.write("EVENT: connect succeed...");
				break;
			// Any failure code returns to plain idle, so listeners get state code 0 again.
			case 241:
			case 242:
			case 243:
			case 245:
				mOpened = false;
				notifyStateChanged();
				onExit();
				LogFile.write("EVENT: connect failed...");
				break;
			}
		}

		@Override
		public void close() {
			// Asks the hub to disconnect but stays in this state.
			sendDisconnect();
		}

		@Override
		public void onExit() {
		}

		@Override
		public String getStateName() {
			return "idle";
		}
	}

	// in disconnected state. Socket opened but not connected
	class DisconnectedState extends MonitorState {
		@Override
		public void open() {
			// Restarts heartbeats to reconnect; the other states call this right after moving to
			// DisconnectedState.
			mHandler.sendEmptyMessage(MSG_SEND_HEART_BEAT);
		}

		@Override
		public void close() {
			// Returns to idle without sending a disconnect.
			transitionTo(new IdleState());
		}

		@Override
		public void onCommand(int what, int Result, Object obj) {
			switch (what) {
			// connected
			case 240:
				Log.v("", "STATE_CONNECTED");
				resetStatus();
				mRetryCount = 0;
				if (mRingtone != null)
					mRingtone.stop();
				transitionTo(new ConnectedState());

				mHandler.removeMessages(MSG_SEND_HEART_BEAT);
				LogFile.write("EVENT: connect succeed...");
				break;

			// disconnected
			case 241:
			case 243:
			case 245:
				// Unlike IdleState, this state ignores 242. The other failures only clear pending
				// fetches, and any heartbeats already scheduled keep running.
				onExit();
				LogFile.write("EVENT: connect failed...");
				break;
			}
		}

		@Override
		public void onExit() {
			// Used both on entry and on each handled message: stops machine-state polling and the
			// queued wave fetch (512) while the link is down.
			mHandler.removeMessages(MSG_FETCH_LATEST_VRG);
			mHandler.removeMessages(512);
		}

		@Override
		public String getStateName() {
			return "disconnected";
		}
	}

	// in connected state
	class ConnectedState extends MonitorState {
		/**
		 * Counts machine-state acknowledgements that arrive without data; the second one moves to
		 * UnmonitorState.
		 */
		private int mConnectCount = 0;

		@Override
		public void close() {
			sendDisconnect();
			transitionTo(new IdleState());
		}

		@Override
		public int measure() {
			// startMeasure calls this while this state is current, so it only logs and sends no
			// further command.
			Log.v("", "measure in " + getStateName());
			return 0;
		}

		@Override
		public void onExit() {
			// Removing the pending message first keeps only one fetch queued. Because
			// processMessage calls onExit after every handled message, the fetch repeats about
			// every second while connected instead of every 30 s.
			mHandler.removeMessages(MSG_FETCH_LATEST_VRG);
			mHandler.sendEmptyMessageDelayed(MSG_FETCH_LATEST_VRG, 1000);
		}

		@Override
		public void onCommand(int what, int result, Object obj) {
			switch (what) {
			case 241:
			case 243:
			case 245:
				Log.v("", "cmd =" + what);
				// Link lost: move to DisconnectedState and restart heartbeats through its open.
				MonitorState stopState = new DisconnectedState();
				transitionTo(stopState);
				stopState.open();
				break;
			case 55:
				LogFile.write("EVENT: ConnectedState FECTH_LATEST_VR ...");
				// A parsed MachineState with startTime > 0 resumes measuring with reservedTime =
				// timeStamp * 1000. Listeners then get 514 with arg1 1024 and the state, before
				// the move to ForegroundMonitorState.
				if (obj instanceof MachineState) {
					LogFile.write("EVENT: ConnectedState MachineState valid ...");
					MachineState mState = (MachineState) obj;
					if (mState.startTime > 0) {
						long time = mState.timeStamp * 1000;
						LogFile.write("EVENT: MachineState valid ...");
						LogFile.write("EVENT: ConnectedState measure + ");
						startMeasure(time, 0);
						LogFile.write("EVENT: ConnectedState measure - ");
						mPower = mState.power;

						Message msg = new Message();
						msg.what = 514;
						msg.arg1 = 1024;
						msg.arg2 = 0;
						msg.obj = mState;
						notifyListeners(msg);
						LogFile.write("EVENT: ConnectedState MONITORING_INFO notified + ");

						mCurrentRecord = mState.currentRecord;
						transitionTo(new ForegroundMonitorState());
					}
				} else {
					// Here obj is null: onCommandAck(55) passes result 1.
					if (result > 0) {
						mConnectCount++;
						if (mConnectCount >= 2) {
							transitionTo(new UnmonitorState());
						}
					}
				}

				break;
			}
		}

		@Override
		public void transitionTo(MonitorState newState) {
			// Drops the pending fetch before the switch; the new state's onExit may then schedule
			// its own.
			mHandler.removeMessages(MSG_FETCH_LATEST_VRG);
			super.transitionTo(newState);
		}

		@Override
		public String getStateName() {
			return "connected";
		}
	}

	// connected, querying whether the device is already monitoring
	class UnmonitorState extends MonitorState {
		@Override
		public void close() {
			sendDisconnect();
			transitionTo(new IdleState());
		}

		@Override
		public int measure() {
			// Reached through requestMeasure. It sends the time configuration and start command 10
			// through startTimeMonitor, then polls the machine state one second later.
			Log.i("", "[monitor start] in unmonitor state");
			mHandler.removeMessages(MSG_FETCH_LATEST_VRG);
			resetStatus();

			int ret = startTimeMonitor();
			mHandler.sendEmptyMessageDelayed(MSG_FETCH_LATEST_VRG, 1000);
			return ret;
		}

		@Override
		public void onExit() {
			mHandler.removeMessages(512);
		}

		@Override
		public void onCommand(int what, int result, Object obj) {
			switch (what) {
			case 55:
				if (obj instanceof MachineState) {
					MachineState mState = ((MachineState) obj);
					if (mState.startTime > 0) {
						int vrgTime = mState.filterTimeStamp;
						// startMeasure runs while this state is still current, so its call to
						// measure sends start command 10 again. With reservedTime 0,
						// measureBaseTime is set three seconds ahead.
						startMeasure(0, 0);
						mPower = mState.power;

						Message msg = new Message();
						msg.what = 514;
						msg.arg1 = 1024;
						msg.arg2 = 0;
						msg.obj = mState;
						notifyListeners(msg);
						mCurrentRecord = mState.currentRecord;
						transitionTo(new ForegroundMonitorState());
					}
				}
				break;
			case 241:
			case 243:
			case 245:
				MonitorState stopState = new DisconnectedState();
				transitionTo(stopState);
				stopState.open();
				break;
			}
		}

		@Override
		public String getStateName() {
			return "query state";
		}
	}

	// in foreground state. receiving data
	class ForegroundMonitorState extends MonitorState {
		/**
		 * Cancelled and dropped on every transition out of this state.
		 */
		private Timer mTimer = new Timer();
		private int mIndex = -1;
		/**
		 * True until the first successful machine-state reply, which aligns measureBaseTime to the
		 * device clock.
		 */
		private boolean mFirstMeasure = true;
		/**
		 * Set when command 10 is acknowledged. After that, a failed machine-state query falls back
		 * to ConnectedState.
		 */
		private boolean mResumePending = false;

		/**
		 * Reset to zero on each successful machine-state reply.
		 */
		private int mMeasureTicks = 0;

		ForegroundMonitorState() {
			// Entering this state queues a wave fetch (512) after 20 ms and a machine-state poll
			// after 1 s.
			startTicks();
			mMeasureTicks = 0;
		}

		private void startTicks() {
			mHandler.sendEmptyMessageDelayed(512, 20);
			mHandler.removeMessages(MSG_FETCH_LATEST_VRG);
			mHandler.sendEmptyMessageDelayed(MSG_FETCH_LATEST_VRG, 1000);
		}

		@Override
		public void transitionTo(MonitorState newState) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			super.transitionTo(newState);
		}

		@Override
		public void close() {
			sendDisconnect();
			transitionTo(new IdleState());
		}

		@Override
		public void cancelMeasure() {
			// Sends stop command 11; the state changes only when the device acknowledges it,
			// through onCommandAck case 11.
			mLogReporter.logMonitor("[monitor stop] cancelMeasure in ForegroundMonitorState state");
			cancelTimeMonitor();
		}

		@Override
		public void onExit() {
		}

		@Override
		public void onCommand(int what, int result, Object obj) {
			switch (what) {
			case 55:
				Log.v("", "FECTH_LATEST_VRG status = " + result);
				// Result 0 means obj is the MachineState returned by parseResponse.
				if (result == 0) {
					MachineState mState = ((MachineState) obj);

					int startTime = mState.startTime;
					// Both device time codes are decoded with TimeUtil; their difference is only
					// logged.
					long filterTime = TimeUtil.decodeTimeCode(mState.filterTimeStamp);
					long curTime = TimeUtil.decodeTimeCode(mState.timeStamp);
					mLogReporter.logMonitor("[monitoring vr return] mFirstMeasure = " + mFirstMeasure
							+ ", date=" + ByteUtil.toDate(startTime) + ", gap=" + (filterTime - curTime));
					if (mFirstMeasure) {
						mFirstMeasure = false;
						// Runs once per state instance; setState(this) announces state code 3 to
						// listeners again.
						measureBaseTime = System.currentTimeMillis() - curTime;
						setState(this);
					}
					mPower = mState.power;
					long gap = filterTime - curTime;
					Log.v("", "[monitoring vr return] gap = " + gap + " date="
							+ ByteUtil.toDate(startTime));
					mMeasureTicks = 0;
					mCurrentRecord = mState.currentRecord;
				} else {
					// A failed query (non-zero result) only has an effect after command 10 has
					// been acknowledged.
					if (mResumePending) {
						MonitorState stopState = new ConnectedState();
						transitionTo(stopState);
						stopState.open();
					}
				}
				break;
			case 241:
			case 243:
			case 245:
				MonitorState stopState = new DisconnectedState();
				transitionTo(stopState);
				stopState.open();
				break;

			// An acknowledged stop command returns to ConnectedState.
			case 11:
				transitionTo(new ConnectedState());
				break;

			case 10:
				mResumePending = true;
				break;

			case 54:
				// Result > 0 is the acknowledgement of wave fetch 53: message 513 is queued after
				// 60 ms, replacing any pending one.
				if (result > 0) {
					mHandler.removeMessages(513);
					mHandler.sendEmptyMessageDelayed(513, 60);
				} else {
					// A parsed VRG that reports electrode drop, with a timestamp above the fixed
					// threshold, triggers an extra machine-state poll in 3 s.
					VRG vrg = (VRG) obj;
					if (vrg.electrodeDrop && vrg.timeStamp > 180879360) {
						mHandler.sendEmptyMessageDelayed(MSG_FETCH_LATEST_VRG, 3000);
					}
				}
				break;
			}
		}

		@Override
		public String getStateName() {
			return "foreground monitor";
		}
	}

	/**
	 * Turns command results from onMessage into state commands and listener messages:
	 * parseResponse handles status 0, onCommandAck handles positive status, and reportError
	 * handles negative status.
	 */
	class ResponseHandler {
		/**
		 * Errors reach listeners as message 514 with the command code in arg1. For command 10,
		 * results -1 to -5 map to arg2 values 247, 248, 249, 252 and 253; any other result leaves
		 * arg2 at 0.
		 */
		public void reportError(int what, int result) {
			switch (what) {
				case 10 : {
					Message msg = new Message();
					msg.what = 514;
					msg.arg1 = what;
					switch (result) {
						case -5 :
							msg.arg2 = 253;
							break;
						case -4 :
							msg.arg2 = 252;
							break;
						case -3 :
							msg.arg2 = 249;
							break;
						case -2 :
							msg.arg2 = 248;
							break;
						case -1 :
							msg.arg2 = 247;
							break;
					}
					notifyListeners(msg);
					break;
				}
				// processMessage also calls this before every wave fetch, so listeners see arg2
				// 254 each time a fetch starts.
				case 53 : {
					Message msg = new Message();
					msg.what = 514;
					msg.arg1 = what;
					msg.arg2 = 254;
					notifyListeners(msg);
					break;
				}
				// Machine-state failures are reported with arg1 42 rather than the command code.
				case 55 : {
					Message msg = new Message();
					msg.what = 514;
					msg.arg1 = 42;
					notifyListeners(msg);
					break;
				}
			}
		}

		public void onCommandAck(int what) {
			Log.v("", "recv ok cmdType = " + what);
			switch (what) {
				case 10 :
					// Sets mResumePending in ForegroundMonitorState, then queues the next wave
					// fetch 3 s later, replacing any earlier one.
					mState.onCommand(10, 0, null);
					mHandler.removeMessages(512);
					mHandler.sendEmptyMessageDelayed(512, 3000);
					break;
				case 11 : {
					mState.onCommand(11, 0, null);
					// Blocks the calling thread for 1.2 s before telling listeners the stop is
					// done; an interrupt is only printed.
					try {
						Thread.sleep(1200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Log.i("", "[monitor stop] recv stop command");
					mLogReporter.logMonitor("[monitor stop] recv stop command");
					Message msg = new Message();
					msg.what = 514;
					msg.arg1 = 11;
					notifyListeners(msg);
					break;
				}
				case 22 : {
					Message msg = new Message();
					msg.what = 514;
					msg.arg1 = 22;
					notifyListeners(msg);
					break;
				}
				case 53 :
					// An acknowledgement of wave fetch 53 reaches the state as 54 with result 1,
					// and the next fetch is queued 3 s later.
					mState.onCommand(54, 1, null);
					mHandler.sendEmptyMessageDelayed(512, 3000);
					break;
				case 55 :
					// ConnectedState counts these acknowledgements; ForegroundMonitorState treats
					// result 1 as a failed query.
					mState.onCommand(55, 1, null);
					break;
			}
		}

		public Object parseResponse(int what, Object data) {
			Log.v("", "recv cmdType = " + what + "result=" + data);
			Object result = null;
			if (data == null) {
				// Only the low byte selects the command. With no payload, codes below 20 and codes
				// 51 to 199 stop here: 53 returns null, while 243 and 21 continue.
				int cmd = what & 0xFF;
				if (cmd < 20 || cmd > 50 && cmd < 200)
					return null;
			}
			// String details are ignored.
			if (data instanceof String) {
				return null;
			}
			byte[] d = (byte[]) data;
			switch (what & 0xFF) {
				case 240 :
				case 242 :
				case 243 :
				case 245 :
					// Connection codes carry no data, so the state receives obj 0.
					mState.onCommand(what, 0, Integer.valueOf(0));
					break;

				case 58 : {
					// Wave reply for a requested gap window: it is passed to analyzeWave with true
					// and is neither filtered nor broadcast.
					EcgWave ecgWave = EcgWave.read1Channel(d, 0, 505);
					if (ecgWave == null) {
						return null;
					}
					RecordDataCache.getInstance().analyzeWave(ecgWave, true);
					break;
				}

				case 53 : {
					// Records the time of the last wave reply, which the 15 s timeout in
					// processMessage checks.
					mLastFetchTime = System.currentTimeMillis();
					Log.v("", "[zeg] FECTH_LATEST_ECG");
					EcgWave ecgWave = EcgWave.read1Channel(d, 0, 505);
					if (ecgWave == null) {
						return null;
					}
					// Filters the samples in place before analysis and stores a quality level.
					filterWave(ecgWave);
					// Any timestamp other than the previous one plus one counts as bad. Since
					// mLastTimeStamp starts at -1, the first wave also counts as bad unless its
					// stamp is 0.
					if (ecgWave.timeStamp != mLastTimeStamp + 1) {
						mBadWaveCount++;
					}
					mLastTimeStamp = ecgWave.timeStamp;

					VRG vrg = RecordDataCache.getInstance().analyzeWave(ecgWave, false);
					if (vrg == null) {
						return null;
					}
					vrg.power = mPower;
					// The state receives the analyzed VRG as command 54 with result 0.
					mState.onCommand(54, 0, vrg);

					EcgHistoryMap historyMap = EcgHistoryMap.getInstance();
					int holeMinute = historyMap.getHoleMinute();
					// A non-negative hole minute marks a gap in the history, and a request window
					// for it is built from the stored detail.
					if (holeMinute >= 0) {
						Short lostDetail = historyMap.getLostDetail(holeMinute);
						// The detail holds the first and last missing second in its high and low
						// bytes. For example, minute 2 with 0x0A14 gives seconds 10 to 20, so
						// lostTime is 130 and lostCount is 11.
						int lostTime0 = (lostDetail & 0xFF00) >> 8;
						int lostTime1 = lostDetail & 0xFF;
						int lostTime = holeMinute * 60 + lostTime0;
						int lostCount = lostTime1 - lostTime0 + 1;
						sendWaveWindow(lostTime, lostCount);
					}
					// Queues the next wave fetch in 6 s, replacing any earlier one.
					mHandler.removeMessages(512);
					mHandler.sendEmptyMessageDelayed(512, 6000);

					Message msg = new Message();
					msg.what = 514;
					// The high word is mCurrentRecord while measuring (index 0) and mMeasureIndex
					// otherwise, so an index of -1 becomes 0xFFFF.
					msg.arg1 = packArgs((mMeasureIndex == 0 ? mCurrentRecord
							: mMeasureIndex), 53);
					msg.arg2 = 0;
					msg.obj = ecgWave;
					notifyListeners(msg);
					result = vrg;
					break;
				}

				case 55 : {
					// The parsed state goes to the current MonitorState and is also returned, so
					// onMessage forwards it to listeners too.
					MachineState s = MachineState.read(d, 0);
					result = s;
					mState.onCommand(what, 0, s);
					break;
				}
				case 21 :
					// Text reply; a missing or empty payload is sent as an empty string.
					String msg = "";
					if (d != null && d.length > 0) {
						msg = new String(d);
					}
					Message m = new Message();
					m.what = 514;
					m.arg1 = packArgs(0, 21);
					m.arg2 = 0;
					m.obj = msg;
					notifyListeners(m);
					break;
				default :
					return result;
			}
			return result;
		}
	}

	private int resetStatus() {
		return 0;
	}

	/**
	 * Every state change goes through here, so listeners get message 512 with the new state code.
	 */
	private void setState(MonitorState who) {
		Log.v("", "[monitor] set state to =" + who.getStateName());
		mState = who;
		notifyStateChanged();
	}

	private void notifyStateChanged() {
		Message msg = Message.obtain();
		msg.what = 512;
		msg.arg1 = getStateCode();
		notifyListeners(msg);
	}

	/**
	 * Codes: idle 0 (1 once open has been called), disconnected 1, connected 2, foreground monitor
	 * 3, query state 4.
	 */
	public int getStateCode() {
		if (mState instanceof IdleState) {
			if (!((IdleState) mState).mOpened)
				return 0;
			return 1;
		}
		if (mState instanceof DisconnectedState)
			return 1;
		if (mState instanceof ConnectedState)
			return 2;
		if (mState instanceof ForegroundMonitorState)
			return 3;
		if (mState instanceof UnmonitorState)
			return 4;
		return 0;
	}

	public void refreshState() {
		// Runs the current state's onExit again; while connected, this reschedules the 1 s fetch.
		mState.onExit();
	}

	/**
	 * Static modes shared by every caller. startMeasure passes measureMode minus one to
	 * initAnalysis, so the default of 1 gives 0.
	 */
	private static byte cmdMode = 0x01;
	private static byte measureMode = 1;
	/**
	 * Set to true by startMeasure; only setMonitoring clears it.
	 */
	private static boolean monitoring;
	/**
	 * Starts idle with mOpened false, so getStateCode returns 0 before openDevice.
	 */
	private MonitorState mState = new IdleState();
	/**
	 * Last power value from a MachineState, copied into each VRG; it stays -1 until one arrives.
	 */
	private int mPower = -1;
	/**
	 * Record number reported by the device. It forms the high word of listener arg1 while
	 * mMeasureIndex is 0, and closeDevice resets it.
	 */
	private int mCurrentRecord = 0;
	private int mMeasureCount = 0;
	private long mLastFetchTime = 0;
	private static Map<String, String> sSettings = new HashMap<String, String>();
	private ArrayList<MeasureBaseFragment> mListeners = new ArrayList<>();
	private MeasureServiceManager mHub = MeasureServiceManager.getInstance();

	private Ringtone mRingtone = null;
	/**
	 * Created once by attachHandler and set to null by detachHandler; processMessage drops
	 * messages while it is null.
	 */
	private Handler mHandler = null;
	/**
	 * Counts consecutive negative statuses; any non-negative status resets it.
	 */
	private int mErrorCount = 0;
	private String mDeviceId = null;
	/**
	 * -1 when not measuring, set to 0 by startMeasure and back to -1 by cancelMeasure.
	 */
	private int mMeasureIndex = -1;
	private ResponseHandler mResponseHandler = new ResponseHandler();
	public static long measureBaseTime;
	private EcgLogReporter mLogReporter = EcgLogReporter.getInstance();
	private boolean mWaveDisabled = false;
	private int mRetryCount = 0;
	/**
	 * Last three quality levels, indexed by wave timestamp modulo 3.
	 */
	private int[] mQualityLevels = new int[3];
	/**
	 * Previous wave timestamp, used to detect out-of-sequence waves.
	 */
	private int mLastTimeStamp = -1;
	private int mBadWaveCount = 0;

	private CloudDevice mDevice = new CloudDevice();
	private String mDeviceAddr = null;
	private Context mContext;

	// packs two 16-bit values into one int
	public static int packArgs(int high, int low) {
		// Only high is masked, so low must fit in 0..0xFFFF for getHighWord and getLowWord to
		// recover both values. For example, packArgs(3, 53) is 0x00030035, or 196661.
		return (((high & 0xFFFF) << 16) | low);
	}

	public static int getHighWord(int arg1) {
		return ((arg1 >> 16) & 0xFFFF);
	}

	public static int getLowWord(int arg1) {
		return (arg1 & 0xFFFF);
	}

	static public void setMonitoring(boolean monitoring) {
		EcgMonitor.monitoring = monitoring;
	}

	static public boolean isMonitoring() {
		return monitoring;
	}

	private EcgProtocolFrame mDataSource;

	public static EcgMonitor instance;

	/**
	 * Created lazily on the first call; the constructor sets the device's communication way and an
	 * empty tag.
	 */
	public static EcgMonitor getInstance() {
		if (instance == null) {
			instance = new EcgMonitor();
		}
		return instance;
	}

	private EcgMonitor() {
		mDevice.setDeviceCommWay("bluetooth_device");
		mDevice.setDeviceTag("");
	}

	public String getDeviceAddr() {
		return mDeviceAddr;
	}

	public static void setMeasureMode(final int measureMode) {
		EcgMonitor.measureMode = (byte) measureMode;
	}

	public static int getMeasureMode() {
		return measureMode;
	}

	public static void setCmdMode(final int cmdMode) {
		EcgMonitor.cmdMode = (byte) cmdMode;
	}

	private void attachHandler() {
		// Registers with the hub on every open, but builds the Handler only once, on the calling
		// thread's Looper.
		mHub.addListener(this);
		if (mHandler != null)
			return;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				processMessage(msg);
			}
		};
	}

	private void detachHandler() {
		mHub.removeListener(this);
		// Messages already posted still run on the old Handler, but processMessage returns early
		// once this is null.
		mHandler = null;
	}

	public void setWaveDisabled(boolean disabled) {
		mWaveDisabled = disabled;
	}

	/**
	 * Always returns 0. Without Bluetooth LE support it returns before attaching, so no heartbeats
	 * start; in idle, open starts them.
	 */
	public int openDevice(String deviceAddr, Context applicationContext) {
		int error = 0;
		Log.d("", "hilter ecg open+" + deviceAddr);
		if (!PermissionHelper.isBluetoothLeSupported()) {
			return error;
		}
		LogFile.write("open addr = " + deviceAddr);
		attachHandler();
		mDeviceAddr = deviceAddr;

		mState.open();
		this.mContext = applicationContext;
		Log.d("", "hilter ecg open-");
		return error;
	}

	private void saveDeviceAddr(Context context, String deviceAddr) {
		// Needs a context and an address of at least five characters. It writes the address and
		// device id to the ecg_device preferences synchronously through commit.
		if (context == null || deviceAddr == null || deviceAddr.length() < 5)
			return;
		SharedPreferences sp = context.getSharedPreferences("ecg_device",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("devAddr", deviceAddr);
		ed.putString("devId", mDeviceId);
		ed.commit();
		LogFile.write("save addr = " + deviceAddr + "" + mDeviceId);
	}

	public void configure(EcgProtocolFrame dp) {
		if (mPaused)
			return;
		this.mDataSource = dp;

		if (mDataSource == null)
			return;

		// Sends header command 0x0c, then measure UID packets 4 and 5 as command 0x0d, skipping
		// any that the data source returns as null.
		byte[] buf = mDataSource.buildHeaderPacket();
		sendCommand(0x0c, buf);
		byte[] r1buf = mDataSource.buildMeasureUidPacket(0x04);
		if (r1buf != null)
			sendCommand(0xd, r1buf);
		r1buf = mDataSource.buildMeasureUidPacket(0x05);
		if (r1buf != null)
			sendCommand(0xd, r1buf);
	}

	public int requestMeasure() {
		// Hands the request to the current state; only UnmonitorState sends commands,
		// ConnectedState just logs, and the others log an error.
		return mState.measure();
	}

	private synchronized int startMeasure(long reservedTime, long timeStamp) {
		Log.d("", "hilter ecg measure+");
		// Closes any previous record and starts a fresh analysis before the timing is set.
		RecordDataCache rde = RecordDataCache.getInstance();
		rde.closeRecord();
		rde.initAnalysis(measureMode - 1, reservedTime);
		// With reservedTime 0, the base is 3 s in the future; otherwise it moves back by
		// reservedTime, so 60000 puts it one minute in the past.
		if (reservedTime == 0) {
			measureBaseTime = System.currentTimeMillis() + 1000 * 3;
		} else {
			measureBaseTime = System.currentTimeMillis() - reservedTime;
		}
		mMeasureIndex = 0;
		monitoring = true;
		mState.measure();
		boolean needOriginalWave = false;
		SettingItem oWaveKey = SettingItem.ECG_WAVE_ORIGINAL;
		if (MeasureFactory.getSettingValue(oWaveKey) != null)
			needOriginalWave = ((Boolean) MeasureFactory.getSettingValue(oWaveKey)).booleanValue();
		// Sends command 103, then start command 23, then stores the address and device id in
		// preferences.
		sendMeasureCommand(needOriginalWave);
		sendStartCommand();
		saveDeviceAddr(mContext, mDeviceAddr);
		// Resets the limit on gap requests for the new measurement.
		mBadWaveCount = 0;
		Log.d("", "hilter ecg measure-");
		return 0;
	}

	public int cancelMeasure() {
		Log.d("", "hilter ecg  cancel measure+");
		mLogReporter.logMonitor("[monitor stop] start");
		// Only ForegroundMonitorState sends stop command 11; the other states only log.
		mState.cancelMeasure();
		mMeasureIndex = -1;
		LogFile.write("cancelMeasure ");
		saveDeviceAddr(mContext, "");
		Log.d("", "hilter ecg  cancel measure-");
		return 0;
	}

	public int closeDevice() {
		Log.d("", "hilter ecg close+");

		mCurrentRecord = 0;
		// The state's close runs before detachHandler because several of those paths use mHandler.
		mState.close();
		detachHandler();
		Log.d("", "hilter ecg close-");
		return 0;
	}

	public void setDeviceAddress(String deviceAddress) {
		// Keeps the text after the last '-', or the whole string if there is none, so dev-123456
		// gives 123456. Only six-character ids reach RecordDataCache, and a null argument throws.
		int randomPosition = deviceAddress.lastIndexOf('-');
		mDeviceId = deviceAddress.substring(randomPosition + 1);
		if (mDeviceId.length() == 6) {
			RecordDataCache.setDeviceId(mDeviceId);
		}
	}

	private void processMessage(Message msg) {
		Log.v("", "processMessage " + msg.what);

		if (mHandler == null)
			return;
		switch (msg.what) {
		case MSG_SEND_HEART_BEAT:
			sendHeartbeat();
			// The counter rises with each heartbeat until a connection resets it to 0.
			int interval = getRetryInterval(++mRetryCount);
			mHandler.removeMessages(MSG_SEND_HEART_BEAT);
			mHandler.sendEmptyMessageDelayed(MSG_SEND_HEART_BEAT, interval);
			break;
		case MSG_FETCH_LATEST_VRG:
			// Requests the machine state with command 0x37 (55); the reply arrives in
			// parseResponse case 55.
			requestLatestVrg();
			mHandler.removeMessages(MSG_FETCH_LATEST_VRG);
			mHandler.sendEmptyMessageDelayed(MSG_FETCH_LATEST_VRG,
					FETCH_LATEST_VRG_INTERVAL);
			// If no wave reply has come for more than 15 s, a wave fetch is queued in 1 s.
			if (System.currentTimeMillis() - mLastFetchTime > FETCH_LATEST_VRG_DATA_TIME_OUT)
				mHandler.sendEmptyMessageDelayed(512, 1000);
			break;
		case 512:
			Log.i("", "[monitor] start fetch vrg");
			// Listeners are told 53/254 before every fetch; the request itself is command 0x35
			// (53).
			mResponseHandler.reportError(0x35, 0xfe);
			byte[] addrBuf = ByteUtil.toBytes(0x01020304);
			sendCommand(0x35, addrBuf);
			break;
		}
		// The current state's onExit runs after every handled message, which keeps
		// ConnectedState's 1 s fetch going.
		mState.onExit();
	}

	/**
	 * c counts from 1: values 1 to 3 give 15000 ms, and 4 or more give 30000 ms.
	 */
	private int getRetryInterval(int c) {
		if (c <= 3)
			return START_RETRY_INTERVAL0;
		return START_RETRY_INTERVAL1;
	}

	private void sendHeartbeat() {
		// The heartbeat goes through sendWithTag, with the device address as the tag.
		sendDeviceCommand(0xce, mDeviceAddr);
		mHandler.getLooper().getThread().isAlive();
	}

	public int configureTime() {
		Log.d("", "hilter ecg time configure+");
		Date date = new Date();

		// The date fields are only logged; command 2 goes out with an empty payload.
		int year = date.getYear() + 1900;
		int month = date.getMonth() + 1;
		int day = date.getDate();
		int hour = date.getHours();
		int time_min = date.getMinutes();
		int time_sec = date.getSeconds();

		Log.d("", "year =" + year + "month =" + month + "day = " + day
				+ "hour = " + hour + "minute =" + time_min + "seconds"
				+ time_sec);

		sendCommand(2, new byte[] {});
		Log.d("", "hilter ecg time configure-");
		return 0;
	}

	private void sendStartCommand() {
		sendCommand(23, new byte[] {});
	}

	private void sendMeasureCommand(boolean needOriginalWave) {
		sendCommand(103, new byte[] {});
	}

	private int startTimeMonitor() {
		Log.d("", "hilter ecg time monitor+");
		// The time configuration (command 2) is sent before start command 10.
		configureTime();
		sendSimpleCommand(10);
		Log.d("", "hilter ecg time monitor-");
		return 0;
	}

	public void requestLatestVrg() {
		// The payload is a fixed four-byte buffer built from a constant.
		byte[] addrBuf = ByteUtil.toBytes(0x01020304);
		sendCommand(0x37, addrBuf);
	}

	private int cancelTimeMonitor() {
		Log.d("", "hilter ecg time cancel monitor+");
		// Stop command 11 with a null payload; its acknowledgement is handled in onCommandAck case
		// 11.
		sendCommand(11, (byte[]) null);
		Log.d("", "hilter ecg time cancel monitor-");
		return 0;
	}

	private void sendWaveWindow(int timeStamp, int count) {
		// Gap requests stop once more than three out-of-sequence waves have been seen since
		// startMeasure.
		if (mBadWaveCount > 3)
			return;
		// The payload holds the start time and count as two ints at offsets 0 and 4, sent as
		// command 58.
		byte[] data = new byte[8];
		ByteUtil.writeInt(timeStamp, data, 0);
		ByteUtil.writeInt(count, data, 4);
		sendCommand(58, data);
	}

	public void postEvent(int timeStamp, int event, String data) {
		Event ev = new Event();

		int et = event;
		// Any attached text forces event type 7 in place of the given event.
		if (data != null) {
			et = 7;
		}
		ev.timeStamp = TimeUtil.encodeTimeCode((long) timeStamp);
		// Clears the low byte of the encoded time, then adds one to the value held in bits 16 and
		// up.
		ev.timeStamp &= ~0xFF;
		ev.timeStamp += 0x00010000;
		ev.feel = (byte) et;
		Message msg = new Message();
		// Sent to listeners as 514 with arg1 0 and the Event in obj.
		msg.what = 514;
		msg.arg1 = 0;
		msg.arg2 = 0;
		msg.obj = ev;
		notifyListeners(msg);
	}

	public void addListener(MeasureBaseFragment listener) {
		// Duplicates are ignored; listeners are called in the order they were added.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(MeasureBaseFragment listener) {
		mListeners.remove(listener);
	}

	private void notifyListeners(final Message msg) {
		// Each listener is called synchronously on the current thread with the same Message.
		for (MeasureBaseFragment l : mListeners) {
			l.handleDeviceMessage(msg);
		}
	}

	private void sendDeviceCommand(int cmd, String uid) {
		mHub.sendWithTag(mDevice, uid);
	}

	private void sendSimpleCommand(int cmd) {
		sendCommand(cmd, (byte[]) null);
	}

	private void sendCommand(int what, byte[] cmdBuf) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("data", cmdBuf);

		// Hub message 2 carries the command code in arg2 and the payload map in obj; sendToDevice
		// forwards only what, arg2 and obj.
		Message message = Message.obtain(null, 0);
		message.what = 2;
		message.arg1 = 206;
		message.arg2 = what;
		message.obj = data;
		sendToDevice(message);
	}

	private void sendDisconnect() {
		Message message = Message.obtain(null, 0);
		// Hub message 3 asks the hub to disconnect.
		message.what = 3;
		sendToDevice(message);
	}

	private void sendToDevice(Message msg) {
		if (mHub != null)
			mHub.sendMessage(mDevice, msg.what, msg.arg2, msg.obj);
	}

	@Override
	public void onMessage(Message msg) {
		Log.i("","[connect]>>>EcgMonitor1Channel---handleMessage-->msg.what:"+
				msg.what+"-->msg.arg1:"+msg.arg1+"-->msg.arg2:"+msg.arg2+"obj ="+msg.obj);
		// Only messages tagged 206 in arg1 are handled here.
		if (msg.arg1 != 206) {
			return;
		}
		int what = msg.arg2;
		switch (msg.what) {
		// Message 100 carries connection events in arg2, turned into the codes 240, 242 and 243
		// that the states handle. Event 1005 resends a heartbeat when an address is known.
		case 100:
			switch (what) {
			case 1005:
				if (mDeviceAddr != null && mDeviceAddr.length() > 1)
					sendHeartbeat();
				break;
			case 1007:
				mResponseHandler.parseResponse(243, null);
				break;
			case 1011:
				notifyStateChanged();
				break;
			case 1012:
				// The hub supplies the connected address, which replaces the one passed to
				// openDevice.
				mDeviceAddr = (String) msg.obj;
				mResponseHandler.parseResponse(240, null);
				break;
			case 1013:
				mResponseHandler.parseResponse(242, null);
				break;
			case 1014:
				mResponseHandler.parseResponse(243, null);
				break;
			}
			break;

		case 200:
			// Message 200 carries a command result: a map with an Integer status and a detail
			// object.
			HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
			int status = (Integer) data.get("status");
			Object r = data.get("detail");
			if (status == 0) {
				mErrorCount = 0;
				r = mResponseHandler.parseResponse(what, r);
				// A wave reply that produced a VRG is reported as 54 rather than 53.
				if (what == 53 && r instanceof VRG)
					what = 54;
				msg.what = 514;
				// The incoming Message is reused and is sent to listeners only when parsing
				// returned something.
				msg.arg1 = packArgs((mMeasureIndex == 0 ? mCurrentRecord
						: mMeasureIndex), what);
				msg.arg2 = status;
				msg.obj = r;
				if (r != null)
					notifyListeners(msg);
			} else if (status > 0) {
				// A positive status is an acknowledgement.
				mErrorCount = 0;
				mResponseHandler.onCommandAck(what);
			} else {
				// A negative status is an error code, passed to reportError.
				mErrorCount++;
				mResponseHandler.reportError(what, status);
			}
			// For what -1, the message is sent to listeners whatever the status.
			if (what == -1)
				notifyListeners(msg);
			break;
		}
	}

	private void filterWave(EcgWave wave) {
		// Only the first 250 samples are filtered, so the wave must hold at least that many.
		final int size = 250;
		int[] d = new int[size];
		for (int i = 0; i < size; i++) {
			d[i] = wave.ecgData[i];
		}
		d = Decode.zeroPhaseFilter(d);
		int warning = 0;
		for (int i = 0; i < size; i++) {
			wave.ecgData[i] = (short) d[i];
			// Level 2 if any filtered sample is beyond ±10485 (5 × 2097), otherwise level 1 if any
			// is beyond ±3495 (5 × 699), otherwise 0.
			if (d[i] > 5 * 2097 || d[i] < -5 * 2097)
				warning = 2;
			else if (d[i] > 5 * 699 || d[i] < -5 * 699) {
				if (warning < 1)
					warning = 1;
			}
		}
		// Consecutive timestamps rotate through the three slots.
		mQualityLevels[wave.timeStamp % 3] = warning;
	}

	public int getSignalQuality() {
		// Rounds the mean of the last three levels: {2, 1, 0} sums to 3 and gives 1, {0, 0, 1}
		// gives 0, and {2, 2, 2} gives 2.
		int t = mQualityLevels[0] + mQualityLevels[1] + mQualityLevels[2];
		return (t + 1) / 3;
	}

}
