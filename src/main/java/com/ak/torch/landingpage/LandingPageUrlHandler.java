package com.ak.torch.landingpage;

import android.text.TextUtils;

/**
 * Which links the landing page leaves to other apps.
 */
final class LandingPageUrlHandler {

    /**
     * True (the WebView does not load it) for a link that is not a web page, such as an app's deep
     * link or a market link.
     */
    static boolean shouldOverrideUrl(String initialUrl, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String lower = url.toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://"));
    }
}
