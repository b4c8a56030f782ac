/*
 * Writes timestamped text lines to separate log files on external storage, one file per topic,
 * through a single shared instance. The constructor opens the files once, under a directory named
 * after the creation time. Each log method puts the current time and a tab before the text it
 * writes. Every method, including file setup, first checks mbWriteFile and does nothing while it
 * is false, which is its initial value.
 */
package com.sellarel.mcloud.background.ecg2;

import android.os.Environment;

import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.background.util.MyTimeStamp;

import java.io.File;

public class EcgLogReporter {
	static EcgLogReporter mInstance;

	private LogFile mReportLog = new LogFile(); // file handle
	private LogFile mMonitorLog = new LogFile(); // file handle
	private LogFile mUnMonitorLog = new LogFile(); // file handle
	private LogFile mConnectLog = new LogFile(); // file handle
	private LogFile mIsLog = new LogFile(); // file handle
	private LogFile mCommandLog = new LogFile(); // file handle

	/**
	 * Read in setupLogFiles as well as in each log method, so files are opened only if it is
	 * already true when the singleton is built.
	 */
	private boolean mbWriteFile = false;

	private EcgLogReporter() {
		setupLogFiles();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static EcgLogReporter getInstance() {
		if (mInstance != null) {
			return mInstance;
		} else {
			mInstance = new EcgLogReporter();
			return mInstance;
		}
	}

	private void setupLogFiles() {
		if (mbWriteFile == false) {
			return;
		}

		// Each run gets its own folder, ecg_log/<time string>/, under the external storage root.
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/ecg_log/"
				+ MyTimeStamp.getTimeString2(System.currentTimeMillis())
				+ "/";
		String file_name1 = dir + "report.txt";
		String file_name2 = dir + "connect.txt";
		String file_name3 = dir + "list.txt";
		String file_name4 = dir + "start.txt";
		String file_name5 = dir + "command.txt";
		String file_name6 = dir + "is.txt";

		// mkdirs creates any missing parent folders before the files are opened inside them.
		File f = new File(dir);
		f.mkdirs();

		mReportLog.openFile(file_name1);
		mConnectLog.openFile(file_name2);
		// Monitor lines go to start.txt, while the unmonitor log, fed by logFileContent, goes to
		// list.txt.
		mMonitorLog.openFile(file_name4);
		mUnMonitorLog.openFile(file_name3);
		mCommandLog.openFile(file_name5);
		mIsLog.openFile(file_name6);
	}

	public void logReport(String string) {
		if (mbWriteFile == false) {
			return;
		}

		String time = MyTimeStamp.getTimeString(System.currentTimeMillis());
		mReportLog.writeFile(time + "\t" + string);
	}

	public void logConnect(String string) {
		if (mbWriteFile == false) {
			return;
		}
		String time = MyTimeStamp.getTimeString(System.currentTimeMillis());
		mConnectLog.writeFile(time + "\t" + string);
	}

	public void logFileContent(String string) {
		if (mbWriteFile == false) {
			return;
		}
		String time = MyTimeStamp.getTimeString(System.currentTimeMillis());
		mUnMonitorLog.writeFile(time + "\t" + string);
	}

	public void logMonitor(String string) {
		if (mbWriteFile == false) {
			return;
		}

		String time = MyTimeStamp.getTimeString(System.currentTimeMillis());
		mMonitorLog.writeFile(time + "\t" + string);
	}

	/**
	 * Send, receive and input-stream lines all share command.txt, and the second column tells them
	 * apart: send, recv, or the byte count.
	 */
	public void logCommandSend(String string) {
		if (mbWriteFile == false) {
			return;
		}

		String time = MyTimeStamp.getTimeString(System.currentTimeMillis());
		mCommandLog.writeFile(time + "\t" + "send" + "\t" + string);
	}

	public void logCommandRecv(String string) {
		if (mbWriteFile == false) {
			return;
		}

		String time = MyTimeStamp.getTimeString(System.currentTimeMillis());
		mCommandLog.writeFile(time + "\t" + "recv" + "\t" + string);
	}

	public void logInputStream(String string, int size) {
		if (mbWriteFile == false) {
			return;
		}

		String time = MyTimeStamp.getTimeString(System.currentTimeMillis());
		mCommandLog.writeFile(time + "\t" + size + "\t" + string);
	}
}
