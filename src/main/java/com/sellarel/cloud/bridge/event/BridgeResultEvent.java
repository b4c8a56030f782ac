package com.sellarel.cloud.bridge.event;

import android.net.Uri;

/**
 * The outcome of a third-party request (code 0 = success, 10003 = the user cancelled the measurement,
 * 10004 = nothing to authorize, 10005 = not a bridge link, 1100/1101/2001 = failures), turned into the
 * link that goes back to the calling app.
 */
public class BridgeResultEvent {
    protected final Uri.Builder params = new Uri.Builder();
    private final int code;

    public BridgeResultEvent(int code) {
        this(code, null);
    }

    public BridgeResultEvent(int code, String message) {
        this.code = code;
        put("code", String.valueOf(code));
        if (message != null)
            put("message", message);
    }

    public BridgeResultEvent put(String key, String value) {
        if (value != null)
            params.appendQueryParameter(key, value);
        return this;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    /** scheme is the caller's ("client_id://", or "mc:" when unknown), flag "success" or "fail". */
    public String buildUri(String scheme, String flag) {
        return (scheme == null ? "mc:" : scheme) + flag + params.build().toString();
    }
}
