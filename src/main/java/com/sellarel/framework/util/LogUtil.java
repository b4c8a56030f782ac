package com.sellarel.framework.util;

import com.sellarel.framework.FrameworkLog;

/**
 * Writes a line to the framework log, as an error or as a warning.
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void print(boolean error, String message) {
		if (error) {
			FrameworkLog.logError(FrameworkLog.coreTag, message);
		} else {
			FrameworkLog.logWarn(FrameworkLog.coreTag, message);
		}
	}
}
