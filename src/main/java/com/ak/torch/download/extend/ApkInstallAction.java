package com.ak.torch.download.extend;

import com.ak.download.model.DownloadRecord;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.core.report.ReportBuilder;

import java.io.File;

/**
 * Installs a downloaded app and reports the download done (43).
 */
final class ApkInstallAction implements InstallAction {
    private final ApkDownloadManager manager;
    private final AdData2 apkTask;
    private final DownloadRecord download;
    private final File apkFile;

    ApkInstallAction(ApkDownloadManager manager, AdData2 apkTask, DownloadRecord download, File apkFile) {
        this.manager = manager;
        this.apkTask = apkTask;
        this.download = download;
        this.apkFile = apkFile;
    }

    @Override
    public final void execute() {
        manager.installExtension.installApk(apkTask, download, apkFile, 1);
        new ReportBuilder(apkTask.getAdInfo(), 43, 0, 0).setAdCode(apkTask.getAdInfo().getAdId()).track();
    }
}
