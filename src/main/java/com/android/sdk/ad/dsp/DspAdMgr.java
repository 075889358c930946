/*
 * Entry point of the DSP ad module, kept as one lazily created instance. On init it loads the last
 * reported SDK version code from preferences and may start a device and SDK info report in the
 * background. It then starts the core ad manager, the download manager and polling, and
 * asynchronously fetches the client IP. The four static show methods share one flow: build an
 * empty RelativeLayout, pass it to DspAdApi.showAd with a numeric ad type, check that the returned
 * ZZAdEntity carries the same DSP type, then on the UI thread put the layout into the caller's
 * container and report through SDKAdManager.AdCallback. The instance holds the state shared by
 * these steps: the stored version code, the last report time, and the client IP that getIP reads.
 */
package com.android.sdk.ad.dsp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.core.DspAdApi;
import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.download.DownloadFileManager;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.core.common.openlistener.AppOpenListener;
import com.android.sdk.ad.dsp.core.common.preferences.PropertiesManager;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.AppUtils;
import com.android.sdk.ad.dsp.framework.utils.DateUtils;
import com.android.sdk.ad.dsp.framework.utils.NetworkUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;
import com.android.sdk.ad.dsp.framework.utils.ZipUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 模块主入口
 */
public class DspAdMgr {

    /**
     * SDK的版本号
     */
    private static final int SDK_VERSION_CODE = 1;

    // 实例
    private static DspAdMgr sInstance = null;
    // SDK的版本号
    private int mSDKVersionCode;
    // 上次上报设备信息的时间
    private long mLastUploadDeviceInfoTime;
    // 客户端IP
    private String mClientIP;

    /**
     * Private, so the only instance comes from createInstance. ThreadExecutorProxy is set up here
     * once, before uploadDeviceInfo and getClientIP submit their tasks through
     * ThreadExecutorProxy.execute.
     */
    private DspAdMgr() {
        ThreadExecutorProxy.buildInstance();
    }

    /**
     * Repeated init calls reuse the same instance, so the last report time and client IP survive
     * across them.
     */
    private static void createInstance() {
        if (sInstance == null) {
            // Double-checked locking: the first unsynchronized check skips the lock once the
            // instance exists. The second check inside the lock stops two threads that both saw
            // null from each creating an instance.
            synchronized (DspAdMgr.class) {
                if (sInstance == null) {
                    sInstance = new DspAdMgr();
                }
            }
        }
    }

    /**
     * 初始化DSP广告模块
     * @param context Context
     */
    public static void init(Context context) {
        // Must run first, because every later step in init dereferences sInstance.
        createInstance();
        
        LogUtils.error("<DSP>初始化广告模块");

        // Defaults to 0 when nothing has been saved yet. uploadDeviceInfo compares this value with
        // SDK_VERSION_CODE to decide whether to report at all; a value of 0 or less also makes it
        // send the device info before the SDK info.
        sInstance.mSDKVersionCode = PropertiesManager.getIntValue(context, "init_sdk_version", 0);
        // Returns without waiting, because the network work is handed to the executor, so init is
        // not held up by the reports.
        sInstance.uploadDeviceInfo(context);

        // Called for its side effect of creating the listener with this context; the returned
        // instance is not kept.
        AppOpenListener.getInstance(context);
        DspAdManager.getInstance().init(context);
        // 下载文件初始化
        DownloadFileManager.init();
        // 开始轮询
        DspAdApi.onPolling();
        // 获取客户端的IP地址
        sInstance.getClientIP(context);
    }

    /**
     * 显示开屏广告
     * @param activity
     * @param containerView
     * @param adCallback
     */
    public static void showSplashAd(final Activity activity, final ViewGroup containerView,
                                    final SDKAdManager.AdCallback adCallback) {
        // The layout built below is the same object that is later added to the container and
        // passed to onShowSucc, so whatever DspAdApi.showAd places in it is what the caller
        // receives.
        LogUtils.info("<开屏>调用显示DSP广告信息接口.");
        // Precondition: activity is dereferenced here, so a null activity throws before any ad
        // request is made. The layout uses the application context rather than the activity.
        final RelativeLayout view = new RelativeLayout(activity.getApplicationContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Type code 3 requests a splash ad, and the entity check below must use the same code.
        // View changes are posted with runOnUiThread, so they run on the main thread whichever
        // thread calls onSuccess.
        DspAdApi.showAd(view, 0, 0L, 3, new DspAdApi.ICallback() {

            @Override
            public void onSuccess(String type, Bundle data) {
                LogUtils.info("<开屏>加载DSP广告信息完成:{}, {}", type, data);
                // A success callback with no Bundle is treated as no fill and reported as
                // onLoadFail(-1, "no ads").
                if (data == null) {
                    if (adCallback != null) {
                        adCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }

                // An entity of another DSP type is rejected the same way as a missing one. For
                // example, a returned entity of type 1 ends in onLoadFail here rather than being
                // shown as a splash ad.
                final ZZAdEntity zzAdEntity = (ZZAdEntity)data.getSerializable("zzAdEntity");
                 if (zzAdEntity == null || zzAdEntity.getDspType() != 3) {
                    LogUtils.error("<开屏>加载DSP广告信息错误:{}",
                            zzAdEntity == null ? "NULL" : zzAdEntity.getDspType());
                    if (adCallback != null) {
                        adCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }

                // With a null activity nothing further happens, and the caller gets neither a
                // success nor a failure callback.
                if (activity != null) {
                    // 以返回View的方式展示广告
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Order inside the runnable: onLoadSucc first, then the container is
                            // cleared and given the layout, and then onShowSucc is called with
                            // that same layout.
                            if (adCallback != null) {
                                adCallback.onLoadSucc("SDK_0005");
                            }

                            if (containerView != null) {
                                containerView.setVisibility(View.VISIBLE);
                                // Clearing first leaves only the newest ad in the container after
                                // repeated calls. The layout is created fresh for each call, so it
                                // has no other parent when it is added.
                                containerView.removeAllViews();
                                containerView.addView(view);
                            }

                            // Also reached when containerView is null, in which case the caller
                            // receives the layout unattached and must place it itself.
                            if(adCallback != null) {
                                adCallback.onShowSucc(view);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(String type, Bundle data) {
                // Every onFail reaches the caller as onLoadFail(-1, "error"), which keeps it apart
                // from the "no ads" message used for empty or mismatched results.
                LogUtils.error("<开屏>加载DSP广告信息失败:{}", type, data);
                if (adCallback != null) {
                    adCallback.onLoadFail(-1, "error");
                }
            }
        });
    }

    /**
     * 显示插屏广告
     * @param activity
     * @param containerView 广告界面容器
     * @param adCallback
     */
    public static void showInterstitialAd(final Activity activity, final ViewGroup containerView,
                                     final SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<插屏>调用显示DSP广告信息接口.");
        // As in showSplashAd, a null activity throws here before the request.
        final RelativeLayout view = new RelativeLayout(activity.getApplicationContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Same flow as showSplashAd with type code 2; the check below accepts only entities of
        // type 2.
        DspAdApi.showAd(view, 0, 0L, 2, new DspAdApi.ICallback() {

            @Override
            public void onSuccess(String type, Bundle data) {
                LogUtils.info("<插屏>加载DSP广告信息完成:{}, {}", type, data);
                if (data == null) {
                    if (adCallback != null) {
                        adCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }

                final ZZAdEntity zzAdEntity = (ZZAdEntity)data.getSerializable("zzAdEntity");
                // A missing entity or any type other than 2 gives onLoadFail(-1, "no ads").
                if (zzAdEntity == null || zzAdEntity.getDspType() != 2) {
                    LogUtils.error("<插屏>加载DSP广告信息错误:{}",
                            zzAdEntity == null ? "NULL" : zzAdEntity.getDspType());
                    if (adCallback != null) {
                        adCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }

                // A null activity ends the flow here without any callback.
                if (activity != null) {
                    // 以返回View的方式展示广告
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adCallback != null) {
                                adCallback.onLoadSucc("SDK_0005");
                            }

                            // When containerView is null, the layout is still handed to onShowSucc
                            // without a parent.
                            if (containerView != null) {
                                containerView.setVisibility(View.VISIBLE);
                                containerView.removeAllViews();
                                containerView.addView(view);
                            }

                            if(adCallback != null) {
                                adCallback.onShowSucc(view);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(String type, Bundle data) {
                // Any failure type is reported as onLoadFail(-1, "error").
                LogUtils.error("<插屏>加载DSP广告信息失败:{}", type, data);
                if (adCallback != null) {
                    adCallback.onLoadFail(-1, "error");
                }
            }
        });
    }

    /**
     * 显示横幅广告
     * @param activity
     * @param containerView 广告界面容器
     * @param adCallback
     */
    public static void showBannerAd(final Activity activity, final ViewGroup containerView,
                                          final SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<横幅>调用显示DSP广告信息接口.");
        // As in the other show methods, activity must be non-null at this point.
        final RelativeLayout view = new RelativeLayout(activity.getApplicationContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Same flow with type code 1; only a returned entity of type 1 is shown.
        DspAdApi.showAd(view, 0, 0L, 1, new DspAdApi.ICallback() {

            @Override
            public void onSuccess(String type, Bundle data) {
                LogUtils.info("<横幅>加载DSP广告信息完成:{}, {}", type, data);
                if (data == null) {
                    if (adCallback != null) {
                        adCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }

                final ZZAdEntity zzAdEntity = (ZZAdEntity)data.getSerializable("zzAdEntity");
                // A splash or interstitial entity returned here is refused with onLoadFail(-1, "no
                // ads").
                if (zzAdEntity == null || zzAdEntity.getDspType() != 1) {
                    LogUtils.error("<横幅>加载DSP广告信息错误:{}",
                            zzAdEntity == null ? "NULL" : zzAdEntity.getDspType());
                    if (adCallback != null) {
                        adCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }

                if (activity != null) {
                    // 以返回View的方式展示广告
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adCallback != null) {
                                adCallback.onLoadSucc("SDK_0005");
                            }

                            if (containerView != null) {
                                containerView.setVisibility(View.VISIBLE);
                                containerView.removeAllViews();
                                containerView.addView(view);
                            }

                            if(adCallback != null) {
                                adCallback.onShowSucc(view);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(String type, Bundle data) {
                // Any failure type is reported as onLoadFail(-1, "error").
                LogUtils.error("<横幅>加载DSP广告信息失败:{}", type, data);
                if (adCallback != null) {
                    adCallback.onLoadFail(-1, "error");
                }
            }
        });
    }

    /**
     * 显示信息流广告
     * @param activity
     * @param containerView 信息流广告界面容器
     * @param adCallback
     */
    public static void showNativeAd(Activity activity, ViewGroup containerView,
                             final SDKAdManager.AdCallback adCallback) {
        // activity and containerView are not declared final but are captured by the anonymous
        // classes below, so they must stay effectively final.
        LogUtils.info("<信息流>调用显示DSP广告信息接口.");
        final RelativeLayout view = new RelativeLayout(activity.getApplicationContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Same flow with type code 4; only a returned entity of type 4 is shown.
        DspAdApi.showAd(view, 0, 0L, 4, new DspAdApi.ICallback() {

            @Override
            public void onSuccess(String type, Bundle data) {
                LogUtils.info("<信息流>加载DSP广告信息完成:{}, {}", type, data);
                if (data == null) {
                    if (adCallback != null) {
                        adCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }

                final ZZAdEntity zzAdEntity = (ZZAdEntity)data.getSerializable("zzAdEntity");
                // Any other type, or no entity at all, gives onLoadFail(-1, "no ads").
                if (zzAdEntity == null || zzAdEntity.getDspType() != 4) {
                    LogUtils.error("<信息流>加载DSP广告信息错误:{}",
                            zzAdEntity == null ? "NULL" : zzAdEntity.getDspType());
                    if (adCallback != null) {
                        adCallback.onLoadFail(-1, "no ads");
                    }
                    return;
                }

                if (activity != null) {
                    // 以返回View的方式展示广告
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adCallback != null) {
                                adCallback.onLoadSucc("SDK_0005");
                            }

                            if (containerView != null) {
                                containerView.setVisibility(View.VISIBLE);
                                containerView.removeAllViews();
                                containerView.addView(view);
                            }

                            if(adCallback != null) {
                                adCallback.onShowSucc(view);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(String type, Bundle data) {
                // Any failure type is reported as onLoadFail(-1, "error").
                LogUtils.error("<信息流>加载DSP广告信息失败:{}", type, data);
                if (adCallback != null) {
                    adCallback.onLoadFail(-1, "error");
                }
            }
        });
    }

    /**
     * 上报APP通用信息和设备信息
     * @param context Context
     */
    private void uploadDeviceInfo(Context context) {
        // Once both reports have succeeded, the stored code equals SDK_VERSION_CODE and every
        // later init returns here. Raising SDK_VERSION_CODE makes each install report once more.
        if (this.mSDKVersionCode == SDK_VERSION_CODE) {
            // 版本号和当前值相同, 不用再上传
            return;
        }

        // 间隔5分钟
        if (!DateUtils.isTimeOut(this.mLastUploadDeviceInfoTime, 300000L)) {
            // 间隔时间未到, 不能上报
            return;
        }

        // Without a network the timestamp is left unchanged, so the next call may try again at
        // once.
        if(!NetworkUtils.isNetworkOK(context)){
            return;
        }

        // Set before the background task runs, so a second call within five minutes is refused
        // even if this attempt fails. The field lives only in memory and starts at 0 for each new
        // process.
        sInstance.mLastUploadDeviceInfoTime = DateUtils.currentTimeMillis();
        // Both uploads run one after the other on a single executor thread. The SDK info report is
        // sent only after the device info report, when needed, has returned a non-empty response.
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                // Device info is sent only when no version was ever stored (0 or less). Example:
                // on a fresh install the stored 0 sends both reports, while a stored positive code
                // that differs from SDK_VERSION_CODE skips straight to the SDK info report.
                if (sInstance.mSDKVersionCode <= 0) {
                    String uploadDeviceInfoDataStr = StringUtils.toString(createMobileInfoParam(context));
                    String uploadDeviceInfoUrl = ZZHttpParameUtils.getFullHttpUrl("/ps/userMobileInfo.do");
                    LogUtils.info("<初始化>通过Url:{} 上报设备信息:{}", uploadDeviceInfoUrl, uploadDeviceInfoDataStr);
                    // A missing URL or parameter string ends the task without saving anything, so
                    // the whole report is tried again on a later init.
                    if (TextUtils.isEmpty(uploadDeviceInfoUrl) || TextUtils.isEmpty(uploadDeviceInfoDataStr)) {
                        return;
                    }

                    // Any non-empty response counts as success; the body is not parsed.
                    String uploadDeviceInfoResultStr = uploadData(context, uploadDeviceInfoUrl, uploadDeviceInfoDataStr);
                    if (TextUtils.isEmpty(uploadDeviceInfoResultStr)) {
                        LogUtils.error("<初始化>上报设备信息失败.");
                        return;
                    }
                }

                String uploadDspInfoDataStr = StringUtils.toString(createSDKInfoParam(context));
                String uploadDspInfoUrl = ZZHttpParameUtils.getFullHttpUrl("/ps/userSdkInfo.do");
                LogUtils.info("<初始化>通过Url:{} 上报SDK信息:{}", uploadDspInfoUrl, uploadDspInfoDataStr);
                // createSDKInfoParam returns null for a null context or on any exception, and this
                // check stops the upload when the resulting string is empty.
                if (TextUtils.isEmpty(uploadDspInfoUrl) || TextUtils.isEmpty(uploadDspInfoDataStr)) {
                    return;
                }

                // As with the device report, only an empty or null response counts as failure.
                String uploadDspInfoResultStr = uploadData(context, uploadDspInfoUrl, uploadDspInfoDataStr);
                if (TextUtils.isEmpty(uploadDspInfoResultStr)) {
                    LogUtils.error("<初始化>上报SDK信息失败.");
                    return;
                }

                // Reached only after the SDK info report succeeds. A failure at any earlier step
                // leaves the stored code as it was, so the next init retries.
                sInstance.mSDKVersionCode = SDK_VERSION_CODE;
                // Persisted so that the skip at the top of this method also holds after the
                // process restarts.
                PropertiesManager.putIntValue(context, "init_sdk_version", sInstance.mSDKVersionCode);
            }
        });
    }

    /**
     * 上报处理初始化中的数据
     * @param context   Context
     * @param url       上报到的服务器链接
     * @param data      数据
     * @return
     */
    private static String uploadData(Context context, String url, String data) {
        // Returns null for a missing context, URL or data. Callers treat null and empty results
        // alike as failure.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            LogUtils.error("<初始化>上报初始化数据失败, 上报的Context:{} 或Url:{} 或数据:{} 为空.", context, url, data);
            return null;
        }

        try {
            Map<String, String> params = new HashMap<>();
            // The payload is sent through ZipUtils.encodeZip, and the checksum is computed from
            // the original string, not from the encoded form.
            params.put("data", ZipUtils.encodeZip(data));
            params.put("checkSum", String.valueOf(ZipUtils.getCRC(data)));

            // 同步处理上报业务
            String result = ZZHttpRequestUtils.sendHttpRequestForSync(context, null, url, THttpRequest.PROTOCOL_POST,
                    params, true);
            // Blocks the calling thread until the POST completes, which is why uploadDeviceInfo
            // calls this only from the executor.
            return result;
        } catch (Throwable e) {
            // Any Throwable, including ones from encoding or the checksum, is logged and turned
            // into a null result.
            LogUtils.error("<初始化>上报初始化数据失败, 处理上报业务时异常, 上传的Url:{}, 数据:{}, {}", url, data, e);
        }
        return null;
    }

    /**
    * 创建上报设备信息接口上行参数
    * @param context Context
    * @return 参数
    */
    private static JSONObject createMobileInfoParam(Context context) {
        // Fields are filled in a fixed order. An exception at any step discards the whole object
        // instead of returning a partial one.
        JSONObject param = new JSONObject();
        try {
            // mid(map_id)
            param.put("mid", ZZHttpParameUtils.getMId(context));

            // appid
            param.put("appid", ZZHttpParameUtils.getAppId(context));

            // 渠道号
            param.put("channelId", ZZHttpParameUtils.getChannelId(context));

            // 子渠道号
            param.put("subChannelId", ZZHttpParameUtils.getSubChannelId(context));

            // 型号
            param.put("model", ZZHttpParameUtils.getSystemModel());

            // 系统版本号
            param.put("release", ZZHttpParameUtils.getSystemRelease());

            // 系统版本号
            param.put("sdkInt", ZZHttpParameUtils.getSystemVersionCode());

            // ROM名称
            param.put("romName", ZZHttpParameUtils.getROMName());

            // ROM版本号
            param.put("romVersion", ZZHttpParameUtils.getROMVersion());

            // 屏幕宽高
            int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
            // Missing array entries become -1. For example, a one-element array gives its value as
            // the width and -1 as the height.
            param.put("width", screenSize.length > 0 ? screenSize[0] : -1);
            param.put("height", screenSize.length > 1 ? screenSize[1] : -1);

            // CPU数量
            param.put("cn", ZZHttpParameUtils.getCPUNum());

            // CPU最大频率
            param.put("cpuSpeed", ZZHttpParameUtils.getCPUFrequency());

            // 版本号
            param.put("version", "2.4.5");

            // 系统版本
            param.put("sysVersion", ZZHttpParameUtils.getDeviceDisplay());
        } catch (Throwable e) {
            // The null result makes uploadDeviceInfo stop before any upload.
            param = null;
            LogUtils.error("<初始化>创建上报设备信息接口上行参数异常:{}", e);
        }
        return param;
    }

    /**
     * 创建上报SDK其它信息接口上行参数
     * @param context Context
     * @return 参数
     */
    private static JSONObject createSDKInfoParam(Context context) {
        // A null context returns null at once, so no parameter object is built.
        if (context == null) {
            LogUtils.error("<初始化>创建上报SDK信息上行参数失败, Context为空.");
            return null;
        }

        JSONObject param = new JSONObject();
        try {
            // mid(map_id)
            param.put("mid", ZZHttpParameUtils.getMId(context));

            // 渠道号
            param.put("channelId", ZZHttpParameUtils.getChannelId(context));

            // 子渠道号
            param.put("subChannelId", ZZHttpParameUtils.getSubChannelId(context));

            // appid
            param.put("appid", ZZHttpParameUtils.getAppId(context));
            // 包名
            String pkgName = context.getPackageName();
            // packageInfo may be null. It is still passed to the version lookups, and appInfo
            // stays null, which sends internalPath as an empty string. For activeType, a system
            // app or an updated system app gives true, an ordinary app false, and a missing
            // package 0.
            PackageInfo packageInfo = AppUtils.getAppPackageInfo(context, pkgName);
            ApplicationInfo appInfo = null;
            if (packageInfo != null) {
                appInfo = packageInfo.applicationInfo;
            }
            param.put("pkgName", pkgName);

            // 客户版本名称
            param.put("verName", AppUtils.getAppVersionName(packageInfo));

            // 客户版本号
            param.put("verCode", String.valueOf(AppUtils.getAppVersionCode(packageInfo)));

            // 内嵌类型
            param.put("internalType", 0);
            // 内嵌包路经
            param.put("internalPath", appInfo != null ? appInfo.sourceDir : "");

            // 内嵌包系统版本号
            param.put("internalCI", -1);

            // SDK平台版本号
            param.put("pVersion", "SDK_V1.0.0");

            // SDK平台版本代号
            param.put("pVerCode", 1);

            // 唯一标识符（本机为IMEI）
            param.put("imei", ZZHttpParameUtils.getIMEI(context));

            // IMSI
            param.put("imsi", ZZHttpParameUtils.getIMSI(context));

            // 版本号
            param.put("version", "2.4.5");

            // 系统版本
            param.put("sysVersion", ZZHttpParameUtils.getDeviceDisplay());

            // 应用版本名称
            param.put("baseVer", AppUtils.getAppVersionName(packageInfo));

            // 是否有安装权限
            param.put("instlPermiss", ZZHttpParameUtils.hasInstallPermission(context));

            // 是否是系统签名
            param.put("sysSign", ZZHttpParameUtils.hasSystemSign(context));

            // 系统版本号
            param.put("sdkInt", ZZHttpParameUtils.getSystemVersionCode());

            // SD卡剩余空间(字节)
            param.put("space", ZZHttpParameUtils.getAvailableExtSpace());

            // 是否是系统应用(含已更新的系统应用)
            param.put("activeType", appInfo == null ? 0 :
                    ((ApplicationInfo.FLAG_SYSTEM & appInfo.flags) != 0 || (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP & appInfo.flags) != 0));

            // 可用data空间
            param.put("userSpace", ZZHttpParameUtils.getAvailableDataSpace());

            // 总运行内存
            param.put("runMem", ZZHttpParameUtils.getTotalMem());

            // 可用运行内存
            param.put("lastMem", ZZHttpParameUtils.getAvailableMem(context));
        } catch (Throwable e) {
            // As in createMobileInfoParam, any exception yields null rather than a partial object.
            param = null;
            LogUtils.error("<初始化>创建上报SDK信息接口上行参数异常:{}", e);
        }
        return param;
    }

    /**
     * 取得客户端的IP地址
     */
    public void getClientIP(final Context context) {
        // Returns at once. mClientIP is set later from the request callback, so getIP may still
        // return null after init has finished.
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                // If building the parameters fails, the error is only logged and the request still
                // goes out with whatever fields were added before it.
                JSONObject param = new JSONObject();
                try {
                    // 客户端的IMEI
                    param.put("imei", ZZHttpParameUtils.getIMEI(context));

                    // 客户端的IMSI
                    param.put("imsi", ZZHttpParameUtils.getIMSI(context));

                    // mid(map_id)
                    param.put("mid", ZZHttpParameUtils.getMId(context));

                    // appid
                    param.put("appid", ZZHttpParameUtils.getAppId(context));

                    // 版本号
                    param.put("version", "2.4.5");
                } catch (Throwable e) {
                    LogUtils.error("<DSP>创建获取IP上行参数异常.", e);
                }

                String dataStr = StringUtils.toString(param);
                String url = "http://config.example/domain/domainConfig.do";
                LogUtils.info("<DSP>获取IP请求链接:{}, 参数:{}", url, dataStr);

                // The result arrives through callbacks. Only a JSONObject response updates
                // mClientIP, while failures and exceptions only log and leave the previous value
                // in place.
                ZZHttpRequestUtils.sendAGHttpRequestForPost(context, null, url, dataStr, new ZZHttpRequestUtils.HttpRequestCallback() {
                    @Override
                    public void onSuccess(Object resp) {
                        if (resp != null && resp instanceof JSONObject) {
                            try {
                                JSONObject jsonResp = (JSONObject) resp;
                                // optString gives an empty string when the response has no ip key,
                                // so a successful reply without it sets the IP to "".
                                mClientIP = jsonResp.optString("ip");
                                LogUtils.error("<DSP>获取IP地址完成:{}", mClientIP);
                            } catch (Throwable e) {
                                LogUtils.error("<DSP>获取IP地址异常:{}", e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object resp) {
                        LogUtils.error("<DSP>获取IP地址失败:{}", resp);
                    }

                    @Override
                    public void onException(String msg) {
                        LogUtils.error("<DSP>获取IP地址异常:{}", msg);
                    }
                });
            }
        });
    }

    /**
     * 获取客户端的IP
     * @return
     */
    public static String getIP() {
        // Before init has created the instance the result is an empty string. After that, it is
        // null until the IP request has succeeded.
        if(sInstance != null){
            return sInstance.mClientIP;
        }

        return "";
    }
}
