package com.sellarel.mcloud.background.abHelper;

/**
 * One command queued for a device: its code, the parameter bytes packed after it, and whether it
 * replaces a pending request of its kind (overlap) instead of queueing behind it.
 */
public class Request {

	public int command;

	public byte[] params;

	public boolean overlap;

	public Request(int command, byte[] params) {
		this(command, params, false);
	}

	public Request(int command, byte[] params, boolean overlap) {
		this.command = command;
		this.params = params;
		this.overlap = overlap;
	}
}
