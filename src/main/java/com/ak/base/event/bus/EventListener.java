package com.ak.base.event.bus;

public interface EventListener {
    void onEvent(Event event, EventData data);

    /**
     * True for a listener that hears only the next event and is then dropped.
     */
    default boolean isOneShot() {
        return false;
    }
}
