package com.ak.torch.shell.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ak.torch.TorchStatics;
import com.ak.torch.base.model.AdMeta;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.plak.nativead.NativeAdItem;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TorchActivityTest {

    @Before
    public void setUp() throws Exception {
        TorchStatics.reset();
    }

    /**
     * The intent AdActionHandler starts for a click on a link-type 0 ad.
     */
    private static Intent landingPage(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class)
                .putExtra("type", 1).putExtra("url", url).putExtra("key", "ad-key");
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theLandingPageLoadsItsLinkAndANewIntentsLink() {
        ActivityController<TorchActivity> controller = Robolectric.buildActivity(TorchActivity.class,
                landingPage("http://landing.example/torch/1")).setup();
        WebView webView = findWebView(controller.get().getWindow().getDecorView());
        assertEquals("http://landing.example/torch/1", shadowOf(webView).getLastLoadedUrl());

        controller.newIntent(landingPage("http://landing.example/torch/2"));
        assertEquals("http://landing.example/torch/2", shadowOf(webView).getLastLoadedUrl());
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static final WebResourceError NO_CONNECTION = new WebResourceError() {
        public int getErrorCode() {
            return WebViewClient.ERROR_CONNECT;
        }

        public CharSequence getDescription() {
            return "net::ERR_CONNECTION_REFUSED";
        }
    };

    private static View errorView(WebView webView) {
        ViewGroup page = (ViewGroup) webView.getParent();
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof TextView && "页面加载失败，点击重试".contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aSubResourceErrorLeavesTheLandingPageShownAndAMainFrameErrorShowsTheErrorView() {
        WebView webView = findWebView(Robolectric.buildActivity(TorchActivity.class,
                landingPage("http://landing.example/torch/1")).setup().get().getWindow().getDecorView());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse notFound = new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null);
        View errorView = errorView(webView);

        client.onReceivedHttpError(webView, request("http://landing.example/favicon.ico", false), notFound);
        client.onReceivedError(webView, request("http://cdn.landing.example/app.js", false), NO_CONNECTION);
        assertEquals(View.GONE, errorView.getVisibility());

        client.onReceivedHttpError(webView, request("http://landing.example/torch/1", true), notFound);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        errorView.performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        client.onReceivedError(webView, request("http://landing.example/torch/1", true), NO_CONNECTION);
        assertEquals(View.VISIBLE, errorView.getVisibility());
    }

    @Test
    public void aTypeWithoutAScreenOrTheRewardAppPageWithoutItsExtrasClosesTheActivity() {
        Intent afterInstall = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class).putExtra("type", 4);
        assertTrue(Robolectric.buildActivity(TorchActivity.class, afterInstall).setup().get().isFinishing());

        Intent bareAppPage = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class).putExtra("type", 3);
        ActivityController<TorchActivity> appPage = Robolectric.buildActivity(TorchActivity.class, bareAppPage).setup();
        assertTrue(appPage.get().isFinishing());
        appPage.destroy();
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theRewardPagesShowTheirAd() throws Exception {
        NativeAdItem ad = new NativeAdItem(new JSONObject("{\"title\":\"Torch app\",\"ad_info\":{\"title\":\"Torch app\","
                + "\"logo\":\"http://img.example/torch/logo.png\"},\"action\":{\"app_size\":2048}}"),
                new AdMeta("slot", "space", "", "req", 0, 0, 0, 1));
        AdCacheManager.cacheAd(ad);
        Intent video = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class).putExtra("type", 2)
                .putExtra("content", "{\"title\":\"Torch app\",\"w\":720,\"h\":1280}").putExtra("key", ad.getAdInfo().getKey());
        TorchActivity videoPage = Robolectric.buildActivity(TorchActivity.class, video).setup().get();
        assertTrue(showsText(videoPage.getWindow().getDecorView(), "Torch app"));

        Intent app = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class).putExtra("type", 3)
                .putExtra("packageName", "com.example.torchapp").putExtra("key", ad.getAdInfo().getKey()).putExtra("cacheType", 0);
        TorchActivity appPage = Robolectric.buildActivity(TorchActivity.class, app).setup().get();
        assertTrue(showsText(appPage.getWindow().getDecorView(), "2.00KB"));
        assertTrue(showsText(appPage.getWindow().getDecorView(), "下载安装"));
    }
}
