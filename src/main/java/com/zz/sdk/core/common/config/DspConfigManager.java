/*
 * Loads DSP configuration entries for a group id. It answers from the local database table when
 * that table has rows, and otherwise posts a request from a task on ThreadExecutorProxy, stores
 * the response through ResponseEntity and re-queries the table for the group. Results and failures
 * reach the caller only through ILoadDspConfigInfoListener. The singleton keeps a dispatch
 * timestamp in memory and in preferences, which isAccordLoadDspConfigInfo checks against a
 * 30-minute interval so callers can decide whether a refresh is due.
 */
package com.zz.sdk.core.common.config;

import android.content.Context;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.Constants;
import com.zz.sdk.core.common.config.request.RequestEntity;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.config.response.ResponseEntity;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.preferences.PreferencesManager;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.NetworkUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: Dsp配置信息管理类.
 * </p>
 */
public class DspConfigManager {

    // 单例模式 起始 *******************************************************************

    private DspConfigManager() {

    }

    /**
     * Volatile is required for the double-checked locking below, so another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile DspConfigManager sInstance;

    /**
     * 获取当前类的唯一实例.
     *
     * @return
     */
    public static DspConfigManager getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both passed the first check from each creating an instance.
        if (null == sInstance) {
            synchronized (DspConfigManager.class) {
                if (null == sInstance) {
                    sInstance = new DspConfigManager();
                }
            }
        }
        return sInstance;
    }

    // 单例模式 结束 *******************************************************************

    private long mLoadDspConfigTime = 0;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes, in the same unit as the
     * System.currentTimeMillis value stamped at dispatch.
     */
    private long getLoadDspConfigInterval() {
        return 30 * 60 * 1000;
    }

    /**
     * Read from DspAdManager on every call rather than cached, so it may be null; the network path
     * checks it before use.
     */
    private Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

    /**
     * 加载dsp配置信息:优先从数据库, 其次从http接口
     */
    public void loadDspConfigInfoForReal(final long groupId, final ILoadDspConfigInfoListener listener) {

        // The database lookup only runs when a listener is given. With a null listener the method
        // goes straight to the network path, and a successful response is stored and only logged.
        if (null != listener) {
            // 从本地数据库加载
            List<DspConfigInfoEntity> dspConfigInfoList = DspConfigInfoEntity.queryDspConfigInfoForDB(groupId);
            if ((null != dspConfigInfoList) && (!dspConfigInfoList.isEmpty())) {
                listener.onFinish(dspConfigInfoList);
                LogUtils.d("DSP_CONFIG", "<DSP配置>" + "加载Dsp配置信息成功, 通过组Id[" + groupId + "]从Dsp配置信息表中查询到数据并返回.");
                return;
            } else { // 该组下无数据但表中已有数据时, 返回空
                // Three outcomes. Rows for the group are returned. No rows for the group but a
                // non-empty table gives onFinish(null) with no request. An empty table falls
                // through to the network.
                long tableDataCount = DspConfigInfoTable.getInstance().queryDspConfigInfoCount();
                if (tableDataCount > 0) {
                    listener.onFinish(null);
                    return;
                }
            }

        }
        // 从http接口加载
        if (getContext() == null) {
            LogUtils.e("DSP_CONFIG", "<DSP配置>" + "加载Dsp配置信息失败, 加载Dsp配置接口参数Context[" + getContext() + "]为空.");
            if (null != listener) {
                listener.onFail(-1, "加载Dsp配置接口参数Context[" + getContext() + "]为空.");
            }
            return;
        }
        // Both precondition failures report -1 on the caller's thread and return before the
        // timestamp is written, so the stored dispatch time stays as it was.
        if (!NetworkUtils.isNetworkOK(getContext())) {
            if (null != listener) {
                listener.onFail(-1, "网络不可用.");
            }
            LogUtils.e("DSP_CONFIG", "<DSP配置>" + "加载Dsp配置信息失败, 网络不可用.");
            return;
        }

        // The time is stamped when the request is dispatched, before it runs, so a request that
        // later fails still counts toward the 30-minute interval.
        mLoadDspConfigTime = System.currentTimeMillis();
        PreferencesManager.getInstance()
                .putLongValue("last_load_dsp_config_time", mLoadDspConfigTime);
        ThreadExecutorProxy.execute(new Runnable() {

            @Override
            public void run() {
                String params = null;
                // The POST body carries only the two keys pkgName and version. A JSONException is
                // just printed, and the body is then sent with whatever keys were set.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("pkgName", Constants.SDK_PLUGIN_PACKAGENAME);
                    jo.put("version", "9.9.9");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = StringUtils.toString(jo);

                String url = ZZHttpParameUtils.getFullHttpUrl("/ps/getDspConfigOnline.do");
                LogUtils.i("DSP_CONFIG", "<DSP配置>" + "DSP配置信息请求链接[" + url + "], 参数::->" + params);
                ZZHttpRequestUtils.sendAGHttpRequestForPost(getContext(), null, url, params,
                        new ZZHttpRequestUtils.HttpRequestCallback() {

                            @Override
                            public void onSuccess(Object response) {
                                if ((null != response) && (response instanceof JSONObject)) {
                                    LogUtils.i("DSP_CONFIG", "<DSP配置>"
                                            + "DSP配置接口响应的数据::->" + StringUtils.toString(response));
                                    // Any Throwable from re-parsing, from writing to the database,
                                    // or from the listener's own onFinish lands in this catch. A
                                    // listener that throws in onFinish is therefore also sent
                                    // onFail.
                                    try {
                                        // The response is rebuilt from its string form before
                                        // parseJsonObjectToDB writes it. The listener then gets a
                                        // fresh query for groupId, so it receives whatever the
                                        // table holds for that group, even when the response had
                                        // nothing for it.
                                        JSONObject jsonObject = new JSONObject(StringUtils.toString(response));
                                        ResponseEntity.parseJsonObjectToDB(jsonObject);
                                        if (null != listener) {
                                            List<DspConfigInfoEntity> dspConfigInfoList = DspConfigInfoEntity
                                                    .queryDspConfigInfoForDB(groupId);
                                            listener.onFinish(dspConfigInfoList);
                                        } else {
                                            LogUtils.i("DSP_CONFIG", "<DSP配置>"
                                                    + "DSP配置信息请求成功, DSP配置信息响应数据::->" + response);
                                        }
                                    } catch (Throwable throwable) {
                                        LogUtils.e("DSP_CONFIG", "<DSP配置>"
                                                + "解析响应的DSP配置信息[" + response + "]异常.", throwable);
                                        if (null != listener) {
                                            listener.onFail(-1, "DSP配置信息解析[" + response + "]异常.");
                                        }
                                    }
                                } else {
                                    LogUtils.e("DSP_CONFIG", "<DSP配置>" + "DSP配置信息请求失败, DSP配置信息返回的数据非JSONObject类型["
                                            + response + "].");
                                    if (null != listener) {
                                        listener.onFail(-1, "<DSP配置>" + "DSP配置信息返回的数据非JSONObject类型[" + response + "].");
                                    }
                                }
                            }

                            @Override
                            public void onFailed(Object errorInfo) {
                                LogUtils.e("DSP_CONFIG", "<DSP配置>" + "DSP配置信息请求失败[" + errorInfo + "].");
                                // Only this callback wraps the listener call in try/catch. An
                                // exception thrown by the listener here is printed, while one
                                // thrown in onException propagates.
                                try {
                                    if (null != listener) {
                                        listener.onFail(-1, StringUtils.toString(errorInfo));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onException(String errorInfo) {
                                LogUtils.e("DSP_CONFIG", "<DSP配置>" + "DSP配置信息请求异常[" + errorInfo + "].");
                                if (null != listener) {
                                    listener.onFail(-1, errorInfo);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Collects the app and device identifiers from ZZHttpParameUtils into a RequestEntity and
     * serializes it. The list is set to null because RequestEntity.generateJsonObject fills
     * dspConfs from the database itself.
     */
    private JSONObject createRequestParam() {

        RequestEntity requestEntity = new RequestEntity();
        requestEntity.setMId(ZZHttpParameUtils.getMId(getContext()));
        requestEntity.setAppId(ZZHttpParameUtils.getAppId(getContext()));
        requestEntity.setChannelId(ZZHttpParameUtils.getChannelId(getContext()));
        requestEntity.setSubChannelId(ZZHttpParameUtils.getSubChannelId(getContext()));
        requestEntity.setImei(ZZHttpParameUtils.getIMEI(getContext()));
        requestEntity.setImsi(ZZHttpParameUtils.getIMSI(getContext()));
        requestEntity.setDspConfigInfoList(null);
        requestEntity.setVersion("2.4.5");
        requestEntity.setAndroidId(ZZHttpParameUtils.getAndroidId(getContext()));

        JSONObject jsonObject = RequestEntity.generateJsonObject(requestEntity);
        return jsonObject;
    }

    /**
     * 是否满足请求DSP配置信息的要求:距离上一次请求到dsp配置信息的时间是否超过指定的时间
     *
     * @return
     */
    public boolean isAccordLoadDspConfigInfo() {
        boolean isAccord = false;

        // A value of 0 means no dispatch was stamped in this process, so the persisted time is
        // read and the interval survives a restart. If no time was ever stored it stays 0 and is
        // read again on each call.
        if (mLoadDspConfigTime <= 0) {
            mLoadDspConfigTime = PreferencesManager.getInstance()
                    .getLongValue("last_load_dsp_config_time", 0L);
        }

        // DateUtils.isTimeOut compares the stamp with the 1,800,000 ms interval; its result alone
        // decides the return value.
        if (DateUtils.isTimeOut(mLoadDspConfigTime, getLoadDspConfigInterval())) {
            isAccord = true;
        }
        return isAccord;
    }

    /**
     * <p>
     * 功能描述: 加载Dsp配置信息监听接口.
     * </p>
     */
    public static interface ILoadDspConfigInfoListener {

        /**
         * 完成回调接口:返回通过组Id从Dsp配置信息表中查询到的数据.
         *
         * @param dspConfigInfoList
         */
        public void onFinish(List<DspConfigInfoEntity> dspConfigInfoList);

        /**
         * 失败回调接口.
         *
         * @param errorCode
         * @param errorInfo
         */
        public void onFail(int errorCode, String errorInfo);

    }

}
