package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.DeviceType;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte transport under a worker (an RFCOMM socket, a GATT link, a TCP socket).
 */
public interface IChannel {

	int open(DeviceType type, String addr);

	int close();

	InputStream getInputStream();

	OutputStream getOutputStream();
}
