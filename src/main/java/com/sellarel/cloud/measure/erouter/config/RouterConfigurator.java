/*
 * Takes an Android phone through setting up a router box over Wi-Fi. connectEr joins one of the
 * box's access points, picked from the helper's ER scan list. configure or pushConfiguration then
 * sends a network name and key to the box as a SOAP call on a worker thread. Once the box
 * acknowledges, the handler gets message 4, the box's network is removed and connectAp rejoins the
 * named network. The ssid and key fields carry the credentials between these steps.
 */
package com.sellarel.cloud.measure.erouter.config;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.Log;

import com.sellarel.mcloud.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class RouterConfigurator {

    private static final String LOG_TAG = "NetConfigure";

    /** The box's address on its own access point; the setting "mcloud.erouter.host" points elsewhere. */
    private static final String ER_HOST = System.getProperty("mcloud.erouter.host", "192.168.33.33");

    private Context         context;
    private Handler         handler;

    /**
     * Does all scanning, connecting and receiver work; built once in the constructor and freed by
     * release.
     */
    private WifiApManager   wifiHelper;

    private String          ssid;
    private String          key;

    public RouterConfigurator(Context context, Handler handler) {

        this.handler = handler;
        this.context = context;

        wifiHelper = new WifiApManager(this.context, this.handler);
    }

    public boolean isWifiEnabled() {

        return wifiHelper.isWifiConnected();
    }

    /** Drops what the receiver has seen and listens anew: Android hands it the Wi-Fi state again. */
    public void disconnectWifi() {
        wifiHelper.unregisterWifiReceiver();
        wifiHelper.registerWifiReceiver();
    }

    public String getCurrentSsid() {
        return wifiHelper.getConnectedSsid();
    }

    public List<ScanResult> getScanResults() {
        return wifiHelper.getErScanResults();
    }

    public boolean isConnectedToEr() {
        // True when the connected SSID contains the prefix anywhere, not only at its start.
        if (wifiHelper.getConnectedSsid().contains(WifiApManager.erSsidPrefix)) {
            return true;
        }
        return false;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Returns the network id from connectToAp, or -1 when select is not an index into the ER scan
     * list, e.g. select 2 with two results.
     */
    public int connectEr(int select, String pwd) {

        int network = -1;
        ArrayList<ScanResult> list = wifiHelper.getErScanResults();

        if (select >= 0 && select < list.size()) {
            ScanResult accessPoint = list.get(select);

            // Remembers the network the phone is on before leaving it, so pushConfiguration sends
            // it unless configure replaces it.
            ssid = wifiHelper.getConnectedSsid();

            key = pwd;

            Log.i(LOG_TAG, "step 1. start connect to ER[" + accessPoint.SSID + "]");

            network = wifiHelper.connectToAp(accessPoint, "12345678");

        } else {
            Log.e(LOG_TAG, "out of range, 没有相应的ER设备");
        }
        return network;

    }

    public void startWifiMonitor() {

        wifiHelper.openWifiPicker(context);

    }

    public void configure(String ssid, String pwd) {
        this.ssid = ssid;
        this.key = pwd;

        pushConfiguration();
    }

    public void pushConfiguration() {

        Log.v(LOG_TAG, "configure_ER +");

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                Log.v(LOG_TAG, "configure_ER Thread +");

                // The encryption value is read from the target network's scan data before the
                // request is built.
                String encryp = wifiHelper.getSecurityType(ssid);
                // Escaping keeps characters such as & or < from breaking the XML; a null value
                // stays null and is concatenated as the text null.
                String param = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                        + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\r\n"
                        + "<s:Body>\r\n"
                        + "<u:WifiSsidAndKey xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">\r\n" + "<Ssid>"
                        + escapeXml(ssid) + "</Ssid>\r\n" + "<Key>" + escapeXml(key) + "</Key>\r\n" + "<Encryption>" + encryp
                        + "</Encryption>\r\n" + "</u:WifiSsidAndKey>\r\n" + "</s:Body>\r\n" + "</s:Envelope>\r\n";

                Log.i(LOG_TAG, "zeg configure_ER Thread param=" + param.length());

                String res;
                // retry until the router acknowledges the credentials
                for (int k = 0; k < 3; k++) {
                    try {
                        res = HttpUtil
                                .sendPost(
                                        "http://" + ER_HOST + ":8200/ctl/ContentDir",
                                        param,
                                        "urn:schemas-upnp-org:service:ContentDirectory:1#WifiSsidAndKey");
                        // Only a reply containing ReceivedFlag counts as acknowledgement; any
                        // other reply waits one second before the next try.
                        if (res != null && res.contains("ReceivedFlag")) {
                            handler.sendEmptyMessage(4);

                            wifiHelper.removeErNetwork();

                            connectAp(ssid, key);

                            return;

                        } else {
                            Log.v(LOG_TAG, "zeg configure_ER Thread res=" + res);

                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        // An exception, including an interrupted sleep, is only logged, and the
                        // next attempt starts at once without the one-second wait.
                        Log.e(LOG_TAG, "sendPost failed" + e);
                    }
                }

                // Reached after three attempts without acknowledgement; the handler gets no
                // message then.
                Log.v(LOG_TAG, "zeg configure_ER Thread -");
            }

        };
        t.start();

        Log.v(LOG_TAG, "configure_ER -");
    }

    /**
     * & is replaced first, so the ampersands that the later replacements insert are not escaped
     * twice.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void connectAp(String ssid, String key) {

        // Searches the AP scan list, then the ER scan list, and connects to the first exact SSID
        // match; with no match nothing happens.
        ArrayList<ScanResult> results = wifiHelper.getApScanResults();
        results.addAll(wifiHelper.getErScanResults());

        Log.i(LOG_TAG, "connect_AP " + results.size());

        for (ScanResult result : results) {
            Log.i(LOG_TAG, "connect_AP " + ssid + ", while " + result.SSID);
            if (result.SSID.equals(ssid)) {
                Log.i(LOG_TAG, "connect_AP " + ssid);
                wifiHelper.connectToAp(result, key);

                break;
            }
        }
    }

    public void release() {
        wifiHelper.release();
        handler = null;
        context = null;
    }

}
