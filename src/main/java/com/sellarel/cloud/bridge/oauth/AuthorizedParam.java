package com.sellarel.cloud.bridge.oauth;

import android.text.TextUtils;

/** What is sent to authorize a third-party request: the partner's data and, when logged in, the token. */
public class AuthorizedParam {
    public String partnerData;
    public String accessToken;

    public boolean isReady() {
        return !TextUtils.isEmpty(partnerData);
    }
}
