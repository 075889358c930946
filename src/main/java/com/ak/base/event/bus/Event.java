package com.ak.base.event.bus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of events: each change marked with markChanged is handed to every registered listener
 * by one notifyListeners; a notifyListeners without a marked change hands on nothing. A one-shot
 * listener is dropped after its first event.
 */
public abstract class Event {

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int changes;

    public final void register(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public final void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    protected final synchronized void markChanged() {
        changes++;
    }

    public final void notifyListeners(Object payload) {
        synchronized (this) {
            if (changes == 0) {
                return;
            }
            changes--;
        }
        EventData data = new EventData(payload);
        for (EventListener listener : listeners) {
            listener.onEvent(this, data);
            if (listener.isOneShot()) {
                unregister(listener);
            }
        }
    }
}
