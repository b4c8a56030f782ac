package com.sellarel.subscribe.event;

/**
 * Posted by the home page each time its service area and entry grid have been laid out.
 */
public class HomeLaidOutEvent {
}
