package com.sellarel.mcloud.data.bean;

/**
 * A request sent on behalf of a signed-in account: it carries the account's access token.
 */
public abstract class AccessRequestAssembler extends AbstractRequestAssembler {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
