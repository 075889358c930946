package com.ak.torch.landingpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.core.cache.AdCacheManager;
import com.velraria.base.utils.DisplayUtils;
import com.velraria.base.utils.PackageUtils;

/**
 * The landing page of a clicked ad: a WebView with a loading bar on top, and a notice when the page
 * fails (a tap on it loads the page again). Links that are no web page open in the app that takes
 * them.
 */
final class LandingPageView extends FrameLayout {

    /**
     * Where the page's loading stands: 2 the asked page loading, 3 finished, 4 failed, 6 another
     * page loading; notifyOnFinish reports the asked page once it is finished.
     */
    static final class PageLoadState {
        int state;
        boolean notifyOnFinish;
    }

    interface PageLoadCallback {
        void onPageReady();
    }

    private final Activity activity;
    private final String key;
    private final WebView webView;
    private final TextView errorView;
    final ProgressBar progressBar;
    final PageLoadState loadState = new PageLoadState();
    String initialUrl;
    String currentUrl;
    String previousUrl;
    long pageStartTime;

    @SuppressLint("SetJavaScriptEnabled")
    LandingPageView(Activity activity, String key) {
        super(activity);
        this.activity = activity;
        this.key = key;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        LandingPageWebViewClient client = new LandingPageWebViewClient(this);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new LandingPageChromeClient(this));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getDisplayDensity() * 3)));
        errorView = new TextView(activity);
        errorView.setText("页面加载失败，点击重试");
        errorView.setGravity(Gravity.CENTER);
        errorView.setBackgroundColor(0xFFFFFFFF);
        errorView.setTextColor(0xFF333333);
        errorView.setVisibility(GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUrl(currentUrl != null ? currentUrl : initialUrl);
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the page; the first page loaded is the ad's own.
     */
    final void loadUrl(String url) {
        if (initialUrl == null) {
            initialUrl = url;
        }
        errorView.setVisibility(GONE);
        loadState.state = 2;
        loadState.notifyOnFinish = true;
        webView.loadUrl(url);
    }

    /**
     * The ad the page was opened for; null once the client no longer keeps it.
     */
    final AdData2 getAdData() {
        return AdCacheManager.getAd(key);
    }

    /**
     * Shows the page's title as the screen's.
     */
    final void refreshState() {
        if (!TextUtils.isEmpty(webView.getTitle())) {
            activity.setTitle(webView.getTitle());
        }
    }

    final void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    final void resume() {
        webView.onResume();
    }

    final void pause() {
        webView.onPause();
    }

    final void destroy() {
        if (pageStartTime > 0) {
            ErrorLogger.log("landing page of " + key + " shown " + (System.currentTimeMillis() - pageStartTime) + "ms");
        }
        removeView(webView);
        webView.destroy();
    }

    static void onPageLoaded(LandingPageView view) {
        if (view.loadState.state != 4) {
            view.errorView.setVisibility(GONE);
        }
    }

    static void handleLoadError(LandingPageView view) {
        view.loadState.state = 4;
        view.errorView.setVisibility(VISIBLE);
    }

    /**
     * Opens a link that is no web page in the app that takes it.
     *
     * @param gesture  1 when the user's tap led to the link, 0 when not, -1 unknown
     * @param redirect 1 for a server's redirect, 0 when not, -1 unknown
     */
    static void handleUrlOverride(LandingPageView view, String url, int gesture, int redirect) {
        ErrorLogger.log("landing page link " + url + " gesture " + gesture + " redirect " + redirect);
        if (!LandingPageUrlHandler.shouldOverrideUrl(view.initialUrl, url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(view.activity.getPackageManager()) != null) {
                PackageUtils.startActivitySafely(intent);
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }
}
