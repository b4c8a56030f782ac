/*
 * Writes timestamped, tab-separated text lines about ECG device activity into six LogFile objects
 * held by one shared instance from getInstance. The constructor calls setupLogFiles, which creates
 * a directory named after the creation time under external storage and opens one file per log; the
 * log methods then append lines to those files. Every method checks mbWriteFile first and does
 * nothing while it is false, which is its initial value here.
 */
package com.sellarel.mcloud.background.ecg;

import android.os.Environment;

import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.background.util.MyTimeStamp;

import java.io.File;

public class EcgLogReporter {
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	static EcgLogReporter mInstance = null;
	private LogFile mReportLog = new LogFile();
	private LogFile mMonitorLog = new LogFile();
	private LogFile mUnMonitorLog = new LogFile();
	private LogFile mConnectLog = new LogFile();
	private LogFile mIsLog = new LogFile();
	private LogFile mCommandLog = new LogFile();
	/**
	 * Gates setup and all writes: while false, no directory is made and no file is opened or
	 * written.
	 */
	private boolean mbWriteFile = false;

	private EcgLogReporter() {
		setupLogFiles();
	}

	/**
	 * Builds the instance lazily, so the log folder's time name comes from the moment of this
	 * first call.
	 */
	public static EcgLogReporter getInstance() {
		if (mInstance != null)
			return mInstance;
		mInstance = new EcgLogReporter();
		return mInstance;
	}

	private void setupLogFiles() {
		if (!mbWriteFile) {
			return;
		}
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String timeString = MyTimeStamp.getTimeString2(System
				.currentTimeMillis());
		// Each instance gets its own folder under ecg_log, named by getTimeString2 of its creation
		// time.
		String ecg_log_dir = sdCardPath + "/" + "ecg_log" + "/" + timeString
				+ "/";
		String ecg_report_path = ecg_log_dir + "report.txt";
		String ecg_connect_path = ecg_log_dir + "connect.txt";
		String ecg_file_list_path = ecg_log_dir + "list.txt";
		String ecg_is_path = ecg_log_dir + "is.txt";
		String ecg_monitor_path = ecg_log_dir + "start.txt";
		String ecg_command_path = ecg_log_dir + "command.txt";
		File dir = new File(ecg_log_dir);
		// The folder must exist before the files inside it are opened.
		dir.mkdirs();
		mReportLog.openFile(ecg_report_path);
		mConnectLog.openFile(ecg_connect_path);
		mMonitorLog.openFile(ecg_monitor_path);
		// The file-content log goes to list.txt and the monitor log to start.txt, so file names do
		// not follow field names.
		mUnMonitorLog.openFile(ecg_file_list_path);
		mCommandLog.openFile(ecg_command_path);
		mIsLog.openFile(ecg_is_path);
	}

	public void logReport(String filename) {
		if (!mbWriteFile) {
			return;
		}
		String timeString = MyTimeStamp
				.getTimeString(System.currentTimeMillis());
		// Each line is the getTimeString time, a tab, then the given text.
		String content = timeString + "\t" + filename;
		mReportLog.writeFile(content);
	}

	public void logConnect(String filename) {
		if (!mbWriteFile) {
			return;
		}
		String timeString = MyTimeStamp
				.getTimeString(System.currentTimeMillis());
		String content = timeString + "\t" + filename;
		mConnectLog.writeFile(content);
	}

	public void logFileContent(String filename) {
		if (!mbWriteFile) {
			return;
		}
		String timeString = MyTimeStamp
				.getTimeString(System.currentTimeMillis());
		String content = timeString + "\t" + filename;
		mUnMonitorLog.writeFile(content);
	}

	public void logMonitor(String filename) {
		if (!mbWriteFile) {
			return;
		}
		String timeString = MyTimeStamp
				.getTimeString(System.currentTimeMillis());
		String content = timeString + "\t" + filename;
		mMonitorLog.writeFile(content);
	}
	
	public void logCommandSend(String content) {
		if (!mbWriteFile) {
			return;
		}
		String timeString = MyTimeStamp
				.getTimeString(System.currentTimeMillis());
		// The send, recv and input-stream logs all write to command.txt, and the second column
		// tells them apart: "send", "recv", or the byte count len.
		String message = timeString + "\t" + "send" + "\t" + content;
		mCommandLog.writeFile(message);
	}
	
	public void logCommandRecv(String content) {
		if (!mbWriteFile) {
			return;
		}
		String timeString = MyTimeStamp
				.getTimeString(System.currentTimeMillis());
		String message = timeString + "\t" + "recv" + "\t" + content;
		mCommandLog.writeFile(message);
	}
	
	public void logInputStream(String content, int len) {
		if (!mbWriteFile) {
			return;
		}
		String timeString = MyTimeStamp
				.getTimeString(System.currentTimeMillis());
		String message = timeString + "\t" + len + "\t"+ content;
		mCommandLog.writeFile(message);
	}
}
