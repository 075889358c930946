package com.ak.base.event.bus;

public interface EventListener {
    void onEvent(Event event, EventData data);
}
