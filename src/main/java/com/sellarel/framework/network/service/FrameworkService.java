package com.sellarel.framework.network.service;

/**
 * What the requests of a screen are made for: the access token of the signed-in account.
 */
public class FrameworkService {

    public String accessToken;

    public FrameworkService(String accessToken) {
        this.accessToken = accessToken;
    }
}
