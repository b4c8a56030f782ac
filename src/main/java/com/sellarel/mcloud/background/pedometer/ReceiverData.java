/*
 * Lazily creates one shared writer that records incoming raw bytes in a file under /sdcard/Test/,
 * named from the time of the first getInstance call. File setup matches LogDataSave's, with its
 * own static raf. setTitle writes a column header, and outPutData reframes chunks of any size into
 * fixed 15-byte records, one per CRLF-terminated line.
 */
package com.sellarel.mcloud.background.pedometer;


import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class ReceiverData {

	private static File mData;
	private static String filePath = "/sdcard/Test/";
	private static String fileName = "receiver.txt";

	public static ReceiverData getInstance() {
		if (data == null) {
			data = new ReceiverData();
			Calendar calendar = Calendar.getInstance();
			fileName = +(calendar.get(Calendar.MONTH) + 1) + "月"
					+ calendar.get(Calendar.DAY_OF_MONTH) + "日"
					+ calendar.get(Calendar.HOUR_OF_DAY) + "时"
					+ calendar.get(Calendar.MINUTE) + "分"
					+ calendar.get(Calendar.SECOND) + "秒" + ".txt";
			creat(filePath, fileName);
		}
		return data;
	}

	private static RandomAccessFile raf;
	private int index = 0;
	private int length = 0;

	/**
	 * A 160000-byte staging area; bytes after the last full record stay here between calls.
	 */
	private byte[] receiveBytes = new byte[1600 * 100];

	public ReceiverData() {

	}

	public static void creat(String path, String name) {
		makeFilePath(path, name);
		String fileFullName = path + name;
		try {
			File file = new File(fileFullName);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// "rwd" syncs each write's content to storage, and the seek makes writes append after
			// existing content.
			raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static File makeFilePath(String filePath, String fileName) {
		File file = null;
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 作用:建立根目录
	 * 
	 * @returntype void
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}

	public void setTitle() {
		String filaDir = filePath + fileName;
		if (raf == null) {
			return;
		}
		try {
			raf.write(("LobX LobY LobZ Num" + "\r\n").getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void close() {
		// Unlike LogDataSave.close, this tolerates a file that never opened.
		if (raf == null) {
			return;
		}
		try {
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Buffers incoming bytes and writes them out as 15-byte lines
	public void outPutData(byte[] dataBuffer) {
		int offset = 0;
		while (offset < dataBuffer.length) {
			// Takes at most the free space, so the outer loop handles large inputs over several
			// passes.
			int count = Math.min(dataBuffer.length - offset,
					receiveBytes.length - length);
			System.arraycopy(dataBuffer, offset, receiveBytes, length, count);
			offset += count;
			length += count;
			// Example: 10 leftover bytes plus a 25-byte input give length 35, so two records are
			// written and 5 bytes remain.
			while (index + 15 <= length) {
				byte[] data = new byte[15];
				System.arraycopy(receiveBytes, index, data, 0, data.length);
				index += 15;
				String dataString =  new String(data);
				dataString = new String(dataString) + "\r\n";

				try {
					// If raf is null or the write fails, the exception is swallowed and the record
					// is lost, but index still advances.
					raf.write((dataString).getBytes());
				} catch (Exception e) {
				}
			}
			// Moves the fewer-than-15 leftover bytes to the front, so free space is nearly the
			// whole buffer before the next pass.
			System.arraycopy(receiveBytes, index, receiveBytes, 0, length - index);
			length -= index;
			index = 0;
		}
	}

	private static ReceiverData data;
}
