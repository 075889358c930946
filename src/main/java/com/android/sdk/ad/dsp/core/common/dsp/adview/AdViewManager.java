/*
 * Requests ads from the AdView DSP and fixes up their tracking URLs. sendAdRequest builds a GET
 * query string from the current DSP config and device values, sends it with the shared
 * mRequestCallback, and getResponseEntity supplies the AdViewResponseEntity that the response is
 * parsed into. The macro methods then rewrite placeholder tokens in tracking URLs, using the click
 * coordinates and click id stored on a ZZAdEntity. The list variant changes the caller's list in
 * place.
 */
package com.android.sdk.ad.dsp.core.common.dsp.adview;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.adview.response.AdViewResponseEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.MD5Utils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewManager extends BaseAdManager {

    /**
     * The id is matched exactly against a single fixed string, so any other DSP id, or null, gives
     * false.
     */
    public static boolean isCurrentDsp(String dspId) {
        return "dsp_25919584".equals(dspId);
    }

    @Override
    public String getDspName() {
        return "AdView";
    }

    @Override
    public void sendAdRequest(String url) {
        // The query string starts with "?", so the url in the config must not already contain a
        // query.
        String requestParam = StringUtils.toString(createRequestParam(getContext(), mDspConfigInfoEntity));
        LogUtils.i("DSP", "<广告拉取>" + getDspName() + " DSP[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null") + "]" + "广告请求链接[" + url + "], 参数::->" + requestParam);
        // The headers send an empty Accept-Encoding value.
        ZZHttpRequestUtils.sendHttpRequestForGet(getContext(), createRequestHeader(), url + requestParam, null, false, mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "");
        return headers;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        return new AdViewResponseEntity();
    }

    /**
     * Builds the whole query in a fixed order: n and appid, the slot-dependent pt/w/h, feature
     * flags, device and network fields, package, time and token. If any step throws, the catch
     * below keeps whatever was appended up to that point; a null config, for example, gives just
     * "?n=1&appid=".
     */
    private StringBuffer createRequestParam(Context context, DspConfigInfoEntity dspConfigInfo) {
        StringBuffer requestParam = new StringBuffer();

        try {
            // The timestamp is read once so that the time parameter and the token hash use the
            // same value.
            long timestamp = System.currentTimeMillis();//当前时间戳, 毫秒
            requestParam.append("?");
            requestParam.append("n=");
            requestParam.append(1);
            requestParam.append("&");
            requestParam.append("appid=");
            requestParam.append(dspConfigInfo.getDspAppId());

            int pt, w, h;
            // dspType picks the placement code and size. For example, type 2 appends
            // "&pt=1&w=600&h=500", and type 3 appends "&pt=4&w=480&h=800".
            switch (dspConfigInfo.getDspType()) {
                case 1:
                    pt = 0;
                    w = 640;
                    h = 100;
                    break;

                case 2:
                    pt = 1;
                    w = 600;
                    h = 500;
                    break;

                case 3:
                    pt = 4;
                    w = 480;
                    h = 800;
                    break;

                // Only unknown types send posId, placed before pt, and they use pt=6 with a size
                // of 0×0.
                default:
                    requestParam.append("&");
                    requestParam.append("posId=");
                    requestParam.append(dspConfigInfo.getAdSoltId());

                    pt = 6;
                    w = 0;
                    h = 0;
                    break;
            }

            requestParam.append("&");
            requestParam.append("pt=");
            requestParam.append(pt);

            requestParam.append("&");
            requestParam.append("w=");
            requestParam.append(w);
            requestParam.append("&");
            requestParam.append("h=");
            requestParam.append(h);

            requestParam.append("&");
            requestParam.append("html5=");
            requestParam.append(0);

            requestParam.append("&");
            requestParam.append("supmacro=");
            requestParam.append(1);

            requestParam.append("&");
            requestParam.append("supGdtUrl=");
            // supGdtUrl is 1 only when the config has second requests turned on.
            requestParam.append(dspConfigInfo.isOpenSecondReq() ? 1 : 0);

            requestParam.append("&");
            requestParam.append("ip=");
            requestParam.append(ZZHttpParameUtils.getIP());

            requestParam.append("&");
            requestParam.append("os=");
            requestParam.append(0);

            requestParam.append("&");
            requestParam.append("bdr=");
            // Release, model, brand and user agent are URL-encoded. The identifier fields and the
            // package name further down are appended as they are.
            requestParam.append(encodeParam(ZZHttpParameUtils.getSystemRelease()));

            requestParam.append("&");
            requestParam.append("tp=");
            requestParam.append(encodeParam(ZZHttpParameUtils.getSystemModel()));

            requestParam.append("&");
            requestParam.append("brd=");
            requestParam.append(encodeParam(ZZHttpParameUtils.getSystemBrand()));

            // The first two entries of the returned array are sent as sw and sh.
            int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
            requestParam.append("&");
            requestParam.append("sw=");
            requestParam.append(screenSize[0]);
            requestParam.append("&");
            requestParam.append("sh=");
            requestParam.append(screenSize[1]);

            requestParam.append("&");
            requestParam.append("deny=");
            requestParam.append(ZZHttpParameUtils.getScreenDensity(context));

            requestParam.append("&");
            requestParam.append("andt=");
            requestParam.append(0);

            String imei = ZZHttpParameUtils.getIMEI(context);
            requestParam.append("&");
            requestParam.append("sn=");
            requestParam.append(imei);

            requestParam.append("&");
            requestParam.append("mc=");
            requestParam.append(ZZHttpParameUtils.getMacAddress(context));

            requestParam.append("&");
            requestParam.append("andid=");
            requestParam.append(ZZHttpParameUtils.getAndroidId(context));

            // Network codes 1 to 4 map to wifi, 2g, 3g and 4g. Any other code leaves the string
            // empty, and nt is then left out of the query.
            String networkTypeStr = "";
            switch (ZZHttpParameUtils.getNetworkType(context)) {
                case 1:
                    networkTypeStr = "wifi";
                    break;

                case 2:
                    networkTypeStr = "2g";
                    break;

                case 3:
                    networkTypeStr = "3g";
                    break;

                case 4:
                    networkTypeStr = "4g";
                    break;
            }

            if (!TextUtils.isEmpty(networkTypeStr)) {
                requestParam.append("&");
                requestParam.append("nt=");
                requestParam.append(networkTypeStr);
            }

            String imsi = ZZHttpParameUtils.getIMSI(context);
            String nop = "";
            // nop is the first five characters of the IMSI; "123456789012345" gives "12345". An
            // IMSI that is missing or shorter than five characters gives an empty nop, but imsi is
            // still appended as returned.
            if (!TextUtils.isEmpty(imsi) && imsi.length() >= 5) {
                nop = imsi.substring(0, 5);
            }

            requestParam.append("&");
            requestParam.append("nop=");
            requestParam.append(nop);

            requestParam.append("&");
            requestParam.append("imsi=");
            requestParam.append(imsi);

            requestParam.append("&");
            requestParam.append("tab=");
            requestParam.append(0);

            requestParam.append("&");
            requestParam.append("ua=");
            requestParam.append(encodeParam(ZZHttpParameUtils.getUserAgent(context)));

            requestParam.append("&");
            requestParam.append("tm=");
            requestParam.append(0);

            requestParam.append("&");
            requestParam.append("pack=");
            requestParam.append(dspConfigInfo.getPackageName());

            requestParam.append("&");
            requestParam.append("time=");
            requestParam.append(timestamp);

            requestParam.append("&");
            requestParam.append("token=");
            // The token is the MD5 of appId + IMEI + "0" + nop + packageName + timestamp +
            // secretKey, joined in that order. It uses the same nop and timestamp that were sent
            // in the query, and the IMEI is read again here rather than taken from the imei
            // variable.
            requestParam.append(MD5Utils.encode(new StringBuilder()
                    .append(dspConfigInfo.getDspAppId())
                    .append(ZZHttpParameUtils.getIMEI(context))
                    .append("0")
                    .append(nop)
                    .append(dspConfigInfo.getPackageName())
                    .append(timestamp)
                    .append(dspConfigInfo.getSecretKey())
                    .toString()));

        } catch (Throwable t) {
            // Any exception is logged and swallowed, and the partial query built so far is still
            // returned and sent.
            LogUtils.u("DSP", "<DSP拉取>构造AdView Dsp请求广告参数异常.", t);
        }

        return requestParam;
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. An unsupported
     * charset is thrown to the caller, where the catch in createRequestParam handles it.
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**** 处理宏定义开始 **/

    @Override
    public void handleMacroUrlForDown(ZZAdEntity byZZAdEntity) {
        if (byZZAdEntity == null) {
            return;
        }

        // Resets the entity's event time to 0 before the download, install and active tracking
        // lists are rewritten.
        byZZAdEntity.setEventTime(0L);
        handleMacroUrl(byZZAdEntity, byZZAdEntity.getEventStartDownloadUrlList());
        handleMacroUrl(byZZAdEntity, byZZAdEntity.getEventDownloadSuccessUrlList());
        handleMacroUrl(byZZAdEntity, byZZAdEntity.getEventDownloadFailUrlList());
        handleMacroUrl(byZZAdEntity, byZZAdEntity.getEventStartInstallUrlList());
        handleMacroUrl(byZZAdEntity, byZZAdEntity.getEventInstallSuccessUrlList());
        handleMacroUrl(byZZAdEntity, byZZAdEntity.getEventInstallFaildUrlList());
        handleMacroUrl(byZZAdEntity, byZZAdEntity.getEventActiveUrlList());
    }

    @Override
    public List<String> handleMacroUrl(ZZAdEntity byZZAdEntity, List<String> byUrlList) {
        // A null entity or a null or empty list comes back unchanged, as the same reference.
        if (byZZAdEntity == null || byUrlList == null || byUrlList.isEmpty()) {
            return byUrlList;
        }

        for (int i = 0; i < byUrlList.size(); i++) {
            String url = byUrlList.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            // Each non-empty entry is replaced in the caller's list, so the returned list is the
            // same object as the argument.
            byUrlList.set(i, handleMacroUrl(byZZAdEntity, url));
        }

        return byUrlList;
    }

    @Override
    public String handleMacroUrl(ZZAdEntity byZZAdEntity, String byUrl) {
        // A null entity or an empty URL is returned as given.
        if (byZZAdEntity == null || TextUtils.isEmpty(byUrl)) {
            return byUrl;
        }

        try {
            Map<String, Integer> clickCoordinatesMap = byZZAdEntity.getClickCoordinatesMap();
            // Coordinate tokens are only replaced when the map has entries. Each token maps to its
            // own key, such as __DOWN_X_A__ → DX_A and __DOWN_X__ → DX_R, and a missing key puts
            // the text "null" into the URL. No token is a substring of another, so the order of
            // replacements does not change the result.
            if (clickCoordinatesMap != null && !clickCoordinatesMap.isEmpty()) {
                if (byUrl.indexOf("__DOWN_X_A__") >= 0) {
                    byUrl = byUrl.replaceAll("__DOWN_X_A__", String.valueOf(clickCoordinatesMap.get("DX_A")));
                }
                if (byUrl.indexOf("__DOWN_Y_A__") >= 0) {
                    byUrl = byUrl.replaceAll("__DOWN_Y_A__", String.valueOf(clickCoordinatesMap.get("DY_A")));
                }
                if (byUrl.indexOf("__UP_X_A__") >= 0) {
                    byUrl = byUrl.replaceAll("__UP_X_A__", String.valueOf(clickCoordinatesMap.get("UX_A")));
                }
                if (byUrl.indexOf("__UP_Y_A__") >= 0) {
                    byUrl = byUrl.replaceAll("__UP_Y_A__", String.valueOf(clickCoordinatesMap.get("UY_A")));
                }
                if (byUrl.indexOf("__DOWN_X__") >= 0) {
                    byUrl = byUrl.replaceAll("__DOWN_X__", String.valueOf(clickCoordinatesMap.get("DX_R")));
                }
                if (byUrl.indexOf("__DOWN_Y__") >= 0) {
                    byUrl = byUrl.replaceAll("__DOWN_Y__", String.valueOf(clickCoordinatesMap.get("DY_R")));
                }
                if (byUrl.indexOf("__UP_X__") >= 0) {
                    byUrl = byUrl.replaceAll("__UP_X__", String.valueOf(clickCoordinatesMap.get("UX_R")));
                }
                if (byUrl.indexOf("__UP_Y__") >= 0) {
                    byUrl = byUrl.replaceAll("__UP_Y__", String.valueOf(clickCoordinatesMap.get("UY_R")));
                }
            }

            // __CLICK_ID__ is only replaced when the entity has a non-empty click id; otherwise
            // the token stays in the URL.
            if (!TextUtils.isEmpty(byZZAdEntity.getDownClickId()) && byUrl.indexOf("__CLICK_ID__") >= 0) {
                byUrl = byUrl.replaceAll("__CLICK_ID__", byZZAdEntity.getDownClickId());
            }
        } catch (Throwable t) {
            // On an exception, the URL is returned with only the replacements made before it.
            LogUtils.printStackTrace(t);
        }

        return byUrl;
    }

    /**** 处理宏定义结束 **/
}
