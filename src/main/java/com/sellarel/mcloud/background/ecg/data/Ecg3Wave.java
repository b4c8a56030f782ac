package com.sellarel.mcloud.background.ecg.data;

import com.sellarel.mcloud.background.util.IOUtils;

/**
 * 
 * 三导联的心电波形
 * 
 */
public class Ecg3Wave {

	/*
	 * 三个通道共250*3个心电数据，分为6个包传输，按包序号拼接成750个完整的心电数据。
	 */

	private static final int CHANEL_3 = 3;
	private static final int SMAPLE_RATE = 250;

	public short[] ecgChanel = null;
	public int second;
	public int channelMode = CHANEL_3;

	public Ecg3Wave(int second) {
		this.second = second;
		ecgChanel = new short[CHANEL_3 * SMAPLE_RATE];
	}

	/**
	 * 
	 * 返回值含义：
	 * <ul>
	 * <li>-1序列号非法</li>
	 * <li>-2数据不完整</li>
	 * <li>0组包未完成</li>
	 * <li>1组包完成</li>
	 * </ul>
	 * 
	 * @param serial 包序号（0~5）
	 * @param data 数据源
	 * @param startPos 数据起始位置
	 * @param count 数据字节数
	 * @return 组包结果
	 */
	public int fromBinary(int serial, byte[] data, int startPos, int count) {

		if (serial < 0 || serial >= 6)
			return -1;

		if (startPos + count > data.length)
			return -2;

		int ret = -2;
		int chanelNO = serial;
		int start = (chanelNO * SMAPLE_RATE) >> 1;
		for (int i = 0; i < count / 2; i++) {
			ecgChanel[start + i] = IOUtils.byteArrayToShort(data, startPos + i * 2);
		}

		if (chanelNO < 5) {
			ret = 0;
		} else {// 包组完成
			ret = 1;
		}
		return ret;
	}

}
