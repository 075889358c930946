/*
 * Builds and sends ad requests to one DSP, and gives the shared ad-manager base this DSP's name
 * and response type. sendAdRequest calls createRequestParam for a list request and posts the
 * resulting query string appended to the given URL; the reply goes to the base class's
 * mRequestCallback. createRequestParam is static, and the response entity also calls it to build
 * download-tracking query strings. Both request kinds therefore share one layout: device and
 * network fields Base64- and URL-encoded into a single params value, followed by plain api, log
 * and signature fields. isCurrentDsp tells callers whether a DSP id belongs to this manager.
 */
package com.android.sdk.ad.dsp.core.common.dsp.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.baidu.request.BaiDuRequestEntity;
import com.android.sdk.ad.dsp.core.common.dsp.baidu.response.BaiDuResponseEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.MD5Utils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * <百度>DSP管理
 */
public class BaiDuMananger extends BaseAdManager {

    /**
     * Sent as the api_version field of every parameter string built by createRequestParam.
     */
    private static final int API_VERSION = 20;

    /**
     * No extra headers are supplied; sendAdRequest passes this null straight to the HTTP helper.
     */
    @Override
    protected Map<String, String> createRequestHeader() {
        return null;
    }

    @Override
    public void sendAdRequest(String requestUrl) {
        // Builds a list request: action show_list and action type 1, with no app name and no app
        // key, so the signature uses the configured api key.
        String tempParamsString = StringUtils.toString(createRequestParam(getContext(), mDspConfigInfoEntity,
                BaiDuRequestEntity.ACTION_SHOW, BaiDuRequestEntity.ACTION_TYPE_SHOW,
                null, null));
        LogUtils.i("DSP", "<广告拉取>百度[百通]"
                + "DSP[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null")
                + "]广告请求链接[" + requestUrl + "], 参数::->" + tempParamsString);
        // The parameter string starts with "&", so requestUrl is expected to already carry a query
        // part. The POST has a null body and every field travels in the URL.
        ZZHttpRequestUtils.sendHttpRequestForPost(getContext(),
                createRequestHeader(),
                requestUrl + tempParamsString,
                null,
                mRequestCallback);
    }

    @Override
    public String getDspName() {
        return "百度[百通]";
    }

    /**
     * A fresh, empty entity is returned on each call, so parsed state never carries over between
     * responses.
     */
    @Override
    public BaseResponseEntity getResponseEntity() {
        return new BaiDuResponseEntity();
    }

    /**
     * 生成请求广告参数
     *
     * @param action     广告行为/show_list -> 展示;download_list -> 下载
     * @param actionType 广告行为类型/1 - 展示监测; 2 - 单步点击监测
     * @param appName    下载应用名称
     * @param appKey     点击时媒体App提供的app_key
     */
    public static StringBuffer createRequestParam(Context context, DspConfigInfoEntity config,
                                                  String action, int actionType,
                                                  String appName, String appKey) {
        // This one timestamp is used both inside the encoded payload and in log_id, so both carry
        // the same millisecond value.
        long tempCreateRequestTime = System.currentTimeMillis();
        // This outer buffer is the one returned. If an exception occurs, it holds only the fields
        // appended before the failure, possibly none.
        StringBuffer tempAppendParams = new StringBuffer();
        try {

            // Inner buffer for the device fields, which are later Base64-encoded together into one
            // params value.
            StringBuffer tempParams = new StringBuffer();
            tempParams.append("&")
                    .append("timestamp=")
                    .append(tempCreateRequestTime);
            // download_app_name is added only when an app name is given, and the list request
            // never passes one.
            if (!TextUtils.isEmpty(appName)) {
                tempParams.append("&")
                        .append("download_app_name=")
                        .append(appName);
            }
            // Any action type other than ACTION_TYPE_DOWNLOAD is sent as ACTION_TYPE_SHOW; for
            // example, 5 is sent as 1.
            tempParams.append("&")
                    .append("action_type=")
                    .append((actionType == BaiDuRequestEntity.ACTION_TYPE_DOWNLOAD)
                            ? BaiDuRequestEntity.ACTION_TYPE_DOWNLOAD : BaiDuRequestEntity.ACTION_TYPE_SHOW);
            // A null or unrecognised action falls back to show_list; only an exact "download_list"
            // is kept.
            tempParams.append("&")
                    .append("action=")
                    .append((action != null && action.equals(BaiDuRequestEntity.ACTION_DOWNLOAD))
                            ? BaiDuRequestEntity.ACTION_DOWNLOAD : BaiDuRequestEntity.ACTION_SHOW);
            int tempNetworkType = ZZHttpParameUtils.getNetworkType(context);
            String tempNetworkString;
            // Any network code outside 1 to 4, such as 0 or 5, is sent as unknown.
            switch (tempNetworkType) {
                case 1:
                    tempNetworkString = "wf";
                    break;
                case 2:
                    tempNetworkString = "2g";
                    break;
                case 3:
                    tempNetworkString = "3g";
                    break;
                case 4:
                    tempNetworkString = "4g";
                    break;
                default:
                    tempNetworkString = "unknown";
                    break;
            }
            tempParams.append("&")
                    .append("network=")
                    .append(tempNetworkString);
            tempParams.append("&")
                    .append("product_version=")
                    .append(ZZHttpParameUtils.getProductVersionName(context));
            tempParams.append("&")
                    .append("imei=")
                    .append(ZZHttpParameUtils.getIMEI(context));
            tempParams.append("&")
                    .append("imsi=")
                    .append(ZZHttpParameUtils.getIMSI(context));
            tempParams.append("&")
                    .append("os_version=")
                    .append(ZZHttpParameUtils.getSystemRelease());
            tempParams.append("&")
                    .append("brand=")
                    .append(ZZHttpParameUtils.getSystemBrand());
            tempParams.append("&")
                    .append("model=")
                    .append(ZZHttpParameUtils.getSystemModel());
            // Index 0 and index 1 of the screen size are joined with x; a result of {1080, 1920}
            // gives resolution=1080x1920.
            int[] tempResolution = ZZHttpParameUtils.getScreenSize(context);
            tempParams.append("&")
                    .append("resolution=")
                    .append(tempResolution[0] + "x" + tempResolution[1]);
            tempParams.append("&")
                    .append("mac=")
                    .append(ZZHttpParameUtils.getMacAddress(context));
            // The running-app list is sent only when it is non-empty, so the key is absent rather
            // than blank.
            String tempAppList = ZZHttpParameUtils.getRunningAppPkgList(context, 10);
            if (!TextUtils.isEmpty(tempAppList)) {
                tempParams.append("&")
                        .append("running_app_list=")
                        .append(tempAppList);
            }

            // The buffer always starts with "&timestamp=". Stripping the first "&" makes the
            // payload begin with "timestamp=" before it is encoded.
            String tempParamsString = StringUtils.toString(tempParams);
            tempParamsString = (!tempParamsString.startsWith("&") ? tempParamsString :
                    tempParamsString.substring(1, tempParamsString.length()));
            // Base64.DEFAULT inserts newline characters into its output, so the URL encoding below
            // is needed to escape those along with +, / and =.
            tempParamsString = Base64.encodeToString(tempParamsString.getBytes(), Base64.DEFAULT);
            // If URL encoding throws, the unescaped Base64 text is still sent as params.
            try {
                tempParamsString = URLEncoder.encode(tempParamsString, "UTF-8");
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
            tempAppendParams.append("&")
                    .append("params=")
                    .append(tempParamsString);
            tempAppendParams.append("&")
                    .append("api_version=")
                    .append(API_VERSION);
            tempAppendParams.append("&")
                    .append("api_key=")
                    .append(config.getApiKey());
            // log_id is the MD5 of the IMEI string followed by the timestamp digits; IMEI "123"
            // and time 1000 hash the text "1231000".
            tempAppendParams.append("&")
                    .append("log_id=")
                    .append(MD5Utils.encode(ZZHttpParameUtils.getIMEI(context) + tempCreateRequestTime));

            // Download-tracking strings sign with the ad's app key, while list requests sign with
            // the configured api key. Both send the lowercased MD5 of the secret key followed by
            // that key.
            if (actionType == BaiDuRequestEntity.ACTION_TYPE_DOWNLOAD) {
                tempAppendParams.append("&")
                        .append("app_key=")
                        .append(appKey);
                tempAppendParams.append("&")
                        .append("secret=")
                        .append(StringUtils.toLowerCase(MD5Utils.encode(config.getSecretKey() + appKey)));
            } else {
                tempAppendParams.append("&")
                        .append("secret=")
                        .append(StringUtils.toLowerCase(MD5Utils.encode(config.getSecretKey() + config.getApiKey())));
                // Installed packages are sent only on list requests, and only when the list is
                // non-empty.
                String tempInstalledPkgList = ZZHttpParameUtils.getInstalledAppPkgList(context);
                if (!TextUtils.isEmpty(tempInstalledPkgList)) {
                    tempAppendParams.append("&")
                            .append("package_name=")
                            .append(tempInstalledPkgList);
                }
                tempAppendParams.append("&")
                        .append("clienttype=")
                        .append("api");
                // ad_type is 2 only when config exists and its DSP type is 1; a null config or any
                // other type gives 3. DSP type 1 also selects banner rather than screen images in
                // the response entity.
                tempAppendParams.append("&")
                        .append("ad_type=")
                        .append((config == null || config.getDspType() != 1) ? 3 : 2);
                tempAppendParams.append("&")
                        .append("platform=")
                        .append("android");
                tempAppendParams.append("&")
                        .append("page=")
                        .append("1");
                tempAppendParams.append("&")
                        .append("page_size=")
                        .append("1");
            }

        } catch (Throwable e) {
            // Any Throwable is logged and swallowed, so callers always receive a buffer and never
            // an exception.
            LogUtils.u("DSP", "<DSP拉取>构造百度[百通]Dsp请求广告参数异常.", e);
        }
        return tempAppendParams;
    }

    /**
     * Matches only one exact DSP id string; null or any other id returns false.
     */
    public static boolean isCurrentDsp(String dspId) {
        if ("dsp_22450232".equals(dspId)) {
            return true;
        }
        return false;
    }
}
