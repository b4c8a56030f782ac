/*
 * Asks the box at a given address whether it needs an update, on a new background thread, by
 * posting a SOAP ECGVersionUpdate request to port 8200, and reports the answer through
 * DlnaCallback.onUpgradeStatus.
 */
package com.sellarel.cloud.measure.erouter.config;

import android.util.Log;

import com.sellarel.cloud.measure.erouter.dlna.DlnaCallback;
import com.sellarel.mcloud.util.HttpUtil;

public class UpgradeChecker {

    private static final String LOG_TAG = "Upgrader";

    public static void checkUpgradeStatus(final String ip, final DlnaCallback callback) {
        Log.v(LOG_TAG, "getUpgradeStatus +");

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                Log.v(LOG_TAG, "getUpgradeStatus Thread +");

                String url = "http://" + ip + ":8200/ctl/ContentDir";
                String param = 
                          "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                        + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\r\n"
                        + "<s:Body>\r\n"
                        + "<u:ECGVersionUpdate  xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">\r\n"
                        + "</u:ECGVersionUpdate >\r\n"
                        + "</s:Body>\r\n"
                        + "</s:Envelope>\r\n";

                Log.i(LOG_TAG, "zeg getUpgradeStatus url param=" + url + ", param=" + param);

                try {
                    String res = HttpUtil.sendPost(
                                    url,
                                    param,
                                    "urn:schemas-upnp-org:service:ContentDirectory:1#ECGVersionUpdate");
                    // The callback runs only when the reply mentions NeedToUpdate; a missing
                    // element, a null reply or an exception means no call at all.
                    if (res != null && res.contains("NeedToUpdate")) {

                        // "<NeedToUpdate>" + 1 forms the text <NeedToUpdate>1, so a reply holding
                        // <NeedToUpdate>0 gives false.
                        boolean flag = res.contains("<NeedToUpdate>" + 1);
                        // Runs on this worker thread, not on the thread that called
                        // checkUpgradeStatus.
                        callback.onUpgradeStatus(flag);
                    }
                    Log.v(LOG_TAG, "zeg getUpgradeStatus Thread -"+res);

                }catch (Exception e) {
                    Log.e(LOG_TAG, "sendPost failed" + e);
                }

                Log.v(LOG_TAG, "zeg getUpgradeStatus Thread -");
            }

        };
        t.start();

        Log.v(LOG_TAG, "getUpgradeStatus -");
    }
}
