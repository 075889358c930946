package com.ak.torch.plak.bean;

import org.json.JSONObject;

/**
 * The splash details of one of the ad source's ads.
 */
public final class SplashAdBean {

    private final boolean deferred;

    public SplashAdBean(JSONObject json) {
        this.deferred = json.optBoolean("deferred", false);
    }

    /**
     * True for a splash to be shown at a later start, not this one.
     */
    public final boolean isDeferred() {
        return deferred;
    }
}
