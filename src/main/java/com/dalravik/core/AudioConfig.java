/*
 * Keeps the audio settings as static state. Each device's configure() fills it through apply(),
 * and the rest of the link reads it; keys missing from the map keep their earlier values.
 */
package com.dalravik.core;

import java.util.Map;

/**
 * 音频通信的全局配置，由各设备的 configure() 以中文键的表写入。
 */
public class AudioConfig {
	private static String measureType = "";
	private static int recordPriority = -19;
	private static boolean verbose = false;
	private static boolean debug = false;
	private static boolean saveEnabled = false;

	/** 未给出的键保持原值。 */
	public static synchronized void apply(Map<String, String> map) {
		if (map.containsKey("测量类型")) measureType = map.get("测量类型");
		// A value that is not a number throws NumberFormatException; keys handled before it stay
		// applied, and the ones after it stay unchanged.
		if (map.containsKey("录音线程优先级")) recordPriority = Integer.parseInt(map.get("录音线程优先级"));
		// parseBoolean gives false for anything other than a case-insensitive "true", null
		// included.
		if (map.containsKey("显示所有结果")) verbose = Boolean.parseBoolean(map.get("显示所有结果"));
		if (map.containsKey("调试")) debug = Boolean.parseBoolean(map.get("调试"));
		if (map.containsKey("保存波形到文件")) saveEnabled = Boolean.parseBoolean(map.get("保存波形到文件"));
	}

	/** "EarTemperatureMachine" 或 "BloodSugarMachine"。 */
	public static String getMeasureType() {
		return measureType;
	}

	public static int getRecordPriority() {
		return recordPriority;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static boolean isDebug() {
		return debug;
	}

	/** 保存录到的波形（AudioDataSaver）。 */
	public static boolean isSaveEnabled() {
		return saveEnabled;
	}

	/** 发送波形的平滑窗口（样本数）。 */
	public static int getFilterWindowSize() {
		return 5;
	}
}
