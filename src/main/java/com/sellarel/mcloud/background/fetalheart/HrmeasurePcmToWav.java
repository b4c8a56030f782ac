/*
 * Converts a raw PCM file into a WAV file by writing a RIFF header for mono 16-bit PCM at
 * HrmeasureAudio.FREQUENCE, then copying the PCM bytes unchanged. Each convert call starts its own
 * thread.
 */
package com.sellarel.mcloud.background.fetalheart;


import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * pcm转wav格式
 */
public class HrmeasurePcmToWav {

	private Thread convertAudioFileThread = null;
	private String source = null;
	private String target = null;

	/**
	 * Returns at once; conversion happens on a new thread. Each conversion keeps the paths
	 * given to its own call, even if a later call overwrites source and target.
	 */
	public synchronized void convert(String src, String tar) {
		source = src;
		target = tar;
		System.out.println("开始转化");
		convertAudioFileThread = new Thread(new ConvertRunnable());
		convertAudioFileThread.start();
	}

	private void convertAudioFiles(String src, String tar) throws Exception {

		try (FileInputStream in = new FileInputStream(src);
				FileOutputStream out = new FileOutputStream(tar)) {
			byte[] buffer = new byte[4096];
			long fileLength = in.getChannel().size();
			System.out.println("pcm长度" + fileLength);
			HrmeasureWaveHeader header = new HrmeasureWaveHeader();

			// The RIFF size counts everything after the first 8 bytes: 36 header bytes plus the
			// data. For example, 88200 PCM bytes give 88236.
			header.fileLength = fileLength + (44 - 8);
			header.FmtHdrLeth = 16;
			header.BitsPerSample = 16;
			header.Channels = 1;
			header.FormatTag = 0x0001;
			header.SamplesPerSec = HrmeasureAudio.FREQUENCE;
			// Mono 16-bit gives 1*16/8 = 2 bytes per frame, so the byte rate is twice the sample
			// rate.
			header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
			header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
			header.DataHdrLeth = fileLength;
			byte[] h = header.getHeader();
			out.write(h, 0, h.length);
			int c;
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}

			in.close();
			out.close();
		}
		System.out.println("Convert OK!");
	}

	/**
	 * 在工作线程中执行转换
	 */
	class ConvertRunnable implements Runnable {
		/**
		 * These initializers copy source and target while convert still holds its lock.
		 */
		private final String src = source;
		private final String tar = target;

		@Override
		public void run() {
			try {
				convertAudioFiles(src, tar);
			} catch (Exception e) {
				// A failure is only printed, and it may leave a partial target file.
				e.printStackTrace();
			}
		}
	}

}
