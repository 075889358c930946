package com.ak.base.receiver;

import android.content.Intent;

import com.ak.base.log.ErrorLogger;

/**
 * Hands a received broadcast to the registry's listeners, off the main thread.
 */
final class ReceiverTask implements Runnable {

    private final String name;
    private final Intent intent;

    ReceiverTask(Object source, String name, Intent intent) {
        this.name = name;
        this.intent = intent;
    }

    @Override
    public final void run() {
        ErrorLogger.log(name + " " + intent.getAction());
        ThrottledReceiverRegistry.getInstance().notifyListeners(intent);
    }
}
