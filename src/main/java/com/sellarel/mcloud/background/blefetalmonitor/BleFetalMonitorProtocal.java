/*
 * Wraps an LmtpDecoder for the fetal monitor: init attaches a listener and callback and starts the
 * decoder, after which incoming BLE bytes are fed to it through unpack. Outgoing bytes are a
 * single pending command set by sendCommand and handed out once by pack. Recording writes into a
 * file named by date and time under the app's storage directory and reports its path through the
 * callback.
 */
package com.sellarel.mcloud.background.blefetalmonitor;

import com.buihha.audiorecorder.StorageUtil;
import com.taltavel.lmtpdecorder.DecodeListener;
import com.taltavel.lmtpdecorder.LmtpDecoder;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BleFetalMonitorProtocal implements IProtocal {
	private static final String TAG = "FetalMonitorProtocal";

	/**
	 * Holds at most one pending command; a second sendCommand before pack replaces the first.
	 */
	private byte[] commandBytes = null;
	private LmtpDecoder mLMTPDecoder = null;
	private BleFetalMonitor.Callback mCallback;

	private boolean isRecord = false;

	public BleFetalMonitorProtocal() {
		super();
		mLMTPDecoder = new LmtpDecoder();
	}
	public void init(DecodeListener listener, BleFetalMonitor.Callback callback) {
		mLMTPDecoder.setListener(listener);
		mLMTPDecoder.start();
		mCallback = callback;
	}

	public void start() {
		mLMTPDecoder.startDecoding();
	}

	public String recordStart() {
		
		File file = getRecordFilePath();
		String filename = getRecordFileName();
		// The name includes the time only to the second, so two recordings started in the same
		// second get the same name.
		mLMTPDecoder.startRecording(file, filename);
		isRecord = true;
		String tempFilename = file.getPath()+ '/' + filename + ".mp3";
		
		if (mCallback != null) {
			mCallback.dispServiceStatus(tempFilename);
		}
		
		return tempFilename;
	}

	public void recordFinished() {
		isRecord = false;
		mLMTPDecoder.stopRecording();
		if (mCallback != null) {
			mCallback.dispServiceStatus("stop recording");
		}
	}

	public void stop() {
		// Runs even when no recording is active, so the callback sees "stop recording" on every
		// stop.
		recordFinished();
		mLMTPDecoder.stop();
	}

	public boolean getRecordStatus() {
		return isRecord;
	}

	public void setTocoReset(int tocoVolume) {
		mLMTPDecoder.sendTocoReset(tocoVolume);
	}

	public void setFM() {
		mLMTPDecoder.addPendingFmMark();
	}

	public void setFhrVolume(int fhrVolume) {
		mLMTPDecoder.sendFhrVolume(fhrVolume);
	}

	public void setCallback(BleFetalMonitor.Callback callback) {
		mCallback = callback;
	}

	/***
	 * 接口: 向设备发送某条命令
	 * 
	 * @param command
	 *            某条命令的协议串
	 */
	public void sendCommand(byte[] command) {
		this.commandBytes = command;
	}

	@Override
	public byte[] pack(Request request) {
		// Returned once and then cleared, so a later pack returns null until sendCommand is called
		// again.
		byte[] res = commandBytes;
		if (this.commandBytes != null) {
			this.commandBytes = null;
		}
		return res;
	}

	@Override
	public Reply[] unpack(int abilityId, byte[] data) {
		if (mLMTPDecoder != null) {
			// data must not be null, since its length is read.
			mLMTPDecoder.feed(data, 0, data.length);
		}

		return null;
	}

	@Override
	public int getExpiration(int abilityId) {
		return 1000;
	}

	public boolean isIgnore(int abilityId, int timestamp) {
		return false;
	}

	@Override
	public boolean isValid(int type, int abilityId) {
		return true;
	}

	private File getRecordFilePath() {
		String strPath = String.valueOf(StorageUtil.getStoragePath()) + "/sellarel/media/fhm";
		File file = new File(strPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	private String getRecordFileName() {
		return new SimpleDateFormat("yyyy年MM月dd日HH-mm-ss").format(new Date());
	}
}
