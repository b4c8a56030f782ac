package com.sellarel.mcloud.data.bean.java;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The measuring device a flow talks to through MeasureServiceManager: how it is reached
 * ("bluetooth_device" or "audio_device") and its name tag. The tag picks the device number that
 * MMeasureService and BFactory know it by.
 */
public class CloudDevice implements Serializable {

	private String deviceCommWay;

	private String deviceTag;

	public CloudDevice() {
	}

	public CloudDevice(String deviceCommWay, String deviceTag) {
		this.deviceCommWay = deviceCommWay;
		this.deviceTag = deviceTag;
	}

	/**
	 * Device number of a name tag, as BFactory registers the workers; 0 for an unknown tag.
	 */
	public static int getIntType(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return 0;
		}
		switch (tag) {
			case "mCloud-P":
				return 1;
			case "mCloud-O":
				return 2;
			case "mCloud-ET":
				return 3;
			case "mCloud-S":
				return 4;
			case "mCloud-FH":
				return 5;
			case "mCloud_ECG":
				return 6;
			case "mCloud_UR":
				return 7;
			case "mCloud-BBT":
			case "mCloud-T":
				return 8;
			case "mCloud-W":
				return 9;
			case "mCloud-PALL":
				return 13;
			case "mCloud-FHM":
				return 18;
			case "mCloud_DCG1":
				return 206;
			default:
				return 0;
		}
	}

	public int getParentTypeIntValue() {
		return getIntType(deviceTag);
	}

	public int getDeviceTagIntValue() {
		return getIntType(deviceTag);
	}

	public String getDeviceCommWay() {
		return deviceCommWay;
	}

	public void setDeviceCommWay(String deviceCommWay) {
		this.deviceCommWay = deviceCommWay;
	}

	public String getDeviceTag() {
		return deviceTag;
	}

	public void setDeviceTag(String deviceTag) {
		this.deviceTag = deviceTag;
	}
}
