package com.sellarel.cloud.base.controller.module.device;

import com.sellarel.mcloud.data.bean.java.CloudDevice;

import java.io.Serializable;

/**
 * A module's device as the measuring flow sees it: its kind (category) and name tag, from which
 * the CloudDevice sent to the measuring service is made.
 */
public abstract class DeviceBase<D extends DeviceType2> implements Serializable {

	protected D device;

	public DeviceBase(D device) {
		this.device = device;
	}

	public abstract String getCategory();

	public abstract String getTag();

	public abstract D getDevice();

	public CloudDevice getCloudDevice() {
		return new CloudDevice(getCategory(), getTag());
	}
}
