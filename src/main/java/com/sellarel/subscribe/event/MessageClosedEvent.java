package com.sellarel.subscribe.event;

/**
 * Posted when the countdown of a time-limited consult ran out and the message was marked closed.
 */
public class MessageClosedEvent {
}
