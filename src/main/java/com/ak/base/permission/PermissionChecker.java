/*
 * Answers whether this app holds a given permission, choosing how to check by the device API level
 * and the app's own target SDK. The target SDK is read once from the package manager and cached in
 * a static field, and hasPermission asks for it only on API 23+ devices. Apps targeting 23+ use
 * checkSelfPermission. Older-target apps on newer devices pass the plain permission check and then
 * the app-op tied to that permission. Pre-23 devices ask the package manager, and any thrown error
 * is logged and read as not granted.
 */
package com.ak.base.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;

/**
 * 权限检测器,用于检测是否有特定权限
 */
public final class PermissionChecker {

    /**
     * Cached target SDK, where 0 means not yet read; a failed lookup leaves it at 0, so the next
     * call tries again.
     */
    private static int targetSdk;

    /**
     * @return 获取targetSdk
     */
    public static int getTargetSdk() {
        if (targetSdk != 0) {
            return targetSdk;
        }
        try {
            PackageManager packageManager = AppContext.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(AppContext.getContext().getPackageName(), 0);
            targetSdk = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdk;
    }

    /**
     * 判断是否有某项权限
     *
     * @param permission 权限名称,来自android.Manifest.permission
     * @return 是否有权限
     */
    public static boolean hasPermission(String permission) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getTargetSdk() >= Build.VERSION_CODES.M) {
                    // For apps targeting 23+, checkSelfPermission reflects the runtime grant
                    // state.
                    return AppContext.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                } else {
                    // Goes through the combined check below, which adds the app-op decision to the
                    // plain permission check, using this process's own pid, uid and package name.
                    return PackageManager.PERMISSION_GRANTED == checkPermission(AppContext.getContext(), permission, Process.myPid(), Process.myUid(), AppContext.getContext().getPackageName());
                }
            } else {
                // Before API 23 only the install-time grant is consulted; a denial falls through
                // to return false.
                if (PackageManager.PERMISSION_GRANTED == AppContext.getContext().getPackageManager().checkPermission(permission, AppContext.getContext().getPackageName())) {
                    return true;
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        return false;

    }

    private static int checkPermission(Context context, String permission, int pid, int uid, String packageName) {
        // A plain denial ends the check without looking at app-ops.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String op = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            op = AppOpsManager.permissionToOp(permission);
        }

        // Permissions with no app-op mapping pass on the first check alone, and so does every
        // pre-23 device, since op stays null there.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // The uid's first package is used only when no name is passed; hasPermission always passes
        // one.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }
        // Starts as MODE_IGNORED, so if the API guard below is false the result is -2.
        int mode = AppOpsManager.MODE_IGNORED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // noteProxyOp records the op against the package and returns its mode; any mode other
            // than MODE_ALLOWED, for example MODE_IGNORED, yields -2.
            mode = context.getSystemService(AppOpsManager.class).noteProxyOp(op, packageName);
        }
        // -2 表示被 AppOps 拒绝
        return (mode == AppOpsManager.MODE_ALLOWED) ? PackageManager.PERMISSION_GRANTED : -2;
    }
}
