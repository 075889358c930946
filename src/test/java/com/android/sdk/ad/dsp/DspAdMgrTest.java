package com.android.sdk.ad.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.dsp.core.DspAdApi;
import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.database.DataBaseHelper;
import com.android.sdk.ad.dsp.core.common.database.table.DspConfigInfoTable;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.preferences.PreferencesManager;
import com.android.sdk.ad.dsp.core.common.receiver.DspBroadcastReceiver;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.core.common.upload.UploadDataManager;
import com.android.sdk.ad.dsp.core.common.view.DetailWebView;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.DspApiRoute;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DspAdMgrTest {

    private Activity activity;
    private FrameLayout container;
    private final StringBuilder events = new StringBuilder();
    private View shownView;

    private final SDKAdManager.AdCallback callback = new SDKAdManager.AdCallback() {
        public void onLoadSucc(String adInfo) { events.append("load:").append(adInfo).append(' '); }
        public void onLoadFail(int code, String msg) { events.append("fail:").append(msg).append(' '); }
        public void onShowSucc(View adView) { shownView = adView; events.append("show "); }
        public void onShowFail(int code, String msg) { }
        public void onClick(View adView) { }
        public void onClose() { }
    };

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer.start();
        resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        DspApiRoute.RECEIVED.clear();
        DspAdMgr.init(activity);
        waitFor(() -> DspConfigInfoTable.getInstance().queryDspConfigInfoCount() == 8);
    }

    @After
    public void tearDown() {
        DspApiRoute.DOWN = false;
    }

    @Test
    public void splashLoadsAndShowsInTheContainer() throws Exception {
        DspAdMgr.showSplashAd(activity, container, callback);
        assertShown();
    }

    @Test
    public void interstitialLoadsAndShowsInTheContainer() throws Exception {
        DspAdMgr.showInterstitialAd(activity, container, callback);
        assertShown();
    }

    @Test
    public void bannerLoadsAndShowsInTheContainer() throws Exception {
        DspAdMgr.showBannerAd(activity, container, callback);
        assertShown();
    }

    @Test
    public void nativeLoadsAndShowsInTheContainer() throws Exception {
        DspAdMgr.showNativeAd(activity, container, callback);
        assertShown();
    }

    @Test
    public void clickOpensTheLandingPageInTheInAppBrowser() throws Exception {
        DspAdManager.clickAd(showThroughApi(4), null);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(DetailWebView.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://landing.example/huzhong/huzhong_native", intent.getStringExtra("url"));
    }

    @Test
    public void theInAppBrowserClosesOnTheHomeKeyAndReleasesItsWebViewWhenLeftWithBack() throws Exception {
        DspAdManager.clickAd(showThroughApi(4), null);
        DetailWebView page = Robolectric.buildActivity(DetailWebView.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        new DspBroadcastReceiver().onReceive(activity,
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(page.isFinishing());

        DspAdManager.clickAd(showThroughApi(4), null);
        ActivityController<DetailWebView> second = Robolectric.buildActivity(DetailWebView.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        WebView webView = findWebView(second.get().getWindow().getDecorView());
        second.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        second.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void clickOpensTheLandingPageInTheSystemBrowser() throws Exception {
        DspAdManager.clickAd(showThroughApi(2), null);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://landing.example/kdxf/kdxf_interstitial", intent.getDataString());
    }

    @Test
    public void clickDownloadsTheApkAndStartsItsInstallThroughTheFileProvider() throws Exception {
        DspAdManager.clickAd(showThroughApi(1), null);
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.ringtcommes.artsyssumpsz.dspfileprovider", install[0].getData().getAuthority());
        File apk = new File(FileUtils.getApkCacheDirectory(activity), install[0].getData().getLastPathSegment());
        assertEquals(new File("stubs/data/dsp_app.apk").length(), apk.length());
    }

    @Test
    public void openingTheInstalledAdAppReportsItsActivation() throws Exception {
        DspAdManager.clickAd(showThroughApi(1), null);
        waitFor(() -> shadowOf(activity.getApplication()).getNextStartedActivity() != null);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.dspapp")));
        waitFor(() -> storedStatistics().contains("\"type\":\"INSLS\""));

        UsageStatsManager usageStats = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.dspapp")
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return DatabaseUtils.queryNumEntries(DataBaseHelper.getInstance(activity).getReadableDatabase(), "AD_APP_INFO") == 0;
        });
        assertTrue(storedStatistics().contains("\"type\":\"OPEN\""));
    }

    @Test
    public void statisticsAreStoredThenUploadedAndConfirmed() throws Exception {
        awaitTheAsyncThread();
        DspAdMgr.showBannerAd(activity, container, callback);
        assertShown();
        waitFor(() -> storedStatistics().contains("{\"type\":\"SHOW\",\"count\":1}"));
        // Five minutes later the next polling uploads the stored rows and confirms the batch.
        PreferencesManager.getInstance().putLongValue("last_upload_statistics_time", System.currentTimeMillis() - 300001);
        setStatic(UploadDataManager.class, null);
        DspAdApi.onPolling();
        waitFor(() -> DspApiRoute.RECEIVED.containsKey("/ps/offlineStatConfirm.do"));
        String upload = DspApiRoute.RECEIVED.get("/ps/dspofferlineStatNew.do").get(0);
        assertTrue(upload, upload.contains("\"configid\":\"d5\"") && upload.contains("{\"type\":\"SHOW\",\"count\":1}"));
        String seq = new JSONObject(upload).getJSONObject("adCounts").getString("adCountSeq");
        assertTrue(DspApiRoute.RECEIVED.get("/ps/offlineStatConfirm.do").get(0).contains("\"adCountSeq\":[" + seq + "]"));
        waitFor(() -> statisticsRows() == 0);
    }

    @Test
    public void pollingStoresTheServedConfigForGroupZero() throws Exception {
        assertTrue(DspApiRoute.RECEIVED.get("/ps/getDspConfigOnline.do").get(0).contains("com.ringtcommes.artsyssumpsz"));
        assertEquals(8, DspConfigInfoEntity.queryDspConfigInfoForDB(0).size());
        assertEquals(0, DspConfigInfoEntity.queryDspConfigInfoForDB(5).size());
    }

    @Test
    public void storedConfigIsUsedWhenTheServerIsDown() throws Exception {
        DspApiRoute.DOWN = true;
        resetSingletons();
        DspAdMgr.init(activity);
        DspAdMgr.showBannerAd(activity, container, callback);
        assertShown();
    }

    @Test
    public void theCacheSweepWithoutExternalStorageKeepsTheAppsOtherFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        File prefs = new File(activity.getCacheDir().getParentFile(), "shared_prefs/old.xml");
        File image = new File(FileUtils.getImageCacheDirectory(activity), "old.png");
        for (File file : new File[]{prefs, image}) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile() && file.setLastModified(fourDaysAgo));
        }

        FileUtils.deleteExpiredCacheFile(activity);

        assertTrue(prefs.exists());
        assertFalse(image.exists());
    }

    @Test
    public void aDelayedShowUrlDoesNotHoldUpTheShow() {
        ZZAdEntity ad = new ZZAdEntity();
        ad.setEventShowUrlMap(Collections.singletonMap(3000L, Collections.singletonList("http://track.example/show")));
        long start = System.currentTimeMillis();
        StatisticsUtils.uploadAdShow(activity, ad);
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The callbacks ran, the ad view is in the container, and the ad is drawn with its label. */
    private void assertShown() throws Exception {
        waitFor(() -> shownView != null && hasAdLabel(shownView));
        assertEquals("load:SDK_0005 show ", events.toString());
        assertEquals(shownView, container.getChildAt(0));
    }

    private static boolean hasAdLabel(View view) {
        if (view instanceof TextView) {
            return "广告".contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasAdLabel(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private ZZAdEntity showThroughApi(int dspType) throws Exception {
        ZZAdEntity[] ad = new ZZAdEntity[1];
        DspAdApi.showAd(new RelativeLayout(activity), 0, 0L, dspType, new DspAdApi.ICallback() {
            public void onSuccess(String mode, Bundle extras) { ad[0] = (ZZAdEntity) extras.getSerializable("zzAdEntity"); }
            public void onFail(String msg, Bundle extras) { }
        });
        waitFor(() -> ad[0] != null);
        DspAdManager.lastClickTime = 0;
        return ad[0];
    }

    private long statisticsRows() {
        return DatabaseUtils.queryNumEntries(DataBaseHelper.getInstance(activity).getReadableDatabase(), "STATISTICS_INFO");
    }

    private String storedStatistics() {
        StringBuilder stored = new StringBuilder();
        try (Cursor cursor = DataBaseHelper.getInstance(activity).getReadableDatabase()
                .query("STATISTICS_INFO", new String[]{"EVENT_INFO"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                stored.append(cursor.getString(0));
            }
        }
        return stored.toString();
    }

    /** The work queued on the engine's async thread so far, such as init's first statistics upload, has run. */
    private static void awaitTheAsyncThread() throws Exception {
        CountDownLatch reached = new CountDownLatch(1);
        ThreadExecutorProxy.runOnAsyncThread(reached::countDown);
        assertTrue(reached.await(20, TimeUnit.SECONDS));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The engine's singletons hold the previous test's context and database, the FileProvider's cached roots its directories. */
    public static void resetSingletons() throws Exception {
        String[] names = {"DspAdMgr", "core.DspAdManager", "core.banner.BannerManager", "core.interstitial.InterstitialManager",
                "core.splash.SplashManager", "core.common.config.DspConfigManager", "core.common.database.DataBaseHelper",
                "core.common.database.table.AdAppInfoTable", "core.common.database.table.AdInfoTable",
                "core.common.database.table.DspConfigInfoTable", "core.common.database.table.LogInfoTable",
                "core.common.database.table.StatisticsInfoTable", "core.common.database.table.TrackInfoTable",
                "core.common.download.DownloadFileManager", "core.common.openlistener.AppOpenListener",
                "core.common.preferences.PreferencesManager", "core.common.upload.UploadDataManager",
                "framework.downloads.DownloadManager", "framework.downloads.db.DownloadTable",
                "framework.net.ZZHttpAdapter", "framework.thread.ThreadExecutorProxy"};
        for (String name : names) {
            Class<?> type = Class.forName("com.android.sdk.ad.dsp." + name);
            setStatic(type, null);
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void setStatic(Class<?> type, Object value) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, value);
            }
        }
    }
}
