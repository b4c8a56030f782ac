/*
 * Captures mono 16-bit microphone audio at 44100 Hz in half-second fragments and feeds three
 * consumers: a frequency-and-quality worker, a waveform worker and a file writer. startRecord runs
 * the read loop on the caller's thread until stopRecording clears isRecording.
 * startAudioProcessingToGetFreq and startAudioWaveDataGetting are also blocking loops, each woken
 * by the read loop through its own lock and flag. Results reach the Handler as what=200 messages
 * whose arg2 is GETFREQ or GETWAVEDATA. When writing, filtered samples go to an MP3 encoder
 * through a ring buffer; in WAV mode, raw fragments go to a PCM file that is converted on stop.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.buihha.audiorecorder.SimpleLame;
import com.buihha.audiorecorder.DataEncodeThread;
import com.buihha.audiorecorder.RingBuffer;
import com.buihha.audiorecorder.StorageUtil;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class HrmeasureAudio {

	/**
	 * Output kinds compared with targetOutType; the literals 2 and 3 used later in the class mean
	 * FILE_WAV and FILE_MP3.
	 */
	private static final int FILE_PCM = 1;
	private static final int FILE_WAV = 2;
	private static final int FILE_MP3 = 3;
	public static final int FREQUECE_DURATION = 4;
	/**
	 * Values placed in Message.arg2 by notifyResult and removed from the handler queue in
	 * stopRecording.
	 */
	public static int GETFREQ = 2;
	public static int GETWAVEDATA = 4;

	private static int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;
	
	private static int CHANNELCONFIG= AudioFormat.CHANNEL_IN_MONO; // 单声道输入
	public static int FREQUENCE = 44100; // 设定采样率
	// 生成波形数据时的降采样倍数
	private static int MULTIPLE = 50; 
	private static volatile boolean isRecording;
	private static String TAG = "MedAudio";
	private AudioRecord audioRecord;
	private RingBuffer ringBuffer;
	private DataEncodeThread encodeThread;

	/**
	 * Upper bound on fragments held in list, and the number of preallocated slots in
	 * audioRawCacheData.
	 */
	private byte listNums = 20; // 最多缓存的数据段数
	private ArrayList<short[]> list = new ArrayList<short[]>(listNums);
	private double oneFragmentTime = 0.5;// 每多长时间读取一段数据,单位秒
	
	/**
	 * With 0.5 s fragments, the default 8 gives a 4 s analysis window of 8 × 22050 = 176400
	 * samples.
	 */
	private byte fragmentNums = 8; //计算胎心时需要的数据段数
	
	private int bufferReadResult = 0;
	private short[] audioDataCppy;
	/**
	 * Slots are reused cyclically by the read loop (index ri % listNums), so no new fragment array
	 * is allocated per half second.
	 */
	private short[][] audioRawCacheData = new short[listNums][];
	
	/**
	 * 0.5 × 44100 / 50 = 441 entries. The read loop writes it and the waveform thread reads it
	 * under waveDataGettingLock.
	 */
	private short[] waveRawData = new short[(int) (oneFragmentTime*FREQUENCE/MULTIPLE)];
	
	
	private volatile boolean isWriting = false;
	
	private Object writingLock = new Object();
	

	private FileOutputStream mFileOutputStream;
	private DataOutputStream mDataOutputStream;

	private volatile boolean isProcessing = false;
	/**
	 * Set by the read loop once list holds fragmentNums fragments, and cleared by the processing
	 * loop after each result.
	 */
	private boolean okToProcessing = false;
	private Object processingLock = new Object();
	
	private volatile boolean isWaveDataGetting = false;
	private boolean okToWaveDataGetting = false;
	private Object waveDataGettingLock = new Object();
	
	private HrmeasurePcmToWav mHrmeasurePcmToWav = new HrmeasurePcmToWav();

	/**
	 * Queue of completed fragments for audioDataWriting, guarded by writingLock.
	 */
	private ArrayList<short[]> waveBuffer = new ArrayList<short[]>(10);

	private int mWritingTimes = 0;

	/**
	 * Coefficient sets passed to HrIirFilter in initFilter.
	 */
	private double[] audioCoA = new double[]{1, -4.30878635376494, 7.46804268738456, -6.50435860065385, 2.84538450920607, -0.499960936991364};
	private double[] audioCoB = new double[]{1.004078688982e-05, 5.02039344491001e-05, 0.0001004078688982, 0.0001004078688982, 5.02039344491001e-05, 1.004078688982e-05};
	

	/**
	 * Gain applied before filtering, re-chosen by scale() from each read's peak.
	 */
	private float mScale = 0.8f;
	
	// 直接设为MP3，即滤波+mp3录音
	private int targetOutType = FILE_MP3;

	private Handler handler;

	private String pcmFileName;
	private String waveFileName;

	private HrIirFilter butterFilter;

	private HrmeasureQuality mHrQuality;

	private HrmeasureGetSmoothFreq mHrmeasureGetSmoothFreq;

	
	public HrmeasureAudio(Handler handler) {
		super();
		this.handler = handler;
		this.mHrmeasureGetSmoothFreq = HrmeasureGetSmoothFreq.getInstance();
		this.mHrQuality = new HrmeasureQuality(2);
	}

	@Override
	protected void finalize() throws Throwable {
		mHrmeasureGetSmoothFreq = null;
		super.finalize();
	}

	/**
	 * 设定录音时长和间隔时长
	 * 
	 * @param recordTime 录音时长，时间单位是秒
	 * @param intervalTime 录音间隔时长，未使用
	 */
	public void setRecordTimeAndIntervalTime(byte recordTime, byte intervalTime)
	{
		// Example: recordTime 4 gives 4 / 0.5 = 8 fragments. Only recordTime up to 10 gives a
		// count that list, capped at listNums (20), can reach.
		fragmentNums = (byte) (recordTime/oneFragmentTime);
		
	}
	
	/**
	 * 开始录音 ;
	 */
	public boolean startRecord() {
		// The read loop runs inside this call, so startRecord blocks its thread until
		// stopRecording is called, and it returns true only after that.
		if (this.isRecording) {
			return false;
		}
		if (audioRecord == null) {
			createAudioRecord();
		}
		// Stale fragments from an earlier session are dropped so the first window holds only new
		// audio.
		list.clear();
		this.isRecording = true;
		
		audioRecording();
		
		return true;
	}

	/**
	 * 创建录音对象
	 */
	private void createAudioRecord()
	{
		// The minimum size returned here is in bytes but is used as a short count, so each read
		// asks for that many samples.
		int bufferSize = AudioRecord.getMinBufferSize(FREQUENCE, CHANNELCONFIG, AUDIOENCODING);
		if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
			Log.w(TAG, "Incorrect buffer size. Continue sweeping Sampling Rate...");
		} else {
			Log.i(TAG, "bufferSize:" + bufferSize);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCE, CHANNELCONFIG, AUDIOENCODING, bufferSize);
		}
		
	}

	/**
	 * 循环录音
	 */

	private void audioRecording() 
	{
		// buffer receives each read; remainingBuffer carries the overflow past a fragment boundary
		// into the next fragment; audioRawListUpdateData assembles one fragment of 22050 samples.
		int bufferSize = AudioRecord.getMinBufferSize(FREQUENCE, CHANNELCONFIG, AUDIOENCODING);
		short[] buffer = new short[bufferSize];
		short[] remainingBuffer = new short[bufferSize];
		short[] audioRawListUpdateData = new short[(int) (oneFragmentTime*FREQUENCE)];
		
		for (int i = 0; i < listNums; i++) {
			audioRawCacheData[i] = new short[(int) (oneFragmentTime*FREQUENCE)];
		}

		long starttime = System.currentTimeMillis();
		long endtime = 0;
		int writingCount = 0;
		int remainingRead = 0;
		int ri = 0;
		int i = 0;
		while (this.isRecording) {
			int audioRecordState = audioRecord.getState();
			// An uninitialised recorder makes this loop spin without reading until the state
			// changes or isRecording is cleared.
			if (audioRecordState != AudioRecord.STATE_INITIALIZED) {
				continue;
			}
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) { // handle not start
				// Locks the same monitor as stopRecording, so startRecording is not called once
				// stopRecording has cleared the flag and released the recorder.
				synchronized (this) {
					if (this.isRecording) {
						audioRecord.startRecording();
					}
				}
				continue;
			}
			Arrays.fill(buffer, (short) 0);
			bufferReadResult = audioRecord.read(buffer, 0, buffer.length); // 会停在这里等待数据
			if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
				continue;
			}
			// Runs on the full zero-filled buffer, so unread tail entries count as zero when the
			// peak is found.
			statistic(buffer, buffer.length);

			// Starting a new fragment: it is zeroed, then the overflow kept from the previous read
			// is placed at its front.
			if (i == 0) {
				Arrays.fill(audioRawListUpdateData, (short) 0);
				if (remainingRead > 0) {
					System.arraycopy(remainingBuffer, 0, audioRawListUpdateData, 0, remainingRead);
					i += remainingRead;
				}
			}

			if (bufferReadResult + i < oneFragmentTime * FREQUENCE) {
				System.arraycopy(buffer, 0, audioRawListUpdateData, i, bufferReadResult);
				i += bufferReadResult;
				remainingRead = 0;
			} else {
				remainingRead = (int) (bufferReadResult + i - oneFragmentTime * FREQUENCE);
				System.arraycopy(buffer, bufferReadResult - remainingRead, remainingBuffer, 0, remainingRead);
				System.arraycopy(buffer, 0, audioRawListUpdateData, i, bufferReadResult - remainingRead);
				i += bufferReadResult - remainingRead;
			}

			if (i >= oneFragmentTime * FREQUENCE) {
				i = 0;
				audioDataCppy = audioRawCacheData[ri % listNums];
				ri++;
				System.arraycopy(audioRawListUpdateData, 0, audioDataCppy, 0, audioRawListUpdateData.length);
				synchronized (list) {
					try {
						// When list is full the fragment is not queued for processing, but it
						// still drives the waveform and writing steps below.
						if (list.size() < listNums) {
							list.add(audioDataCppy);
						}
					} catch (Exception e) {
						list.clear();
						e.printStackTrace();
						break;
					}
					if (list.size() >= fragmentNums) {

						okToProcessing = true;

						synchronized (processingLock) {
							processingLock.notifyAll();
						}
					}
				}
				// getWaveData sorts the fragment buffer in place, so it runs only after the
				// fragment has been copied into its cache slot.
				waveRawData = getWaveData(audioRawListUpdateData);
				synchronized (waveDataGettingLock) {
					okToWaveDataGetting = true;
					waveDataGettingLock.notifyAll();
				}
				if (this.isWriting) {
					
					synchronized (writingLock) {
						waveBuffer.add(audioDataCppy);
						writingLock.notifyAll();
					}
				}
			}
			// Filtering happens after the fragment copy, so frequency, quality and waveform use
			// unfiltered audio; only the MP3 stream gets the filtered, scaled samples.
			if (this.isWriting) {
				if (this.butterFilter != null) {
					this.scale();
					for (int j = 0; j < bufferReadResult; j++) {
						buffer[j] = (short) this.butterFilter.step(buffer[j] * this.mScale);
					}
				}

				if (this.targetOutType == FILE_MP3) {
					this.ringBuffer.write(buffer, bufferReadResult);
				}
			}
			
			
			writingCount++;
		}
		endtime = System.currentTimeMillis();

		Log.i(TAG, "record total len" + (endtime - starttime) + "ms,times =" + writingCount + ",writing =" + mWritingTimes);
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		if (audioRecord != null) {

			this.isRecording = false;
			
			try {
				// Gives the read loop time to see the cleared flag before the recorder is
				// released.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (this) {
				if (audioRecord.getState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
				audioRecord = null;
			}
		}

		if (handler != null) {
			// Drops results still queued so none are delivered after recording stops.
			handler.removeMessages(GETWAVEDATA);
			handler.removeMessages(GETFREQ);
		}
	}

	/**
	 * 统计最大值
	 * 
	 * @param buffer
	 * @param len
	 */
	private long mMaxSample;
	/**
	 * Records the largest positive sample of the latest read; an all-negative buffer leaves 0.
	 */
	private void statistic(short[] buffer, int len) {

		mMaxSample = 0;

		for (int i = 0; i < len; i++) {
			if (mMaxSample<buffer[i]) {
				mMaxSample = buffer[i];}

		}

		Log.i("record", "max value =" + mMaxSample);
	}

	private void scale() {
		// Thresholds are 26213.6 and 19660.2. Example: a peak of 30000 gives 0.6, a peak of 20000
		// gives 0.7, and a peak of 10000 gives 0.8.
		if (mMaxSample > (32767 * 0.8)) 
		{
			mScale = 0.6f;

		} 
		else if (mMaxSample > (32767 * 0.6)) 
		{
			mScale = 0.7f;
		} 
		else 
		{
			mScale = 0.8f;

		}
	}


	/**
	 * Joins the oldest fragmentNums fragments into one array, or returns null if too few are
	 * queued. Removing only the first half makes successive windows overlap: with 8 fragments,
	 * each 4 s window starts 2 s after the previous one.
	 */
	private short[] getAudioRawData() 
	{

		synchronized (list) 
		{
			if (list.size() >= fragmentNums) 
			{

				short[] rawData = new short[(int) (oneFragmentTime * FREQUENCE * fragmentNums)];
				short[] fragment = null;

				for (int i = 0; i < fragmentNums; i++) 
				{
					try 
					{
						fragment = list.get(i);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						fragment = null;
					}
					Log.e(TAG, "出列" + fragment[0] + "/" + fragment[1]);
					System.arraycopy(fragment, 0, rawData, fragment.length * i, fragment.length);
				}
				for (int j = 0; j < fragmentNums / 2; j++) {
					list.remove(0); // 只释放前一半，后一半与下次计算的数据重叠
				}
				return rawData;
			} 
			else 
			{
				return null;
			}
		}

	}

	/**
	 * Builds a timestamped name under the storage path's sellarel/media folder, creating the
	 * folder if needed. It also stores the name as waveFileName.
	 */
	public String generateFilePath() {
		String path = StorageUtil.getStoragePath() + "/sellarel/media";

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

	

		waveFileName = path + "/";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH-mm-ss");

		waveFileName += sdf.format(new Date());

		if (this.targetOutType == FILE_MP3) {
			waveFileName += ".mp3";
		} else {
			waveFileName += ".wav";
		}

		return waveFileName;
	}

	/**
	 * In WAV mode this call runs audioDataWriting and blocks until isWriting is cleared. In MP3
	 * mode it returns after starting the encoder, which needs the recorder that startRecord
	 * created.
	 */
	public void startWriting(String fileName) 
	{
		
		
		if (this.targetOutType == FILE_WAV) {
			this.pcmFileName = fileName.replace(".wav", ".pcm");
			this.waveFileName = fileName;
		} else {
			this.pcmFileName = fileName;
			this.waveFileName = fileName; // 这里的参数也直接作为MP3的文件名称
		}

		
		try {

			File pcmFile = new File(pcmFileName);
			if (pcmFile.exists()) {
				pcmFile.delete();
			}

			// In MP3 mode this stream is handed to DataEncodeThread, which writes the encoded
			// output into it.
			mFileOutputStream = new FileOutputStream(pcmFile);

			mDataOutputStream = new DataOutputStream(new BufferedOutputStream(mFileOutputStream));

		} catch (Exception e) {
			e.printStackTrace();
		}

		this.isWriting = true;
		

	
		if (this.targetOutType == 3) {
			int pcmBufferMinSize = AudioRecord.getMinBufferSize(FREQUENCE, CHANNELCONFIG, AUDIOENCODING);
			int perFragmentBufferSize = pcmBufferMinSize * 4;
			initFilter();
			initMp3Recorder(FREQUENCE, perFragmentBufferSize);
		} 
		else 
		{
			 audioDataWriting();
		}

	}

	private void initFilter() {
		butterFilter = new HrIirFilter(audioCoA, audioCoB);
		// 先输入零值让滤波器状态稳定
		for (int i = 0; i < 100; i++) {
			butterFilter.step(0.0);
		}
	}

	private void initMp3Recorder(int frequencyInHZ, int perFragmentBufferSize) {

		// Capacity is 20 × perFragmentBufferSize, where perFragmentBufferSize is four times the
		// recorder's minimum buffer size.
		this.ringBuffer = new RingBuffer(20 * perFragmentBufferSize);

		SimpleLame.init(frequencyInHZ, 1, frequencyInHZ, 32);

		this.encodeThread = new DataEncodeThread(this.ringBuffer, this.mFileOutputStream, perFragmentBufferSize);
		this.encodeThread.start();
		// The recorder calls the encode thread's listener every FRAME_COUNT (160) frames, on the
		// encode thread's handler.
		this.audioRecord.setRecordPositionUpdateListener(this.encodeThread, this.encodeThread.getHandler());
		this.audioRecord.setPositionNotificationPeriod(FRAME_COUNT);

		this.isWriting = true;
	}

	private static final int FRAME_COUNT = 160;

	public void stopWritingPcmAndSaveToWav() {

		// Cleared first so the read loop stops writing to the ring buffer before the encoder is
		// told to finish.
		this.isWriting = false;
		try {
			if (this.targetOutType == 3) {
				Message.obtain(this.encodeThread.getHandler(), 1).sendToTarget();
				Log.d(TAG, "waiting for encoding thread");

				// Waits for the encoder to finish, because the stream it writes to is closed right
				// after.
				this.encodeThread.join();
			}
			Log.d(TAG, "done encoding thread");
		} catch (InterruptedException e) {
			Log.d(TAG, "Faile to join encode thread");
		} finally {
			try {
				if (this.mFileOutputStream != null) {
					this.mFileOutputStream.close();
					this.mFileOutputStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			if (this.mDataOutputStream != null) {
				this.mDataOutputStream.close();
				this.mDataOutputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (this.targetOutType == 2) {

			mHrmeasurePcmToWav.convert(pcmFileName, waveFileName);

		}
	}

	public String getWavPath() 
	{
 			return this.waveFileName;
	}
	
	
	/**
	 * Takes fragments queued by the read loop and writes each sample as two little-endian bytes to
	 * the PCM file.
	 */
	private void audioDataWriting() 
	{
		while (this.isWriting)
		{
			try 
			{
				short[] lastData =null;
				synchronized (writingLock) 
				{
					while (waveBuffer.isEmpty()) 
					{
						writingLock.wait();
					}
					lastData = waveBuffer.remove(0);
				} 

				for (int i = 0; i < lastData.length; i++) {
					mDataOutputStream.write(getBytes(lastData[i]));// 按小端序写入
				}
				
				mWritingTimes++;
			} catch (IOException e) {

				e.printStackTrace();

			} catch (InterruptedException e) {
				Log.d(TAG, "writingstop");
			}
		}

		Log.i(TAG, "record total writing =" + mWritingTimes);
	}



	

	/**
	 * Blocks until stopAudioProcessingToGetFreq or an interrupt. Each wake-up takes one analysis
	 * window and reports "frequency;quality" as a GETFREQ message.
	 */
	public void startAudioProcessingToGetFreq() 
	{
		this.isProcessing = true;
		short[] audioCacheRawData;
		short[] audioRawData;
		
		audioCacheRawData = new  short[FREQUENCE*2]; //取最后2s的信号计算信号质量 
			
		while (this.isProcessing) 
		{
			synchronized (processingLock) {
				while (!this.okToProcessing) {
					try {
						processingLock.wait();
					} catch (InterruptedException e) {
						Log.d(TAG, "stopAudioProcessingToGetFreq");
						return;
					}
				}
			}
			audioRawData = getAudioRawData();
			if (audioRawData == null) {
				continue;
			}

			// Quality uses only the last 2 s (88200 samples) of the window, so fragmentNums must
			// be at least 4.
			System.arraycopy(audioRawData, audioRawData.length-FREQUENCE*2, audioCacheRawData, 0, FREQUENCE*2);
			
			double frequency = mHrmeasureGetSmoothFreq.getFreq(audioRawData);
			double quality = mHrQuality.getQuality(audioCacheRawData);
			
			Log.i(TAG, "record frequency = " + frequency + String.format("quality = %.2f;", quality));

			notifyResult(GETFREQ, 0, Double.toString(frequency)+";"+Double.toString(quality));
			
			this.okToProcessing = false;
		}

		
	}

	public void stopAudioProcessingToGetFreq() {
		this.isProcessing = false;

	}

	
	private void notifyResult(int detailType, int status, String param) 
	{

		Message msg = handler.obtainMessage();
		msg.what = 200;
		
			// Puts the same device number in both 16-bit halves. Example: 3 becomes 3 | 3 << 16 =
			// 196611.
			msg.arg1 = BFactory.getDeviceNum(DeviceType.FETAL_HEART)
					| BFactory.getDeviceNum(DeviceType.FETAL_HEART) << 16;

		msg.arg2 = detailType;

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", status);
		map.put("detail", param);
		msg.obj = map;

		handler.sendMessage(msg);

	}


	/**
	 * Reduces 22050 samples to 441 medians over consecutive 50-sample blocks, writing them into
	 * the shared waveRawData array.
	 */
	private short[] getWaveData(short[] audioRawListUpdateData) {
		int end;
		for (int i = 0; i<audioRawListUpdateData.length/MULTIPLE; i++) {
			end = Math.min(audioRawListUpdateData.length, MULTIPLE*(i+1));
			waveRawData[i] = median(audioRawListUpdateData, MULTIPLE*i, end);
		}
		return waveRawData;
	}
	
	
	/**
	 * Largest sample in [start, end), floored at 0; an empty range gives 0.
	 */
	private short max(short[] buffer, int start, int end) 
	{
		short max =0;
		if (end <= start ) return 0;

		for (int i = start; i < end; i++) 
		{
			if(buffer[i] > max )
			{
				max =buffer[i];
			}
		
		}
		return max;

	}
	
	/**
	 * Sums absolute values in a short and divides by the range length; an empty range gives 0.
	 */
	private short mean(short[] buffer, int start, int end)
	{
		if( end <= start )
		{
			return 0;
		}
		short total = 0;
		for( int i = start; i < end; i ++ )
		{
			total += Math.abs(buffer[i]);
		}
		return ( short )( total / ( end - start ) );
	}
	
	/**
	 * Sorts the range in place, so the caller's data is reordered. Example: start 100 and end 150
	 * give size 50 and middle 125, so the result is the average of entries 124 and 125.
	 */
	private short median(short[] buffer, int start, int end) 
	{
		Arrays.sort(buffer, start, end);
		
		int size = (end - start);
		short median = 0;
		if( size % 2 == 0 )
		{
			int middle = size / 2 + start;
			median = (short) ((buffer[middle-1] + buffer[middle]) / 2);
		}
		else
		{
			int middle = size / 2 + start;

			median = buffer[middle];
		}
		
		
		return median;
	}
	
	
	/**
	 * Blocks until stopped or interrupted. The smoothing is done while holding
	 * waveDataGettingLock, so the read loop cannot publish the next 441 values during it.
	 */
	public void startAudioWaveDataGetting() 
	{
		this.isWaveDataGetting = true;
	
		short[] audioWaveData = null;
		while (this.isWaveDataGetting) 
		{
			synchronized (waveDataGettingLock) {

				while (!this.okToWaveDataGetting) {
					try {
						waveDataGettingLock.wait();
					} catch (InterruptedException e) {
						Log.d(TAG, "stopAudioWaveDataGetting");
						return;
					}
				}
				audioWaveData = audioWaveProcessing(waveRawData);

				notifyResult(GETWAVEDATA,0,Arrays.toString(audioWaveData));
				
				this.okToWaveDataGetting = false;
			}
			
		}

	}
	
	public void stopAudioWaveDataGetting() {
		this.isWaveDataGetting = false;

	}
	
	
	/**
	 * Output has length - 10 entries (431 for 441). Each entry is about the mean of
	 * |rawData[i..i+9]|. Example: 10 followed by nine 20s gives 90 / 10 + 10 = 19.
	 */
	private short[] audioWaveProcessing(short[] rawData)
	{
		 
		short[] waveData = new short[rawData.length-10];
		
		for (int i = 0; i < waveData.length; i++) {
			int data= 0;
			for (int j = 1; j < 10; j++) {
				data = data + Math.abs(rawData[i+j]) - Math.abs(rawData[i]);
			}
			data =data/10 +Math.abs(rawData[i]);
			waveData[i] = (short) data;
		}
		
		return waveData;
	}

	/**
	 * Offline check on a WAV file. Each step analyses 4 s made of the previous and current
	 * 88200-sample blocks, rates quality on the current block, then shifts the current block to
	 * the front.
	 */
	public void testFrequency() {

		long fileSize = 0;
		String path 	= Environment.getExternalStorageDirectory().getPath()+"/sellarel/fh-80.wav";

		File f = new File(path);
		fileSize = f.length();

		DataInputStream mDataInputStream = null;
		try {
			mDataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		this.readHead(mDataInputStream);

		// 每次处理 88200 个采样点，缓存保留前后两段
		short[] audioCacheData = new short[176400];

		int times = 0;

		for (int i = 0; i < 88200; i++) {
			audioCacheData[i] = this.readShort(mDataInputStream);
		}

		// fileSize >> 1 counts 16-bit samples, header included. Example: 1764044 bytes gives
		// 882022 samples and times = 10; the loop runs 9 times because the first block was read
		// beforehand.
		times = (int) ((fileSize >> 1) / 88200L);

		for (int i = 0; i < times - 1; i++) {

			short[] audioCacheRawData = new short[88200];

			for (int j = 0; j < 88200; j++) {
				audioCacheData[88200 + j] = this.readShort(mDataInputStream);
				audioCacheRawData[j] = audioCacheData[88200 + j];

			}

			double frequency = mHrmeasureGetSmoothFreq.getFreq(audioCacheData);
			double quality  = mHrQuality.getQuality(audioCacheRawData);
			
			Log.i(TAG, "["+i+"] xfrequency = " + frequency+", quality ="+quality);

			System.arraycopy(audioCacheData, 88200, audioCacheData, 0, 88200);

		}
	}

	/**
	 * Little-endian byte order. Example: 0x1234 becomes {0x34, 0x12}, and -2 becomes {0xFE, 0xFF}.
	 */
	private byte[] getBytes(short s) {
		byte[] buf = new byte[2];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = (byte) (s & 0x00FF);
			s = (short) (s >> 8);
		}

		return buf;
	}

	private void readHead(DataInputStream mDataInputStream) {
		// 跳过 44 字节的 wav 文件头
		byte[] buffer = new byte[44];
		try {
			// A single read of up to 44 bytes moves past the header.
			mDataInputStream.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private short readShort(DataInputStream mDataInputStream) {
		byte[] buffer = new byte[2];
		short readShort = 0;
		try {
			if (mDataInputStream.read(buffer) != 2) {
				throw new IOException("no more data!!!");
			}
			// The low byte is masked to 0–255 and the signed high byte is shifted up. Example:
			// 0x34, 0x12 gives 0x1234. A short read logs the exception and returns 0.
			readShort = (short) ((0x00FF & ((int) buffer[0]) | ((short) buffer[1] << 8)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readShort;
	}

}
