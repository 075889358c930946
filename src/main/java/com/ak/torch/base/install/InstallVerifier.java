package com.ak.torch.base.install;

import android.content.pm.PackageInfo;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.PackageUtils;

/**
 * Checks whether a downloaded app still needs installing.
 */
public final class InstallVerifier {

    /**
     * True when the app is installed already at the downloaded version or later, so no install
     * is needed.
     */
    public static boolean verify(String key, String apkPath, String packageName, String autoOpen, String autoInstall) {
        PackageInfo archive = AppContext.getContext().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        boolean installed = archive != null && PackageUtils.isAppInstalled(packageName)
                && PackageUtils.getVersionCode(packageName) >= archive.versionCode;
        ErrorLogger.log("verify " + key + " " + packageName + " open " + autoOpen + " install " + autoInstall + ": " + installed);
        return installed;
    }
}
