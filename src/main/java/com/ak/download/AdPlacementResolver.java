package com.ak.download;

import com.ak.download.model.DownloadRecord;
import com.velraria.base.utils.PackageUtils;

import java.io.File;

/**
 * Where an ad's app stands: 0 not fetched, 1 downloading, 2 paused, 3 downloaded, 4 failed,
 * 6 installed.
 */
public final class AdPlacementResolver {

    /**
     * By the ad's download task.
     */
    public static int resolveState(String adKey, String packageName) {
        if (PackageUtils.isAppInstalled(packageName)) {
            return 6;
        }
        return stateOf(DownloadNotifier.getInstance().getTaskByKey(adKey));
    }

    /**
     * By the app's latest download task.
     *
     * @param version the version the ad offers
     */
    public static int getAppStatus(String packageName, String version) {
        if (PackageUtils.isAppInstalled(packageName)) {
            return 6;
        }
        return stateOf(DownloadNotifier.getInstance().getRecord(packageName));
    }

    /**
     * By the latest download task of the link.
     */
    public static int resolve(String url, String packageName) {
        if (PackageUtils.isAppInstalled(packageName)) {
            return 6;
        }
        return stateOf(DownloadNotifier.getInstance().getDownloadInfo(url));
    }

    private static int stateOf(DownloadRecord record) {
        if (record == null) {
            return 0;
        }
        switch (record.getStatus()) {
            case 0:
            case 1:
                return 1;
            case 3:
                return new File(record.getSavePath() + record.getFileName()).exists() ? 3 : 0;
            default:
                return record.getStatus();
        }
    }
}
