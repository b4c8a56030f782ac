package com.sellarel.subscribe.event;

/**
 * Posted when the followed services change (follow / unfollow): closes the service screens and refreshes the home list.
 */
public class EmptyEvent {
}
