package com.ak.torch.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.ak.torch.TorchStatics;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * The torch request reaches the stand-in server, whose plain answer the client cannot read (its
 * key is absent): each load ends in the client's own error, once.
 */
@RunWith(RobolectricTestRunner.class)
public class TorchAdLoadTest {

    private final List<String> results = new CopyOnWriteArrayList<>();
    private Activity activity;

    private final TorchAdLoaderListener<Object> listener = new TorchAdLoaderListener<Object>() {
        @Override
        public void onAdLoadSuccess(Object ad) {
            results.add("loaded");
        }

        @Override
        public void onAdLoadFailed(int code, String message) {
            results.add("failed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        TorchStatics.reset();
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android grants this manifest permission at install; Robolectric asks for it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        TorchAd.initSdk(activity, "app-key", false, false);
    }

    /** Idles the main looper for the given time, so results posted to it arrive. */
    private void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void nativeLoadEndsInTheClientsErrorOnce() throws Exception {
        TorchAd.getNativeAdLoader(activity, (TorchAdLoaderListener) listener, new TorchAdSpace("native-space")).loadAds();
        runFor(1500);
        assertEquals(Collections.singletonList("failed 11000007"), results);
    }

    @Test
    public void nativeSplashLoadEndsInTheClientsErrorOnceAndItsTimerStops() throws Exception {
        TorchAd.getNativeSplashAd(activity, new TorchAdSpace("splash-space"), (TorchAdLoaderListener) listener)
                .setMaxWaitTime(1500).loadAds();
        runFor(1800);
        assertEquals(Collections.singletonList("failed 11000007"), results);
    }

    @Test
    public void nativeSplashTimesOutOnceWhenTheServerIsSilent() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        int readTimeout = TorchConfig.readTimeout;
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            TorchConfig.readTimeout = 400;
            TorchAd.getNativeSplashAd(activity, new TorchAdSpace("splash-space"), (TorchAdLoaderListener) listener)
                    .setMaxWaitTime(100).loadAds();
            runFor(900);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            TorchConfig.readTimeout = readTimeout;
        }
        assertEquals(Collections.singletonList("failed 11000013"), results);
    }
}
