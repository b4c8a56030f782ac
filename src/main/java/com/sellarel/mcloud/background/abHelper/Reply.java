package com.sellarel.mcloud.background.abHelper;

/**
 * One decoded answer from a device: the command it answers (-1 for raw data), its status, the
 * frame's serial number, its length, the packet state byte and the payload.
 */
public class Reply {

	public int command;

	public int status;

	public byte[] detail;

	public int number;

	public int length;

	public int packgetState;
}
