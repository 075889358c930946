/*
 * Loads one ad from a DSP on a background thread and reports each stage to a listener. loadAdInfo
 * keeps the delay, timeout, config and listener in fields, then runs the subclass's sendAdRequest
 * with the config's ad URL; mRequestCallback reads those same fields when the response arrives, so
 * they always reflect the latest loadAdInfo call. A JSON response is parsed through the subclass's
 * BaseResponseEntity, the first ZZAdEntity is reported, and its resources are then downloaded,
 * ending in onAdImageFinish or in failure statistics. Each failure path reports its own error code
 * through onAdFail.
 */
package com.android.sdk.ad.dsp.core.common.dsp;

import android.content.Context;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseAdManager {

    /**
     * Error codes passed to onAdFail: 10001 response not a JSONObject, 10002 no entity produced,
     * 10003 exception while parsing, 10004 request failed, 10005 request threw.
     */
    public static int ERROR_CODE_REQ_EXCE = 10005;
    protected static int ERROR_CODE_NOT_JSON = 10001;
    protected static int ERROR_CODE_ZZ_EMPTY = 10002;
    protected static int ERROR_CODE_PARSE_EXCE = 10003;
    protected static int ERROR_CODE_REQ_FAIL = 10004;
    private long mDelay;//广告资源下载延迟
    private long mTimeOut;//资源下载超时
    protected DspConfigInfoEntity mDspConfigInfoEntity;//DSP广告配置
    private DspAdManager.ILoadAdListener mLoadAdListener;// 广告加载结果监听

    public void loadAdInfo(long delay, long timeOut, DspConfigInfoEntity dspConfigInfoEntity, DspAdManager.ILoadAdListener loadAdListener) {
        // Returns with only a log line, so in this case the listener is never called back at all.
        if (getContext() == null || dspConfigInfoEntity == null || loadAdListener == null) {
            LogUtils.u("DSP", "<DSP拉取>请求" + getDspName() + "广告数据失败, 请求接口参数Context[" + getContext() + "]或dspConfigInfoEntity["
                    + dspConfigInfoEntity + "]或ILoadAdvertDataListener[ " + loadAdListener + "]为null.");
            return;
        }

        this.mDelay = delay;
        this.mTimeOut = timeOut;
        this.mDspConfigInfoEntity = dspConfigInfoEntity;
        this.mLoadAdListener = loadAdListener;

        // The request is handed to the shared executor, matching sendAdRequest's contract of
        // running off the caller's thread.
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                sendAdRequest(mDspConfigInfoEntity.getAdUrl());
            }
        });
    }

    protected Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

    /**
     * Handed by subclasses to the HTTP request; every branch tells the listener the outcome unless
     * mLoadAdListener is null.
     */
    protected ZZHttpRequestUtils.HttpRequestCallback mRequestCallback = new ZZHttpRequestUtils.HttpRequestCallback() {
        @Override
        public void onSuccess(Object obj) {
            // A null or non-JSONObject response ends here with code 10001 and no parsing.
            if (obj == null || !(obj instanceof JSONObject)) { //判空处理
                LogUtils.u("DSP", "<DSP拉取>" + getDspName() + "响应广告失败," + getDspName() + "[" +
                        ((mDspConfigInfoEntity == null) ? "null" : mDspConfigInfoEntity.getDspId()) + "]广告返回的广告数据非JSONObject类型[" + obj + "].");
                if (mLoadAdListener != null) {
                    mLoadAdListener.onAdFail(ERROR_CODE_NOT_JSON);
                }
                return;
            }

            ZZAdEntity zzAdEntity = null;
            try {
                // 解析并获取ZZAdEntity对象;
                BaseResponseEntity responseEntity = getResponseEntity();
                // The object is turned back into a string and parsed into a new JSONObject; a
                // parse error there reaches the catch below and yields 10003.
                responseEntity.parseJsonObject(new JSONObject(StringUtils.toString(obj)));
                List<ZZAdEntity> entityList = responseEntity.generateZZAdEntityList(getContext(), mDspConfigInfoEntity);
                if (entityList != null && !entityList.isEmpty()) {
                    // Only the first entity is used; any others in the list are ignored.
                    zzAdEntity = entityList.get(0);
                }
                if (zzAdEntity == null) {
                    LogUtils.e("DSP", "<DSP拉取>" + getDspName() + "广告响应的广告信息为空, 根据响应的数据生成ZZAdEntity对象为空, 响应信息::->" + StringUtils.toString(obj));
                    if (mLoadAdListener != null) {
                        mLoadAdListener.onAdFail(ERROR_CODE_ZZ_EMPTY);
                    }
                    return;
                }
                LogUtils.i("DSP", "<DSP拉取>" + getDspName() + "[" + ((mDspConfigInfoEntity == null) ? "null" : mDspConfigInfoEntity.getDspId()) + "]响应广告数据::->" + StringUtils.toString(obj));
                if (mLoadAdListener != null) {
                    mLoadAdListener.onAdInfoFinish(zzAdEntity);
                }
            } catch (Throwable e) {
                // Throwable is caught, so an exception thrown by onAdInfoFinish itself also lands
                // here and produces a 10003 after the ad was already reported.
                LogUtils.u("DSP", "<DSP拉取>" + getDspName() + "[" + ((mDspConfigInfoEntity == null) ? "null" : mDspConfigInfoEntity.getDspId()) + "]广告响应的广告信息处理异常, 响应信息::->" + StringUtils.toString(obj), e);
                if (mLoadAdListener != null) {
                    mLoadAdListener.onAdFail(ERROR_CODE_PARSE_EXCE);
                }
                return;
            }

            // 下载广告图片
            if (!zzAdEntity.isStopResDownload()) {
                StatisticsUtils.uploadAdImgDownload(getContext(), zzAdEntity);
                // The download status is read as soon as this call returns and decides which
                // branch below runs.
                zzAdEntity.downloadAdResource(getContext(), mDelay, mTimeOut);
                // 2: 资源下载成功
                if (zzAdEntity.getResDownloadStatus() == ZZAdEntity.RES_DOWNL_STATUS_SUCCESS) {
                    StatisticsUtils.uploadAdImgDownloadSuccess(getContext(), zzAdEntity);
                    // The stop flag is checked again because it may have been set during the
                    // download; a stopped ad gets no onAdImageFinish even when its images loaded.
                    if (!zzAdEntity.isStopResDownload() && mLoadAdListener != null) {
                        mLoadAdListener.onAdImageFinish(zzAdEntity);
                    }
                } else {
                    // A failed download is counted as a download failure, while a stopped one is
                    // counted as abandoned instead.
                    if (!zzAdEntity.isStopResDownload()) {
                        LogUtils.e("DSP", "<DSP展示>加载" + getDspName() + "广告图片资源失败, 丢弃该广告.");
                        StatisticsUtils.uploadAdImgDownloadFaild(getContext(), zzAdEntity);
                    } else {
                        LogUtils.e("DSP", "<DSP展示>加载" + getDspName() + "广告图片资源终止, 丢弃该广告.");
                        StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, null);
                    }
                }
            }
        }

        @Override
        public void onFailed(Object obj) {
            // Failure of the request itself is reported as 10004.
            LogUtils.u("DSP", "<DSP拉取>请求" + getDspName() + "广告数据失败::->" + StringUtils.toString(obj));
            if (mLoadAdListener != null) {
                mLoadAdListener.onAdFail(ERROR_CODE_REQ_FAIL);
            }
        }

        @Override
        public void onException(String msg) {
            // An exception in the request layer is reported as 10005, only the message being
            // logged.
            LogUtils.u("DSP", "<DSP拉取>请求" + getDspName() + "广告数据异常::->" + msg);
            if (mLoadAdListener != null) {
                mLoadAdListener.onAdFail(ERROR_CODE_REQ_EXCE);
            }
        }
    };

    /**
     * 获取DSP名称, 方便日志说明
     */
    protected abstract String getDspName();

    /**
     * 创建DSP对应的BaseResponseEntity对象
     */
    protected abstract BaseResponseEntity getResponseEntity();

    /**
     * 发送DSP广告数据请求接口, 在子线程中进行
     *
     * @param reqUrl 广告数据请求url
     */
    protected abstract void sendAdRequest(String reqUrl);

    /**
     * 创建网络请求头部参数
     */
    protected abstract Map<String, String> createRequestHeader();

    /**
     * 处理宏替换
     */
    public String handleMacroUrl(ZZAdEntity zzAdEntity, String url) {
        // By default no macros are replaced and the input is returned as is; subclasses override
        // to substitute values.
        return url;
    }

    /**
     * 处理宏替换
     */
    public List<String> handleMacroUrl(ZZAdEntity zzAdEntity, List<String> urlList) {
        return urlList;
    }

    /**
     * 处理宏替换
     */
    public Map<Long, List<String>> handleMacroUrl(ZZAdEntity zzAdEntity, Map<Long, List<String>> urlMap) {
        return urlMap;
    }

    /**
     * 宏替换
     */
    public void handleMacroUrlForDown(ZZAdEntity adEntity) {

    }
}
