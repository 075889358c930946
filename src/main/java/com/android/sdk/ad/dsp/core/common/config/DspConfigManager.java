/*
 * Loads DSP configuration entries for a group id, answering from the local config table when it
 * can and otherwise posting a request to the config endpoint on a background thread. A successful
 * response is parsed into the database, and the group's rows are then read back for the listener.
 * Every failure path reports error code -1 through the listener's onFail. The load time is kept
 * both in memory and in preferences, and isAccordLoadDspConfigInfo compares it with the configured
 * interval to decide when another load is due.
 */
package com.android.sdk.ad.dsp.core.common.config;

import android.content.Context;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.Constants;
import com.android.sdk.ad.dsp.core.common.config.request.RequestEntity;
import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.config.response.ResponseEntity;
import com.android.sdk.ad.dsp.core.common.database.table.DspConfigInfoTable;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.core.common.preferences.PreferencesManager;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.DateUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.NetworkUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DspConfigManager {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile DspConfigManager sInstance = null;
    /**
     * Zero means no time is known in memory yet; isAccordLoadDspConfigInfo then falls back to the
     * value saved in preferences.
     */
    private long mLoadDspConfigTime = 0; // 加载Dsp配置信息时间毫秒数

    private DspConfigManager() {
    }

    public static DspConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (DspConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new DspConfigManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Order of checks: cached rows for the group, then any rows at all, then a Context, then the
     * network, and only then a remote request; each check that fails ends the call.
     */
    public void loadDspConfigInfoForReal(final long groupId, final ILoadDspConfigInfoListener listener) {
        // The table is consulted only when a listener is given; with a null listener the call
        // skips the cache and goes straight to the network request.
        if (null != listener) {
            List<DspConfigInfoEntity> dspConfigInfoList = DspConfigInfoEntity.queryDspConfigInfoForDB(groupId);
            if (null != dspConfigInfoList && !dspConfigInfoList.isEmpty()) {
                listener.onFinish(dspConfigInfoList);

                LogUtils.d("DSP_CONFIG", "<DSP配置>加载Dsp配置信息成功, 通过组Id[" + groupId + "]从Dsp配置信息表中查询到数据并返回.");

                return;
            }

            // The table holds rows but none for this group, so the listener gets null and no
            // request is sent.
            if (DspConfigInfoTable.getInstance().queryDspConfigInfoCount() > 0) {
                listener.onFinish(null);

                return;
            }
        }

        // The Context comes from DspAdManager, so a load before that manager holds a Context fails
        // here with -1.
        if (getContext() == null) {
            LogUtils.e("DSP_CONFIG", "<DSP配置>加载Dsp配置信息失败, 加载Dsp配置接口参数Context["
                    + getContext() + "]为空.");
            if (null != listener) {
                listener.onFail(-1, "加载Dsp配置接口参数Context[" + getContext() + "]为空.");
            }

            return;
        }
        if (!NetworkUtils.isNetworkOK(getContext())) {
            if (null != listener) {
                listener.onFail(-1, "网络不可用.");
            }

            LogUtils.e("DSP_CONFIG", "<DSP配置>加载Dsp配置信息失败, 网络不可用.");

            return;
        }

        // The timestamp is saved before the request is sent, so a request that later fails still
        // pushes back the next isAccordLoadDspConfigInfo true result by a full interval.
        mLoadDspConfigTime = System.currentTimeMillis();
        PreferencesManager.getInstance().putLongValue("last_load_dsp_config_time", mLoadDspConfigTime);

        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject requestParam = new JSONObject();
                try {
                    // A JSONException here is only printed, so the request is still sent with
                    // whatever fields were put before it.
                    requestParam.put("pkgName", getContext().getPackageName());
                    requestParam.put("version", "9.9.9");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestMessage = StringUtils.toString(requestParam);
                String httpUrl = ZZHttpParameUtils.getFullHttpUrl("/ps/getDspConfigOnline.do");
                LogUtils.i("DSP_CONFIG", "<DSP配置>DSP配置信息请求链接[" + httpUrl + "], 参数"
                        + "::->" + requestMessage);

                // Exactly one of the three callbacks below is expected, and each ends in at most
                // one listener call.
                ZZHttpRequestUtils.sendAGHttpRequestForPost(getContext(), null, httpUrl, requestMessage, new ZZHttpRequestUtils.HttpRequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (null != object && (object instanceof JSONObject)) {
                            LogUtils.i("DSP_CONFIG", "<DSP配置>DSP配置接口响应的数据"
                                    + "::->" + StringUtils.toString(object));

                            try {
                                // A new JSONObject is built from the response's string form before
                                // it is handed to parseJsonObjectToDB.
                                JSONObject jsonObject = new JSONObject(StringUtils.toString(object));
                                ResponseEntity.parseJsonObjectToDB(jsonObject);

                                if (null != listener) {
                                    // The group is read back from the database after the parse, so
                                    // the listener sees only what was stored for groupId, not the
                                    // raw response.
                                    listener.onFinish(DspConfigInfoEntity.queryDspConfigInfoForDB(groupId));
                                } else {
                                    LogUtils.i("DSP_CONFIG", "<DSP配置>DSP配置信息请求成功, DSP配置信息响应数据::->" + object);
                                }
                            } catch (Throwable throwable) {
                                LogUtils.e("DSP_CONFIG", "<DSP配置>解析响应的DSP配置信息[" + object + "]异常.", throwable);

                                if (null != listener) {
                                    listener.onFail(-1, "DSP配置信息解析[" + object + "]异常.");
                                }
                            }
                        } else {
                            LogUtils.e("DSP_CONFIG", "<DSP配置>DSP配置信息请求失败, DSP配置信息返回的数据非JSONObject类型["
                                    + object + "].");

                            if (null != listener) {
                                listener.onFail(-1, "<DSP配置>DSP配置信息返回的数据非JSONObject类型[" + object + "].");
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        LogUtils.e("DSP_CONFIG", "<DSP配置>DSP配置信息请求失败[" + object + "].");

                        if (null != listener) {
                            listener.onFail(-1, StringUtils.toString(object));
                        }
                    }

                    @Override
                    public void onException(String errorMsg) {
                        LogUtils.e("DSP_CONFIG", "<DSP配置>DSP配置信息请求异常[" + errorMsg + "].");

                        if (null != listener) {
                            listener.onFail(-1, errorMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a request body of device and channel identifiers through RequestEntity.
     */
    private JSONObject createRequestParam() {
        RequestEntity requestEntity = new RequestEntity();
        requestEntity.setMId(ZZHttpParameUtils.getMId(getContext()));
        requestEntity.setAppId(ZZHttpParameUtils.getAppId(getContext()));
        requestEntity.setChannelId(ZZHttpParameUtils.getChannelId(getContext()));
        requestEntity.setSubChannelId(ZZHttpParameUtils.getSubChannelId(getContext()));
        requestEntity.setImei(ZZHttpParameUtils.getIMEI(getContext()));
        requestEntity.setImsi(ZZHttpParameUtils.getIMSI(getContext()));
        // RequestEntity.generateJsonObject does not read this list; its dspConfs field is built
        // from the config table instead.
        requestEntity.setDspConfigInfoList(null);
        requestEntity.setVersion("2.4.5");
        requestEntity.setAndroidId(ZZHttpParameUtils.getAndroidId(getContext()));

        return RequestEntity.generateJsonObject(requestEntity);
    }

    /**
     * 当前，是否需要加载Dsp配置信息
     */
    public boolean isAccordLoadDspConfigInfo() {
        // After a restart the in-memory time is zero, so the last saved load time is read from
        // preferences; if none was saved, it stays 0.
        if (mLoadDspConfigTime <= 0) {
            mLoadDspConfigTime = PreferencesManager.getInstance().getLongValue("last_load_dsp_config_time", 0);
        }

        // True when DateUtils.isTimeOut reports that DSP_CONFIG_INTERVAL has passed since the last
        // recorded load time.
        if (DateUtils.isTimeOut(mLoadDspConfigTime, getLoadDspConfigInterval())) {
            return true;
        }

        return false;
    }

    private Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

    private long getLoadDspConfigInterval() {
        return Constants.DSP_CONFIG_INTERVAL;
    }

    /**
     * Callback for loadDspConfigInfoForReal: onFinish may get null or an empty list, and onFail
     * always gets code -1.
     */
    public interface ILoadDspConfigInfoListener {
        void onFinish(List<DspConfigInfoEntity> infoList);

        void onFail(int errorCode, String errorMsg);
    }
}
