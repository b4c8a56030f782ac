package com.taltavel.lmtpdecorder;

import com.taltavel.lmtpdecorder.frame.FrameInfo;

/**
 * 帧信息与命令回调接口。
 */
public interface DecodeListener {
	/** 每解析出一个帧信息时回调。 */
	void onFrameInfo(FrameInfo info);
	/** 命令字节回调。 */
	void onPcm(byte[] command);
}
