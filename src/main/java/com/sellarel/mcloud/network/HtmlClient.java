/*
 * Hands out one shared instance whose connect prepares a jsoup request for a URL with a 15-second
 * timeout; the caller still executes it.
 */
package com.sellarel.mcloud.network;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Fetches web pages to read with jsoup.
 */
public class HtmlClient {

    private static final int TIMEOUT_MILLIS = 15000;

    private static final HtmlClient INSTANCE = new HtmlClient();

    public static HtmlClient getInstance() {
        return INSTANCE;
    }

    public Connection connect(String url) {
        return Jsoup.connect(url).timeout(TIMEOUT_MILLIS);
    }
}
