/*
 * Watches for a wired headset or jack being plugged in or pulled out, using the sticky
 * ACTION_HEADSET_PLUG broadcast and AudioManager, and reports each change to the Handler given to
 * the constructor. init must run first: it fetches the AudioManager, registers the receiver once,
 * takes music audio focus and broadcasts a pause command. search records the device number and
 * filter and reports a plug at once if a headset is already on. uninit unregisters the receiver
 * and gives up focus.
 */
package com.sellarel.mcloud.background.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IDiscovery;

public class AudioDiscovery implements IDiscovery
{
	public final static String TAG = null;
	private int mDeviceType;
	private AudioReceiver mAudioReceiver = null;
	private Context mContext = null;
	private Handler mResultNotifier = null;
	/**
	 * Music stream volume read in init and written back by setAudioNormal.
	 */
	private int mLastVolume;
	/** The meter searched for: what is found on the jack is reported under this name. */
	private String mFilter;
	
	private AudioManager mLocalAudioManager;
	/**
	 * A single listener instance, so the abandonAudioFocus call in resumeMusic releases the same
	 * focus request made in stopMusic.
	 */
	private MyOnAudioFocusChangeListener mFocusListener = new MyOnAudioFocusChangeListener();
	
	private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener
	{

		/**
		 * Focus changes are only logged; playback is not adjusted here.
		 */
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			Log.i(TAG, "focusChange=" + focusChange);
		}
		
	}

	/**
	 * The handler receives plug messages (what 12288) and unplug messages (what 1014).
	 */
	public AudioDiscovery(Handler resultNotifier)
	{
		mResultNotifier = resultNotifier;
	}

	@Override
	public int init(Context context)
	{
		mLocalAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The volume is read before stopMusic or any mode change runs.
		mLastVolume = mLocalAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Repeated init calls do nothing while a receiver is registered.
		if (null == mAudioReceiver)
		{
			mAudioReceiver = new AudioReceiver();
			IntentFilter inFilter = new IntentFilter();
			inFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			// set first: the sticky plug broadcast may reach the receiver as it registers
			mContext = context;
			context.registerReceiver(mAudioReceiver, inFilter);
			stopMusic();
		}
		return 0;
	}

	@Override
	public int search(DeviceType deviceType, String reserved)
	{
		mDeviceType = BFactory.getDeviceNum(deviceType);
		mFilter = reserved;
		// Until search runs, mDeviceType is 0 and mFilter is null, so a plug reported by the
		// sticky broadcast during registration carries neither; this check reports again with the
		// real values.
		if (true == mLocalAudioManager.isWiredHeadsetOn())
			onPluged();
		return 0;
	}

	@Override
	public int cancel()
	{
		return 0;
	}

	@Override
	public int uninit(Context context)
	{
		// A second uninit, or uninit without init, does nothing.
		if (null != mAudioReceiver)
		{
			context.unregisterReceiver(mAudioReceiver);
			mAudioReceiver = null;
			resumeMusic();
		}
		return 0;
	}

	@Override
	public boolean isProbable(String url)
	{
		return false;
	}

	@Override
	public int research(DeviceType deviceType, String reserved)
	{
		return 0;
	}

	class AudioReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Intents without a "state" extra are ignored, as are state values other than 0
			// (unplugged) and 1 (plugged).
			if (intent.hasExtra("state"))
			{
				if (0 == intent.getIntExtra("state", 0))
				{
					onUnPluged();
					String name = intent.getStringExtra("name");
				} else if (1 == intent.getIntExtra("state", 0))
				{
					onPluged();
					String name = intent.getStringExtra("name");
				}
		
		
				
			}
		}
	}
	
	/**
	 * Puts back the music volume saved in init, with a sound played as feedback.
	 */
	public void setAudioNormal()
	{
		mLocalAudioManager.setMode(AudioManager.MODE_NORMAL);
		mLocalAudioManager.setSpeakerphoneOn(false);  
		mLocalAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	public void setAudioSpeaker()
	{
		mLocalAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mLocalAudioManager.setSpeakerphoneOn(true);
	}
	
	public void setAudioHeadSet()
	{
		mLocalAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mLocalAudioManager.setSpeakerphoneOn(false);
	}
	
	/**
	 * Requests full music focus and then broadcasts a pause command, so playback from other apps
	 * stops while detection runs.
	 */
	private void stopMusic()
	{
		mLocalAudioManager.requestAudioFocus(mFocusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		Intent i = new Intent();
		i.setAction("com.android.music.musicservicecommand.pause");  
		i.putExtra("command", "pause");  
		mContext.sendBroadcast(i); 
	}
	
	private void resumeMusic()
	{
		mLocalAudioManager.abandonAudioFocus(mFocusListener);
	}
	
	private void onPluged()
	{
		Message msg = mResultNotifier.obtainMessage();
		msg.what = 12288;
		// The device number fills both 16-bit halves; for example, 5 gives 5 | (5 << 16) =
		// 0x00050005.
		msg.arg1 = mDeviceType | (mDeviceType << 16);
		msg.obj = mFilter;
		mResultNotifier.sendMessage(msg);
		stopMusic();
	}
	
	private void onUnPluged()
	{
		Message msg = mResultNotifier.obtainMessage();
		msg.what = 1014;
		msg.arg1 = mDeviceType;
		msg.arg2 = 1;
		// Unplug is reported 500 ms later, with arg2 set to 1.
		mResultNotifier.sendMessageDelayed(msg, 500);	
	}

}
