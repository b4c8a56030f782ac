/*
 * Receives frames that the AudioCommunicater base decodes from the audio link and turns them into
 * report messages for a Handler. The constructor configures audio settings, stores the handler in
 * a static field and makes itself the singleton. The static callback reaches that singleton
 * through getInstance and drops frames after release clears it. start and init raise the music
 * volume in normal mode before the base starts; stop and uninit restore the mode, speaker state
 * and volume saved by configure.
 */
package com.sellarel.mcloud.background.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.dalravik.communicate.AudioCommunicater;
import com.dalravik.communicate.DataAnalyzer;
import com.dalravik.core.AudioConfig;
import com.dalravik.core.AudioFrame;
import com.dalravik.core.DebugLog;
import com.dalravik.core.ResultFormatter;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchAudioWork extends AudioCommunicater implements IWorker
{
	private static final String TAG = "SearchAudioWork";

	/**
	 * Settings passed to AudioConfig.apply in configure.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private static SearchAudioWork mInstance;
	/**
	 * Static so that the static callback can report through it; resume replaces it.
	 */
	private static Handler mHandler;
	public boolean mbReceived = false;
	private int mLastVolume;
	/**
	 * mLastVolume, mLastMode and mLastSpeakerOn are saved by configure and written back by
	 * setAudioSpeaker.
	 */
	private int mLastMode;
	private boolean mLastSpeakerOn;
	private AudioManager mAudioManager = null;

	/**
	 * 接收音频数据解析结果
	 */
	private static final DataAnalyzer.DataAnalyzeCallback callback = new DataAnalyzer.DataAnalyzeCallback()
	{

		@Override
		public void dataAnalyze(AudioFrame frame)
		{

			// Frames that arrive after release has cleared the singleton are dropped.
			if (getInstance() == null)
			{
				return;
			}
			int type = BFactory.getDeviceNum(DeviceType.SEARCH);
			int reply = 0;
			int cmd = -1;
			String detail = null;
			int code = 0;

			Log.v(TAG, "model function=" + frame.function + ",status=" + frame.status);
			// Function 1 maps to cmd 0x4A, function 2 to 0xC8 and function 3 to 1012, the last
			// only when the command's low nibble is 1. The status nibbles are passed unshifted;
			// status 0x23 gives format(3, 0x20).
			switch (frame.function)
			{
				case 1:
					cmd = 0x4A;
					detail = "rebound";
					break;
				case 2:
					cmd = 0xC8;
					code = frame.status;
					reply = frame.command;
					detail = ResultFormatter.format((short) (frame.status & 0x0F),
							(short) (frame.status & 0xF0));
					break;
				case 3:
					StringBuffer sb = new StringBuffer();
					
					Log.v(TAG, "model function=" + frame.command + ",status=" + frame.status);
					if ((frame.command & 0x0F) == 1)
					{
						sb.append(BluetoothUtils.translateDeviceId(frame.data));

						Log.v("bloodsugar", "dev id="+sb.toString()+"device ="+(frame.status & 0x0F));
						cmd = 1012;
						// The command fills both 16-bit halves; for example, command 1 gives
						// 0x00010001.
						reply = frame.command | (frame.command << 16);
						code = frame.status;
						detail = (ResultFormatter.format((short) (frame.status & 0x0F),
								(short) (frame.status & 0xF0))) + sb.toString();
					}
					break;
				default:
					break;
			}

			// cmd stays -1 for unknown functions and for function 3 with another low nibble, so
			// nothing is sent.
			if (cmd > 0)
			{
				HashMap<String, Object> dm = new HashMap<String, Object>();
				dm.put("status", code);
				dm.put("detail", detail);
				DebugLog.sendMessage(TAG, mHandler, cmd, type, reply, dm);
			}
		}
	};

	public SearchAudioWork(Context context, Handler reportHandler)
	{
		super(context, reportHandler, callback, TAG);
		mHandler = reportHandler;
		// The AudioManager must exist before configure reads the current audio state. mInstance is
		// set last, so the callback sees this object only once configuration is done.
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		configure();
		mInstance = this;
	}

	public static SearchAudioWork getInstance()
	{

		return mInstance;
	}

	@Override
	public void resume(Context mContext, Handler reportHandler)
	{
		// The static handler is switched before the base resumes, so later reports go to the new
		// handler.
		mHandler = reportHandler;
		super.resume(mContext, reportHandler);
	}

	@Override
	public void release()
	{
		super.release();
		mInstance = null;
	}

	@Override
	public void start()
	{
		// Audio is switched to normal mode before the base starts.
		setAudioNormal();
		super.start();
	}

	@Override
	public void stop()
	{
		// The saved audio state is restored before the base stops.
		setAudioSpeaker();
		super.stop();
	}

	@Override
	public void configure()
	{

		map.put("测量类型", "BloodSugarMachine");
		map.put("录音线程优先级", String.valueOf(-19));
		map.put("显示所有结果", String.valueOf(true));
		 map.put("调试", String.valueOf(true));
		 map.put("保存波形到文件", String.valueOf(false));
		 map.put("保存结果到数据库", String.valueOf(false));
		 map.put("保存结果到文件", String.valueOf(false));
		// This snapshot is taken at construction time, so stop restores the state from before this
		// worker changed it.
		mLastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mLastMode = mAudioManager.getMode();
		mLastSpeakerOn = mAudioManager.isSpeakerphoneOn();
		AudioConfig.apply(map);
		DebugLog.log(TAG, "configure() execute");
	}

	@Override
	public int init(String reserved, int msg)
	{
		start();
		return 0;
	}

	@Override
	public int uninit()
	{
		stop();
		return 0;
	}

	@Override
	public boolean getHeadsetPlugState()
	{
		return mbReceived;
	}

	private void setAudioNormal()
	{
		Log.v(TAG, "enableAudio mode = "+AudioManager.MODE_IN_CALL);
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(false);
		// The volume is set one step below the maximum; for example, a maximum of 15 gives 14.
		int maxV = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxV, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		try
		{
			// Blocks the caller for 400 ms before the base start runs. An interruption is only
			// printed, and start goes on.
			Thread.sleep(400);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private void setAudioSpeaker()
	{
		mAudioManager.setMode(mLastMode);
		mAudioManager.setSpeakerphoneOn(mLastSpeakerOn);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume, AudioManager.FLAG_PLAY_SOUND);
	}

	@Override
	public int sendTo(int request, HashMap<?, ?> content)
	{
		return 0;
	}

	@Override
	public int sendRelayTo(int times, HashMap<?, ?> content)
	{
		return 0;
	}

	@Override
	public int cancelRelay(int requst)
	{
		return 0;
	}

}
