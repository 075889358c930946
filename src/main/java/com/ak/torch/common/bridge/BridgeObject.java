package com.ak.torch.common.bridge;

/**
 * An object of the client that Core hands to the host, such as a video player.
 */
public interface BridgeObject {
}
