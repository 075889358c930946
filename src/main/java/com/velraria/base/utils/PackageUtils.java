/*
 * Wraps PackageManager and activity starts to query installed apps, APK archives and notification
 * support classes, always through AppContext's context. installApk is the main flow. It may hand
 * the APK to a specific app store through that store's content provider; otherwise it builds a
 * file or content URI, and startInstallIntent launches the system installer through
 * startActivitySafely. Most query methods swallow or log exceptions and return "", 0, false or
 * null. hasNotificationCompatClass keeps its reflection result in a static field after the first
 * call.
 */
package com.velraria.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.permission.PermissionChecker;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PackageUtils {

    /**
     * Null until hasNotificationCompatClass first runs; after that it holds that call's result.
     */
    private static Boolean hasNotificationCompat = null;

    /**
     * A failed lookup, such as a package that is not installed, is caught and gives false.
     */
    public static boolean isAppInstalled(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = AppContext.getContext().getPackageManager();
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null)
                    return true;
            } catch (Throwable localThrowable) {
            }
        }
        return false;
    }

    /**
     * Starts the launcher activity of the given package.
     *
     * @param packageName package to launch
     * @return true if a launch intent was found and started
     */
    public static boolean launchApp(String packageName) {
        try {
            Context ctx = AppContext.getContext();
            if (!TextUtils.isEmpty(packageName)) {
                // Null when the package has no launcher activity, and then false is returned.
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    startActivitySafely(intent);
                    return true;
                }
            }
        } catch (Throwable ignore) {
        }

        return false;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because AppContext's context may not be an activity; exceptions
     * from startActivity reach the caller.
     */
    public static void startActivitySafely(@NonNull Intent intent) {
        Context ctx = AppContext.getContext();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * @return 2 if handed over to the app store, 1 if the system installer was started, 0 otherwise
     */
    public static int installApk(File file, String providerAuthority, boolean appStore, boolean returnResult) {
        // A null or missing file returns 0 at once.
        if (file != null && file.exists()) {
            new StringBuilder("Apk path: ").append(file);

            // For the two brands checked here, on an SDK above O_MR1, the app-store route is
            // turned off.
            boolean isNeedHuaweiWorkaround = Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Honor");
            if (isNeedHuaweiWorkaround && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                appStore = false;
            }

            // The store takes the install only if it is installed, its provider answers and
            // installViaAppStore reports success; otherwise the system installer is used.
            if (appStore && isAppStoreAvailable()) {
                if (installViaAppStore(file)) {
                    return 2;
                }
            }

            Uri uri;
            // Uses a file URI below API N, or on API N when the target SDK is at most M. Every
            // other case needs a content URI built from providerAuthority, and an empty authority
            // logs and returns 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
                    (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && PermissionChecker.getTargetSdk() <= Build.VERSION_CODES.M)) {
                uri = Uri.fromFile(file);
            } else {
                if (TextUtils.isEmpty(providerAuthority)) {
                    ErrorLogger.log("未正确配置TorchProvider");
                    return 0;
                }
                String filePath = file.getAbsolutePath();
                uri = Uri.parse("content://" + providerAuthority + filePath);
            }

            return startInstallIntent(uri, returnResult);
        } else
            return 0;
    }

    /**
     * Counts as available when the store package is installed and a call to method_download on its
     * provider returns a non-null Bundle. Below HONEYCOMB, or on any exception, the result stays
     * null and false is returned.
     */
    private static boolean isAppStoreAvailable() {
        if (!PackageUtils.isAppInstalled("com.qihoo.appstore")) {
            return false;
        }

        String functionName = "method_download";

        Bundle result = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Uri uri = Uri.parse("content://" + "com.qihoo.appstore.provider.GlobalContentProviderAuthorities");
                result = AppContext.getContext().getContentResolver().call(uri, functionName, "", new Bundle());
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return result != null;
    }

    /**
     * First brings a store activity forward, adding NEW_TASK when the context is not an activity.
     * It then sends the store's provider an install call with JSON data: the path, package name,
     * version code as a string and installType 1. A non-null Bundle counts as success; an
     * exception is logged and gives false.
     */
    private static boolean installViaAppStore(File file) {
        try {
            Context context = AppContext.getContext();
            if (context != null) {
                Intent intent = new Intent();
                intent.setClassName("com.qihoo.appstore", "com.qihoo.appstore.keepalive.StartActivityForUI");
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }


            JSONObject json = new JSONObject();
            String apkPath = file.getPath();
            json.put("apkFile", apkPath);
            // If the APK cannot be parsed, these fields become "" and "0", and the request is
            // still sent.
            json.put("packageName", getArchivePackageName(apkPath));
            json.put("versionCode", String.valueOf(getArchiveVersionCode(apkPath)));
            json.put("installType", 1);
            String data = json.toString();

            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            String functionName = "method_download";
            String methodName = "install";


            Uri uri = Uri.parse("content://" + "com.qihoo.appstore.provider.GlobalContentProviderAuthorities");
            Bundle result = AppContext.getContext().getContentResolver().call(uri, functionName, methodName, bundle);
            return result != null;
        } catch (Throwable e) {
            ErrorLogger.logError(e);
            return false;
        }
    }

    /**
     * Builds an ACTION_VIEW intent with the APK MIME type and the RETURN_RESULT extra, and grants
     * read access to the URI on API N and later. It returns 1 only after starting the intent when
     * at least one activity resolves it; otherwise, or on an exception, it returns 0.
     */
    @SuppressLint("WrongConstant")
    private static int startInstallIntent(Uri uri, boolean returnResult) {
        try {
            ErrorLogger.log("Start installing .apk,uri: " + uri);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("application/vnd.android.package-archive");
            intent.putExtra("android.intent.extra.RETURN_RESULT", returnResult);
            intent.setData(uri);
            // setDataAndType is needed because setType and setData each clear the other field, so
            // only this call leaves both set.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Context context = AppContext.getContext();
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 1);
            if (apps.size() > 0) {
                PackageUtils.startActivitySafely(intent);
                return 1;
            }
            return 0;//no app to install this .apk
        } catch (Throwable e) {
            ErrorLogger.logError(e);
            return 0;
        }
    }

    /**
     * True only when the package exists and its application is disabled; an unknown package is
     * caught and gives false.
     */
    public static boolean isAppDisabled(String pkgName) {
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                PackageManager pm = AppContext.getContext().getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                if (!info.enabled) {
                    return true;
                }
            }
        } catch (Throwable localThrowable) {
        }
        return false;
    }

    /**
     * When several providers match, the last matching one wins. A null class name or suffix is
     * caught by the catch block and yields "".
     */
    public static String getProviderAuthority(String providerClassName, String authoritySuffix) {
        String auth = "";
        try {
            PackageInfo packageInfo = AppContext.getContext().getPackageManager()
                    .getPackageInfo(AppContext.getContext().getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] ps = packageInfo.providers;
            if (ps != null) {
                for (ProviderInfo pi : ps) {
                    if (providerClassName.equals(pi.name)) {
                        String authority = pi.authority;
                        // An empty suffix matches every authority of the named provider.
                        if (authority.endsWith(authoritySuffix)) {
                            auth = authority;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        return auth;
    }

    /**
     * Logs the error and returns "" when the package cannot be read.
     */
    public static String getAppLabel(String pkgName) {
        String label = "";
        try {
            PackageInfo pkgInfo = AppContext.getContext().getPackageManager().getPackageInfo(pkgName, 0);
            label = pkgInfo.applicationInfo.loadLabel(AppContext.getContext().getPackageManager()) + "";
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return label;
    }

    /**
     * Returns the versionName field as read, so a package without one gives null.
     */
    public static String getVersionName(String pkgName) {
        String result = "";
        try {
            PackageInfo pkgInfo = AppContext.getContext().getPackageManager().getPackageInfo(pkgName, 0);
            result = pkgInfo.versionName;
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return result;
    }

    public static int getVersionCode(String pkgName) {
        int versionCode = 0;
        try {
            PackageInfo pkgInfo = AppContext.getContext().getPackageManager().getPackageInfo(pkgName, 0);
            versionCode = pkgInfo.versionCode;
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return versionCode;
    }

    /**
     * Keeps packages without FLAG_SYSTEM, plus system apps that were updated; a preinstalled app
     * that received an update counts as a user app.
     */
    public static List<PackageInfo> getInstalledUserApps() {
        PackageManager pm = AppContext.getContext().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<PackageInfo> result = new ArrayList<>();
        for (PackageInfo pi : packages) {
            boolean isSystemApp = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            boolean isSystemUpdate = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);

            boolean isUserApp = !isSystemApp || isSystemUpdate;

            if (isUserApp) {
                result.add(pi);
            }
        }
        return result;
    }

    /**
     * Parses the APK at apkPath without installing it, and returns "" for an empty path, a parse
     * failure or an exception.
     */
    public static String getArchivePackageName(String apkPath) {
        try {
            if (!TextUtils.isEmpty(apkPath)) {
                PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageArchiveInfo(apkPath,
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    return packageInfo.packageName;
                }
            }
        } catch (Throwable localThrowable) {
        }
        return "";
    }

    private static int getArchiveVersionCode(String apkPath) {
        try {
            if (!TextUtils.isEmpty(apkPath)) {
                PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageArchiveInfo(apkPath,
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    return packageInfo.versionCode;
                }
            }
        } catch (Throwable localThrowable) {
        }
        return 0;
    }

    /**
     * Logs the error and returns null when the package is not found.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            Context context = AppContext.getContext();
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }

        return null;
    }

    /**
     * Looks up the support builder class once; a missing class is logged and false is stored, so
     * later calls skip the lookup.
     */
    public static boolean hasNotificationCompatClass() {
        if (hasNotificationCompat == null) {
            hasNotificationCompat = false;
            try {
                Class<?> clazz = Class.forName("android.support.v4.app.NotificationCompat$Builder");
                if (clazz != null) {
                    hasNotificationCompat = true;
                }
            } catch (Throwable throwable) {
                ErrorLogger.logError(throwable);
            }
        }

        return hasNotificationCompat.booleanValue();
    }

    /**
     * Repeats the reflection on every call, with no caching; returns true only if the builder has
     * a public setChannelId(String) method.
     */
    public static boolean hasChannelIdSupport() {
        try {
            Class<?> clazz = Class.forName("android.support.v4.app.NotificationCompat$Builder");
            if (clazz != null) {
                Method method = clazz.getMethod("setChannelId", String.class);
                if (method != null) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
        }
        return false;
    }
}
