/*
 * Carries one parsed response; data starts empty and only allocatePayload replaces it.
 */
package com.dalravik.core;

/**
 * 设备应答包解析结果（PacketAnalyzer.parse）。
 * function 为层级：1 只有命令（回音），2 带状态，3 带状态与数据。
 */
public class AudioFrame {
	public int function;
	public short command;
	public short status;
	public short value;
	public short[] data = new short[0];

	public void allocatePayload(int length) {
		data = new short[length];
	}
}
