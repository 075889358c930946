package com.ak.torch.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ak.download.DownloadNotifier;
import com.ak.download.model.DownloadRecord;
import com.ak.torch.TorchStatics;
import com.ak.torch.base.model.AdMeta;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.plak.nativead.NativeAdItem;
import com.ak.torch.shell.TorchAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadDispatcherTest {

    private Application app;
    private final List<Integer> progress = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TorchStatics.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        StandInServer.start();
        TorchAd.initSdk(app, "app-key", false, false);
    }

    private String cacheAd(String url) throws Exception {
        NativeAdItem ad = new NativeAdItem(new JSONObject("{\"title\":\"app\",\"link_type\":2,\"ad_id\":\"ad-1\","
                + "\"action\":{\"type\":1,\"callback_type\":1,\"url\":\"" + url + "\",\"app_pkg\":\"com.example.torchapp\","
                + "\"app_name\":\"Torch app\",\"title\":\"Torch app\"}}"), new AdMeta("slot", "space", "", "req", 0, 0, 0, 1));
        AdCacheManager.cacheAd(ad);
        return ad.getAdInfo().getKey();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private void listen() {
        DownloadDispatcher.dispatch(100, new ApkListener() {
            public void onApkDownloadProgress(Set<String> ids, int percent) {
                progress.add(percent);
            }

            public void onApkInstalled(Set<String> ids) {
            }

            public void onApkRemoved(Set<String> ids) {
            }

            public void onApkArchived(Set<String> ids) {
                progress.add(-1);
            }

            public void onApkCancelled(Set<String> ids) {
            }

            public void onApkStarted(Set<String> ids) {
            }

            public void onApkFailed(Set<String> ids) {
            }

            public void onApkError(Set<String> ids, String packageName) {
            }
        });
    }

    @Test
    public void aDownloadLandsPausesResumesOffersTheInstallAndCancels() throws Exception {
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("content");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        listen();
        final String key = cacheAd("http://apk.adserver.example/app.apk");

        DownloadDispatcher.dispatch(21, null, key);
        final DownloadRecord task = DownloadNotifier.getInstance().getTaskByKey(key);
        final File file = new File(task.getSavePath() + task.getFileName());
        waitFor(() -> !progress.isEmpty());
        DownloadDispatcher.dispatch(22, key);
        assertEquals(2, task.getStatus());
        long kept = file.length();
        Thread.sleep(200);
        assertEquals(kept, file.length());
        assertTrue(kept < 553);

        DownloadDispatcher.dispatch(21, null, key);
        waitFor(() -> notification(task.getId()) != null
                && "下载完成，点击安装".equals(notification(task.getId()).extras.getString(Notification.EXTRA_TEXT)));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/dsp_app.apk").toPath()), Files.readAllBytes(file.toPath()));
        assertTrue(progress.contains(100));

        app.sendBroadcast(shadowOf(notification(task.getId()).contentIntent).getSavedIntent());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.ringtcommes.artsyssumpsz.torchadsdkprovider" + file.getAbsolutePath(), started.getDataString());

        DownloadDispatcher.dispatch(23, key);
        assertNull(DownloadNotifier.getInstance().getTaskByKey(key));
        assertFalse(file.exists());
        assertSame(DownloadDispatcher.dispatch(101), DownloadDispatcher.dispatch(101));
    }

    @Test
    public void theNotificationsPauseActionPausesTheTaskAndItsContinueActionResumesIt() throws Exception {
        listen();
        String key = cacheAd("http://apk.adserver.example/app.apk");
        DownloadDispatcher.dispatch(21, null, key);
        final DownloadRecord task = DownloadNotifier.getInstance().getTaskByKey(key);
        waitFor(() -> !progress.isEmpty() && notification(task.getId()).actions != null);

        app.sendBroadcast(shadowOf(notification(task.getId()).actions[0].actionIntent).getSavedIntent());
        waitFor(() -> task.getStatus() == 2);
        assertEquals("继续", notification(task.getId()).actions[0].title.toString());

        app.sendBroadcast(shadowOf(notification(task.getId()).actions[0].actionIntent).getSavedIntent());
        waitFor(() -> task.getStatus() == 3);
    }

    @Test
    public void aSwitchToMobileDataPausesTheDownloadAndItsNotificationSaysSo() throws Exception {
        listen();
        String key = cacheAd("http://apk.adserver.example/app.apk");
        DownloadDispatcher.dispatch(21, null, key);
        final DownloadRecord task = DownloadNotifier.getInstance().getTaskByKey(key);
        waitFor(() -> !progress.isEmpty());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "网络环境变化，应用下载暂停".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, task.getStatus());
        assertEquals("已暂停", notification(task.getId()).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("继续", notification(task.getId()).actions[0].title.toString());
    }

    @Test
    public void aFailedDownloadOffersToTryAgain() throws Exception {
        listen();
        String key = cacheAd("http://apk.adserver.example/missing.apk");
        DownloadDispatcher.dispatch(21, null, key);
        final DownloadRecord task = DownloadNotifier.getInstance().getTaskByKey(key);
        waitFor(() -> progress.contains(-1));
        assertEquals(4, task.getStatus());
        assertEquals("下载失败，点击重试", notification(task.getId()).extras.getString(Notification.EXTRA_TEXT));
    }
}
