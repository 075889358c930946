package com.ak.async.hub;

/**
 * Takes a submitted job's result.
 */
public interface HubCallback {
    Object onResult(ListenerHub hub);
}
