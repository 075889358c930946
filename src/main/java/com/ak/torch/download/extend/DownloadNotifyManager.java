package com.ak.torch.download.extend;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.downloader.DownloadNotifier;
import com.ak.downloader.DownloadStatus;
import com.ak.downloader.task.DownloadTask;
import com.ak.base.app.AppContext;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.notify.NotifyAction;
import com.ak.torch.base.notify.NotifyHelper;
import com.ak.torch.core.report.ReportBuilder;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notification management - handles download notifications
 */
public final class DownloadNotifyManager implements DownloadEventListener {

    private final ApkDownloadManager session;
    private NotifyHelper notifyHelper = new NotifyHelper();
    private ConcurrentHashMap<Integer, Boolean> activeFlags = new ConcurrentHashMap<>();

    public DownloadNotifyManager(ApkDownloadManager session) {
        this.session = session;
    }

    @Override
    public final void onNetworkChanged(boolean connected, ConcurrentHashMap<Integer, DownloadTask> tasks) {
        if (connected) {
            boolean anyResumed = false;
            for (DownloadTask task : tasks.values()) {
                if (task.getState() == 2
                        && !activeFlags.containsKey(task.getId())) {
                    boolean result = DownloadNotifier.getInstance().resumeTask(task);
                    notifyHelper.markPaused(task.getId(), task.getTitle());
                    AdData2 ad = session.findTaskByPackage(task.getKey());
                    if (ad != null && result) {
                        new ReportBuilder(ad.getReportData(), 45, 0, 0)
                                .setSourceType(ad.getSourceInfo().getSourceType())
                                .setTrigger(1).send();
                    }
                    anyResumed = true;
                }
            }
            if (anyResumed) {
                AppContext.showToast("\u7f51\u7edc\u73af\u5883\u53d8\u5316\uff0c\u5e94\u7528\u4e0b\u8f7d\u7ee7\u7eed");
            }
        } else {
            boolean anyPaused = false;
            for (DownloadTask task : tasks.values()) {
                if (task.getState() == 1) {
                    boolean result = DownloadNotifier.getInstance().pauseTask(task);
                    notifyHelper.showDownloading(task.getId(), task.getTitle());
                    AdData2 ad = session.findTaskByPackage(task.getKey());
                    if (ad != null && result) {
                        new ReportBuilder(ad.getReportData(), 44, 0, 0)
                                .setSourceType(ad.getSourceInfo().getSourceType())
                                .setTrigger(1).send();
                    }
                    anyPaused = true;
                }
            }
            if (anyPaused) {
                AppContext.showToast("\u7f51\u7edc\u73af\u5883\u53d8\u5316\uff0c\u5e94\u7528\u4e0b\u8f7d\u6682\u505c");
            }
        }
    }

    @Override
    public final void onDownloadEvent(DownloadStatus status, @NonNull AdData2 ad) {
        switch (status.state) {
            case 2:
            case 1:
                break;

            case 6:
                notifyHelper.showCompleted(status.task.getId(), status.task.getTitle());
                break;

            case 7:
                notifyHelper.showFailed(status.task.getId(), status.task.getTitle());
                break;

            case 4:
                markPaused(status.task.getId(), status.task.getTitle());
                break;

            case 0:
                notifyHelper.updateStatus(status.task.getId(), status.task.getTitle());
                break;

            case 5:
                new StringBuilder()
                        .append(status.task.getId())
                        .append("   progress...")
                        .append(status.progress);
                notifyHelper.showProgress(status.task.getId(), status.progress, status.task.getTitle());
                break;

            case 3:
                notifyHelper.showDownloading(status.task.getId(), status.task.getTitle());
                activeFlags.put(status.task.getId(), true);
                break;

            case 8:
                notifyHelper.dismiss(status.task.getId());
                activeFlags.remove(status.task.getId());
                break;
        }
    }

    @Override
    public final void onNotifyAction(String action, int notifyId, String notifyText,
                                     DownloadTask downloadInfo, @NonNull AdData2 ad) {
        if (NotifyAction.ACTION_FINISHED.equals(action)) {
            notifyHelper.dismiss(notifyId);
            if (downloadInfo != null) {
                AppContext.showToast("");
                String tag = downloadInfo.getGroupKey();
                if (!session.getTaskIdSets().getIdMap()
                        .containsKey(tag)) {
                    Set<String> archivedIds = session.getArchivedIds().get(tag);
                    for (String ids : archivedIds) {
                        session.getTaskIdSets().addId(tag, ids);
                    }
                }
                DownloadNotifier.getInstance().resumeTask(downloadInfo);
                new ReportBuilder(ad.getReportData(), 45, 0, 0)
                        .setTrigger(3)
                        .setSourceType(ad.getSourceInfo().getSourceType())
                        .send();
                activeFlags.remove(notifyId);
            }

        } else if (NotifyAction.ACTION_INSTALL.equals(action)) {
            notifyHelper.dismiss(notifyId);
            activeFlags.remove(notifyId);
            if (downloadInfo != null
                    && !TextUtils.isEmpty(downloadInfo.getExtra())) {
                NotificationManager nm = (NotificationManager)
                        AppContext.getContext().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                nm.cancel(notifyId + 10000);
            }

        } else if (NotifyAction.ACTION_PAUSE.equals(action)) {
            notifyHelper.markPaused(notifyId, notifyText);
            activeFlags.remove(notifyId);
            AppContext.showToast("");
            DownloadNotifier.getInstance().resumeTask(downloadInfo);
            new ReportBuilder(ad.getReportData(), 45, 0, 0)
                    .setTrigger(0)
                    .setSourceType(ad.getSourceInfo().getSourceType())
                    .send();

        } else if (NotifyAction.ACTION_RESUME.equals(action)) {
            AppContext.showToast("");
            notifyHelper.showDownloading(notifyId, notifyText);
            DownloadNotifier.getInstance().pauseTask(downloadInfo);
            activeFlags.put(notifyId, true);
            new ReportBuilder(ad.getReportData(), 44, 0, 0)
                    .setTrigger(0)
                    .setSourceType(ad.getSourceInfo().getSourceType())
                    .send();

        } else if (NotifyAction.ACTION_CANCEL.equals(action)) {
            notifyHelper.dismiss(notifyId);
            activeFlags.remove(notifyId);
        }
    }

    @Override
    public final void onPackageInstalled(@NonNull String packageName, ConcurrentHashMap<Integer, DownloadTask> tasks) {
        for (DownloadTask task : tasks.values()) {
            if (task != null
                    && task.getState() == 3
                    && packageName.equals(task.getPackageName())) {
                notifyHelper.dismiss(task.getId());
                activeFlags.remove(task.getId());
                break;
            }
        }
    }

    public final void dismissNotification(int id) {
        notifyHelper.dismiss(id);
        activeFlags.remove(id);
    }

    public final void showStatus(int id, String status) {
        notifyHelper.dismiss(id);
        notifyHelper.showStatusText(id, status);
    }

    public final void updateStatus(int id, String status) {
        notifyHelper.updateStatus(id, status);
    }

    public final void markPaused(int id, String status) {
        notifyHelper.markPaused(id, status);
        activeFlags.put(id, false);
    }
}
