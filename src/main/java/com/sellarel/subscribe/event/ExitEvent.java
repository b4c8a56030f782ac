package com.sellarel.subscribe.event;

/**
 * Posted after a service order or message finished, to close the screens that led there.
 */
public class ExitEvent {
}
