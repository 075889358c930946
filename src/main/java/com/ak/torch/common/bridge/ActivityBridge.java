package com.ak.torch.common.bridge;

/**
 * A screen of the client that Core.getBridge hands to the hosting activity.
 */
public interface ActivityBridge {
}
