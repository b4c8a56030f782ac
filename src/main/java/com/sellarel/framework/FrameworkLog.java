/*
 * Wraps android.util.Log behind the global enabled switch and sends messages to a server log
 * endpoint. Each level method splits the message into 2048-character pieces and logs them in order
 * under the same tag, so long text is not cut off. uploadLog starts a new thread for each call and
 * posts the message as a URL-encoded form body, without reading the response content.
 */
package com.sellarel.framework;

import android.text.TextUtils;
import android.util.Log;


import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class FrameworkLog {

    /** 日志总开关 */
    public static boolean enabled = true;

    /** 共享库Tag */
    public static String sdkTag = "SDK_FRAMEWORK";

    /** 基础框架Tag */
    public static String coreTag = "CORE_FRAMEWORK";

    /**
     * Example: a 5000-character message is logged as characters 0-2047, 2048-4095 and 4096-4999;
     * an empty message gives one empty entry, and a null message throws at msg.length().
     */
    public static void logVerbose(String tag, String msg) {
        if (enabled) {// Log单条不能超过4K
            int begin = 0;
            int end = 2048;
            int maxLength = msg.length();
            while (end < maxLength) {
                Log.v(tag, msg.substring(begin, end));
                begin = end;
                end = end + 2048;
            }
            Log.v(tag, msg.substring(begin, maxLength));
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {// Log单条不能超过4K
            int begin = 0;
            int end = 2048;
            int maxLength = msg.length();
            while (end < maxLength) {
                Log.e(tag, msg.substring(begin, end));
                begin = end;
                end = end + 2048;
            }
            Log.e(tag, msg.substring(begin, maxLength));
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {// Log单条不能超过4K
            int begin = 0;
            int end = 2048;
            int maxLength = msg.length();
            while (end < maxLength) {
                Log.i(tag, msg.substring(begin, end));
                begin = end;
                end = end + 2048;
            }
            Log.i(tag, msg.substring(begin, maxLength));
        }
    }

    public static void logWarn(String tag, String msg) {
        if (enabled) {// Log单条不能超过4K
            int begin = 0;
            int end = 2048;
            int maxLength = msg.length();
            while (end < maxLength) {
                Log.w(tag, msg.substring(begin, end));
                begin = end;
                end = end + 2048;
            }
            Log.w(tag, msg.substring(begin, maxLength));
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {// Log单条不能超过4K
            int begin = 0;
            int end = 2048;
            int maxLength = msg.length();
            while (end < maxLength) {
                Log.d(tag, msg.substring(begin, end));
                begin = end;
                end = end + 2048;
            }
            Log.d(tag, msg.substring(begin, maxLength));
        }
    }

    /**
     * Not chunked, so the throwable's stack trace is passed to Log.e along with the message.
     */
    public static void logException(String tag, String msg, Throwable e) {
        if (enabled) {
            Log.e(tag, msg, e);
        }
    }

    /**
     * 上传本次操作日志
     * 
     * @param msg
     */
    public static void uploadLog(final String msg) {
        // Null or empty messages are dropped before any thread or connection is created.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // The network call runs off the calling thread because Android forbids network access on
        // the main thread; failures are only printed and never reach the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(com.sellarel.framework.network.EnvironmentConfig.getUrl("/api/log/flush.php"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        // The request goes out when its answer is asked for; the answer itself is not
                        // read.
                        OutputStream out = connection.getOutputStream();
                        try {
                            writeFormBody(out, msg);
                        } finally {
                            // Closing the stream before getResponseCode completes the body.
                            out.close();
                        }
                        connection.getResponseCode();
                    } finally {
                        // disconnect runs even when getResponseCode throws, which releases the
                        // connection.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void writeFormBody(OutputStream out, String msg) {
        // With one parameter the HashMap's order does not matter; each pair is written as
        // key=value followed by &, so the body ends with &.
        Map<String, String> params = new HashMap<String, String>();
        params.put("log", "Current Version: 1.6.5.2==>" + msg);

        StringBuilder body = new StringBuilder();
        Set<Entry<String, String>> entries = params.entrySet();
        // Write errors are printed and swallowed here, so uploadLog still goes on to request the
        // response code.
        try {
            for (Entry<String, String> entry : entries) {
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            }
            out.write(body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
