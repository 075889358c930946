package com.ak.torch.base.listener;

/**
 * The host's handler for ad links it wants to open itself.
 */
public interface OnAdProxyUrlListener {
    /**
     * Opens the link of the clicked ad of this key in place of the client's landing page.
     */
    void onOpenUrl(String key, String url);
}
