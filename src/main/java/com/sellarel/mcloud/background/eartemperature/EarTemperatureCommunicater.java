/*
 * Adapts the audio communicater to the ear thermometer: decodes audio frames into handler messages
 * and manages the phone's audio settings around each exchange. configure, run from the
 * constructor, applies AudioConfig settings and saves the current music volume, audio mode and
 * speakerphone state. start switches to normal mode, speakerphone off and near-maximum volume
 * before sending, and setAudioSpeaker puts the saved settings back when a temperature frame
 * arrives and on release. The static callback reaches the instance through static mInstance and
 * posts results as messages 200, 1012 or 1013 to the static mHandler, which resume can replace.
 */
package com.sellarel.mcloud.background.eartemperature;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.dalravik.core.AudioConfig;
import com.dalravik.core.AudioFrame;
import com.dalravik.core.DebugLog;
import com.dalravik.core.ResultFormatter;
import com.dalravik.communicate.AudioCommunicater;
import com.dalravik.communicate.AudioDataListener;
import com.dalravik.communicate.LocalAudioManager;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;

public class EarTemperatureCommunicater extends AudioCommunicater
{
	private static final String TAG = "BloodSugarCommunicater";

	private static EarTemperatureCommunicater mInstance = null;

	public static EarTemperatureCommunicater getInstance()
	{
		return mInstance;
	}

	private static final AudioDataListener.DataAnalyzeCallback callback = new AudioDataListener.DataAnalyzeCallback()
	{

		@Override
		public void dataAnalyze(AudioFrame frame)
		{
			// mInstance is set only at the end of the constructor and cleared in release, so
			// frames outside that span are dropped.
			if (null == mInstance) {
				return;
			}
			// cmd stays -1 unless a case sets it, and only positive values are posted at the end.
			int cmd = -1;

			// The device number goes in both 16-bit halves; a number of 3 would give 0x00030003.
			int arg1 = BFactory.getDeviceNum(DeviceType.TEMPERATURE) | BFactory.getDeviceNum(DeviceType.TEMPERATURE) << 16;
			int arg2 = 0;
			int bp = 0;
			String detail = null;
			Log.v(TAG, "audio recv pack info=" + frame.function + ", command = " + (frame.command & 0x0F));

			// Function 1 reports a rebound, 2 a status result, 3 a device id or a temperature
			// chosen by the command's low nibble; any other function posts nothing.
			switch (frame.function) {
			case 1:
				cmd = 200;
				detail = "rebound";
				break;
			case 2:
				arg2 = frame.command;
				bp = frame.status;
				// Status is formatted from the low nibble and the unshifted high nibble of status.
				detail = ResultFormatter.format((short) (frame.status & 0x0F), (short) (frame.status & 0xF0));
				cmd = 200;
				break;
			case 3: {
				StringBuffer sb = new StringBuffer();

				// Low nibbles other than 1 and 2 leave cmd at -1, so nothing is posted.
				switch (frame.command & 0x0F) {
				case 0x01:
					sb.append(BluetoothUtils.translateDeviceId(frame.data));

					// Low nibble 4 gives 1012, which is forwarded as a reply; any other value
					// gives 1013. Both append the device id after ";", and arg2 repeats command
					// in both 16-bit halves.
					if ((frame.status & 0x0F) == 4) {
						cmd = 1012;
						arg2 = frame.command | (frame.command << 16);
						bp = frame.status;
						detail = new StringBuilder(String.valueOf(ResultFormatter.format((short) (frame.status & 0x0F), (short) (frame.status & 0xF0)))).append(";")
								.append(sb.toString()).toString();
					} else {
						cmd = 1013;
						arg2 = frame.command | (frame.command << 16);
						bp = frame.status;
						detail = new StringBuilder(String.valueOf(ResultFormatter.format((short) (frame.status & 0x0F), (short) (frame.status & 0xF0)))).append(";")
								.append(sb.toString()).toString();
					}
					break;
				case 0x02:
					// 体温值：整数部分 + 小数部分
					if (frame.data.length >= 2) {
						// Whole degrees come from data[0] and hundredths from data[1]: bytes 36
						// and 52 give about 36.52. With fewer than two bytes the detail is an
						// empty string.
						sb.append(String.valueOf((float) frame.data[0] + (float) (frame.data[1] * 0.01)));
					}
					// After a temperature arrives, restore the mode, speaker and volume saved
					// in configure.
					mInstance.setAudioSpeaker();
					// Only the low nibble goes to arg2 here, unlike the device-id case, which
					// repeats the full command.
					arg2 = frame.command & 0x0F;
					bp = frame.status;
					detail = sb.toString();
					cmd = 200;
					break;
				}
				break;
			}
			default:
				break;
			}

			if (cmd > 0) {
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("status", bp);
				info.put("detail", detail);
				DebugLog.sendMessage(TAG, EarTemperatureCommunicater.mHandler, cmd, arg1, arg2, info);
			}
		}

	};

	/**
	 * Static so the static callback can post to it; the latest constructor or resume call sets it.
	 */
	private static Handler mHandler = null;

	private Map<String, String> map = new HashMap<String, String>();

	private AudioManager mAudioManager = null;

	/**
	 * Music volume saved by configure and written back by setAudioSpeaker, together with mLastMode
	 * and mLastSpeakerOn.
	 */
	private int mLastVolume = 0;

	private int mLastMode;

	private boolean mLastSpeakerOn;

	public EarTemperatureCommunicater(Context context, Handler handler)
	{
		super(context, handler, callback, TAG);
		mHandler = handler;
		mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

		configure();
		// Set after configure, so the callback stays inert until the audio state has been saved.
		mInstance = this;
	}

	@Override
	public void configure()
	{
		map.put("测量类型", "EarTemperatureMachine");
		map.put("录音线程优先级", -19 + "");

		map.put("调试", true + "");
		map.put("保存波形到文件", false + "");
		map.put("保存结果到数据库", false + "");
		map.put("保存结果到文件", false + "");

		AudioConfig.apply(map);
		DebugLog.log(TAG, "configure() execute");

		// 获取本地音量
		mLastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mLastMode = mAudioManager.getMode();
		mLastSpeakerOn = mAudioManager.isSpeakerphoneOn();
		LocalAudioManager.getInstance().resetAudioRouting();
	}

	@Override
	public void resume(Context context, Handler handler)
	{

		mHandler = handler;
		LocalAudioManager.getInstance().resetAudioRouting();

		super.resume(context, handler);
	}

	/**
	 * 关闭Communicater方法。
	 */
	@Override
	public void release()
	{
		super.release();
		// Restore the mode, speaker and saved volume in case no temperature frame arrived.
		setAudioSpeaker();
		// Cleared after the settings are restored, so frames decoded afterwards are ignored by the
		// callback.
		mInstance = null;
	}

	@Override
	public void start(int cmd)
	{
		// Audio goes to normal mode, speakerphone off and near-maximum volume before each send;
		// this blocks the calling thread for 400 ms.
		setAudioNormal();
		super.start(cmd);
	}

	private void setAudioNormal()
	{
		Log.v(TAG, "enableAudio mode = " + AudioManager.MODE_IN_CALL);
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(false);

		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// One step below maximum, so a maximum of 15 gives 14; the flag suppresses the feedback
		// sound for this change.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 恢复 configure 时保存的音频模式、扬声器和音量
	private void setAudioSpeaker()
	{
		mAudioManager.setMode(mLastMode);
		mAudioManager.setSpeakerphoneOn(mLastSpeakerOn);
		// Unlike the change in setAudioNormal, restoring the volume plays the feedback sound.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume, AudioManager.FLAG_PLAY_SOUND);
	}
}
