/*
 * Groups stateless static helpers: debug-gated logging, Handler messages, finding the packet body
 * between 0x7E flags, and strings that describe the device and the app. log() checks AudioConfig's
 * debug flag on every call, so switching the flag takes effect at once.
 */
package com.dalravik.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.dalravik.common.CommandTable;
import com.dalravik.common.IndexRange;

import java.util.List;

/**
 * 日志、向上层发消息，以及包的起始标志与位填充区间。
 */
public class DebugLog {
	/** 只在配置了"调试"时输出。 */
	public static void log(String tag, String msg) {
		if (AudioConfig.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void sendMessage(String tag, Handler handler, int what, int arg1, int arg2, Object obj) {
		// A missing handler is logged as an error, and the message is dropped.
		if (handler == null) {
			logError(tag, "sendMessage(" + what + ") failed: handler==null");
			return;
		}
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		handler.sendMessage(msg);
		log(tag, "sendMessage what=" + what + " arg1=" + arg1 + " arg2=" + arg2);
	}

	/**
	 * 返回起始标志 0x7E 之后第一个字节（长度字节）的下标；连续的标志一并跳过。没有则返回 -1。
	 */
	public static int findFrameStart(List<Short> data) {
		// Searching starts at the first flag anywhere, so bytes before it are ignored.
		int i = data.indexOf(CommandTable.FLAG);
		if (i < 0) {
			return -1;
		}
		// A run of flags is skipped, so [0x7E,0x7E,5,...] gives 2, and a list of nothing but flags
		// gives -1.
		while (i < data.size() && data.get(i) == CommandTable.FLAG) {
			i++;
		}
		return i < data.size() ? i : -1;
	}

	/**
	 * 首尾标志之间的字节需要位填充：返回第一个和最后一个非标志字节的下标。
	 */
	public static IndexRange findStuffingRange(short[] cmd) {
		// Strips flags from both ends; for {0x7E,1,0x34,0xCB,0x7E} the result is start 1, end 3.
		int start = 0;
		while (start < cmd.length && cmd[start] == CommandTable.FLAG) {
			start++;
		}
		// For an empty array or one made only of flags, end comes out as start - 1, an empty
		// range.
		int end = cmd.length - 1;
		while (end >= start && cmd[end] == CommandTable.FLAG) {
			end--;
		}
		return new IndexRange(start, end);
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemInfo() {
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
	}

	public static String getAppInfo(Context context) {
		try {
			// If the package info cannot be found, only the package name is returned.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return context.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")\n";
		} catch (PackageManager.NameNotFoundException e) {
			return context.getPackageName() + "\n";
		}
	}

	public static String getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Gives the width and height in pixels, then the density in dpi.
		return dm.widthPixels + "x" + dm.heightPixels + " " + dm.densityDpi + "dpi\n";
	}
}
