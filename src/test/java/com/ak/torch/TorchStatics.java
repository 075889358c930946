package com.ak.torch;

import com.ak.base.app.AppContext;
import com.ak.torch.core.queue.ReportQueue;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Clears the client's singletons, so each test starts it afresh on its own application.
 */
public final class TorchStatics {

    private static final String[][] FIELDS = {
            {"com.ak.torch.core.Core", "instance"},
            {"com.android.sdk.ad.torch.TorchAdMgr", "sInstance"},
            {"com.ak.torch.base.config.TorchConfig", "fingerPrint"},
            {"com.ak.torch.core.task.config.CoreUpdateTask", "instance"},
            {"com.ak.torch.core.task.config.CloudSwitchCache", "switches"},
            {"com.ak.torch.core.report.scheduler.ReportScheduler", "instance"},
            {"com.ak.torch.core.upload.ReportUploader", "instance"},
            {"com.ak.torch.core.loader.splash.WaitingListManager", "instance"},
            {"com.ak.base.receiver.ThrottledReceiverRegistry", "instance"},
            {"com.ak.base.receiver.ThrottledReceiverRegistry", "receiver"},
            {"com.ak.database.DownloadDbHelper", "instance"},
            {"com.ak.download.DownloadNotifier", "instance"},
            {"com.ak.torch.download.extend.ApkDownloadManager", "instance"},
            {"com.ak.base.image.ImageLoader", "worker"},
    };

    public static void reset() throws Exception {
        for (String[] field : FIELDS) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field store = ReportQueue.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(ReportQueue.getInstance(), null);
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }
}
