/*
 * Helpers for the web-view bridge that take apart the strings coming back from the page and load
 * script assets into a WebView. A returned URL starts with a fixed return prefix.
 * extractHandlerName takes its first slash-separated segment and extractPayload takes the rest. A
 * separate, longer prefix marks a fetched queue, whose payload is everything after that prefix.
 * readScriptAsset feeds loadScript, which runs the asset text as a javascript: URL.
 */
package com.sellarel.widget.bridge;

import android.content.Context;
import android.webkit.WebView;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BridgeUtil {
    /**
     * Removes the bridge-object prefix, then any text from the first ( through a ); leaving the
     * bare function name. For example, javascript:mCloudJSBridge._fetchQueue(); gives _fetchQueue.
     */
    public static String stripJsCall(String cmdText) {
        return cmdText.replace("javascript:mCloudJSBridge.", "").replaceAll("\\(.*\\);", "");
    }

    public static String extractPayload(String content) {
        // The queue prefix is checked first because it also begins with the plain return prefix;
        // its payload keeps any slashes.
        if (content.startsWith("mc20150906://return/_fetchQueue/")) {
            return content.replace("mc20150906://return/_fetchQueue/", "");
        }

        String temp = content.replace("mc20150906://return/", "");
        String[] segment = temp.split("/");
        // 第一段为处理名，其余各段直接拼接为数据
        if (segment.length >= 2) {
            // For return/h/a/b the segments are h, a and b, and the result is ab. A bare return/h
            // gives one segment and so returns null.
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < segment.length; i++) {
                sb.append(segment[i]);
            }
            return sb.toString();
        }


        return null;
    }

    public static String extractHandlerName(String content) {
        String temp = content.replace("mc20150906://return/", "");
        String[] segment = temp.split("/");
        // split drops trailing empty strings, so a remainder of only slashes yields no segments
        // and returns null. An empty remainder yields one empty segment and returns an empty name.
        if (segment.length >= 1) {
            return segment[0];
        }

        return null;
    }

    public static void loadScript(WebView webView, String scriptName) {
        // If the asset cannot be read, readScriptAsset returns null and the URL becomes
        // javascript:null.
        webView.loadUrl("javascript:" + readScriptAsset(webView.getContext(), scriptName));
    }

    // 读取assets中的脚本，跳过以 // 开头的注释行
    public static String readScriptAsset(Context context, String assetName) {

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder sb = new StringBuilder();
            String line;

            // Lines are appended with no separator, so the script runs as one line. Dropping whole
            // // lines first keeps them from commenting out everything after them.
            do {
                line = br.readLine();
                if (line != null && !line.matches("^\\s*\\/\\/.*")) {
                    sb.append(line);
                }
            } while (line != null);

            br.close();
            inputStream.close();
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing again here covers the exception path, where the close calls above were
            // skipped.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
        }
        return null;
    }
}
