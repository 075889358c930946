/*
 * Wraps Android PackageManager and Intent calls to inspect installed packages, check and install
 * downloaded APK files, and open apps, deep links and browser URLs. Most methods take a Context
 * and absorb failures, reporting them as null, an empty string, -1 or false rather than throwing.
 * The installed-package lookup in getAppPackageInfo is shared by the existence, MD5, title and
 * launch helpers. installApk first parses the archive through isApkFileComplete and getPackageInfo
 * before firing the install intent. gotoBrowser lets getBestBrowser pin its intent to one package,
 * and gotoApp asks deviceCanHandleIntent before starting anything.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lorsatix.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppUtils {

    /**
     * 判断App应用是否已安装
     * @param context 上下文
     * @param pkg 待判断的应用包名
     * @return true: 已安装;  false: 未安装
     */
    public static boolean isAppExist(Context context, String pkg) {
        // True only when the lookup returns non-null, so a null context, an empty name or a
        // missing package all give false.
        return (getAppPackageInfo(context, pkg) != null);
    }

    /**
     * 获取指定应用包名的应用包信息
     * @param context 上下文
     * @param pkg 待获取的应用包名
     * @return null：未安装或异常(参数异常或未安装)， 否则可获取到PackageInfo
     */
    public static PackageInfo getAppPackageInfo(Context context, String pkg) {
        try {
            // Flag 0 requests no extra fields. An uninstalled package makes getPackageInfo throw,
            // and the empty catch turns that into null.
            if (context != null && !TextUtils.isEmpty(pkg)) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                return packageInfo;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 获取安装包的 MD5 值
     * @param context 上下文
     * @param pkg 待获取的应用包名
     * @return null：异常, 否则可获取到MD5
     */
    public static String getAppMD5(Context context, String pkg) {
        String result = null;
        try {
            PackageInfo packageInfo = getAppPackageInfo(context, pkg);
            ApplicationInfo applicationInfo = packageInfo != null ? packageInfo.applicationInfo : null;
            if (applicationInfo != null) {
                // Falls back to publicSourceDir when sourceDir is empty. The chosen path is hashed
                // by FileUtils.getMD5 and its result is returned unchanged.
                String apkPath = TextUtils.isEmpty(applicationInfo.sourceDir)
                        ? applicationInfo.publicSourceDir : applicationInfo.sourceDir;
                result = FileUtils.getMD5(apkPath);
            }
        } catch (Throwable e) {
            // catch Throwable while getting APK info
            LogUtils.printStackTrace(e);
        }
        // Stays null when the package is missing or hashing fails; Throwable is caught, so errors
        // as well as exceptions are logged and absorbed.
        return result;
    }

    /**
     * 获取应用名称
     * @param context 上下文
     * @param targetPkgName 待获取的应用包名
     * @return 空串：未安装或异常(参数异常或未安装) ，否则可获取到应用名
     */
    public static String getAppTitle(Context context, String targetPkgName) {
        // Checked before the lookup because the label is loaded through this context's
        // PackageManager.
        if (context == null || TextUtils.isEmpty(targetPkgName)) {
            // Context 为 null, 或包名为空，直接返回空串
            return "";
        }
        PackageInfo packageInfo = getAppPackageInfo(context, targetPkgName);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            return StringUtils.toString(packageInfo.applicationInfo.loadLabel(context.getPackageManager()));
        } else {
            return "";
        }
    }

    /**
     * 获取应用名称
     * @param context 上下文
     * @param packageInfo 待获取应用名的应用包信息
     * @return 空串：packageInfo为空或无应用信息 ，否则可获取到应用名
     */
    public static String getAppTitle(Context context, PackageInfo packageInfo) {
        // Context is not checked here, so it must be non-null whenever packageInfo carries
        // application info.
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            return StringUtils.toString(packageInfo.applicationInfo.loadLabel(context.getPackageManager()));
        } else {
            return "";
        }
    }

    /**
     * 获取指定的应用包的版本号
     * @param pkgInfo 待获取版本信息的应用包的PackageInfo实例
     * @return -1：异常， 反之-返回应用版本号
     */
    public static int getAppVersionCode(PackageInfo pkgInfo) {
        // -1 stands only for a null PackageInfo.
        return pkgInfo != null ? pkgInfo.versionCode : -1;
    }

    /**
     * 获取指定的应用包的应用版本名称
     * @param pkgInfo 待获取版本信息名的应用包的PackageInfo实例
     * @return 空串：异常， 反之-返回应用版本名称
     */
    public static String getAppVersionName(PackageInfo pkgInfo) {
        // versionName can itself be null, so a non-null PackageInfo may still yield null.
        return pkgInfo != null ? pkgInfo.versionName : "";
    }

    /**
     * 获取应用包信息
     * @param context 上下文
     * @return 应用包信息实例
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            // Reads this app's own entry with GET_META_DATA so the metaData bundle is filled; a
            // null context or lookup failure ends in the catch and returns null.
            return context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * 安装应用包
     * @param context 上下文
     * @param localFile 待安装的应用包地址
     * @return true: 跳转系统应用安装界面
     */
    public static boolean installApk(Context context, String localFile) {
        if (TextUtils.isEmpty(localFile)) {
            return false;
        }
        try {
            // A non-empty package name means the archive parsed, which is the completeness test; a
            // truncated file fails here and no installer screen is shown.
            String packageName = isApkFileComplete(context, localFile);
            if (TextUtils.isEmpty(packageName)) {
                // 说明Apk文件是不完整的, 不拉起安装界面. (Apk文件异常)
                return false;
            }
            File file = new File(localFile);

            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                // From Android N on, file URIs passed to other apps are rejected, so a content URI
                // is built through FileProvider under the authority "<own
                // package>.dspfileprovider", which must match a provider declared in the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Logger.e("In authority:" + context.getPackageName() + ".dspfileprovider");
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".dspfileprovider", file);
                    // Lets the installer read the content URI for the life of the started
                    // activity.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                context.startActivity(intent);

                // True only means the installer screen was started, not that installation
                // finished.
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return false;
        }
    }


    /**
     * 安全的启动一个App. 没有异常时, 表示 App启动成功
     */
    public static boolean safeStartActivity(Context context, String pkgName) {
        try {
            if (context == null || TextUtils.isEmpty(pkgName)) {
                return false;
            }
            // Uses the package's launcher entry. If it has none, an explicit intent is built from
            // the class name in its applicationInfo.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent == null) {
                PackageInfo appInfo = getAppPackageInfo(context, pkgName);
                if (appInfo != null && !TextUtils.isEmpty(appInfo.applicationInfo.className)) {
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(pkgName, appInfo.applicationInfo.className);
                }
            }
            // True means startActivity returned without throwing; an intent that cannot be built
            // or started gives false.
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            // catch exception
        }
        return false;
    }


    /**
     * 调用外部浏览器打开url
     * @param context 上下文
     * @param url 欲跳转的地址
     * @return true-已调用外部浏览器, false-失败
     */
    public static boolean gotoBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no package chosen, the intent is left for the system to resolve.
            String bestBrowser = getBestBrowser(context, url);
            if (!TextUtils.isEmpty(bestBrowser)) {
                intent.setPackage(bestBrowser);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP工具>调用外部浏览器失败, url:[" + url + "]", e);
            return false;
        }
    }

    /**
     * Picks a package to handle the URL in this order: the default handler if it has a launcher
     * entry, then the first installed entry of a fixed preference list, then a random handler.
     * Returns null when nothing handles the URL or any step throws.
     */
    private static String getBestBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            String defaultBrowserPkg = null;  // 默认浏览器的包名
            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY restricts resolution to activities that accept the default
            // category.
            ResolveInfo defaultResolveInfo = packageManager.resolveActivity(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (defaultResolveInfo != null && defaultResolveInfo.activityInfo != null) {
                defaultBrowserPkg = defaultResolveInfo.activityInfo.packageName;
            }

            // 如果设置了默认浏览器就用默认的，没有就用其他_(:з」∠)_
            if (!TextUtils.isEmpty(defaultBrowserPkg)) {
                // A resolved package without a launcher entry is skipped, so only a package the
                // user can open directly counts as the default.
                Intent launchIntent = packageManager.getLaunchIntentForPackage(defaultBrowserPkg);
                if (launchIntent != null) {
                    LogUtils.d("DSP_UTILS", "<DSP工具>当前默认浏览器为: " + defaultBrowserPkg);
                    return defaultResolveInfo.activityInfo.packageName;
                }
            }

            List<String> browserPkgList = new ArrayList<>();  // 保存了手机安装的浏览器的包名
            // Every activity that can view the URL is listed, so a package with several such
            // activities appears more than once.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            for (ResolveInfo info : resolveInfoList) {
                browserPkgList.add(info.activityInfo.packageName); // 逐个加入到browserPkgList
            }

            if (browserPkgList.isEmpty()) {
                return null;
            }

            // 预设浏览器的包名，在没有设置默认浏览器时按顺序选用
            final String[] preferBrowserPackages = new String[]{"com.UCMobile.yunos", "com.UCMobile", "com.tencent.mtt",
                    "com.browser_llqhz", "com.qihoo.browser", "com.baidu.browser.apps", "sogou.mobile.explorer",
                    "com.funnylemon.browser", "com.baidu.browser.apps_mr", "com.ijinshan.browser_fast",
                    "com.browser2345", "com.uc.browser.hd", "com.lenovo.browser",
                    "com.android.chrome", "org.mozilla.firefox", "com.oupeng.browser", "com.android.browser"};
            // Array order sets priority: the first entry found among installed handlers wins, even
            // if a later one is also present.
            for (String preferBrowserPkg : preferBrowserPackages) {
                if (browserPkgList.contains(preferBrowserPkg)) {
                    LogUtils.d("DSP_UTILS", "<DSP工具>当前预设浏览器为: " + preferBrowserPkg);
                    return preferBrowserPkg;
                }
            }

            // 实在没有可用的，就返回一个随机的。
            int randomIdx = new Random().nextInt(browserPkgList.size());
            return browserPkgList.get(randomIdx);
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP工具>选择默认浏览器异常, url:[ " + url + "]", e);
            return null;
        }
    }

    /**
     * 使用DeepLink拉起其它App
     *
     * @param context
     * @param deepLink
     * @return true-成功, false-失败
     */
    public static boolean gotoApp(Context context, String deepLink) {
        if (context == null || TextUtils.isEmpty(deepLink)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<DSP工具>通过DeepLink链接启动应用失败, ");
            stringBuilder.append("Context[");
            stringBuilder.append(context);
            stringBuilder.append("]或deepLinkUri[");
            stringBuilder.append(deepLink);
            stringBuilder.append("]为空.");

            LogUtils.e("DSP", stringBuilder.toString());
            return false;
        }

        // StringUtils.isDeepLink decides whether the string is accepted as a deep link; rejected
        // strings are logged and give false without building an intent.
        if (!StringUtils.isDeepLink(deepLink)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<DSP工具>通过DeepLink链接启动应用失败, ");
            stringBuilder.append("链接[");
            stringBuilder.append(deepLink);
            stringBuilder.append("]非DeepLink链接.");

            LogUtils.e("DSP", stringBuilder.toString());
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // Checking for a handler first returns false instead of letting startActivity fail
            // with no matching activity.
            if (AppUtils.deviceCanHandleIntent(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return false;
        }
    }

    /**
     * 判断设备上是否有可以处理该Intent的Activity
     */
    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        try {
            // Flag 0 applies no extra filtering. Any exception, such as a null context, is
            // reported as no handler.
            return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断APK文件是否完整
     *
     * @param context
     * @param apkFile APK文件路径
     * @return 只有返回值不为null ,APK文件才是完整的
     */
    public static String isApkFileComplete(Context context, String apkFile) {
        try {
            PackageInfo pi = AppUtils.getPackageInfo(context, apkFile);
            if (pi != null) {
                // Returns the package name as proof that the archive parsed; null covers both a
                // bad file and a failure during parsing.
                return pi.packageName;
            }
        } catch (Exception ex) {
            LogUtils.e("DSP_UTILS", "<DSP工具>*****解析未安装的apk出现异常 *****", ex);
        }
        return null;
    }

    /**
     * 判断APK文件是否完整
     *
     * @param context
     * @param apkFile APK文件路径
     * @return null 可能是因为APK不完整, 也可能是因为方法异常
     */
    public static PackageInfo getPackageInfo(Context context, String apkFile) {
        if (context == null || TextUtils.isEmpty(apkFile)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<DSP工具>判断Apk文件是否完整失败, ");
            stringBuilder.append("Context[");
            stringBuilder.append(context);
            stringBuilder.append("]或Apk文件路径[");
            stringBuilder.append(apkFile);
            stringBuilder.append("]为空.");

            LogUtils.e("DSP_UTILS", stringBuilder.toString());
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo parses an uninstalled APK at the given path, also reading its
            // activities, and returns null when the file cannot be parsed.
            PackageInfo pi = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                return pi;
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<DSP工具>*****解析未安装的apk出现异常 *****", e);
        }
        return null;
    }

    /**
     * Return detail packages list which has been installed
     */
    public static List<String> getInstalledAppPkgList(Context context, boolean containSystem) {
        // An empty list is returned on failure, and entries added before a failure are kept.
        List<String> pkgList = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

            for (PackageInfo packageInfo : packageInfoList) {
                int mask = ApplicationInfo.FLAG_SYSTEM;
                // Packages without FLAG_SYSTEM are always added; system packages are added only
                // when containSystem is true.
                if ((packageInfo.applicationInfo.flags & mask) == 0) {
                    pkgList.add(packageInfo.packageName);
                } else if (containSystem) {
                    pkgList.add(packageInfo.packageName);
                }
            }
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return pkgList;
    }
}
