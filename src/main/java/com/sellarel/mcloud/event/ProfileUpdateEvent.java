package com.sellarel.mcloud.event;

/**
 * Posted when the account's management plan or disease profile was saved.
 */
public class ProfileUpdateEvent {
}
