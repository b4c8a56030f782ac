package com.sellarel.framework.network;

import android.content.Context;

/**
 * The API host this run talks to (the "session"): after a request found no server or a broken
 * answer, the host is looked up again before the next request.
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    /**
     * The API host in use, or null when it is still to be looked up.
     */
    public static String getSession(Context context) {
        return RetrofitManager.getInstance().getApiHost();
    }

    /**
     * Uses the given host; null makes the next request look the host up again.
     */
    public static void handleSession(Context context, String session) {
        RetrofitManager.getInstance().setApiHost(session);
    }
}
