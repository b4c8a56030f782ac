package com.sellarel.mcloud.background;

import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.abHelper.IWorker;

/**
 * A device kind registered with BFactory: its numeric id, the child ids it answers for, the
 * channel it uses, the worker class, and the discovery and worker BFactory caches for it.
 */
public class MeasureDevice {

	public DeviceType type;

	public int deviceId;

	public int[] childDeviceIds;

	public BFactory.ChannelType channelType;

	public boolean isAutoOpen;

	public Class<?> workerClass;

	public IDiscovery discovery;

	public IWorker worker;
}
