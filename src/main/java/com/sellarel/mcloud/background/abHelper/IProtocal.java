package com.sellarel.mcloud.background.abHelper;

/**
 * Framing of one device: packs requests into bytes and unpacks received bytes into replies.
 */
public interface IProtocal {

	byte[] pack(Request request);

	Reply[] unpack(int command, byte[] buf);

	int getExpiration(int command);

	boolean isValid(int command, int recv);

	boolean isIgnore(int command, int recv);
}
