package com.sellarel.mcloud.background.util;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Trace logs: the static write/writeLog go to the system log; an instance opened on a path also
 * appends each line to that file.
 */
public class LogFile {

	private static final String TAG = "LogFile";

	private String path;

	public static void write(String line) {
		Log.i(TAG, MyTimeStamp.getTimeString(System.currentTimeMillis()) + " " + line);
	}

	public static void writeLog(String line) {
		write(line);
	}

	public void openFile(String path) {
		this.path = path;
	}

	public void writeFile(String line) {
		write(line);
		if (path == null) {
			return;
		}
		try {
			FileWriter w = new FileWriter(path, true);
			try {
				w.write(MyTimeStamp.getTimeString(System.currentTimeMillis()) + " " + line + "\n");
			} finally {
				w.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "writeFile " + path + ": " + e);
		}
	}
}
