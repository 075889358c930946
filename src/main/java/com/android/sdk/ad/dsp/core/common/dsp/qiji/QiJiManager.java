/*
 * Builds and sends ad requests for one DSP and builds the JSON bodies for that DSP's tracking
 * events. sendAdRequest turns the DSP config into a JSON body through createAdReqParam, logs it
 * and posts it with a custom header. The reply goes to the inherited callback, and
 * getResponseEntity supplies the QiJiResponseEntity that parses it. Ad requests and event reports
 * share createRequestParame, which puts device, app and network fields under one "a" node. It
 * picks request or event fields by whether advertState is empty. isCurrentDsp matches a DSP ID
 * against the fixed QI_JI_ID.
 */
package com.android.sdk.ad.dsp.core.common.dsp.qiji;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.qiji.response.QiJiAdInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.qiji.response.QiJiResponseEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 麒迹Dsp管理类
 */
public class QiJiManager extends BaseAdManager {

    /**
     * Dsp名称, 用于日志
     */
    private static final String DSP_NAME = "麒迹";
    /**
     * 当前Dsp类型ID
     */
    private static final String QI_JI_ID = "dsp_20685867";

    /**
     * The url is posted to as given; the body comes only from the context and
     * mDspConfigInfoEntity.
     */
    @Override
    public void sendAdRequest(String url) {
        // createAdReqParam logs and returns null when the context or mDspConfigInfoEntity is
        // missing.
        JSONObject requestParame = createAdReqParam(getContext(), mDspConfigInfoEntity);
        final String jsonParams = StringUtils.toString(requestParame);

        LogUtils.i("DSP", "<广告拉取>麒迹Dsp[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null")
                + "]广告请求链接[" + url + "], 参数::->" + StringUtils.toString(jsonParams));
        // The POST reply is delivered to mRequestCallback, which comes from BaseAdManager.
        ZZHttpRequestUtils.sendHttpRequestForPost(getContext(), createRequestHeader(), url, jsonParams, mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        // A new map is built on each call, so a caller may change the returned headers without
        // affecting later requests.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/x-www-form-urlencoded/json");
        return headerMap;
    }

    @Override
    public String getDspName() {
        return DSP_NAME;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        // A new, unparsed entity is returned on each call rather than a shared one.
        return new QiJiResponseEntity();
    }

    /**
     * 构造麒迹Dsp广告请求参数
     *
     * @param context             上下文
     * @param dspConfigInfoEntity Dsp配置信息
     * @return 请求参数
     */
    private static JSONObject createAdReqParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        if (context == null || dspConfigInfoEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>获取" + DSP_NAME + "Dsp请求广告参数失败, "
                    + "参数Context[" + context + "]或DspConfigInfoEntity[" + dspConfigInfoEntity + "]为空.");
            return null;
        }
        // Passing null for both the ad and advertState sends createRequestParame down its
        // ad-request branch, which adds adcount instead of the ad's ID, state and type.
        return createRequestParame(context, null, dspConfigInfoEntity, null);
    }

    /**
     * 构造麒迹Dsp数据上报参数
     *
     * @param context             上下文
     * @param dspConfigInfoEntity Dsp配置信息
     * @param qiJiAdInfoEntity    当前广告对象
     * @return 请求参数
     */
    public static JSONObject createEventParame(Context context, QiJiAdInfoEntity qiJiAdInfoEntity,
                                               DspConfigInfoEntity dspConfigInfoEntity, String advertState) {
        // All four inputs are required because the event branch of createRequestParame reads the
        // ad's ID and type; an empty advertState would instead produce an ad-request body.
        if (context == null || qiJiAdInfoEntity == null
                || dspConfigInfoEntity == null || TextUtils.isEmpty(advertState)) {
            LogUtils.e("DSP", "<DSP拉取>获取" + DSP_NAME + "Dsp监控事件参数失败, "
                    + "参数Context[" + context + "]或AdInfoEntity[" + qiJiAdInfoEntity + "]"
                    + "或DspConfigInfoEntity[" + dspConfigInfoEntity + "]或advertState[" + advertState + "]为空.");
            return null;
        }
        return createRequestParame(context, qiJiAdInfoEntity, dspConfigInfoEntity, advertState);
    }

    /**
     * 创建麒迹Dsp请求参数
     *
     * @param context             上下文
     * @param qiJiAdInfoEntity    麒迹广告对象, 若为null, 则为请求广告, 反之为数据监控事件
     * @param dspConfigInfoEntity Dsp配置信息
     * @param advertState         广告状态, 若为null, 则为请求广告, 反之为数据监控事件
     */
    private static JSONObject createRequestParame(Context context, QiJiAdInfoEntity qiJiAdInfoEntity,
                                                  DspConfigInfoEntity dspConfigInfoEntity, String advertState) {
        // The outer object is created before the try, so the caller always gets a non-null object,
        // even when building the fields throws.
        JSONObject parameObj = new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            obj.put("imsi", ZZHttpParameUtils.getIMSI(context));
            obj.put("imei", ZZHttpParameUtils.getIMEI(context));
            obj.put("ip", ZZHttpParameUtils.getIP());
            obj.put("apppackagename", dspConfigInfoEntity.getPackageName());
            obj.put("ditch", dspConfigInfoEntity.getDitch());
            obj.put("appversioncode", dspConfigInfoEntity.getAppVersionCode());
            obj.put("appversionname", dspConfigInfoEntity.getAppVersionName());
            obj.put("qiji_id", dspConfigInfoEntity.getDspAppId());
            obj.put("publishType", "1");
            // 0- 未知，1- WIFI, 2-2G, 3-3G, 4-4G
            int networkType = ZZHttpParameUtils.getNetworkType(context);
            String strNetworkType = "UNKOWN";
            switch (networkType) {
                case 1:
                    strNetworkType = "WIFI";
                    break;
                case 2:
                    strNetworkType = "2G";
                    break;
                case 3:
                    strNetworkType = "3G";
                    break;
                case 4:
                    strNetworkType = "4G";
                    break;
                case 0:
                default:
                    break;
            }
            obj.put("networkinfo", strNetworkType);
            obj.put("macaddress", ZZHttpParameUtils.getMacAddress(context));
            obj.put("appname", dspConfigInfoEntity.getAppName());
            obj.put("ispc", "1");
            // The branch depends on advertState alone, so a non-null ad must be passed whenever
            // advertState is set; createEventParame checks this before calling.
            if (!TextUtils.isEmpty(advertState)) {
                obj.put("advertid", qiJiAdInfoEntity.getAdId());
                obj.put("advert_state", advertState);
                obj.put("adtype", qiJiAdInfoEntity.getAdType());
            } else {
                // Ad requests always ask for a single ad.
                obj.put("adcount", "1");
            }

            // The inner object is attached last, so if any put above throws, the returned object
            // stays empty ({}) instead of partly filled.
            parameObj.put("a", obj);  // 参数统一放在"a"节点下
        } catch (Throwable e) {
            // Throwable is caught so that a failing device lookup is logged and the empty outer
            // object is still returned.
            LogUtils.u("DSP", "<DSP拉取>构造" + DSP_NAME + "Dsp请求广告参数异常.", e);
        }
        return parameObj;
    }

    /**
     * 根据Dsp ID去判断当前是否为麒迹DSP广告
     *
     * @param dspId DSPid
     * @return true: 当前广告属于麒迹广告, false: 与麒迹无关
     */
    public static boolean isCurrentDsp(String dspId) {
        // This is an exact, case-sensitive match, and a null dspId returns false.
        if (QI_JI_ID.equals(dspId)) {
            return true;
        }
        return false;
    }
}
