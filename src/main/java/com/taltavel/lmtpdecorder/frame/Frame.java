package com.taltavel.lmtpdecorder.frame;

/**
 * A frame read from the device's byte stream.
 * type is 0 when the frame's command was not recognised.
 */
public class Frame {
	public int type = 0;
    public byte[] data = new byte[107];
}
