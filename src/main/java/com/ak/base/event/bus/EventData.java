package com.ak.base.event.bus;

/**
 * What an event hands to its listeners.
 */
public final class EventData {
    public Object payload;

    public EventData(Object payload) {
        this.payload = payload;
    }
}
