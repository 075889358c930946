package com.ak.torch.core.upload;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.ak.base.event.bus.Event;
import com.ak.base.event.bus.EventData;
import com.ak.base.event.bus.EventListener;
import com.ak.base.receiver.ThrottledReceiverRegistry;
import com.velraria.base.utils.NetworkUtils2;
import com.ak.torch.core.queue.ReportQueue;

/**
 * Flushes the report queue whenever the device gets a network connection again.
 */
public final class ReportUploader implements EventListener {

    private static ReportUploader instance;

    public static synchronized void start() {
        if (instance == null) {
            instance = new ReportUploader();
            ThrottledReceiverRegistry.getInstance().register(instance);
        }
    }

    @Override
    public final void onEvent(Event event, EventData data) {
        if (data.payload instanceof Intent
                && ConnectivityManager.CONNECTIVITY_ACTION.equals(((Intent) data.payload).getAction())
                && NetworkUtils2.isNetworkConnected()) {
            ReportQueue.getInstance().flush();
        }
    }
}
