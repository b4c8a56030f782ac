package com.sellarel.mcloud.background.abHelper;

import java.util.HashMap;

/**
 * A device link run by MMeasureService: opened on an address, then fed commands.
 */
public interface IWorker {

	int init(String addr, int timeout);

	int uninit();

	int sendTo(int cmd, HashMap<?, ?> args);

	int sendRelayTo(int cmd, HashMap<?, ?> args);

	int cancelRelay(int cmd);
}
