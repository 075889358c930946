/*
 * Mirrors download states into notifications through NotifyHelper, pauses and resumes download
 * tasks when connectivity changes, and carries out notification button actions. activeFlags tracks
 * each id: true while downloading, false after markPaused, and no entry once dismissed or removed.
 * onNetworkChanged uses that map to decide which tasks to resume automatically. The same integer
 * serves as task id and notification id throughout.
 */
package com.ak.torch.download.extend;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.download.DownloadNotifier;
import com.ak.download.DownloadStatus;
import com.ak.download.model.DownloadRecord;
import com.ak.base.app.AppContext;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.notify.NotifyBuilder;
import com.ak.torch.base.notify.NotifyHelper;
import com.ak.torch.core.report.ReportBuilder;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notification management - handles download notifications
 */
public final class DownloadNotifyManager implements DownloadEventListener {

    /**
     * Used to find the ad for a task's ad key and to reach the task-id mappings restored on a
     * click.
     */
    private final ApkDownloadManager session;
    private NotifyHelper notifyHelper = new NotifyHelper();
    /**
     * An id with any entry, true or false, is skipped by automatic resume on reconnect.
     */
    private ConcurrentHashMap<Integer, Boolean> activeFlags = new ConcurrentHashMap<>();

    public DownloadNotifyManager(ApkDownloadManager session) {
        this.session = session;
    }

    @Override
    public final void onNetworkChanged(boolean connected, ConcurrentHashMap<Integer, DownloadRecord> tasks) {
        // On connect, tasks with status 2 and no activeFlags entry are resumed; a task that
        // markPaused stored as false still has an entry and stays paused. One toast covers any
        // number of resumed tasks.
        if (connected) {
            boolean anyResumed = false;
            for (DownloadRecord task : tasks.values()) {
                if (task.getStatus() == 2
                        && !activeFlags.containsKey(task.getId())) {
                    boolean result = DownloadNotifier.getInstance().resumeTask(task);
                    notifyHelper.showDownloading(task.getId(), task.getTitle());
                    AdData2 ad = session.findTaskByAdKey(task.getAdKey());
                    // Event 45 with trigger 1 is tracked only when the ad is found and the resume
                    // call returned true.
                    if (ad != null && result) {
                        new ReportBuilder(ad.getAdInfo(), 45, 0, 0)
                                .setSourceType(ad.getMeta().getCacheStatus())
                                .setTrigger(1).track();
                    }
                    anyResumed = true;
                }
            }
            if (anyResumed) {
                AppContext.showToast("\u7f51\u7edc\u73af\u5883\u53d8\u5316\uff0c\u5e94\u7528\u4e0b\u8f7d\u7ee7\u7eed");
            }
        } else {
            // On disconnect every status-1 task is paused through notifyHelper directly, leaving
            // activeFlags as it was, and event 44 is tracked under the same ad-and-result
            // condition.
            boolean anyPaused = false;
            for (DownloadRecord task : tasks.values()) {
                if (task.getStatus() == 1) {
                    boolean result = DownloadNotifier.getInstance().pauseTask(task);
                    notifyHelper.markPaused(task.getId(), task.getTitle());
                    AdData2 ad = session.findTaskByAdKey(task.getAdKey());
                    if (ad != null && result) {
                        new ReportBuilder(ad.getAdInfo(), 44, 0, 0)
                                .setSourceType(ad.getMeta().getCacheStatus())
                                .setTrigger(1).track();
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
        // States 1 and 2 leave the notification unchanged; state 4 goes through markPaused so its
        // flag becomes false, state 3 sets true and state 8 removes the entry.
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
                notifyHelper.showWaiting(status.task.getId(), status.task.getTitle());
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
                                     DownloadRecord downloadInfo, @NonNull AdData2 ad) {
        // The click resumes the task, first restoring the ad key's archived id mappings when the
        // task-id set has none for that key.
        if (NotifyBuilder.ACTION_CLICK.equals(action)) {
            notifyHelper.dismiss(notifyId);
            if (downloadInfo != null) {
                AppContext.showToast("");
                String tag = downloadInfo.getAdKey();
                if (!session.getTaskIdSets().getIdMap()
                        .containsKey(tag)) {
                    Set<String> archivedIds = session.getArchivedIds().get(tag);
                    for (String ids : archivedIds) {
                        session.getTaskIdSets().addMapping(tag, ids);
                    }
                }
                DownloadNotifier.getInstance().resumeTask(downloadInfo);
                new ReportBuilder(ad.getAdInfo(), 45, 0, 0)
                        .setTrigger(3)
                        .setSourceType(ad.getMeta().getCacheStatus())
                        .track();
                activeFlags.remove(notifyId);
            }

        } else if (NotifyBuilder.ACTION_INSTALL.equals(action)) {
            // Also cancels the companion notification at notifyId + 10000 when the task has an
            // auto-install value, e.g. id 7 cancels 10007.
            notifyHelper.dismiss(notifyId);
            activeFlags.remove(notifyId);
            if (downloadInfo != null
                    && !TextUtils.isEmpty(downloadInfo.getAutoInstall())) {
                NotificationManager nm = (NotificationManager)
                        AppContext.getContext().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                nm.cancel(notifyId + 10000);
            }

        } else if (NotifyBuilder.ACTION_PAUSE.equals(action)) {
            // Removes the entry rather than storing false as markPaused does, so this id is
            // eligible for automatic resume after a reconnect.
            notifyHelper.markPaused(notifyId, notifyText);
            activeFlags.remove(notifyId);
            AppContext.showToast("");
            DownloadNotifier.getInstance().pauseTask(downloadInfo);
            new ReportBuilder(ad.getAdInfo(), 44, 0, 0)
                    .setTrigger(0)
                    .setSourceType(ad.getMeta().getCacheStatus())
                    .track();

        } else if (NotifyBuilder.ACTION_CONTINUE.equals(action)) {
            // The continue action resumes the task and sets the flag true, tracking event 45 with
            // trigger 0.
            AppContext.showToast("");
            notifyHelper.showDownloading(notifyId, notifyText);
            DownloadNotifier.getInstance().resumeTask(downloadInfo);
            activeFlags.put(notifyId, true);
            new ReportBuilder(ad.getAdInfo(), 45, 0, 0)
                    .setTrigger(0)
                    .setSourceType(ad.getMeta().getCacheStatus())
                    .track();

        } else if (NotifyBuilder.ACTION_DISMISS.equals(action)) {
            notifyHelper.dismiss(notifyId);
            activeFlags.remove(notifyId);
        }
    }

    @Override
    public final void onPackageInstalled(@NonNull String packageName, ConcurrentHashMap<Integer, DownloadRecord> tasks) {
        // Dismisses only the first status-3 task whose package matches, then stops.
        for (DownloadRecord task : tasks.values()) {
            if (task != null
                    && task.getStatus() == 3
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

    /**
     * Dismisses the notification first, then shows the status text; activeFlags is untouched.
     */
    public final void showStatus(int id, String status) {
        notifyHelper.dismiss(id);
        notifyHelper.showStatusText(id, status);
    }

    public final void showWaiting(int id, String title) {
        notifyHelper.showWaiting(id, title);
    }

    /**
     * Storing false keeps this id out of automatic resume in onNetworkChanged.
     */
    public final void markPaused(int id, String title) {
        notifyHelper.markPaused(id, title);
        activeFlags.put(id, false);
    }
}
