/*
 * Provides one shared entry point to the bridge that passes init, authorize and release through to
 * the BridgeProxy singleton. ModuleTypeResolver maps a device type string to a DeviceType2 and
 * returns null for a null or unmatched input.
 */
package com.sellarel.cloud.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.bridge.exception.BridgeArgumentException;
import com.sellarel.cloud.bridge.model.BridgeData;

public class BridgeManager {
	private static BridgeManager instance;

	/**
	 * This is bound to the proxy singleton when the manager is built. Because release does not
	 * reset the proxy's own instance, a manager made later by getInstance gets the same proxy
	 * again, and that proxy needs init again.
	 */
	private BridgeService service = BridgeProxy.getInstance();

	private String scheme;

	public synchronized static BridgeManager getInstance() {
		if (instance == null) {
			instance = new BridgeManager();
		}
		return instance;
	}

	private BridgeManager() {
	}

	public void init(Context context, BridgeCallback callback)
			throws BridgeArgumentException {
		service.init(context, callback);
	}

	public void authorize(BridgeData args) {
		service.authorize(args);
	}

	public void release() {
		service.release();
		// After this, init, authorize or release on this old manager would throw a
		// NullPointerException, so callers must go back through getInstance.
		service = null;
		instance = null;
	}

	@Deprecated
	public void setScheme(String scheme) {
		this.scheme = "" + scheme + "://";
	}

	@Deprecated
	public String getScheme() {
		return this.scheme;
	}
    public final static class ModuleTypeResolver {
        public static DeviceType2 resolve(String deviceType) {
            if(deviceType == null)
                return null;
            if (TextUtils.equals(deviceType, "")) {
                return DeviceType2.BP;
            } else if (TextUtils.equals(deviceType, "")) {
                return DeviceType2.OXY;
            } else if (TextUtils.equals(deviceType, "")) {
                return DeviceType2.ET;
            } else if (TextUtils.equals(deviceType, "")) {
                return DeviceType2.BS;
            }
            return null;
        }
    }
}
