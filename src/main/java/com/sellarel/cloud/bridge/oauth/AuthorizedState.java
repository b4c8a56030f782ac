package com.sellarel.cloud.bridge.oauth;

/** How an authorization of a third-party request ended. */
public enum AuthorizedState {
    Success, Failure
}
