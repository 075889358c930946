package com.ak.torch.core.loader.view.reward;

import com.ak.torch.base.listener.RwdVdViewListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listeners of the reward video pages, by the ad's key.
 */
final class ListenerRegistry {
    static final Map<String, RwdVdViewListener> listeners = new ConcurrentHashMap<>();
}
