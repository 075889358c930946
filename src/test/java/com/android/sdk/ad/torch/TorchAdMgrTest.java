package com.android.sdk.ad.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ak.base.store.FileIo;
import com.ak.torch.TorchStatics;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.config.TorchConfig;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.velraria.base.utils.Clock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;
import standin.server.TorchAdRoute;

/**
 * The torch wrappers as SDKAdManager calls them. The torch request reaches the stand-in server,
 * whose plain answer the client cannot read (its key is absent): each load ends in the client's
 * own error, once, and so does a splash that waits too long.
 */
@RunWith(RobolectricTestRunner.class)
public class TorchAdMgrTest {

    private final List<String> results = new CopyOnWriteArrayList<>();
    private Activity activity;
    private FrameLayout container;
    private final SDKAdConfigInfoResp config = new SDKAdConfigInfoResp();

    private final SDKAdManager.AdCallback callback = new SDKAdManager.AdCallback() {
        @Override
        public void onLoadSucc(String adInfo) {
            results.add("loaded");
        }

        @Override
        public void onLoadFail(int code, String msg) {
            results.add("failed " + code);
        }

        @Override
        public void onShowSucc(View adView) {
            results.add("shown");
        }

        @Override
        public void onShowFail(int code, String msg) {
            results.add("show failed " + code);
        }

        @Override
        public void onClick(View adView) {
        }

        @Override
        public void onClose() {
            results.add("closed");
        }
    };

    @Before
    public void setUp() throws Exception {
        TorchStatics.reset();
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android grants this manifest permission at install; Robolectric asks for it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        container = new FrameLayout(activity);
        config.setAppId("t0000001");
        TorchAdRoute.RECEIVED.clear();
    }

    /** Each request the ad server saw asked for this space. */
    private static void assertAllAskedFor(String spaceId) {
        assertFalse(TorchAdRoute.RECEIVED.isEmpty());
        for (String asked : TorchAdRoute.RECEIVED) {
            assertTrue(asked, asked.contains("\"adspaceid\":\"" + spaceId + "\""));
        }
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
    public void nativeAdAsksForItsSpaceAndEndsInTheClientsErrorOnce() throws Exception {
        config.setAdsoltId("torch_native");
        TorchAdMgr.showNativeAd(activity, config, container, callback);
        runFor(1500);
        assertEquals(Collections.singletonList("failed 11000007"), results);
        assertAllAskedFor("torch_native");
    }

    @Test
    public void splashAdAsksForItsSpaceAndEndsInTheClientsErrorOnceAndItsTimerStops() throws Exception {
        config.setAdsoltId("torch_splash");
        TorchAdMgr.showSplashAd(activity, config, container, callback);
        runFor(3300);
        assertEquals(Collections.singletonList("failed 11000007"), results);
        assertAllAskedFor("torch_splash");
    }

    @Test
    public void aSplashVideoThatFailsToOpenEndsTheSplashOnce() throws Exception {
        config.setAdsoltId("torch_splash");
        // Today's offline splash of the space, whose video file is missing
        File video = new File(activity.getFilesDir(), "missing.mp4");
        FileIo.write(new File(StoragePaths.getAdSpaceDir("torch_splash") + Clock.formatDate("yyyy-MM-dd", 0)
                + File.separator + "video_5000_" + (Clock.now() + 60000)), "{\"video\":\"file://" + video + "\"}");
        TorchAdMgr.showSplashAd(activity, config, container, callback);
        runFor(3300);
        assertEquals(Collections.singletonList("closed"), results);
    }

    @Test
    public void splashAdTimesOutOnceWhenTheServerIsSilent() throws Exception {
        config.setAdsoltId("torch_splash");
        String proxyPort = System.getProperty("http.proxyPort");
        int readTimeout = TorchConfig.readTimeout;
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            TorchConfig.readTimeout = 3300;
            TorchAdMgr.showSplashAd(activity, config, container, callback);
            runFor(3800);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            TorchConfig.readTimeout = readTimeout;
        }
        assertEquals(Collections.singletonList("failed 11000013"), results);
    }
}
