package com.ak.torch.plak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.base.store.FileIo;
import com.ak.torch.TorchStatics;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.model.DownloadResult;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.shell.TorchAd;
import com.velraria.base.utils.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OfflineAdLoaderTest {

    @Test
    public void readsOnlyTodaysUnexpiredOfflineAds() throws Exception {
        TorchStatics.reset();
        TorchAd.initSdk(RuntimeEnvironment.getApplication(), "app-key", false, false);
        String today = StoragePaths.getAdSpaceDir("space") + Clock.formatDate("yyyy-MM-dd", 0) + File.separator;
        long now = Clock.now();
        FileIo.write(new File(today + "old_5000_" + (now - 1000)), "{\"title\":\"old\"}");
        FileIo.write(new File(today + "bad_5000_soon"), "{\"title\":\"bad\"}");
        assertEquals(11000009, OfflineAdLoader.loadOfflineAd("space").code);

        FileIo.write(new File(today + "new_5000_" + (now + 60000)), "{\"title\":\"new\",\"contentimg\":\"file:///ad.png\"}");
        DownloadResult<TorchNativeSplashAd> result = OfflineAdLoader.loadOfflineAd("space");

        assertTrue(result.status == DownloadResult.Status.SUCCESS);
        assertEquals("new", result.data.getContent().optString("title"));
    }
}
