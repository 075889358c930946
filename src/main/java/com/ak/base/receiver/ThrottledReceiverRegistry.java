/*
 * Registers one shared broadcast receiver for a set of intent actions and lets each action through
 * at most once per interval, posting accepted intents as tasks to the listener hub. The singleton
 * constructor subscribes to connectivity-change and package-added broadcasts, and registerAction
 * and registerFilter add more. Two maps keyed by a filter's first action hold its interval and the
 * next time it may fire. onReceive compares the clock with that time; on a pass it marks the event
 * changed, moves the time forward by the interval, and posts the intent.
 */
package com.ak.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.event.bus.Event;
import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.Clock;
import com.ak.core.task.ListenerHub;

import java.util.HashMap;
import java.util.Map;

/**
 * 带频率控制功能的receiver Action注册中心
 * <p/>
 * 默认注册监听connectivity_change action的消息
 */
public final class ThrottledReceiverRegistry extends Event {
    /**
     * Guards the double-checked creation of the singleton.
     */
    private final static Object lock = new Object();
    private static ThrottledReceiverRegistry instance = null;
    /**
     * One receiver object serves every registered filter and reads the enclosing instance's maps.
     */
    private static ActionReceiver receiver = null;

    private Map<String, Long> intervals;
    /**
     * Per action, the time a broadcast must exceed to be accepted; it starts at the registration
     * time.
     */
    private Map<String, Long> lastTriggered;

    public static ThrottledReceiverRegistry getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ThrottledReceiverRegistry();
                }
            }
        }
        return instance;
    }

    private ThrottledReceiverRegistry() {
        if (receiver == null) {
            receiver = new ActionReceiver();
        }

        intervals = new HashMap<String, Long>();
        lastTriggered = new HashMap<String, Long>();

        registerAction(ConnectivityManager.CONNECTIVITY_ACTION);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        // Package broadcasts carry a package: data URI, so the filter needs that scheme to match;
        // interval -1 turns throttling off.
        registerFilter(packageFilter, -1);
    }

    public final void registerAction(String action) {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(action);
        registerFilter(actionFilter, -1);
    }

    /**
     * @param intentFilter 要监听的 action
     * @param interval     同一 action 两次触发之间的最小间隔(毫秒)
     */
    public final void registerFilter(IntentFilter intentFilter, long interval) {
        // Only the filter's first action is keyed; registering the same action again overwrites
        // its interval and resets its time.
        intervals.put(intentFilter.getAction(0), interval);
        // Starting at now means a broadcast is accepted only once the clock has moved past the
        // moment of registration.
        lastTriggered.put(intentFilter.getAction(0), Clock.now());
        try {
            // A failed registration is only logged, and the map entries stay in place.
            AppContext.getContext().registerReceiver(receiver, intentFilter);
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    final class ActionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        long triggerAt = lastTriggered.get(action);
                        // Strictly later: with interval 5000 and a trigger at t=1000, the stored
                        // time becomes 6000, and broadcasts up to and including 6000 are dropped.
                        // With interval -1 the stored time becomes 999, so the next broadcast
                        // passes.
                        if (Clock.now() > triggerAt) {
                            markChanged();
                            // 记录下次允许触发的时间，间隔之内的消息不再触发。
                            lastTriggered.put(action, Clock.now() + intervals.get(action));
                            // The intent is posted only after the window has moved, so there is
                            // one post per window.
                            ListenerHub.post(new ReceiverTask(this, "onreceiver", intent));
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

}
