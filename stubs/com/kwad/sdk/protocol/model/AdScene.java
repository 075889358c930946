/*
 * Stand-in (not part of the app) for the Kuaishou ad SDK's AdScene: only what the ks wrappers call.
 */
package com.kwad.sdk.protocol.model;

public class AdScene {

    public final long posId;

    public AdScene(long posId) {
        this.posId = posId;
    }
}
