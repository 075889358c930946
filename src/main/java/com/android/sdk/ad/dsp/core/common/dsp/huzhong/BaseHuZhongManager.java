/*
 * Builds and sends a GET ad request, then fills placeholder tokens in the returned ad's tracking
 * URLs. sendAdRequest appends the query string from createRequestParam to the given URL and sends
 * it with no headers through the shared request callback; the reply is parsed into a
 * HuZhongResponseEntity. The query carries slot, app and protocol fields, then a URL-encoded JSON
 * device object and, when a location is known, a JSON gps object. The handleMacroUrl overloads
 * rewrite tracking links in place with click coordinates, click id and creative size.
 */
package com.android.sdk.ad.dsp.core.common.dsp.huzhong;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.huzhong.response.HuZhongResponseEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 互众Dsp
 */

public abstract class BaseHuZhongManager extends BaseAdManager {
    /**
     * Sent as the v parameter only when the config enables second requests; otherwise the query
     * declares 1.2.2.
     */
    protected static final String PROTOCOL_VERSION_NAME = "1.4.1";

    @Override
    public void sendAdRequest(String url) {
        // The built query has no leading '?' or '&', so the url passed in must already end with a
        // separator for the first parameter to parse.
        StringBuffer param = createRequestParam(getContext(), mDspConfigInfoEntity);

        LogUtils.i("DSP", "<广告拉取>" + getDspName() + "DSP[" + (null != mDspConfigInfoEntity ? mDspConfigInfoEntity.getDspId() : "null") + "]广告请求链接[" + url + "], 参数::->" + StringUtils.toString(param));
        // The header map is null here because createRequestHeader returns null.
        ZZHttpRequestUtils.sendHttpRequestForGet(getContext(), createRequestHeader(), url + StringUtils.toString(param), null, false, mRequestCallback);
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        return new HuZhongResponseEntity();
    }

    /**
     * 创建请求参数
     */
    private StringBuffer createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        // Each block below catches its own exception, so a failure in one block still lets later
        // blocks append their parameters.
        StringBuffer param = new StringBuffer();

        try {
            param.append("ip").append("=").append(URLEncoder.encode("client", "UTF-8")).append("&");
            param.append("ua").append("=").append(URLEncoder.encode(StringUtils.toString(ZZHttpParameUtils.getUserAgent(context)), "UTF-8")).append("&");
            // Unlike the other fields, the slot id is not wrapped in StringUtils.toString. A null
            // id makes encode throw, which drops app_version, package_name, mimes and v, while
            // device and gps are still appended.
            param.append("si").append("=").append(URLEncoder.encode(dspConfigInfoEntity.getAdSoltId(), "UTF-8")).append("&");
            param.append("app_version").append("=").append(URLEncoder.encode(StringUtils.toString(dspConfigInfoEntity.getAppVersionName()), "UTF-8")).append("&");
            param.append("package_name").append("=").append(URLEncoder.encode(StringUtils.toString(dspConfigInfoEntity.getPackageName()), "UTF-8")).append("&");
            param.append("mimes").append("=").append(URLEncoder.encode("jpg,gif,png,webp,icon,txt,c", "UTF-8")).append("&");
            // v is the last field of this block and carries no trailing '&'. The device block adds
            // its own.
            param.append("v").append("=").append(URLEncoder.encode(dspConfigInfoEntity.isOpenSecondReq() ? PROTOCOL_VERSION_NAME : "1.2.2", "UTF-8"));
        } catch (Exception e) {
            LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数异常.", e);
        }

        // If any put throws, the object keeps the fields set before the failure and is still
        // encoded and sent.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("udid", ZZHttpParameUtils.getIMEI(context));
            deviceInfo.put("identify_type", "imei");
            deviceInfo.put("android_id",    ZZHttpParameUtils.getAndroidId(context));
            deviceInfo.put("mac",           ZZHttpParameUtils.getMacAddress(context));
            deviceInfo.put("vendor",        ZZHttpParameUtils.getSystemBrand());
            deviceInfo.put("model",         ZZHttpParameUtils.getSystemModel());
            // os is always sent as 1 on this platform.
            deviceInfo.put("os",            1);
            deviceInfo.put("os_version",   ZZHttpParameUtils.getSystemRelease());
            int networkType = ZZHttpParameUtils.getNetworkType(context);
            // Values 1 to 4 pass through unchanged and anything else falls back to 1. For example,
            // a type of 0 or 5 is sent as network=1.
            switch (networkType) { // 网络类型
                case 1:
                    networkType = 1;
                    break;
                case 2:
                    networkType = 2;
                    break;
                case 3:
                    networkType = 3;
                    break;
                case 4:
                    networkType = 4;
                    break;
                default:
                    networkType = 1;
                    break;
            }
            deviceInfo.put("network", networkType);

            // Only 1 to 3 pass through unchanged. Any other operator code, such as 0, is sent as
            // 1.
            int providerType = ZZHttpParameUtils.getProviderType(context);
            switch (providerType) {
                case 1:
                    providerType = 1;
                    break;
                case 2:
                    providerType = 2;
                    break;
                case 3:
                    providerType = 3;
                    break;
                default:
                    providerType = 1;
                    break;
            }
            deviceInfo.put("operator", providerType);
            deviceInfo.put("density", String.valueOf(ZZHttpParameUtils.getScreenDensity(context)));
            // A null or short size array gives 0 for the missing width or height instead of
            // failing.
            int[] size = ZZHttpParameUtils.getScreenSize(context);
            deviceInfo.put("width",  (null != size && size.length > 0 ? size[0] : 0));
            deviceInfo.put("height", (null != size && size.length > 1 ? size[1] : 0));
        } catch (Exception e) {
            LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数[设备信息]异常.", e);
        }

        try {
            param.append("&");
            param.append("device").append("=").append(URLEncoder.encode(StringUtils.toString(deviceInfo), "UTF-8"));
        } catch (Exception e) {
             LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数异常, 将设备信息写入请求参数异常.", e);
        }

        // Index 0 is sent as lng and index 1 as lat. With no location, or fewer than two values,
        // the query ends at the device field with no gps parameter.
        Double [] location = ZZHttpParameUtils.getLocation(getContext());
        if (null == location || location.length < 2) {
            return param;
        }

        JSONObject gps = new JSONObject();
        try {
            gps.put("lng",       location[0]);
            gps.put("lat",       location[1]);
            // The request time in epoch milliseconds is attached so the coordinates carry a time.
            gps.put("timestamp", System.currentTimeMillis());
        } catch (Exception e) {
            LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数异常, 设置位置信息参数异常.", e);
        }

        try {
            param.append("&");
            param.append("gps").append("=").append(URLEncoder.encode(StringUtils.toString(gps), "UTF-8"));
        } catch (Exception e) {
            LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数异常, 将位置信息写入请求参数异常.", e);
        }

        return param;
    }

    /**
     * 替换（下载|激活）事件上报链接宏
     */
    @Override
    public void handleMacroUrlForDown(ZZAdEntity adEntity) {
        if (null == adEntity) {
            return;
        }

        // The event time is reset to 0 before every download and install tracking list is
        // rewritten. Each list is changed in place through the list overload.
        adEntity.setEventTime(0L);
        handleMacroUrl(adEntity, adEntity.getEventStartDownloadUrlList());
        handleMacroUrl(adEntity, adEntity.getEventDownloadSuccessUrlList());
        handleMacroUrl(adEntity, adEntity.getEventDownloadFailUrlList());
        handleMacroUrl(adEntity, adEntity.getEventStartInstallUrlList());
        handleMacroUrl(adEntity, adEntity.getEventInstallSuccessUrlList());
        handleMacroUrl(adEntity, adEntity.getEventInstallFaildUrlList());
        handleMacroUrl(adEntity, adEntity.getEventActiveUrlList());
    }

    /**
     * 替换上报链接集合宏
     */
    @Override
    public List<String> handleMacroUrl(ZZAdEntity adEntity, List<String> urlList) {
        // The same list instance is returned, with its entries replaced in place. Null or empty
        // input comes back untouched.
        if (null == adEntity || null == urlList || urlList.isEmpty()) {
            return urlList;
        }

        String url = null;
        for (int index = 0; index < urlList.size(); index++) {
            url = urlList.get(index);
            // Empty entries are skipped and left as they are in the list.
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            urlList.set(index, handleMacroUrl(adEntity, url));
        }

        return urlList;
    }

    /**
     * 替换上报链接宏
     */
    @Override
    public String handleMacroUrl(ZZAdEntity adEntity, String url) {
        if (null == adEntity || TextUtils.isEmpty(url)) {
            return url;
        }

        try {
            Map<String, Integer> clickCoordinates = adEntity.getClickCoordinatesMap();
            // Coordinate tokens are filled only when the map has entries. A missing key becomes
            // the literal text "null", because String.valueOf receives a null Integer.
            if (null != clickCoordinates && !clickCoordinates.isEmpty()) {
                if (url.indexOf("__AZMX__") >= 0) {
                    url = url.replaceAll("__AZMX__", String.valueOf(clickCoordinates.get("DX_R")));
                }

                if (url.indexOf("__AZMY__") >= 0) {
                    url = url.replaceAll("__AZMY__", String.valueOf(clickCoordinates.get("DY_R")));
                }

                if (url.indexOf("__AZCX__") >= 0) {
                    url = url.replaceAll("__AZCX__", String.valueOf(clickCoordinates.get("UX_R")));
                }

                if (url.indexOf("__AZCY__") >= 0) {
                    url = url.replaceAll("__AZCY__", String.valueOf(clickCoordinates.get("UY_R")));
                }
            }

            // The click-id token stays in the URL when the ad has no click id.
            if (!TextUtils.isEmpty(adEntity.getDownClickId()) && url.indexOf("__CLICK_ID__") >= 0) {
                url = url.replaceAll("__CLICK_ID__", adEntity.getDownClickId());
            }

            // 广告缩小上报占位图片宽高
            if (url.indexOf("__WIDTH__") >= 0 || url.indexOf("__HEIGHT__") >= 0) {
                // The image size is used only when the zoom scale is strictly between 0 and 1. A
                // scale of 0.5 uses mImgWidth and mImgHeight, while a scale of 0 or 1 uses the
                // slot size.
                boolean isScale = adEntity.getWidthZoomScale() > 0 && adEntity.getWidthZoomScale() < 1.0f;
                int width = (isScale ? adEntity.mImgWidth : adEntity.mAdSlotWidth);
                int height = (isScale ? adEntity.mImgHeight : adEntity.mAdSlotHeight);

                // Both tokens are left in place when width is 0 or less. Height is replaced even
                // when it is 0.
                if (width > 0) {
                    url = url.replace("__WIDTH__", String.valueOf(width));
                    url = url.replace("__HEIGHT__", String.valueOf(height));
                }
            }

        } catch (Throwable t) {
            LogUtils.printStackTrace(t);
        }

        return url;
    }

    public static boolean isCurrentDsp(String dspId) {
        // True when either subclass accepts the id, so a caller can recognise every channel of
        // this exchange through the base class.
        return HuZhongGDTManager.isCurrentDsp(dspId) || HuZhongJHManager.isCurrentDsp(dspId);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        // No custom headers are sent with the ad request.
        return null;
    }

    @Override
    public String getDspName() {
        // Used as the label in request log lines. Each subclass overrides it with its channel
        // name.
        return "互众";
    }

}
