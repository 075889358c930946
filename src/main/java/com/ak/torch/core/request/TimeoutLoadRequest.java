package com.ak.torch.core.request;

/**
 * A running load that can be told its caller has stopped waiting.
 */
public interface TimeoutLoadRequest {
    void request();

    void onTimeout();
}
