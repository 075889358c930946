package com.android.sdk.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.sdk.ad.common.PermissionMgr;
import com.android.sdk.ad.common.config.SDKAdConfigManger;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.core.common.preferences.PropertiesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/** The ad SDK's public calls as an app makes them, against the outside SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SDKAdManagerTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;

    private final SDKAdManager.AdCallback adCallback = new SDKAdManager.AdCallback() {
        public void onLoadSucc(String adInfo) { events.add("load " + adInfo); }
        public void onLoadFail(int code, String msg) { events.add("fail " + msg); }
        public void onShowSucc(View adView) { events.add("show"); }
        public void onShowFail(int code, String msg) { events.add("show fail " + msg); }
        public void onClick(View adView) { events.add("click"); }
        public void onClose() { events.add("close"); }
    };

    private final SDKAdManager.VideoCallback videoCallback = new SDKAdManager.VideoCallback() {
        public void onPlayComplete() { events.add("complete"); }
        public void onPlayCancel() { events.add("cancel"); }
        public void onPlayError() { events.add("error"); }
        public void onRewardVerify() { events.add("reward"); }
    };

    /** The singletons of the SDK keep the last test's context and state otherwise. */
    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.android.sdk.ad.SDKAdManager", "common.config.SDKAdConfigManger",
                "dsp.core.common.preferences.PropertiesManager", "tt.TTAdMgr", "gdt.GDTAdMgr", "baidu.BaiDuAdMgr",
                "ks.KSAdMgr", "mobgi.MobgiAdMgr", "sougou.SouGouAdMgr", "common.PermissionMgr"}) {
            Field field = Class.forName(name.startsWith("com.") ? name : "com.android.sdk.ad." + name)
                    .getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The slot config as a former launch's init left it. */
    public static void cacheConfig(Context context) throws Exception {
        PropertiesManager.putStringValue(context, "sdk_config_info",
                new String(Files.readAllBytes(Paths.get("stubs/data/sdk_config.json")), StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        cacheConfig(activity);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the call, and checks the network the rotation picked and that it showed the ad. */
    private void assertShownThrough(String sdkId, String slotCode, String shown, Runnable call) {
        events.clear();
        call.run();
        idle();
        assertEquals(sdkId, PropertiesManager.getStringValue(activity, slotCode));
        assertTrue(events.toString(), events.contains(shown));
    }

    @Test
    public void initFetchesAndCachesTheConfig() throws Exception {
        StandInServer.start();
        PropertiesManager.putStringValue(activity, "sdk_config_info", "");
        SDKAdManager.init(activity.getApplicationContext());
        for (int i = 0; i < 100 && PropertiesManager.getStringValue(activity, "sdk_config_info").isEmpty(); i++) {
            Thread.sleep(100);
        }
        resetSingletons();
        assertEquals("90060021", SDKAdConfigManger.getSDKConfigInfo(activity, "SDK_0006",
                AdConstants.AD_TYPE_REWARD_VIDEO, "reward").getAdsoltId());
    }

    @Test
    public void splashShowsThroughOneNetworkThenTheNext() {
        Runnable show = () -> SDKAdManager.showSplashAd(activity, container, adCallback);
        assertShownThrough("SDK_0002", "SPLASH", "show", show);
        assertShownThrough("SDK_0001", "SPLASH", "show", show);
    }

    @Test
    public void interstitialShowsThroughOneNetworkThenTheNext() {
        Runnable show = () -> SDKAdManager.showInterstitialAd(activity, container, adCallback);
        assertShownThrough("SDK_0001", "INTERSTITIAL", "show", show);
        assertShownThrough("SDK_0003", "INTERSTITIAL", "show", show);
        assertEquals(1, Collections.frequency(events, "load SDK_0003"));
    }

    @Test
    public void bannerShowsThroughOneNetworkThenTheNext() {
        Runnable show = () -> SDKAdManager.showBannerAd(activity, container, adCallback);
        assertShownThrough("SDK_0001", "BANNER", "show", show);
        assertShownThrough("SDK_0003", "BANNER", "show", show);
    }

    @Test
    public void nativeShowsThroughOneNetworkThenTheNext() {
        Runnable show = () -> SDKAdManager.showNativeAd(activity, container, adCallback);
        assertShownThrough("SDK_0002", "NATIVE", "show", show);
        assertShownThrough("SDK_0001", "NATIVE", "show", show);
    }

    @Test
    public void rewardVideoPlaysThroughOneNetworkThenTheNext() {
        Runnable show = () -> SDKAdManager.showRewardVideo(activity, "reward", videoCallback);
        assertShownThrough("SDK_0001", "REWARD_VIDEO", "reward", show);
        assertTrue(events.contains("complete"));
        assertShownThrough("SDK_0003", "REWARD_VIDEO", "reward", show);
    }

    @Test
    public void noNetworkAndNoConfigFail() {
        SDKAdManager.showRewardVideo(activity, "no such scene", videoCallback);
        assertEquals(Collections.singletonList("error"), events);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        events.clear();
        SDKAdManager.showNativeAd(activity, container, adCallback);
        assertEquals(Collections.singletonList("fail no network"), events);
    }

    @Test
    public void onCloseAdClosesTheInterstitial() {
        PropertiesManager.putStringValue(activity, "INTERSTITIAL", "SDK_0001");
        SDKAdManager.showInterstitialAd(activity, container, adCallback);
        idle();
        assertEquals(1, container.getChildCount());
        SDKAdManager.onCloseAd(AdConstants.AD_TYPE_INTERSTITIAL);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void permissionMgrAsksForWhatIsNotGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionMgr.requestPermissions(activity));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void logKeepsTheTextAfterTheLastPlaceholder() {
        LogUtils.DEBUG = true;
        try {
            LogUtils.info("<config>{} slots, {} types.", 22, 5);
        } finally {
            LogUtils.DEBUG = false;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("<Media_Ad>");
        assertEquals("<config>22 slots, 5 types.", logs.get(logs.size() - 1).msg);
    }
}
