/*
 * Mirrors WebView load progress onto the landing page's progress bar, and treats a page title
 * containing "error" as a failed load by calling LandingPageView.handleLoadError.
 */
package com.ak.torch.landingpage;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 落地页加载状态监听
 */
final class LandingPageChromeClient extends WebChromeClient {
    private LandingPageView landingPage;

    LandingPageChromeClient(LandingPageView landingPageView) {
        super();
        this.landingPage = landingPageView;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (landingPage.progressBar != null) {
            landingPage.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title is lowercased first, so "404 Error" and "ERROR" both match; an empty or null
        // title is ignored.
        if (!TextUtils.isEmpty(title)) {
            title = title.toLowerCase();
            if (title.contains("error")) {
                LandingPageView.handleLoadError(landingPage);
            }
        }
    }
}
