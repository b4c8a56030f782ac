/*
 * Holds the readings of one frame as public fields with no logic. fhr1 and toco are ints, so
 * values up to 255 are not read as negative the way a byte would be.
 */
package com.taltavel.lmtpdecorder.frame;

/**
 * 一帧监护数据：胎心率、宫缩压力、胎动及状态标志。
 */
public class FrameInfo {
	/** 胎心率 1 (0-255)。 */
	public int fhr1;
	/** 宫缩压力 (0-255)。 */
	public int toco;
	/** 自动胎动值。 */
	public byte afm;
	public byte param2;
	/** 胎心信号质量 (0-3)。 */
	public byte fhrSignal;
	/** 设备检测到胎动。 */
	public byte afmFlag;
	/** 设备电量 (0-15)。 */
	public byte devicePower;
	public byte isHaveFhr1;
	public byte isHaveFhr2;
	public byte isHaveToco;
	public byte isHaveAfm;
	/** 用户标记的胎动。 */
	public byte fmFlag;
	/** 宫缩归零。 */
	public byte tocoFlag;
	public byte hasFlagC;
}
