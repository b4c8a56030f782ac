package com.sellarel.cloud.measure.extraneal.bean;

/**
 * Posted on the EventBus after an exchange record was saved or deleted.
 */
public class ExtranealChangedEvent {
}
