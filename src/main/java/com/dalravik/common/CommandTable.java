/*
 * Builds a fixed table of one-byte command packets for each measurement type, once when the class
 * loads. Senders look a packet up by measurement type and command number, so they never assemble
 * bytes themselves.
 */
package com.dalravik.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 各测量类型的命令包：按测量类型、命令号取出要发送的字节。
 *
 * 包格式与设备应答相同：标志 0x7E、长度、数据、校验（0xFF 依次异或数据）、标志 0x7E。
 * 命令包只有一个数据字节：高半字节为设备号，低半字节为命令号，设备应答时带回同一命令字节。
 */
public class CommandTable {
	public static final short FLAG = 0x7E;

	public static final Map<String, Map<Integer, short[]>> commands = new HashMap<String, Map<Integer, short[]>>();

	static {
		commands.put("EarTemperatureMachine", build(0x03, 1, 2, 4, 6, 7, 8, 9));
		commands.put("BloodSugarMachine", build(0x04, 1, 2, 5));
	}

	private static Map<Integer, short[]> build(int deviceId, int... numbers) {
		Map<Integer, short[]> table = new HashMap<Integer, short[]>();
		for (int n : numbers) {
			// For example, device 0x03 with command 4 gives code 0x34, and its checksum is 0xFF ^
			// 0x34 = 0xCB.
			short code = (short) ((deviceId << 4) | n);
			table.put(n, new short[] { FLAG, 1, code, (short) (0xFF ^ code), FLAG });
		}
		return table;
	}
}
