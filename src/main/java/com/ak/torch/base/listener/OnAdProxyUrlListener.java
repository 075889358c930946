package com.ak.torch.base.listener;

/**
 * The host's handler for ad links it wants to open itself.
 */
public interface OnAdProxyUrlListener {
}
