package com.dalravik.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * 从录音中解出的一个应答包：首尾标志之间（含标志）的字节。
 * type: -1 错误，1 状态与ID，21 状态，22 状态与结果，255 回音。
 */
public class ResponsePacket {
	public int type = -1;
	public List<Short> data = new ArrayList<Short>();
}
