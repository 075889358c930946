package com.ak.base.event.bus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of events: a change marked with markChanged is handed to every registered listener by
 * the next notifyListeners, and only once.
 */
public abstract class Event {

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean changed;

    public final void register(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public final void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    protected final synchronized void markChanged() {
        changed = true;
    }

    public final void notifyListeners(Object payload) {
        synchronized (this) {
            if (!changed) {
                return;
            }
            changed = false;
        }
        EventData data = new EventData(payload);
        for (EventListener listener : listeners) {
            listener.onEvent(this, data);
        }
    }
}
