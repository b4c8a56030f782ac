/*
 * Lazily creates one shared logger that appends text lines to a file under /sdcard/LogData/, named
 * from the current time when getInstance first runs. getInstance builds the instance once and
 * calls creat, which makes the directory and file and opens the static raf at the file's end.
 * setTitle and outPutData write through that raf and return quietly if it was never opened; close
 * closes it.
 */
package com.sellarel.mcloud.background.pedometer;


import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class LogDataSave {

	private static File mData;
	private static String filePath = "/sdcard/LogData/";
	private static String fileName = "receiver.txt";

	public static LogDataSave getInstance() {
		if (data == null) {
			data = new LogDataSave();
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1; no field is zero-padded, so the name's
			// length varies with the time. The name is fixed for the process because this runs
			// only on the first call.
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

	private byte[] receiveBytes = new byte[1600 * 100];

	public LogDataSave() {

	}

	/**
	 * Opens path+name as the shared raf. Any exception is printed and otherwise ignored, so raf
	 * keeps its previous value.
	 */
	public static void creat(String path, String name) {
		makeFilePath(path, name);
		String fileFullName = path + name;
		try {
			File file = new File(fileFullName);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// "rwd" pushes each write's content to storage synchronously; seeking to the current
			// length keeps earlier content and makes every write an append.
			raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 作用:设置path目录下name文件
	 * 
	 * @param filePath
	 *            文件夹名称路径
	 * @param fileName
	 *            文件名
	 * @return File
	 */
	public static File makeFilePath(String filePath, String fileName) {
		File file = null;
		// makeRootDirectory uses mkdir, which creates only the last path level; if parents are
		// missing, createNewFile throws and the trace is printed, and creat then retries with
		// mkdirs.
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
			raf.write(("Log Start:" + "\r\n").getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void close() {
		try {
			// raf is not set to null here, so later setTitle or outPutData calls pass their null
			// check, fail on the closed file and only print the exception.
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void outPutData(byte[] dataBuffer) {
		if (raf == null) {
			return;
		}
		try {
			raf.write(dataBuffer);
			// Each buffer is followed by CRLF, so one call produces one line, even for an empty
			// array.
			raf.write(("\r\n").getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static LogDataSave data;
}
