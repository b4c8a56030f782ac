/*
 * Tracks whether an accessory is plugged in by reading the integer "state" extra of each broadcast
 * it receives, storing the result in a static flag, posting a status message to the given Handler
 * through DebugLog and, on insertion, raising the music stream volume. The constructor caches the
 * AudioManager and records itself as the instance getInstance returns; resetAudioRouting
 * separately clears microphone mute and speakerphone.
 */
package com.dalravik.communicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

import com.dalravik.core.DebugLog;

public class LocalAudioManager extends BroadcastReceiver 
{
	private AudioManager audioManager = null;
	/**
	 * Static, so isDeviceInserted works without an instance; it stays false until a broadcast with
	 * state 1 arrives.
	 */
	private static boolean deviceInserted;
	private Context context;
	private Handler handler;
	private static LocalAudioManager instance = null;
	
	public LocalAudioManager(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		audioManager = (AudioManager)(this.context.getSystemService(Context.AUDIO_SERVICE));

		instance = this;
	}
	
	public static LocalAudioManager getInstance()
	{
		return instance;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Broadcasts without a state extra, or with a state other than 0 or 1, leave the flag
		// unchanged and send nothing.
		if( intent.hasExtra("state") )
		{
			if( intent.getIntExtra("state", 0) == 0 )
			{
				setDeviceInserted(false);
				DebugLog.sendMessage("LocalAudioManager", handler, 70, 0, 0, "请插入设备");
			}
			else if ( intent.getIntExtra("state", 0) == 1 )
			{
				setDeviceInserted(true);
				DebugLog.sendMessage("LocalAudioManager", handler, 70, 1, 0, "设备已插入");
				raiseVolume();
			}
		}
		
	}

	public static boolean isDeviceInserted() {
		return deviceInserted;
	}
	
	synchronized private void raiseVolume()
	{
		if( audioManager != null )
		{
			//get max volume from system
			int maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// This only raises the volume and never lowers it: with a maximum of 15, a current
			// volume below 14 is set to 14, while 14 or 15 is left alone.
			if( currentVolume < (maxSystemVolume-1) )
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxSystemVolume-1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
	}

	private void setDeviceInserted(boolean deviceInserted) {
		LocalAudioManager.deviceInserted = deviceInserted;
	}
	
	public void resetAudioRouting() 
	{
		if (audioManager != null) {
			if (audioManager.isMicrophoneMute()) {
				audioManager.setMicrophoneMute(false);
			}
			
			//turn off speakerphone
			if (audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
			}
		} else {
			DebugLog.logError("LocalAudioManager", "setMicrophoneOn() failed: audioManager==null");
		}
	}
}
