/*
 * Follows each WebView navigation of a landing page and keeps LandingPageView's shared state in
 * step. onPageStarted records the previous and current URL and shows the progress bar;
 * onPageFinished hides it, strips the body margin and may fire the one-time load callback through
 * LandingPageLoadListener. The page's PageLoadState moves between numeric states across these two
 * callbacks. Main-frame load errors go to handleLoadError, and every URL override is reported to
 * handleUrlOverride before LandingPageUrlHandler decides whether the WebView should load it
 * itself.
 */
package com.ak.torch.landingpage;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.DeviceInfo;

/**
 * 监听Webview 加载过程，用于监听落地页加载错误、监听域名跳转等
 */
final class LandingPageWebViewClient extends WebViewClient {
    final LandingPageView landingPage;

    LandingPageWebViewClient(LandingPageView landingPageView) {
        super();
        this.landingPage = landingPageView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        try {
            super.onPageFinished(view, url);
            // Everything here is inside the try, so a failure in any step is logged and the later
            // steps are skipped for this load.
            LandingPageView.onPageLoaded(landingPage);
            if (landingPage.progressBar != null) {
                landingPage.progressBar.setVisibility(View.GONE);
            }
            // Runs after every finished load, so each new page also has its body margin set to
            // zero.
            view.loadUrl("javascript:document.body.style.margin=0");
            landingPage.refreshState();
            //页面加载完毕
            LandingPageView.PageLoadState loadState = landingPage.loadState;
            LandingPageView.PageLoadCallback callback = new LandingPageLoadListener(this);
            // A state of 4 blocks the move to 3 and the callback. Otherwise the callback fires
            // only while notifyOnFinish is set, and the flag is cleared first so later finishes do
            // not repeat it.
            if (loadState.state != 4) {
                loadState.state = 3;
                if (loadState.notifyOnFinish) {
                    loadState.notifyOnFinish = false;
                    callback.onPageReady();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        try {
            super.onPageStarted(view, url, favicon);
            // The URL that was current is kept as previousUrl before the new one replaces it,
            // giving the view a one-step history.
            landingPage.previousUrl = landingPage.currentUrl;
            landingPage.currentUrl = url;
            if (landingPage.progressBar != null) {
                landingPage.progressBar.setVisibility(View.VISIBLE);
            }
            landingPage.refreshState();
            LandingPageView.PageLoadState loadState = landingPage.loadState;
            // Unless the state is 2, a new navigation sets state 6 and clears notifyOnFinish, so
            // the finish of that navigation will not fire the ready callback.
            if (loadState.state != 2) {
                loadState.state = 6;
                loadState.notifyOnFinish = false;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only main-frame failures count as a load error; failed sub-resources such as images or
        // scripts are ignored.
        if (request.isForMainFrame()) {
            LandingPageView.handleLoadError(landingPage);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            LandingPageView.handleLoadError(landingPage);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This older callback has no request to inspect, so every error it reports is handled as a
        // load error.
        LandingPageView.handleLoadError(landingPage);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // -1 marks the gesture and redirect flags as unknown, since this older callback carries
        // neither.
        LandingPageView.handleUrlOverride(landingPage, url, -1, -1);
        return LandingPageUrlHandler.shouldOverrideUrl(landingPage.initialUrl, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // WebResourceRequest.isRedirect only exists from Android N, so earlier versions send -1
        // for the redirect flag while the gesture flag is still 1 or 0.
        if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.N) {
            LandingPageView.handleUrlOverride(landingPage, request.getUrl().toString(), request.hasGesture() ? 1 : 0, -1);
        } else {
            LandingPageView.handleUrlOverride(landingPage, request.getUrl().toString(), request.hasGesture() ? 1 : 0, request.isRedirect() ? 1 : 0);
        }
        // The return value comes only from comparing the page's initial URL with the target; true
        // stops the WebView from loading the URL itself.
        return LandingPageUrlHandler.shouldOverrideUrl(landingPage.initialUrl, request.getUrl().toString());
    }
}
