package com.sellarel.cloud.bridge.event;

/**
 * Posted on the EventBus when a third-party link (mCloud://) takes over: the start, register and
 * main screens close on it.
 */
public class BridgeEvent {
}
