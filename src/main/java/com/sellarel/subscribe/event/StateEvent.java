package com.sellarel.subscribe.event;

import com.sellarel.subscribe.model.ConsultSettings;

/**
 * Posted when a picture row is tapped; the receiver opens it unless already handled.
 */
public class StateEvent {
    public final ConsultSettings image;
    public boolean handled;

    public StateEvent(ConsultSettings image) {
        this.image = image;
    }
}
