/*
 * Turns a click on an ad into an action: opening a deep link, waking an installed app, opening a
 * landing page, starting a download, or posting an ActionTask for a callback to handle.
 * handleClick combines the bit mask in its type argument with the ad's link type and deep link.
 * Paths that need the callback go through postAction. DeepLinkAction later calls back into
 * openDeepLink and dispatchAfterDeepLinkFailed. The shared state is adBean. Its AdInfo receives
 * arrival marks, and handleInstalledApp may rewrite its apk version and cache it again through
 * AdCacheManager.
 */
package com.ak.torch.core.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.PackageUtils;
import com.ak.download.AdPlacementResolver;
import com.ak.download.DownloadNotifier;
import com.ak.download.model.DownloadRecord;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.helper.AppHelper;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.ApkInfo;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.arrival.ArrivalCounter;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.launcher.AdStatsRecorder;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.core.leave.LeaveAppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdActionHandler extends BaseAdAction {
    AdData2 adBean;

    public AdActionHandler(AdData2 adBean, int cacheType) {
        // BaseAdAction receives adBean.getAdInfo() as its tracking bean, so its show, click and
        // close reports describe the same ad info this class reads.
        super(adBean.getAdInfo(), cacheType);
        this.adBean = adBean;
    }


    @Override
    public boolean hasComponent() {
        return adBean.getAdInfo().hasComponent();
    }

    @Override
    public String getComponentName() {
        return adBean.getAdInfo().getComponentName();
    }


    protected final void reportClick(ReportBuilder rb) {
        // When the replace info has type 1, the report is marked as replaced and the replace tk is
        // sent before the click is tracked; any other type tracks the report unchanged.
        if (adBean.getAdInfo().getReplaceInfo().type == 1) {
            rb.markReplaced();
            AppHelper.sendReplaceTk(adBean.getAdInfo().getReplaceInfo().tk);
        }

        rb.track();
    }

    /**
     * 上报视频状态变化.
     */
    @Override
    @Deprecated
    public void onVideoChanged(int eventType, int eventCode, int position) {
        onVideoChanged(null, eventType, eventCode, position);
    }

    @Override
    public void onVideoChanged(View view, int eventType, int eventCode, int position) {
        // The event type becomes the report code and the playback position its last argument; the
        // view is not used.
        new ReportBuilder(adBean.getAdInfo(), eventType, 0, position).setEventCode(eventCode).track();
    }


    static void postAction(int actionId, JSONObject fromJObj, final ActionCallBack callBack, ActionCallBack.Action action) {
        // Bundles the callback, action id, JSON content and optional follow-up Action into an
        // ActionTask posted through AppContext. The ids used here are getActionType() values, 8
        // for deep links and 16 for installed-app wakeups.
        AppContext.post(new ActionTask(callBack, actionId, fromJObj, action));
    }

    @Override
    public int getAPPStatus() {
        // Only action type 2 (link type 1) has an app status. Any other type, a missing bean or
        // apk info, or an empty url or version gives -1; otherwise AdPlacementResolver decides
        // from the package name and version.
        if (getActionType() == 2) {
            if (adBean == null) {
                return -1;
            } else {
                ApkInfo apkInfo = adBean.getAdInfo().getApkInfo();
                if (apkInfo == null) {
                    return -1;
                }
                String url = apkInfo.url;
                String ver = apkInfo.version;
                String packageName = adBean.getAdInfo().getApkInfo().packageName;
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ver)) {
                    return -1;
                }
                return AdPlacementResolver.getAppStatus(packageName, ver);
            }
        } else {
            return -1;
        }
    }


    /**
     * type 按位控制: 第0位对应链接类型0的回调, 第1位对应链接类型1的已安装应用处理, 第2位对应链接类型2的回调,
     * 第3位对应深链回调, 第4位对应已安装应用唤起回调. 为0时直接处理.
     */
    public final void handleClick(Activity activity, int type, final ActionCallBack callBack) {
        ErrorLogger.log("type：" + type);
        // A type of 0 skips every bit check: the deep link is tried directly, and dispatchByType
        // runs if it does not open. Example: type 0x1A sets bits 1, 3 and 4, so an ad with a deep
        // link takes the bit-3 branch first.
        boolean isAllArea = (type != 0);
        if (isAllArea) {
            int link_type = adBean.getAdInfo().getLinkType();
            // With bit 3 and a deep link, canOpenDeepLink is checked first. On success, a copy of
            // the apk extra flagged deep_link is posted as action 8, and DeepLinkAction opens the
            // link later. On failure, event 72 with error 22 no_app is reported, the arrive result
            // is set false, and control falls through to the link-type dispatch below.
            if (!TextUtils.isEmpty(adBean.getAdInfo().getDeepLink()) && ((type >> 3) & 0x1) == 1) {
                boolean isSucc = AppHelper.canOpenDeepLink(adBean.getAdInfo().getDeepLink());
                if (isSucc) {
                    JSONObject extContent = adBean.getAdInfo().getApkInfo().extra;
                    try {
                        // The flag goes on a copy made through toString, so the stored extra is
                        // unchanged; if the copy fails, the original extra is posted without the
                        // flag.
                        JSONObject jObj = new JSONObject(extContent.toString());
                        jObj.put("deep_link", true);
                        extContent = jObj;
                    } catch (JSONException e) {
                        ErrorLogger.logError(e);
                    }
                    ActionCallBack.Action action = new DeepLinkAction(this, activity, type, callBack);
                    postAction(8, extContent, callBack, action);
                    return;
                } else {
                    new ReportBuilder(adBean.getAdInfo(), 72, 0, 0).setError(22, "no_app").setStatus(1).track();
                    adBean.getAdInfo().setArriveResult(false, 22, "no_app");
                }
            } else if (!TextUtils.isEmpty(adBean.getAdInfo().getDeepLink()) &&
                    this.openDeepLink()) {
                // Reached when a deep link exists, bit 3 is clear and the link opened directly.
                // Event 61 is reported, the ad is marked arrived and the key is recorded only
                // while ArrivalCounter.shouldReport allows it. The method returns either way.
                boolean isArriveCountEnough = ArrivalCounter.shouldReport(adBean.getAdInfo().getKey());
                if (isArriveCountEnough) {
                    ErrorLogger.debug("" + adBean.getAdInfo().getRequestId() + "" + adBean.getAdInfo().getAdSpaceId());
                    new ReportBuilder(adBean.getAdInfo(), 61, 0, this.clickTkFrom).setTkExtra(adBean.getAdInfo().getTkExtra()).track();
                    adBean.getAdInfo().markArrived();
                    ArrivalCounter.record(adBean.getAdInfo().getKey());
                }
                return;
            }
            // Reached after a skipped or failed deep link. Link type 0 with bit 0, or link type 2
            // with bit 2, posts the plain action with no follow-up; for example, type 5 with link
            // type 2 posts action id 4. Link type 1 with bit 1 goes to handleInstalledApp, and
            // anything else is handled in place by dispatchByType.
            if (((link_type == 0 && (type & 0x1) == 1) ||
                    ((link_type == 2 && ((type >> 2) & 0x1) == 1)))) {
                postAction(getActionType(), adBean.getAdInfo().getApkInfo().extra, callBack, null);
            } else if (link_type == 1 && (type >> 1 & 0x1) == 1) {
                this.handleInstalledApp(type, callBack);
            } else {
                this.dispatchByType(activity);
            }
        } else {
            // No emptiness check on the deep link is made here; the boolean from openDeepLink
            // alone decides between the arrival bookkeeping and dispatchByType.
            if (this.openDeepLink()) {
                boolean isArriveCountEnough = ArrivalCounter.shouldReport(adBean.getAdInfo().getKey());
                if (isArriveCountEnough) {
                    ErrorLogger.debug("" + adBean.getAdInfo().getRequestId() + "" + adBean.getAdInfo().getAdSpaceId());
                    new ReportBuilder(adBean.getAdInfo(), 61, 0, this.clickTkFrom).setTkExtra(adBean.getAdInfo().getTkExtra()).track();
                    adBean.getAdInfo().markArrived();
                    ArrivalCounter.record(adBean.getAdInfo().getKey());
                }
            } else {
                this.dispatchByType(activity);
            }
        }
    }


    /**
     * Handles a link-type-1 ad whose app may be installed. A status other than 6 posts the plain
     * action and stops. So does an installed version code below the ad's required versionCode.
     * Only when both checks pass does bit 4 choose between posting action 16 with an
     * InstalledAppAction and opening the app at once.
     */
    final void handleInstalledApp(int type, final ActionCallBack callBack) {
        String sourceAppVer = adBean.getAdInfo().getApkInfo().version;
        String packageName = adBean.getAdInfo().getApkInfo().packageName;
        int appStatus = AdPlacementResolver.getAppStatus(packageName, sourceAppVer);
        if (appStatus != 6) {
            postAction(getActionType(), adBean.getAdInfo().getApkInfo().extra, callBack, null);
            ErrorLogger.debug("" + appStatus);
            return;
        }
        //获取下载记录中的版本
        DownloadRecord downloadStatus = DownloadNotifier.getInstance().getRecord(packageName);
        // A download record's version takes precedence. When the ad has no version or a different
        // one, the record's version is written into ApkInfo and the ad is cached again, so later
        // reads see it.
        if (downloadStatus != null && !TextUtils.isEmpty(downloadStatus.getVersion())) {
            if (!TextUtils.isEmpty(sourceAppVer) && downloadStatus.getVersion().equals(sourceAppVer)) {
            } else {
                adBean.getAdInfo().getApkInfo().version = downloadStatus.getVersion();
                adBean.getAdInfo().getApkInfo().version = downloadStatus.getVersion();
                AdCacheManager.cacheAd(adBean);
            }
            sourceAppVer = downloadStatus.getVersion();
        }
        //当前versionCode 与 要求的versionCode比较
        int currentVerCode = PackageUtils.getVersionCode(sourceAppVer);
        // Example: if getVersionCode yields 120 and the ad requires 130, the plain action is
        // posted instead of waking or opening the app.
        if (currentVerCode < adBean.getAdInfo().getApkInfo().versionCode) {
            postAction(getActionType(), adBean.getAdInfo().getApkInfo().extra, callBack, null);
            ErrorLogger.debug("" + currentVerCode + "" + adBean.getAdInfo().getApkInfo().versionCode);
            return;
        }
        boolean isAppAwaken = ((type >> 4 & 0x1) == 1);
        if (isAppAwaken) {
            JSONObject extContent = adBean.getAdInfo().getApkInfo().extra;
            JSONObject jObj;
            try {
                // The installed flag is put on a copy, so the ad's own extra never gains the key;
                // on a JSON failure the original extra is posted.
                jObj = new JSONObject(extContent.toString());
                jObj.put("installed", true);
                extContent = jObj;
            } catch (JSONException e) {
                ErrorLogger.logError(e);
            }
            ErrorLogger.log("");
            ActionCallBack.Action action = new InstalledAppAction(this);
            postAction(16, extContent, callBack, action);
            return;
        }
        this.openInstalledApk();
    }

    /**
     * Acts without a callback. Link type 0 opens a URL. Type 1 calls
     * AdStatsRecorder.openLandingPage with the key. Type 2 starts a download from the apk extra.
     * Any other type does nothing.
     */
    private void dispatchByType(Activity activity) {
        int type = adBean.getAdInfo().getLinkType();
        switch (type) {
            case 0:
                // A registered proxyUrlListener takes the key and URL instead of the built-in
                // landing page, but only when the URL is non-empty.
                if (TorchConfig.proxyUrlListener != null && !TextUtils.isEmpty(adBean.getAdInfo().getApkInfo().url)) {
                    TorchConfig.proxyUrlListener.onOpenUrl(adBean.getAdInfo().getKey(), adBean.getAdInfo().getApkInfo().url);
                    return;
                }
                String adKey = adBean.getAdInfo().getKey();
                adBean.getAdInfo().getApkInfo();
                String landingUrl = adBean.getAdInfo().getApkInfo().url;

                // An empty URL leaves the click without any action.
                if (!TextUtils.isEmpty(landingUrl)) {
                    Intent landingIntent = new Intent();
                    landingIntent.putExtra("type", 1);
                    landingIntent.putExtra("url", landingUrl);
                    landingIntent.putExtra("key", adKey);
                    landingIntent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");
                    if (activity != null) {
                        // The landing page receives the calling activity's window flags; without
                        // an activity, FLAG_FULLSCREEN is sent instead.
                        landingIntent.putExtra("WindowFlags", activity.getWindow().getAttributes().flags);
                    } else {
                        landingIntent.putExtra("WindowFlags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an Activity.
                    landingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    AppContext.getContext().startActivity(landingIntent);
                }
                break;
            case 1:
                AdStatsRecorder.openLandingPage(adBean.getAdInfo().getKey());
                break;
            case 2:
                JSONObject apkInfoJObj = adBean.getAdInfo().getApkInfo().extra;
                AdStatsRecorder.startDownload(apkInfoJObj);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean openDeepLink() {
        // Passes the key, deep link, apk version, the constant 1 and false. The boolean result
        // tells handleClick and DeepLinkAction whether the link opened.
        return AdStatsRecorder.openDeepLink(adBean.getAdInfo().getKey(),
                adBean.getAdInfo().getDeepLink(),
                adBean.getAdInfo().getApkInfo().version,
                1,
                false);
    }

    @Override
    public boolean openInstalledApk() {
        // Only a successful open reports the app as opened and notifies LeaveAppManager; a failed
        // open returns false with no report.
        boolean success = AdStatsRecorder.openApp(adBean, adBean.getAdInfo().getApkInfo().version);
        if (success) {
            AdStatsRecorder.reportOpened(adBean);
            LeaveAppManager.getInstance().onAppOpened();
            return true;
        }
        return false;
    }

    @Override
    public AdData2 getAdBean() {
        return adBean;
    }

    /**
     * 深链未打开时按链接类型处理.
     */
    static void dispatchAfterDeepLinkFailed(AdActionHandler adHandler, Activity activity, int type, ActionCallBack callBack) {
        // Repeats handleClick's link-type dispatch for when DeepLinkAction could not open the deep
        // link, applying the same type bits. It is static so DeepLinkAction can reach the
        // package-private adBean, handleInstalledApp and dispatchByType through the handler.
        boolean isAllArea = (type != 0);
        if (isAllArea) {
            int link_type = adHandler.adBean.getAdInfo().getLinkType();
            if ((link_type == 0 && (type & 0x1) == 1) ||
                    ((link_type == 2 && ((type >> 2) & 0x1) == 1))) {
                postAction(adHandler.getActionType(), adHandler.adBean.getAdInfo().getApkInfo().extra, callBack, null);
            } else if (link_type == 1 && (type >> 1 & 0x1) == 1) {
                adHandler.handleInstalledApp(type, callBack);
            } else {
                adHandler.dispatchByType(activity);
            }
        } else {
            adHandler.dispatchByType(activity);
        }
    }

    @Override
    public boolean isPreCache() {
        return false;
    }

    @Override
    public void updateVideoProgress(int progress) {

    }

    @Override
    public void onComClick(Point point, int feedback) {
    }
}
