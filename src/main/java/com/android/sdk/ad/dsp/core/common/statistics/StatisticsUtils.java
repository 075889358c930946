/*
 * Records the lifecycle events of a DSP ad in two ways. It stores an event row in
 * StatisticsInfoTable, made of the entity's JSON and a short type code, and it sends the ad's
 * tracking links over HTTP. Each public upload method null-checks the entity, logs a summary from
 * printStatisticsInfo, and then does one or both of these, depending on the event. Tracking links
 * first go through the DSP manager's handleMacroUrl when one is registered for the ad's DspId.
 * Each link is sent on its own ThreadExecutorProxy task, either as a plain GET link or as the JSON
 * built by createEventUrlForPost. Click and start-download set flags on the entity, so only the
 * first call for an entity counts.
 */
package com.android.sdk.ad.dsp.core.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.database.table.StatisticsInfoTable;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.net.NetException;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * <DSP统计> 统计的工具类
 */
public class StatisticsUtils {

    /**
     * Event type codes stored as the type of each StatisticsInfoTable row by addAGEventTrackData.
     * The cancel, auto-cancel, ignore-install, request, pull, image, abandon and jump codes are
     * only ever stored; none of their methods sends tracking links.
     */
    private static final String EVENT_TYPE_REQT = "REQT";               // 广告请求
    private static final String EVENT_TYPE_START_DOWNLOAD = "DOWN";     // 开始下载
    private static final String EVENT_TYPE_DOWNLOAD_SUCCESS = "DOWNS";  // 应用下载成功
    private static final String EVENT_TYPE_DOWNLOAD_FAILD = "DOWNF";    // 下载失败
    private static final String EVENT_TYPE_JUMP = "JUMP";               // 点击Url跳转
    private static final String EVENT_TYPE_CANCEL = "CANCEL";           // 点击关闭按钮
    private static final String EVENT_TYPE_AUTO_CANCEL = "AUTOC";       // 自动关闭广告
    private static final String EVENT_TYPE_FAIL = "FAIL";               // 忽略安装
    private static final String EVENT_TYPE_START_INSTALL = "INSTL";     // 开始安装
    private static final String EVENT_TYPE_INSTALL_SUCCESS = "INSLS";   // 安装应用成功
    private static final String EVENT_TYPE_INSTALL_FAILD = "INSLF";     // 应用安装失败
    private static final String EVENT_TYPE_PULL = "PULL";               // 请求广告成功
    private static final String EVENT_TYPE_PDOWM = "PDOWM";             // 广告图片下载
    private static final String EVENT_TYPE_PDOWMS = "PDOWMS";           // 广告图片下载成功
    private static final String EVENT_TYPE_PDOWMF = "PDOWMF";           // 广告图片下载失败
    private static final String EVENT_TYPE_ABAN = "ABAN";               // 广告放弃
    private static final String EVENT_TYPE_OPEN = "OPEN";               // 应用激活(打开应用)
    private static final String EVENT_TYPE_SHOW = "SHOW";               // 广告展示
    private static final String EVENT_TYPE_CLICK = "CLICK";             // 广告点击

    /**
     * Codes for the second-request events; their three methods both send the matching link list
     * and store a row.
     */
    private static final String EVENT_TYPE_D_SECOND_REQ = "DSER";        // 广告二次请求
    private static final String EVENT_TYPE_D_SECOND_REQ_SUCCESS = "DSERS";        // 广告二次请求成功
    private static final String EVENT_TYPE_D_SECOND_REQ_FAIL = "DSERF";        // 广告二次请求失败

    /**
     * Keys of the JSON wrapper built by createEventUrlForPost. The upload task parses the same
     * keys to choose between POST and GET, so both sides must keep the same names.
     */
    private static final String REQUEST_METHOD_KEY = "RequestMethod";   // 请求方式-JSON对象key值
    private static final String REQUEST_METHOD_GET = "GET";             // Get请求
    private static final String REQUEST_METHOD_POST = "POST";           // Post请求

    /**
     * URL_KEY holds the target link and PARAM_KEY the POST body; both are read with optString, so
     * a missing key becomes an empty string.
     */
    private static final String URL_KEY = "Url";                        // URL-JSON对象key值
    private static final String PARAM_KEY = "Param";                    // 参数-JSON对象key值

    /**
     * Stores a CANCEL row only; no tracking links are sent for a close-button tap.
     */
    public static void uploadCancel(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_CANCEL
                    + ", 点击关闭按钮]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_CANCEL
                + ", 点击关闭按钮], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_CANCEL, dspAdInfo);
    }

    /**
     * Unlike the other methods, a null entity returns here silently, with no error log.
     */
    public static void uploadAutoCancel(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_AUTO_CANCEL
                + ", 关闭广告], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_AUTO_CANCEL, dspAdInfo);
    }

    /**
     * Ignoring an install is stored under the FAIL code; no links are sent.
     */
    public static void uploadIgnoreInstall(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_FAIL
                    + ", 忽略安装]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_FAIL
                + ", 忽略安装], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_FAIL, dspAdInfo);
    }

    /**
     * dsp广告请求
     */
    public static void uploadAdRequest(Context context, DspConfigInfoEntity configInfo, int groupType, long groupId) {
        // Without config there is nothing to record, because the request row is built from the
        // config alone.
        if (null == configInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_REQT
                    + ", 请求广告]失败, Dsp配置信息对象为空.");
            return;
        }
        // No ad exists yet at request time, so a blank entity carries only the config, group type
        // and group id. Every other field in the stored JSON keeps whatever default ZZAdEntity
        // gives it.
        ZZAdEntity dspAdInfo = new ZZAdEntity();
        dspAdInfo.setDspConfigInfo(configInfo);
        dspAdInfo.setGroupType(groupType);
        dspAdInfo.setGroupId(groupId);
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_REQT
                + ", 请求广告], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_REQT, dspAdInfo);
    }

    /**
     * 广告拉取
     */
    public static void uploadAdPull(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_PULL
                    + ", 请求广告成功]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_PULL
                + ", 请求广告成功], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_PULL, dspAdInfo);
    }

    /**
     * 广告图片下载
     */
    public static void uploadAdImgDownload(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWM
                    + ", 广告图片下载]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWM
                + ", 广告图片下载], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_PDOWM, dspAdInfo);
    }

    /**
     * 广告图片下载成功
     */
    public static void uploadAdImgDownloadSuccess(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWMS
                    + ", 广告图片下载成功]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWMS
                + ", 广告图片下载成功], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_PDOWMS, dspAdInfo);
    }

    public static void uploadAdImgDownloadFaild(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWMF
                    + ", 广告图片下载失败]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWMF
                + ", 广告图片下载失败], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_PDOWMF, dspAdInfo);
    }

    /**
     * 广告放弃
     */
    public static void uploadAdAban(Context context, ZZAdEntity dspAdInfo, DspConfigInfoEntity configInfoEntity) {
        // Gives up only when both arguments are null; either one alone is enough to store the ABAN
        // row.
        if (null == dspAdInfo && configInfoEntity == null) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_ABAN
                    + ", 广告放弃]失败, 广告信息对象为空.");
            return;
        }
        // With only a config, a blank entity is wrapped around it, as uploadAdRequest does, so the
        // stored row still carries the config.
        if (dspAdInfo == null) {
            dspAdInfo = new ZZAdEntity();
            dspAdInfo.setDspConfigInfo(configInfoEntity);
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_ABAN
                + ", 广告放弃], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        addAGEventTrackData(context, EVENT_TYPE_ABAN, dspAdInfo);
    }

    /**
     * 广告展示
     *
     * @param dspAdInfo 广告数据
     */
    public static void uploadAdShow(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_SHOW
                    + ", 广告展示]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_SHOW
                + ", 广告展示], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        // The time is set before the link upload and the stored row, so anything read from the
        // entity later in this call carries the time of this show.
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        // Show links come as a map keyed by delay in milliseconds, so they go straight to the map
        // overload. When a manager is registered for the DspId, handleMacroUrl rewrites the links
        // first; otherwise the raw links are sent.
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventShowUrlMap()) :
                dspAdInfo.getEventShowUrlMap());
        // The row is stored after the send tasks are queued; the sends run later on other threads,
        // so the row does not wait for them.
        addAGEventTrackData(context, EVENT_TYPE_SHOW, dspAdInfo);
    }

    /**
     * 广告点击
     */
    public static void uploadAdClick(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_CLICK
                    + ", 广告点击]失败, 广告信息对象为空.");
            return;
        }
        // isClicked makes the click count once per entity object. Example: a user taps twice on
        // the same ad, and only the first call sends the click links and stores a CLICK row; the
        // second logs and returns.
        if (dspAdInfo.isClicked){
            LogUtils.e("DSP_STATISTICS", "<DSP统计>已经点击过了,不在上传点击节点事件");
            return;
        }
        // The flag is set before logging and sending, so it stays set even when the send later
        // fails; a failed click is not retried through this method.
        dspAdInfo.isClicked=true;
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_CLICK
                + ", 广告点击], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventClickUrlList()) : dspAdInfo.getEventClickUrlList());
        addAGEventTrackData(context, EVENT_TYPE_CLICK, dspAdInfo);
    }

    /**
     * deepLink广告点击
     */
    public static void uploadDeepLinkAdClick(Context context, ZZAdEntity dspAdInfo) {
        // Deep-link clicks have no event code, so "无" fills the code slot in the log text.
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + "无"
                    + ", 广告DeepLink点击]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + "无"
                + ", 广告DeepLink点击], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        // Sends only the deep-link click links and stores no row. It has no isClicked guard, so
        // each call sends again.
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventClickDeepLinkUrlList()) : dspAdInfo.getEventClickDeepLinkUrlList());
    }

    /**
     * 广告App打开
     */
    public static void uploadAdOpen(Context context, ZZAdEntity dspAdInfo) {
        // Open events are also sent without a stored row; uploadAdActive is the method that stores
        // OPEN.
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + "无"
                    + ", 打开应用---(点击已安装的广告时, 才上传)]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + "无"
                + ", 打开应用---(点击已安装的广告时, 才上传)], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        // A list argument picks the list overload, which sends the links with no delay.
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventOpenUrlList()) : dspAdInfo.getEventOpenUrlList());
    }

    /**
     * 广告跳转
     */
    public static void uploadAdJump(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_JUMP
                    + ", 点击Url跳转]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_JUMP
                + ", 点击Url跳转], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        // Stores a JUMP row only; no tracking links are sent.
        addAGEventTrackData(context, EVENT_TYPE_JUMP, dspAdInfo);
    }

    /**
     * 开始下载
     */
    public static void uploadAdStartDownload(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_START_DOWNLOAD
                    + ", 开始下载]失败, 广告信息对象为空.");
            return;
        }
        // isDwonLoaded works like isClicked: only the first start-download call per entity sends
        // links and stores a DOWN row.
        if (dspAdInfo.isDwonLoaded){
            LogUtils.e("DSP_STATISTICS", "<DSP统计>已经点击过了,不在上传下载节点事件");
            return;
        }
        dspAdInfo.isDwonLoaded=true;
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_START_DOWNLOAD
                + ", 开始下载], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventStartDownloadUrlList()) :
                dspAdInfo.getEventStartDownloadUrlList());
        addAGEventTrackData(context, EVENT_TYPE_START_DOWNLOAD, dspAdInfo);
    }

    /**
     * 应用下载成功
     */
    public static void uploadAdDownloadSuccess(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_DOWNLOAD_SUCCESS
                    + ", 应用下载成功]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_DOWNLOAD_SUCCESS
                + ", 应用下载成功], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        // Download success has no once-only guard, so every call sends the success links and
        // stores another DOWNS row.
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventDownloadSuccessUrlList()) :
                dspAdInfo.getEventDownloadSuccessUrlList());
        addAGEventTrackData(context, EVENT_TYPE_DOWNLOAD_SUCCESS, dspAdInfo);
    }

    /**
     * 下载失败
     */
    public static void uploadAdDownloadFaild(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_DOWNLOAD_FAILD
                    + ", 下载失败]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_DOWNLOAD_FAILD
                + ", 下载失败], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventDownloadFailUrlList()) :
                dspAdInfo.getEventDownloadFailUrlList());
        addAGEventTrackData(context, EVENT_TYPE_DOWNLOAD_FAILD, dspAdInfo);
    }

    /**
     * 开始安装
     */
    public static void uploadAdStartInstalled(Context context, ZZAdEntity dspAdInfo, boolean isUpload) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_START_INSTALL
                    + ", 开始安装]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_START_INSTALL
                + ", 开始安装], 广告信息::->" + printStatisticsInfo(dspAdInfo));

        // When isUpload is false, no event time is set and no links are sent; the INSTL row below
        // is stored either way.
        if (isUpload) {
            dspAdInfo.setEventTime(System.currentTimeMillis());
            // 上传至服务器
            BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
            uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventStartInstallUrlList()) : dspAdInfo.getEventStartInstallUrlList());
        }
        addAGEventTrackData(context, EVENT_TYPE_START_INSTALL, dspAdInfo);
    }

    /**
     * 安装应用成功
     */
    public static void uploadAdInstallSuccess(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_INSTALL_SUCCESS
                    + ", 安装成功]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_INSTALL_SUCCESS
                + ", 安装成功], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        // Each call sends the install-success links and stores an INSLS row; there is no guard
        // against repeats.
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventInstallSuccessUrlList()) :
                dspAdInfo.getEventInstallSuccessUrlList());
        addAGEventTrackData(context, EVENT_TYPE_INSTALL_SUCCESS, dspAdInfo);
    }

    /**
     * 应用安装失败
     */
    public static void uploadAdInstallFaild(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_INSTALL_FAILD
                    + ", 安装失败]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_INSTALL_FAILD
                + ", 安装失败], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventInstallFaildUrlList()) :
                dspAdInfo.getEventInstallFaildUrlList());
        addAGEventTrackData(context, EVENT_TYPE_INSTALL_FAILD, dspAdInfo);
    }

    /**
     * 应用激活(打开)
     */
    public static void uploadAdActive(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_OPEN
                    + ", 应用激活(打开)]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_OPEN
                + ", 应用激活(打开)], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        // Active sends the active link list and stores an OPEN row, unlike uploadAdOpen, which
        // only sends.
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventActiveUrlList()) :
                dspAdInfo.getEventActiveUrlList());
        addAGEventTrackData(context, EVENT_TYPE_OPEN, dspAdInfo);
    }

    public static void uploadDSecondReq(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ
                    + ", 二次请求]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ
                + ", 二次请求], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        // Second-request, its success and its failure each send their own link list and store
        // their own code.
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventDSecondReqUrlList()) :
                dspAdInfo.getEventDSecondReqUrlList());
        addAGEventTrackData(context, EVENT_TYPE_D_SECOND_REQ, dspAdInfo);
    }

    public static void uploadDSecondReqFail(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ_FAIL
                    + ", 二次请求失败]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ_FAIL
                + ", 二次请求失败], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventDSecondReqFailUrlList()) :
                dspAdInfo.getEventDSecondReqFailUrlList());
        addAGEventTrackData(context, EVENT_TYPE_D_SECOND_REQ_FAIL, dspAdInfo);
    }

    public static void uploadDSecondReqSuccess(Context context, ZZAdEntity dspAdInfo) {
        if (null == dspAdInfo) {
            LogUtils.e("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ_SUCCESS
                    + ", 二次请求成功]失败, 广告信息对象为空.");
            return;
        }
        LogUtils.i("DSP_STATISTICS", "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ_SUCCESS
                + ", 二次请求成功], 广告信息::->" + printStatisticsInfo(dspAdInfo));
        dspAdInfo.setEventTime(System.currentTimeMillis());

        // 上传至服务器
        BaseAdManager dspManager = DspAdManager.getDspManagerObject(dspAdInfo.getDspId());
        uploadEventTrackData(context, null != dspManager ? dspManager.handleMacroUrl(dspAdInfo, dspAdInfo.getEventDSecondReqSuccessUrlList()) :
                dspAdInfo.getEventDSecondReqSuccessUrlList());
        addAGEventTrackData(context, EVENT_TYPE_D_SECOND_REQ_SUCCESS, dspAdInfo);
    }

    /**
     * 添加节点事件
     *
     * @param type                节点类型
     * @param info                节点参数
     */
    private static void addAGEventTrackData(Context context, String type, ZZAdEntity info) {
        // The entity is serialized by generateJsonObjectToDB and turned into a string by
        // StringUtils.toString, then stored with the type code. This runs on the caller's thread,
        // unlike the link sends.
        StatisticsInfoTable.getInstance().insertStatisticsInfo(StringUtils.toString(ZZAdEntity.generateJsonObjectToDB(info)), type);
    }

    /**
     * 上报监测事件数据
     */
    private static void uploadEventTrackData(final Context context, List<String> list) {
        // A null or empty list leaves the map null, which the map overload ignores, so nothing is
        // sent. A non-empty list goes under key 0, meaning no delay: three click links become {0:
        // [a, b, c]} and are all queued at once.
        Map<Long, List<String>> map = null;
        if (list != null && !list.isEmpty()) {
            map = new HashMap<Long, List<String>>();
            map.put(0L, list);
        }
        uploadEventTrackData(context, map);
    }

    /**
     * 上报监测事件数据
     *
     * @param urlListMap 延迟时间(毫秒)对应的监测链接列表
     */
    private static void uploadEventTrackData(final Context context, Map<Long, List<String>> urlListMap) {
        // urlListMap maps a delay in milliseconds to the links to send after that delay; a null or
        // empty map sends nothing.
        if (urlListMap != null && !urlListMap.isEmpty()) {
            Entry<Long, List<String>> entry;
            List<String> list;
            for (Iterator<Entry<Long, List<String>>> it = urlListMap.entrySet().iterator(); it.hasNext();) {
                entry = it.next();
                // A null entry or an empty or null link list is skipped, and iteration goes on
                // with the next entry.
                if (null != entry) {
                    list = entry.getValue();
                } else {
                    list = null;
                }
                if (list != null && !list.isEmpty()) {
                    // 延迟时间
                    final long delayTime = entry.getKey();
                    // The delay is waited out inside each queued task, not on the calling thread,
                    // so the caller is never blocked. Each entry's delay counts from the call:
                    // with keys 0 and 2000 the second batch is sent about two seconds after the
                    // first, whatever order the map gives.

                    for (final String eventTrackUrl : list) {
                        // One task is queued per link, so links in the same list are sent apart
                        // from each other; this code sets no order among them, and a failure in
                        // one does not stop the rest.
                        ThreadExecutorProxy.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A delay of 0 or less means no sleep. An interruption during the
                                // sleep is only logged, and the send still goes ahead early.
                                if (delayTime > 0) {
                                    try {
                                        Thread.sleep(delayTime);
                                    } catch (Exception e) {
                                        LogUtils.printStackTrace(e);
                                    }
                                }
                                // Empty link strings are dropped inside the task, after any delay
                                // has been waited out.
                                if (!TextUtils.isEmpty(eventTrackUrl)) {
                                    JSONObject urlObject = null;
                                    String requestMethod = REQUEST_METHOD_GET;
                                    String eventUrl;
                                    String eventParam = null;
                                    try {
                                        urlObject = new JSONObject(eventTrackUrl);
                                        requestMethod = urlObject.optString(REQUEST_METHOD_KEY, "");
                                        eventUrl = urlObject.optString(URL_KEY, "");
                                        eventParam = urlObject.optString(PARAM_KEY, "");
                                    } catch (Throwable e) {
                                        // 非JSON格式时, 按GET链接处理
                                        eventUrl = eventTrackUrl;
                                    }
                                    try {
                                        LogUtils.d("DSP_STATISTICS", "<DSP统计>上报监控事件数据::->监控链接["
                                                + eventUrl + "]"
                                                + ", 请求方式[" + requestMethod + "]"
                                                + ", 请求参数[" + eventParam + "]."
                                        );

                                        String result = null;
                                        // Only the exact value POST sends eventParam as the body;
                                        // any other method, including "", is sent as GET with no
                                        // body.
                                        if (REQUEST_METHOD_POST.equals(requestMethod)) {
                                            result = ZZHttpRequestUtils.sendHttpRequestForSync(context, null, eventUrl,
                                                    THttpRequest.PROTOCOL_POST, eventParam, false);
                                        } else {
                                            result = ZZHttpRequestUtils.sendHttpRequestForSync(context, null, eventUrl,
                                                    THttpRequest.PROTOCOL_GET, null, false);
                                        }
                                        // A null or empty response is only logged as a failure.
                                        // Nothing is retried or stored, so a lost tracking call
                                        // leaves no trace beyond the log.
                                        LogUtils.i("DSP_STATISTICS", "<DSP统计>监控数据上报"
                                                + (TextUtils.isEmpty(result) ? "失败[" + result + "]" : "成功")
                                                + ", 上报方式[" + requestMethod + "]"
                                                + ", 上报链接[" + eventUrl + "]"
                                                + ", 参数[" + eventParam + "]"
                                        );
                                    } catch (ConnectException e) {
                                        LogUtils.e("DSP_STATISTICS", "<DSP统计>上报监控事件数据异常::->监控链接["
                                                + eventUrl + "], 请求方式[" + requestMethod
                                                + "], 请求参数[" + eventParam + "]."
                                                , e
                                        );
                                    } catch (NetException e) {
                                        LogUtils.e("DSP_STATISTICS", "<DSP统计>上报监控事件数据异常::->监控链接["
                                                + eventUrl + "], 请求方式[" + requestMethod
                                                + "], 请求参数[" + eventParam + "]."
                                                , e
                                        );
                                    } catch (IOException e) {
                                        LogUtils.e("DSP_STATISTICS", "<DSP统计>上报监控事件数据异常::->监控链接["
                                                + eventUrl + "], 请求方式[" + requestMethod
                                                + "], 请求参数[" + eventParam + "]."
                                                , e
                                        );
                                    } catch (IllegalAccessException e) {
                                        LogUtils.e("DSP_STATISTICS", "<DSP统计>上报监控事件数据异常::->监控链接["
                                                + eventUrl + "], 请求方式[" + requestMethod
                                                + "], 请求参数[" + eventParam + "]."
                                                , e
                                        );
                                    } catch (OutOfMemoryError e) {
                                        LogUtils.e("DSP_STATISTICS", "<DSP统计>上报监控事件数据异常::->监控链接["
                                                + eventUrl + "], 请求方式[" + requestMethod
                                                + "], 请求参数[" + eventParam + "]."
                                                , e
                                        );
                                        // After an OutOfMemoryError, the task asks for a garbage
                                        // collection and then ends; the link is not resent.
                                        System.gc();
                                    } catch (Throwable e) {
                                        LogUtils.e("DSP_STATISTICS", "<DSP统计>上报监控事件数据异常::->监控链接["
                                                        + eventUrl + "], 请求方式[" + requestMethod
                                                        + "], 请求参数[" + eventParam + "]."
                                                , e
                                        );
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 构建POST请求事件URL
     */
    public static String createEventUrlForPost(String url, String requestParam) {
        // Returns "" when building fails; the upload task drops empty strings, so such a link is
        // never sent.
        String eventUrl = "";
        JSONObject urlObject = new JSONObject();
        try {
            urlObject.put(REQUEST_METHOD_KEY, REQUEST_METHOD_POST);
            urlObject.put(URL_KEY, url);
            urlObject.put(PARAM_KEY, requestParam);
            eventUrl = urlObject.toString();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return eventUrl;
    }

    /**
     * 构建Get监测链接
     */
    public static String createEventUrlForGet(String url) {
        // GET links need no wrapping, because any string that does not parse as JSON is sent as
        // GET; this and the overloads below return their argument unchanged.
        return url;
    }

    /**
     * 构建Get监测链接
     */
    public static List<String> createEventUrlForGet(List<String> urlList) {
        // The list is returned as given, so callers still hold the same list object.
        return urlList;
    }

    /**
     * 构建Get监测链接
     */
    public static Map<Long, List<String>> createEventUrlForGet(final Map<Long, List<String>> urlMap) {
        // The map is returned as given; its keys are still read as delays in milliseconds.
        return urlMap;
    }

    /**
     * 输出广告位点击坐标信息
     */
    public static String getOutputCoordinatesInfo(Map<String, Integer> pointInfo) {
        // Builds a readable line from the press (D) and release (U) points, each in absolute (A)
        // and relative (R) form. A missing key prints as null, and a null or empty map gives "".
        if (pointInfo != null && !pointInfo.isEmpty()) {
            StringBuffer pointBuffer = new StringBuffer();
            pointBuffer.append("按下时的绝对横[X]坐标:").append(pointInfo.get("DX_A")).append(", ");
            pointBuffer.append("按下时的绝对纵[Y]坐标:").append(pointInfo.get("DY_A")).append(", ");
            pointBuffer.append("按下时的相对横[X]坐标:").append(pointInfo.get("DX_R")).append(", ");
            pointBuffer.append("按下时的相对纵[Y]坐标:").append(pointInfo.get("DY_R")).append(", ");
            pointBuffer.append("离开屏幕时的绝对横[X]坐标:").append(pointInfo.get("UX_A")).append(", ");
            pointBuffer.append("离开屏幕时的绝对纵[Y]坐标:").append(pointInfo.get("UY_A")).append(", ");
            pointBuffer.append("离开屏幕时的相对横[X]坐标:").append(pointInfo.get("UX_R")).append(", ");
            pointBuffer.append("离开屏幕时的相对纵[Y]坐标:").append(pointInfo.get("UY_R"));
            return pointBuffer.toString();
        }
        return "";
    }

    /**
     * 打印广告位信息
     */
    private static String printStatisticsInfo(ZZAdEntity info) {
        // Builds the one-line ad summary used in every upload log; a null entity prints as NULL.
        if (null == info) {
            return "NULL";
        }
        StringBuffer infoBuffer = new StringBuffer();
        infoBuffer.append("DspId[").append(info.getDspId()).append("], ");
        infoBuffer.append("AppId[").append(info.getAppId()).append("], ");
        infoBuffer.append("AdId[").append(info.getAdId()).append("], ");
        infoBuffer.append("Title[").append(info.getTitle()).append("--"+info.getPackageName()+"], ");
        infoBuffer.append("ConfigId[").append(info.getConfigId()).append("], ");
        infoBuffer.append("GroupType[").append(info.getGroupType()).append("], ");
        infoBuffer.append("GroupId[").append(info.getGroupId()).append("], ");
        infoBuffer.append("DspType[").append(info.getDspType()).append("], ");
        infoBuffer.append("AdType[");
        // The action type is shown as a label: 0 or less prints the raw number with an unknown
        // marker, download and download-with-second-request print 2(Apk), and any other positive
        // value prints 1(Url). Example: action type -1 prints "-1(未知)".
        if (0 >= info.getActionType()){
            infoBuffer.append(info.getActionType()).append("(未知)");
        } else if (ZZAdEntity.ACTION_TYPE_DOWNLOAD == info.getActionType() || ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ == info.getActionType()){
            infoBuffer.append("2(Apk)");
        } else {
            infoBuffer.append("1(Url)");
        }
        infoBuffer.append("], ");
        // The sub-DSP ids close the line with no trailing separator, unlike the fields before
        // them.
        infoBuffer.append("SubDspId[").append(info.getSubDspId()).append("], ");
        infoBuffer.append("SubDspAppId[").append(info.getSubDspAppId()).append("]");
        return infoBuffer.toString();
    }
}
