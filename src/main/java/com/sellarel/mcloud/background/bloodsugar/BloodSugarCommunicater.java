/*
 * Connects an audio-channel blood-glucose meter to the measurement framework. loadclass registers
 * a device descriptor with BFactory that names this class as its worker, and the constructor
 * applies the audio configuration and publishes the new object as a static singleton. init and
 * start route audio for the reading, while uninit and stop restore the volume, mode and speaker
 * state that configure saved, so configure must run before the first stop. The static callback
 * turns each decoded AudioFrame into a message for the most recently supplied handler and drops
 * frames while no instance exists.
 */
package com.sellarel.mcloud.background.bloodsugar;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.dalravik.communicate.AudioCommunicater;
import com.dalravik.communicate.AudioDataListener;
import com.dalravik.core.AudioConfig;
import com.dalravik.core.AudioFrame;
import com.dalravik.core.DebugLog;
import com.dalravik.core.ResultFormatter;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;

public class BloodSugarCommunicater extends AudioCommunicater implements IWorker {

	/**
	 * Cleared by release, so the static callback discards any frame that arrives after release or
	 * before the constructor finishes.
	 */
	private static BloodSugarCommunicater mInstance;
	/**
	 * Static so the static callback can reach it; resume replaces it, and later messages go to the
	 * new handler.
	 */
	private static  Handler mHandler;
	private static final String TAG = "BloodSugarCommunicater";
	private Map<String, String> map = new HashMap<String, String>();
	private int mLastVolume;
	private int mLastMode;
	private boolean mLastSpeakerOn;
	private AudioManager mAudioManager =  null;
	
	public BloodSugarCommunicater(Context context, Handler handler) {
		super(context, handler, callback, TAG);
		mHandler = handler;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		configure();
		// Published only after configure, so the callback never sees a half-configured instance.
		mInstance = this;
	}
	
	/**
	 * Registers one descriptor with channel AUDIO, auto-open set and this class as the worker,
	 * which BFactory can then use to create this worker.
	 */
	public static void loadclass() {
		MeasureDevice md = new MeasureDevice();
		md.type = DeviceType.BLOOD_SUGURE;
		md.deviceId = 4;
		md.childDeviceIds = new int[] {4};
		md.channelType = BFactory.ChannelType.AUDIO;
		md.isAutoOpen = true;
		md.workerClass = BloodSugarCommunicater.class;
		
		BFactory.registerMeasureDevice(md);
	}
	
	public static BloodSugarCommunicater getInstance() {
	    return mInstance;
	}

	@Override
	public void configure() {
		map.put("测量类型", "BloodSugarMachine");
        map.put("录音线程优先级", String.valueOf(-19));
        map.put("显示所有结果", String.valueOf(true));
        map.put("调试", String.valueOf(true));
        map.put("保存波形到文件", String.valueOf(false));
        map.put("保存结果到数据库", String.valueOf(false));
        map.put("保存结果到文件", String.valueOf(false));
        // Snapshot of the current audio state, which setAudioSpeaker writes back in stop; a later
        // call to configure overwrites the snapshot.
        mLastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mLastMode = mAudioManager.getMode();
        mLastSpeakerOn = mAudioManager.isSpeakerphoneOn();
        AudioConfig.apply(map);
        DebugLog.log(TAG, "configure() execute");
	}

	@Override
	public void resume(Context context, Handler handler) {
		mHandler = handler;
		super.resume(context, handler);
	}

	@Override
	public void release() {
		super.release();
		mInstance = null;
	}

	@Override
	public void start() {
		// Audio is rerouted and given time to settle before the parent starts.
		setAudioNormal();
		super.start();
	}
	
	@Override
	public void stop() {
		setAudioSpeaker();
		super.stop();
	}

	@Override
	public int init(String sn, int password) {
		// Ignores sn and password and always reports 0.
		start();
		return 0;
	}

	@Override
	public int uninit() {
		stop();
		return 0;
	}
	
	@Override
	public int sendTo(int deviceId, HashMap<?, ?> map) {
		return 0;
	}
	
	@Override
	public int sendRelayTo(int deviceId, HashMap<?, ?> map) {
		return 0;
	}
	
	@Override
	public int cancelRelay(int deviceId) {
		
		return 0;
	}
	
	public boolean getHeadsetPlugState() {
		// Returns the public mbReceived field, which starts false.
		return mbReceived;
	}
	
	private void setAudioNormal() {
        Log.v(TAG, "enableAudio mode = 2");
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);
        int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets music volume one step below the maximum, for example 14 when the maximum is 15,
        // without playing a sound or vibrating.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol-1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        
        try {
			// Blocks the calling thread for 400 ms after the change; if interrupted, it prints the
			// trace and continues.
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
	
	 private void setAudioSpeaker() {

        // Restores the mode, speakerphone state and volume captured in configure, and plays the
        // volume-change sound.
        mAudioManager.setMode(mLastMode);
        mAudioManager.setSpeakerphoneOn(mLastSpeakerOn);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume, 
                                      AudioManager.FLAG_PLAY_SOUND);
    }
	
	public  boolean mbReceived = false;

	private static final AudioDataListener.DataAnalyzeCallback callback = new AudioDataListener.DataAnalyzeCallback() {
		
		@Override
		public void dataAnalyze(AudioFrame frame) {
			// Frames that arrive while no instance exists are dropped without sending anything.
			if (mInstance == null) {
			    return;
			}
			// device number packed into both the low and the high 16 bits
			int deviceId = BFactory.getDeviceNum(DeviceType.BLOOD_SUGURE) | BFactory.getDeviceNum(DeviceType.BLOOD_SUGURE) << 16;
			int cmd = 0;
			String detail = null;
			int message = -1;
			short status = 0;
			Log.v(TAG, "model function="+ frame.function + ",status=" +  frame.status);
			switch (frame.function) {
			// Function 1 sends message 0x50 with "rebound", and cmd and status stay 0.
			case 1:
				message = 0x50;
				detail = new String("rebound");
				break;
			case 2:
				message = 200;
				cmd = frame.command;
				status = frame.status;
				// The first argument is the low nibble and the second is the high nibble left in
				// place, so status 0x35 gives 5 and 0x30.
				detail = ResultFormatter.format((short)(frame.status & 0x0f), (short)(frame.status&0xf0));
				break;
			case 3:
				StringBuffer sb = new StringBuffer();
				Log.v(TAG, "model function="+ frame.command + ",status=" +  frame.status);
				// A low command nibble of 1 is a device-id frame: message 1012 when the status low
				// nibble is 5, otherwise 1013, with the command copied into both 16-bit halves.
				if ((frame.command & 0xf) == 0x01) {
					sb.append(BluetoothUtils.translateDeviceId(frame.data));
					Log.v("bloodsugar", "dev id="+sb.toString() + "device =" + (frame.status & 0xf));
					if (((frame.status) & 0xf) == 5) {
						message = 1012;
						cmd = frame.command | frame.command << 16; 
						status = frame.status;
						detail = ResultFormatter.format((short)(frame.status & 0x0f), (short)(frame.status&0xf0)) + ";" + sb.toString();
					}
					else {
						message = 1013;
						cmd = frame.command | frame.command << 16; 
						status = frame.status;
						detail = ResultFormatter.format((short)(frame.status & 0x0f), (short)(frame.status&0xf0)) + ";" + sb.toString();
					}
					Log.v("bloodsugar", "blood sugar result=" + detail);
				}
				else if (((frame.command&0xf) == 0x02) || ((frame.command & 0x0f) == 0x05)) {
					Log.v("bloodsugar", "result received");
					// With fewer than 2 data bytes, detail stays an empty string but message 200
					// is still sent.
					if (frame.data.length >= 2) {
						short first = (short) (frame.data[0] & 0xff);
						short second = (short) (frame.data[1] & 0xff);
						
						if (first == 0xff && second == 0xff) {
							sb.append("血糖值过高");
						}
						else if (first == 0 && second == 0) {
							sb.append("血糖值过低");
						}
						else {
							// The reading is big-endian in hundredths: bytes 0x02, 0x1C give 540,
							// which is 5.4 mmol/L. Both bytes 0xFF give the too-high text, and
							// both bytes 0 give the too-low text.
							float value = (float) ((float) (first * 256 + second) * 0.01);
							sb.append(String.valueOf(value));
							sb.append("mmol/L");
						}
						
						if (frame.data.length >= 4) {
							if (AudioConfig.isVerbose()) {
								// Voltage is appended only in verbose mode: bytes 0x01, 0x2C give
								// 300 × 0.1 = 30.0 mV.
								float voltage = (float) ((float) ((frame.data[2] & 0xff) * 256 + (frame.data[3] & 0xff))*0.1);
								sb.append("\t电压:");
								sb.append(String.valueOf(voltage));
								sb.append("mV");
							}
							
						}
						
						if (frame.data.length >= 5) {
							if (AudioConfig.isVerbose()) {
								// The temperature byte is not masked, so 0xF6 is shown as -10.
								short temperature = frame.data[4];
								sb.append("\t温度:");
								sb.append(String.valueOf(temperature));
								sb.append("℃");
							}
						}
					}
					
					cmd = frame.command & 0x000f;
					detail = sb.toString();
					status = frame.status;
					message = 200;
				}
				break;
			}
			// Unknown functions, and function 3 with any other command nibble, leave message at
			// -1, so nothing is sent.
			if (message > 0) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("status", (int) status);
				data.put("detail", detail);
				DebugLog.sendMessage(TAG, mHandler, message, deviceId, cmd, data);
			}
		}
	};
	
}
