/*
 * Starts the ad SDK once per process and routes later calls into it. getInstance lazily creates
 * the single Core, and init stores the context. On its first call, init turns on logging and debug
 * diagnostics, checks and loads platforms, and starts the download database, location, background
 * tasks, reporting and config loading in a fixed order. It then tries to start an optional
 * pull-live class by reflection, and sets up the image loader last. The static helpers pass fixed
 * integer codes and their arguments to AdDispatcher and cast the Object it returns, or hand their
 * arguments to ReportBridge.
 */
package com.ak.torch.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ak.async.TaskExecutor;
import com.ak.base.task.TaskScheduler;
import com.ak.core.task.ListenerHub;
import com.ak.download.DbConfig;
import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.log.SdkInfo;
import com.ak.base.image.ImageLoader;
import com.velraria.base.utils.DeviceInfo;
import com.velraria.base.utils.LocationTracker;
import com.velraria.base.utils.PackageUtils;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.notify.NotifyCenter;
import com.ak.torch.base.platform.SdkPlatforms;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.config.ConfigLoader;
import com.ak.torch.core.dispatch.AdDispatcher;
import com.ak.torch.core.leave.LeaveAppManager;
import com.ak.torch.core.loader.splash.WaitingListManager;
import com.ak.torch.core.report.ReportBridge;
import com.ak.torch.core.report.scheduler.ReportScheduler;
import com.ak.torch.core.task.config.CoreUpdateTask;
import com.ak.torch.core.upload.ReportUploader;
import com.ak.torch.shell.leave.LeaveAppListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Core implements SdkInfo {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static Core instance;

    /**
     * Set by the first init call. Later calls only update the AppContext and return, and nothing
     * in this class resets it.
     */
    private boolean initialized = false;

    private Core() {
    }

    public static Core getInstance() {
        // The null check runs both outside and inside the class lock, so once the instance exists
        // callers skip the lock, and racing first callers still build only one Core.
        if (instance == null) {
            synchronized (Core.class) {
                if (instance == null) {
                    instance = new Core();
                }
            }
        }
        return instance;
    }

    public final void init(Context context) {
        // The context is stored before the guard, so every call, including a repeated one,
        // replaces the context held by AppContext.
        AppContext.setContext(context);
        // 防止被反复初始化
        if (initialized) {
            return;
        }
        // The flag is set before any service starts, so if init throws partway through, a later
        // call still returns early.
        initialized = true;
        ErrorLogger.log("reInitSDK return");

        TaskScheduler.getInstance();
        ErrorLogger.register(this);
        // Debug-only diagnostics: the context, package name, private files dir, provider authority
        // and landing-activity registration are collected into one report and printed in a single
        // call.
        if (TorchConfig.debugMode) {
            StringBuilder sb = new StringBuilder();
            sb.append(" \n-------------------SDK Runtime inspection start-------------------\n");
            // A null context is reported here instead of being dereferenced, although AppContext
            // has already received it.
            if (context == null) {
                sb.append("[devContext] null\n");
            } else {
                sb.append("[devContext]").append(context).append("\n[package Name]").append(context.getPackageName()).append("\n");
                Context applicationContext = context.getApplicationContext();
                if (applicationContext == null) {
                    sb.append("[appContext] null\n");
                } else {
                    sb.append("[appContext]").append(applicationContext).append("\n[private file dir]").append(applicationContext.getFilesDir()).append("\n");
                }
                String providerAuthorities = PackageUtils.getProviderAuthority("com.ak.torch.shell.provider.TorchProvider", ".torchadsdkprovider");
                sb.append("[TorchProvider Authorities]").append(providerAuthorities).append("\n");

                sb.append("[TorchActivity is reg]").append(ActivityRegistry.isRegistered("com.ak.torch.shell.landingpage.TorchActivity")).append("\n");
            }
            sb.append("-------------------SDK Runtime inspection end-------------------\n");
            ErrorLogger.print(sb.toString());
        }

        SdkPlatforms.verify();
        SdkPlatforms.load();

        boolean isDebugToolsInstalled = false;
        // Any failure of the package lookup is swallowed, so the flag stays false and init carries
        // on.
        try {
            // 检查是否安装了调试工具
            isDebugToolsInstalled = PackageUtils.isAppInstalled("com.ak.debug.tools");
        } catch (Throwable throwable) {
            // 忽略
        }
        // Logging is enabled if either condition holds; for example, debugMode false with the
        // debug tools installed still turns it on.
        ErrorLogger.setDebug(isDebugToolsInstalled || TorchConfig.debugMode); // 安装调试工具或调试模式时打印日志

        ErrorLogger.log("isDebugModel:" + TorchConfig.debugMode + ",isTestAd:" + TorchConfig.testAd + ",hasDebugTools:" + isDebugToolsInstalled);

        DbConfig.init("AKTorchDownload.db", "AKTorchDownload");
        NotifyCenter.register("torch");
        TorchConfig.getFingerPrint();

        LocationTracker.getInstance();
        // The network provider is added after the tracker singleton has been created by the line
        // above.
        LocationTracker.addProvider("network");

        CoreUpdateTask.start();
        DeviceInfo.init();
        TaskExecutor.getInstance();
        ListenerHub.start();
        ReportUploader.start();
        AdDispatcher.getInstance().invoke(103001);
        ReportScheduler.start();
        WaitingListManager.prepare();
        ConfigLoader.start();

        // The pull-live class is looked up by name, so init still completes without it. The four
        // caught reflection failures are printed and skipped, but any other exception type escapes
        // init.
        try {
            Class<?> pullLiveManagerClass = Class.forName("com.ak.torch.pulllive.PullLiveManager");
            // 获取拉活管理类的单例
            Method method_getInstance = pullLiveManagerClass.getMethod("getInstance");
            // The null receiver works only because getInstance is static; the returned object is
            // the receiver for pullToLive.
            Object pullLiveManagerObject = method_getInstance.invoke(null);
            // 调用拉活方法
            Method method_pullToLive = pullLiveManagerClass.getMethod("pullToLive");
            method_pullToLive.invoke(pullLiveManagerObject);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        ErrorLogger.log("initSDK");
        ImageLoader.init(context);
    }

    /**
     * 获取指定类别的桥接对象
     *
     * @param type 桥接类别
     * @return 桥接对象
     */
    public static ActivityBridge getBridge(final int type) {
        // Type 4 goes to the dispatcher under its own code, and every other type under the general
        // bridge code. A non-ActivityBridge result throws ClassCastException.
        AdDispatcher dispatcher = AdDispatcher.getInstance();
        Object[] parameters = {type};
        if (type == 4) {
            return (ActivityBridge) dispatcher.invoke(8004, parameters);
        }
        return (ActivityBridge) dispatcher.invoke(103003, parameters);
    }

    /**
     * 传递参数创建一个视频播放实例，Android 4.0 以下返回 null
     *
     * @param context   宿主 Activity
     * @param cacheDir  视频文件缓存地址
     * @param autoCache 是否自动缓存
     * @return 视频实例
     */
    public static BridgeObject createVideoPlayer(Activity context, String cacheDir, boolean autoCache) {
        // SDK_INT above HONEYCOMB_MR2 (API 13) means API 14 or later. For example, on API 13 the
        // method logs a message and returns null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            return (BridgeObject) AdDispatcher.getInstance().invoke(103004, context, cacheDir, autoCache);
        }
        ErrorLogger.print("视频广告播放器仅支持 Android 4.0 及以上版本");
        return null;
    }

    /**
     * 调用 SDK 接口
     */
    public static Object invokeSdk(Object... parameters) {
        // The varargs reach the dispatcher as one array after the fixed code.
        return AdDispatcher.getInstance().invoke(103002, parameters);
    }

    /**
     * 调用内部 SDK 接口
     */
    public static Object invokeCore(Object... parameters) {
        // Goes to ReportBridge directly instead of through AdDispatcher.
        return ReportBridge.invoke(parameters);
    }



    @Override
    public final String getVersion() {
        try {
            // The version is wrapped in a fixed label with a fixed suffix, so "1.2" gives
            // "TORCH"_[1.2.3107] with the quotes. An empty version or any thrown error yields an
            // empty string.
            String version = TorchConfig.getSdkVersion();
            if (!TextUtils.isEmpty(version)) {
                return "\"TORCH\"_[" + version + ".3107]";
            }
        } catch (Throwable throwable) {
            // 忽略错误
        }
        return "";
    }

    public static boolean isAvailable(String name, String appKey) {
        // The Object result is unboxed: a null result throws NullPointerException and a
        // non-Boolean throws ClassCastException.
        return (Boolean) AdDispatcher.getInstance().invoke(103005, name, appKey);
    }

    public static boolean isAvailableWith(String packageName, String name, String appKey, String path) {
        // Unboxed the same way as isAvailable, with four arguments instead of two.
        return (Boolean) AdDispatcher.getInstance().invoke(103006, packageName, name, appKey, path);
    }

    /**
     * (选填)设置渠道名
     *
     * @param channel 渠道名
     */
    public static void setChannel(String channel) {
        // A plain static field write with no checks, so null or empty is stored as given.
        TorchConfig.channel=channel;
    }

    /**
     * （选填）设置离开应用回调
     *
     * @param listener 离开应用回调接口
     */
    public static void setLeaveAppListener(LeaveAppListener listener) {
        // Both branches hand the argument to the manager, so a null listener is passed through as
        // null.
        if (listener != null) {
            LeaveAppManager.getInstance().setListener(listener);
        } else {
            LeaveAppManager.getInstance().setListener(null);
        }
    }
}
