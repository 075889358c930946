package com.ak.torch.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.ak.download.DbConfig;
import com.ak.torch.TorchStatics;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.platform.SdkPlatforms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TorchAdInitTest {

    @Before
    public void setUp() throws Exception {
        TorchStatics.reset();
    }

    @Test
    public void initSdkStartsTheClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TorchAd.initSdk(app, "app-key", false, false);

        assertFalse(app.getSharedPreferences("torch_sdk_config", Context.MODE_PRIVATE).getString("finger_print", "").isEmpty());
        assertEquals("AKTorchDownload.db", DbConfig.DATABASE_NAME);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("torch"));
        assertEquals(Collections.singletonList(1), SdkPlatforms.supportedPlatforms);
        // The start tasks leave their run stamps once the scheduler has run them.
        File coreUpdate = new File(StoragePaths.getProcessDir() + "core_update");
        File waitingList = new File(StoragePaths.getWaitingListPath() + "waiting_task");
        long deadline = System.currentTimeMillis() + 5000;
        while ((coreUpdate.length() == 0 || waitingList.length() == 0) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(coreUpdate.length() == 0);
        assertFalse(waitingList.length() == 0);
    }
}
