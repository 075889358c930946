package com.ak.torch.shell.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ak.torch.TorchStatics;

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

    @Test
    public void aTypeWithoutAScreenClosesTheActivity() {
        Intent afterInstall = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class).putExtra("type", 4);
        assertTrue(Robolectric.buildActivity(TorchActivity.class, afterInstall).setup().get().isFinishing());
    }
}
