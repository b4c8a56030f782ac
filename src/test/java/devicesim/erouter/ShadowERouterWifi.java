package devicesim.erouter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The air around the phone for the eRouter box (ERouterBox) under Robolectric: the phone's home
 * network and, while the box has no home network yet, the box's own access point. A scan finds
 * what is in the air and says so (SCAN_RESULTS_AVAILABLE); enabling a saved network that is in the
 * air, with its key, joins it (NETWORK_STATE_CHANGED, connected, with its BSSID), as Android does.
 * Use with {@code @Config(shadows = { ShadowERouterWifi.class, ShadowNativeDlna.class }, ...)},
 * after {@link #home}.
 */
@Implements(WifiManager.class)
public class ShadowERouterWifi extends ShadowWifiManager {

	private static final String HOME_BSSID = "02:00:00:00:00:01";
	private static final String BOX_BSSID = "02:00:00:00:00:02";
	private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

	private static String homeSsid;
	private static String homeKey;

	/** The phone is on its home network, saved with its key; Wi-Fi and location are on. */
	public static void home(String ssid, String key) {
		homeSsid = ssid;
		homeKey = key;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"" + ssid + "\"";
		saved.preSharedKey = "\"" + key + "\"";
		saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifi.enableNetwork(wifi.addNetwork(saved), true);
		wifi.startScan();
		app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
	}

	private static boolean boxShowsItsNetwork() {
		ERouterBox box = ERouterBox.current();
		return box != null && box.getSsid() == null;
	}

	@Implementation
	protected boolean startScan() {
		List<ScanResult> air = new ArrayList<ScanResult>();
		air.add(ShadowScanResult.newInstance(homeSsid, HOME_BSSID, WPA2, -50, 2437));
		if (boxShowsItsNetwork()) {
			air.add(ShadowScanResult.newInstance(ERouterBox.AP_SSID, BOX_BSSID, WPA2, -40, 2412));
		}
		setScanResults(air);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		return true;
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		boolean enabled = super.enableNetwork(netId, attemptConnect);
		for (WifiConfiguration c : getConfiguredNetworks()) {
			String ssid = c.SSID.replace("\"", "");
			String key = c.preSharedKey == null ? "" : c.preSharedKey.replace("\"", "");
			if (c.networkId != netId) {
				continue;
			}
			if (ssid.equals(homeSsid) && key.equals(homeKey)) {
				join(ssid, HOME_BSSID);
			} else if (ssid.equals(ERouterBox.AP_SSID) && key.equals(ERouterBox.AP_KEY) && boxShowsItsNetwork()) {
				join(ssid, BOX_BSSID);
			}
		}
		return enabled;
	}

	private void join(String ssid, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadow = Shadow.extract(info);
		shadow.setSSID(ssid);
		shadow.setBSSID(bssid);
		setConnectionInfo(info);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_BSSID, bssid));
	}
}
