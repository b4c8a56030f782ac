/*
 * Tracks nearby Wi-Fi networks and connects to them, splitting scan results into networks whose
 * SSID starts with erSsidPrefix and all others. The constructor registers WifiStateReceiver, which
 * refills both lists on each scan broadcast, requests a scan when Wi-Fi turns on and records the
 * current connection. The receiver reports these events to the caller's Handler as message codes
 * 1, 2, 3 or 5. connectToAp builds a WifiConfiguration from the scan result's capabilities, first
 * removing any saved profile with the same SSID, then adds and enables it. release and
 * unregisterWifiReceiver unregister the same receiver, so a caller uses one or the other.
 */
package com.sellarel.cloud.measure.erouter.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.sellarel.framework.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiApManager {

	private static String logTag = "#APManager#";
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;
	/**
	 * The last WifiInfo seen on a scan or connect broadcast. It is null until one arrives, and
	 * getConnectedSsid then returns an empty string.
	 */
	private WifiInfo connectionInfo = null;

	private Context context = null;
	private Handler handler = null;
	/**
	 * startWifiScan and the receiver clear and refill both lists in place. The getters return
	 * these same list objects, so later scans change what callers hold.
	 */
	private ArrayList<ScanResult> erScanResults = new ArrayList<ScanResult>();
	private ArrayList<ScanResult> apScanResults = new ArrayList<ScanResult>();
	/**
	 * Matched both bare and after a leading double quote, because WifiInfo.getSSID can return the
	 * name in quotes.
	 */
	public static String erSsidPrefix = "mCloud-ER";
	private WifiStateReceiver wifiReceiver = new WifiStateReceiver();

	/**
	 * The receiver is registered at once, so the handler can get messages from construction on.
	 * The context must stay valid until release.
	 */
	public WifiApManager(Context mContext, Handler handler) {
		this.context = mContext;
		this.handler = handler;
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		registerWifiReceiver();
	}

	/**
	 * Result of the most recent removeNetwork call made by createWifiConfiguration or
	 * removeErNetwork.
	 */
	private boolean lastRemoveSucceeded = false;

	/**
	 * Listens for connection changes, finished scans and Wi-Fi on/off changes; WifiStateReceiver
	 * handles each of them.
	 */
	public void registerWifiReceiver() {
		IntentFilter wifilter = new IntentFilter();
		wifilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(wifiReceiver, wifilter);
	}

	public void unregisterWifiReceiver() {
		context.unregisterReceiver(wifiReceiver);
	}

	/** Stops listening and drops the handler and the context: no message goes out after this. */
	public void release() {
		context.unregisterReceiver(wifiReceiver);
		handler = null;
		context = null;
	}

	/**
	 * Returns true only when the Wi-Fi NetworkInfo exists, is available and is CONNECTED.
	 */
	public boolean isWifiConnected() {
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isAvailable()) {
			return networkInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		return false;
	}

	/**
	 * If Wi-Fi is off, this only turns it on. The enable broadcast then makes the receiver call
	 * this method again, which takes the else branch. Because both lists are cleared first, they
	 * stay empty until then.
	 */
	public void startWifiScan() {
		erScanResults.clear();
		apScanResults.clear();
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		} else {
			List<ScanResult> scanResults = wifiManager.getScanResults();
			Log.i(logTag, "current callback = " + scanResults.size());
			for (ScanResult scanResult : scanResults) {
				if (scanResult.SSID.startsWith(erSsidPrefix)
						|| scanResult.SSID
								.startsWith("\"" + erSsidPrefix)) {
					erScanResults.add(scanResult);
				} else {
					apScanResults.add(scanResult);
				}
			}
			Log.i(logTag, "scan er size = " + erScanResults.size() + ", ap size="
					+ apScanResults.size());
			// getScanResults above gives cached results. The scan requested here later fires a
			// broadcast, and the receiver re-sorts both lists from that fresh scan.
			boolean res = wifiManager.startScan();
			Log.i(logTag, "start scan: 1 scan force = " + res);
		}
	}

	/**
	 * A name that starts with a quote loses its first and last characters, so "Home" becomes Home.
	 */
	public String getConnectedSsid() {
		String ssid = connectionInfo == null ? "" : connectionInfo.getSSID();
		if (ssid.startsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * Returns an empty string when no saved profile exists. Otherwise it returns the constant for
	 * the first matching key-management bit, falling back to WEP when a first WEP key is set and
	 * to none when it is not.
	 */
	public String getSecurityType(String ssid) {
		WifiConfiguration config = findConfiguredNetwork(ssid);
		if (config == null) {
			return "";
		}
		// index 4 is the hidden KeyMgmt.WPA2_PSK
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return WIFI_AUTHENTICATION_TYPE_WPA2;
		} else if (config.allowedKeyManagement.get(4)) {
			return WIFI_AUTHENTICATION_TYPE_WPAPSK;
		} else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return WIFI_AUTHENTICATION_TYPE_WPAEAP;
		} else {
			return config.wepKeys[0] != null ? WIFI_AUTHENTICATION_TYPE_WEP
					: WIFI_AUTHENTICATION_TYPE_NONE;
		}
	}

	public ArrayList<ScanResult> getErScanResults() {
		return erScanResults;
	}

	public ArrayList<ScanResult> getApScanResults() {
		return apScanResults;
	}

	/**
	 * This uses the caller's context rather than the stored one. No NEW_TASK flag is set, so the
	 * caller needs an activity context.
	 */
	public void openWifiPicker(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		context.startActivity(intent);
	}

	/**
	 * Returns 0 when the profile is added and enabled, and -1 otherwise. enableNetwork with true
	 * disables the other saved networks so the device joins this one. The outcome arrives later as
	 * message 3 or 5.
	 */
	public int connectToAp(ScanResult scanResult, String password) {
		Log.i(logTag, "connectToAP +: 0 " + scanResult.SSID);
		int error = -1;
		WifiConfiguration config = createWifiConfiguration(scanResult, password);
		Log.i(logTag, "connectToAP: 1 cfg = " + config);
		if (config != null) {
			int netID = wifiManager.addNetwork(config);
			Log.i(logTag, "connectToAP: 2 id = " + netID);
			if (netID != -1) {
				boolean res = wifiManager.enableNetwork(netID, true);
				if (res) {
					Log.i(logTag, "connectToAP: 3 enableNetwork ok");
					error = 0;
				}
			}
		}
		if (error < 0)
			Log.i(logTag, "error 4-- connectToAP failed");
		Log.i(logTag, "connectToAP 5-");
		return error;
	}

	/**
	 * The labels getSecurityType returns.
	 */
	private final static String WIFI_AUTHENTICATION_TYPE_NONE = "none";
	private final static String WIFI_AUTHENTICATION_TYPE_WEP = "wep";
	private final static String WIFI_AUTHENTICATION_TYPE_WPAPSK = "psk";
	private final static String WIFI_AUTHENTICATION_TYPE_WPA2 = "psk2";
	private final static String WIFI_AUTHENTICATION_TYPE_WPAEAP = "eap";

	/**
	 * Any saved profile with the same SSID is removed first, so the profile added next carries the
	 * given password. The capabilities string picks the branch: WEP is tested before WPA, and
	 * anything else is treated as open.
	 */
	private WifiConfiguration createWifiConfiguration(ScanResult scanResult,
			String password) {
		Log.i(logTag, "SSID = " + scanResult.SSID
				+ "## Type = " + scanResult.capabilities);

		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		wifiConfiguration.allowedAuthAlgorithms.clear();
		wifiConfiguration.allowedGroupCiphers.clear();
		wifiConfiguration.allowedKeyManagement.clear();
		wifiConfiguration.allowedPairwiseCiphers.clear();
		wifiConfiguration.allowedProtocols.clear();
		// WifiConfiguration expects the SSID inside double quotes.
		wifiConfiguration.SSID = "\"" + scanResult.SSID + "\"";

		WifiConfiguration tempConfig = findConfiguredNetwork(scanResult.SSID);
		if (tempConfig != null) {
			int netId = tempConfig.networkId;
			lastRemoveSucceeded = wifiManager.removeNetwork(netId);
			Log.d(logTag, "remove network info = " + lastRemoveSucceeded
					+ ", netId = " + netId);
		}
		if (scanResult.capabilities.contains("WEP")) {
			Log.i(logTag, "= WEP = ");
			wifiConfiguration.hiddenSSID = true;
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfiguration.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfiguration.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);

			if (password.length() != 0) {
				int length = password.length();
				// A WEP key of 10, 26 or 58 hex digits is passed as raw hex, and any other
				// password is quoted as text. For example, 1234567890 stays as is, while abcde
				// becomes "abcde". An empty password leaves the key unset.
				if ((length == 10 || length == 26 || length == 58)
						&& password.matches("[0-9A-Fa-f]*")) {
					wifiConfiguration.wepKeys[0] = password;
				} else {
					wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
				}
			}
		} else if (scanResult.capabilities.contains("WPA")) {
			Log.i(logTag, "= WPA2 = ");
			// The passphrase is quoted so it is used as text. Both TKIP and CCMP are allowed as
			// group and pairwise ciphers.
			wifiConfiguration.preSharedKey = "\"" + password + "\"";
			wifiConfiguration.hiddenSSID = true;
			wifiConfiguration.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfiguration.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfiguration.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfiguration.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfiguration.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfiguration.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
		} else {
			Log.i(logTag, "= open = ");
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		return wifiConfiguration;
	}

	/**
	 * Wraps the name in quotes to match saved profiles, then returns the first exact match, or
	 * null when the list is unavailable or nothing matches. Callers pass the bare name, since an
	 * already quoted one would be quoted twice.
	 */
	private WifiConfiguration findConfiguredNetwork(String ssid) {
		ssid = "\"" + ssid + "\"";
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration wifiConfiguration : configs) {
			Log.i(logTag, "= getConfiguration = " + wifiConfiguration.SSID
					+ ",while ssid=" + ssid + ",compare ="
					+ wifiConfiguration.SSID.equals(ssid));
			if (wifiConfiguration.SSID.equals(ssid)) {
				return wifiConfiguration;
			}
		}
		return null;
	}

	/**
	 * Looks only for a profile named exactly mCloud-ER, not other names with that prefix. If
	 * removal is refused, a toast asks the user to forget the network in settings. Call this
	 * before release, which clears the context the toast uses.
	 */
	public void removeErNetwork() {
		WifiConfiguration config = findConfiguredNetwork("mCloud-ER");
		if (config != null) {
			int netId = config.networkId;
			lastRemoveSucceeded = wifiManager.removeNetwork(netId);
			if (!lastRemoveSucceeded) {
				ToastUtil.show(context,"请在设置中手动忘记mCloud-ER网络");
			}
			Log.d(logTag, "remove network info = " + lastRemoveSucceeded
					+ ", netId = " + netId);
		}
	}

	/**
	 * Each message goes out with a 10 ms delay.
	 */
	private void sendMessage(int what, int arg1, int arg2, Object obj) {
		sendMessageDelayed(what, arg1, arg2, obj, 10);
	}

	private void sendMessageDelayed(int what, int arg1, int arg2, Object obj,
			long delay) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessageDelayed(msg, delay);
	}

	/**
	 * As an inner class, the receiver updates the manager's lists and connection info directly.
	 */
	class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(logTag, "network configure callback = " + action);
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				if (WifiManager.WIFI_STATE_ENABLED == wifiManager
						.getWifiState()) {
					// Code 1 is sent before startWifiScan, which now sees Wi-Fi on and requests a
					// scan.
					sendMessage(1, 0, 0, null);
					startWifiScan();
				}
			} else if (action
					.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// The connection info is refreshed only while connected; otherwise the previous
				// value stays.
				if (isWifiConnected()) {
					connectionInfo = wifiManager.getConnectionInfo();
				}
				List<ScanResult> scanResults = wifiManager.getScanResults();
				erScanResults.clear();
				apScanResults.clear();

				Log.i(logTag, "scan callback = " + scanResults.size());
				for (ScanResult scanResult : scanResults) {
					if (scanResult.SSID.startsWith(erSsidPrefix)
							|| scanResult.SSID.startsWith("\""
									+ erSsidPrefix)) {
						erScanResults.add(scanResult);
					} else {
						apScanResults.add(scanResult);
					}
					Log.i(logTag, "scan ssid  =" + scanResult.SSID);
				}
				Log.i(logTag, "scan er size = " + erScanResults.size()
						+ ", ap size=" + apScanResults.size());
				// Code 2 tells the handler that both lists now hold this scan's results.
				sendMessage(2, 0, 0, null);
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Parcelable parcelable = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);

				// Broadcasts without a BSSID or NetworkInfo are ignored, and only the CONNECTED
				// state leads to a message.
				if (bssid != null && parcelable != null) {
					NetworkInfo networkInfo = (NetworkInfo) parcelable;
					Log.i(logTag, "connect to " + bssid + ", state ="
							+ networkInfo.getState());
					if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
						connectionInfo = wifiManager.getConnectionInfo();
						String ssid = connectionInfo.getSSID();
						Log.i(logTag, "connect to " + ssid + ", state ="
								+ networkInfo.getState());
						// A network with the ER prefix gets code 3 after 800 ms, and any other
						// network gets code 5 after 10 ms. Both messages carry the SSID as getSSID
						// returned it, possibly quoted.
						if (ssid.startsWith(erSsidPrefix)
								|| ssid.startsWith("\"" + erSsidPrefix)) {
							sendMessageDelayed(3, 0, 0, ssid, 800);
						} else {
							sendMessage(5, 0, 0, ssid);
						}
					}
				}
			}
		}
	}

}
