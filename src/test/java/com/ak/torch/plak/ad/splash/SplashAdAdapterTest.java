package com.ak.torch.plak.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.ak.base.store.JsonPrefs;
import com.ak.download.DownloadNotifier;
import com.ak.torch.TorchStatics;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.model.AdMeta;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.queue.ReportQueue;
import com.ak.torch.plak.nativead.NativeAdItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdAdapterTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TorchStatics.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        StandInServer.start();
    }

    /**
     * An ad as the plak module makes it from the ad server's answer, with the adapter NativeAdLoader
     * gives it.
     */
    private static TorchNativeAd ad(String json) throws Exception {
        NativeAdItem item = new NativeAdItem(new JSONObject(json), new AdMeta("slot", "space", "", "req", 0, 0, 0, 1));
        return new TorchNativeAd(new SplashAdAdapter(item, 0));
    }

    @Test
    public void aClickGoesWhereTheLinkTypeSays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        String deepLink = "torchapp://ad/1";
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.torchapp";
        handler.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(deepLinkIntent, handler);

        TorchNativeAd landing = ad("{\"title\":\"a\",\"link_type\":0,\"config\":{\"action_type\":\"0\"},"
                + "\"action\":{\"url\":\"http://landing.example/torch/1\"}}");
        landing.onAdClick(activity, view, new Point(1, 2), new Point(1, 2));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ak.torch.shell.landingpage.TorchActivity", page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("type", 0));
        assertEquals("http://landing.example/torch/1", page.getStringExtra("url"));
        assertEquals(landing.getKey(), page.getStringExtra("key"));

        TorchNativeAd download = ad("{\"title\":\"b\",\"link_type\":2,\"config\":{\"action_type\":\"0\"},"
                + "\"action\":{\"type\":1,\"url\":\"http://apk.adserver.example/app.apk\",\"app_pkg\":\"com.example.torchapp\"}}");
        download.onAdClick(activity, view, null, null);
        assertNotNull(DownloadNotifier.getInstance().getTaskByKey(download.getKey()));

        TorchNativeAd deep = ad("{\"title\":\"c\",\"link_type\":0,\"deep_link\":\"" + deepLink + "\","
                + "\"config\":{\"action_type\":\"0\"},\"action\":{\"url\":\"http://landing.example/torch/3\"}}");
        deep.onAdClick(activity, view, null, null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(deepLink, opened.getDataString());
    }

    @Test
    public void aClickOnALandingAdTheCacheDoesNotKeepOpensTheAdsOwnLink() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd landing = ad("{\"title\":\"e\",\"link_type\":0,\"config\":{\"action_type\":\"0\",\"ad_type\":2},"
                + "\"action\":{\"url\":\"http://landing.example/torch/5\"}}");
        landing.onAdClick(activity, new View(activity), null, null);
        assertNull(AdCacheManager.getAd(landing.getKey()));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ak.torch.shell.landingpage.TorchActivity", page.getComponent().getClassName());
        assertEquals("http://landing.example/torch/5", page.getStringExtra("url"));
    }

    @Test
    public void theFirstShowIsReportedAsAShowAndTheNextAsARepeat() throws Exception {
        TorchNativeAd ad = ad("{\"title\":\"d\",\"config\":{\"action_type\":\"0\"}}");
        ad.onAdShowed(new View(app));
        ad.onAdShowed(new View(app));
        ReportQueue.getInstance().flush();
        JSONArray reports = new JsonPrefs(StoragePaths.getPrefsDir(), "torch_report").getJson().getJSONArray("reports");
        StringBuilder events = new StringBuilder();
        for (int i = 0; i < reports.length(); i++) {
            if (ad.getKey().equals(reports.getJSONObject(i).optString("key"))) {
                events.append(reports.getJSONObject(i).getInt("event")).append(' ');
            }
        }
        assertEquals("10 11 ", events.toString());
    }
}
