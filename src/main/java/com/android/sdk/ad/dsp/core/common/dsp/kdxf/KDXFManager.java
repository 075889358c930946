/*
 * Builds one ad request for the DSP that isCurrentDsp recognises, sends it, and later fills
 * click-coordinate placeholders in the tracking URLs of the ads it returns. sendAdRequest calls
 * createRequestParam. That method reads device facts through ZZHttpParameUtils and slot settings
 * from mDspConfigInfoEntity into a KDXFRequestEntity, then serializes it with generateJsonObject.
 * The JSON text is posted with the protocol headers from createRequestHeader, and the result goes
 * to mRequestCallback. The handleMacroUrl overloads work on a ZZAdEntity whose coordinate map has
 * been filled by a click.
 */
package com.android.sdk.ad.dsp.core.common.dsp.kdxf;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.kdxf.request.KDXFRequestEntity;
import com.android.sdk.ad.dsp.core.common.dsp.kdxf.response.KDXFResponseEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KDXFManager extends BaseAdManager {
    /**
     * Sent as the value of the X-protocol-ver header in createRequestHeader.
     */
    private static final String PROTOCOL_VERSION_NAME = "2.0";

    @Override
    public String getDspName() {
        return "科大讯飞";
    }

    @Override
    public void sendAdRequest(final String requestLink) {
        // The config is passed on unchecked and read inside createRequestParam's try block. A null
        // config therefore ends in a caught exception, and the body holds only the zero-valued
        // numeric fields.
        JSONObject jsonObject = KDXFManager.createRequestParam(getContext(), mDspConfigInfoEntity);
        String requestParam = StringUtils.toString(jsonObject);
        // This null check only protects the log line.
        LogUtils.i("DSP", "<广告拉取>科大讯飞Dsp[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null") + "]广告请求链接[" + requestLink + "], 参数::->" + requestParam);

        // The JSON text is the POST body, and the outcome is delivered to mRequestCallback rather
        // than returned.
        ZZHttpRequestUtils.sendHttpRequestForPost(getContext(), createRequestHeader(), requestLink, requestParam, mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        // Each call builds a new map, so a caller that changes it does not affect later requests.
        HashMap<String, String> map = new HashMap<>();
        map.put("X-protocol-ver", PROTOCOL_VERSION_NAME);
        map.put("Accept-Charset", "utf-8");
        return map;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        // Returns a new instance on every call, so no response object is shared between requests.
        return new KDXFResponseEntity();
    }

    /**
     * 组装拉取科大讯飞Dsp的参数
     */
    private static JSONObject createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        // Created before the try block, so fields set before any exception are still serialized at
        // the end.
        KDXFRequestEntity kdxfRequestEntity = new KDXFRequestEntity();
        try {
            // 广告单元ID
            kdxfRequestEntity.setAdUnitId(dspConfigInfoEntity.getAdSoltId());
            // 请求广告素材类型
            kdxfRequestEntity.setTramaterialType("htmlorjson");
            // 是否支持响应deeplink链接
            kdxfRequestEntity.setIsSupportDeeplink(1);
            // 设置设备类型(0:手机, 1:平板)
            kdxfRequestEntity.setDeviceType(ZZHttpParameUtils.isPhone(context) ? 0 : 1);
            // 操作系统
            kdxfRequestEntity.setOs("Android");
            // 操作系统版本
            kdxfRequestEntity.setOsVersion(ZZHttpParameUtils.getSystemRelease());
            // 安卓设备ID
            kdxfRequestEntity.setAndroidId(ZZHttpParameUtils.getAndroidId(context));
            // 国际唯一设备标识符
            kdxfRequestEntity.setImei(ZZHttpParameUtils.getIMEI(context));
            // mac地址
            kdxfRequestEntity.setMac(ZZHttpParameUtils.getMacAddress(context));
            // Android设备密度
            kdxfRequestEntity.setDensity(String.valueOf(ZZHttpParameUtils.getScreenDensityDpi(context)));
            // 运营商标识
            kdxfRequestEntity.setOperator(ZZHttpParameUtils.getSimOperator(context));
            // 设备接入网络类型 0: 未知, 1: 有线网络, 2: WIFI, 3: 蜂窝网络未知, 4: 2G, 5: 3G, 6: 4G
            switch (ZZHttpParameUtils.getNetworkType(context)) {
                // Maps the helper's network code to the request's own coding: 1→2, 2→4, 3→5, 4→6,
                // 5→1, and anything else→0. For example, a helper value of 3 is sent as net 5.
                case 2:
                    kdxfRequestEntity.setNet(4);
                    break;
                case 3:
                    kdxfRequestEntity.setNet(5);
                    break;
                case 4:
                    kdxfRequestEntity.setNet(6);
                    break;
                case 1:
                    kdxfRequestEntity.setNet(2);
                    break;
                case 5:
                    kdxfRequestEntity.setNet(1);
                    break;
                default:
                    kdxfRequestEntity.setNet(0);
                    break;
            }
            // 设备当前IP地址
            kdxfRequestEntity.setIp(ZZHttpParameUtils.getIP());
            // User Agent
            kdxfRequestEntity.setUA(ZZHttpParameUtils.getUserAgent(context));
            // 科大讯飞Dsp发送广告请求时的时间戳(毫秒)
            kdxfRequestEntity.setTs(System.currentTimeMillis());
            // 屏幕宽度和高度
            int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
            // 广告宽度和高度
            switch (dspConfigInfoEntity.getDspType()) {
                // Ad size depends on the config's dsp type: 1→600×150, 2→500×500, 3→screen size,
                // 4→500×150. Any other type leaves adW and adH null, and Android's JSONObject.put
                // drops a null value, so no adw/adh keys are written.
                case 1:
                    kdxfRequestEntity.setAdW("600");
                    kdxfRequestEntity.setAdH("150");
                    break;
                case 2:
                    kdxfRequestEntity.setAdW("500");
                    kdxfRequestEntity.setAdH("500");
                    break;
                case 3:
                    kdxfRequestEntity.setAdW(String.valueOf(screenSize[0]));
                    kdxfRequestEntity.setAdH(String.valueOf(screenSize[1]));
                    break;
                case 4:
                    kdxfRequestEntity.setAdW("500");
                    kdxfRequestEntity.setAdH("150");
                    break;
                default:
                    break;
            }
            // 屏幕宽度和高度
            kdxfRequestEntity.setDvW(String.valueOf(screenSize[0]));
            kdxfRequestEntity.setDvH(String.valueOf(screenSize[1]));
            // 屏幕方向(0:竖屏, 1:横屏)
            kdxfRequestEntity.setOrientation(ZZHttpParameUtils.isOrientationLandscape(context) ? "1" : "0");
            // 设备制造商
            kdxfRequestEntity.setVendor(ZZHttpParameUtils.getManufacture());
            // 设备型号
            kdxfRequestEntity.setModel(ZZHttpParameUtils.getSystemModel());
            // 语言地区
            kdxfRequestEntity.setLan(ZZHttpParameUtils.getLanguageArea(context));
            // 经纬度
            Double[] locationArr = ZZHttpParameUtils.getLocation(context);
            // Geo is set only when there are at least two entries, joined as "a, b"; for example
            // 30.5 and 114.3 become "30.5, 114.3". Otherwise it stays null and generateJsonObject
            // leaves out the geo key.
            if (locationArr != null && locationArr.length >= 2) {
                kdxfRequestEntity.setGeo(locationArr[0] + ", " + locationArr[1]);
            }
            // WIFI接入点
            kdxfRequestEntity.setSsId("");
            // 开机参数(0:进应用，1:开机)
            kdxfRequestEntity.setIsBoot(0);
            // 批量请求记录数量
            kdxfRequestEntity.setBatchCnt("1");
            // 基站参数
            kdxfRequestEntity.setCsInfo(null);
            // appid
            kdxfRequestEntity.setAppId(dspConfigInfoEntity.getDspAppId());
            // appname
            kdxfRequestEntity.setAppName(dspConfigInfoEntity.getAppName());
            // 包名
            kdxfRequestEntity.setPackageName(dspConfigInfoEntity.getPackageName());
        } catch (Throwable e) {
            // Throwable is caught, so a failing helper, a null config or a short screen-size array
            // only cuts the request short. Fields from the failing step onward keep their
            // defaults.
            LogUtils.u("DSP", "<DSP拉取>构造科大讯飞Dsp请求广告参数异常.", e);
        }
        return KDXFRequestEntity.generateJsonObject(kdxfRequestEntity);
    }

    @Override
    public void handleMacroUrlForDown(ZZAdEntity adEntity) {
        if (adEntity == null) {
            return;
        }
        // The event time is reset to 0 before the download and install tracking lists are
        // rewritten.
        adEntity.setEventTime(0L);
        // 处理点击坐标
        handleMacroUrl(adEntity, adEntity.getEventStartDownloadUrlList());
        // The list overload rewrites each list in place with List.set, so every list returned by
        // these getters must be mutable.
        handleMacroUrl(adEntity, adEntity.getEventDownloadSuccessUrlList());
        handleMacroUrl(adEntity, adEntity.getEventDownloadFailUrlList());
        handleMacroUrl(adEntity, adEntity.getEventStartInstallUrlList());
        handleMacroUrl(adEntity, adEntity.getEventInstallSuccessUrlList());
        handleMacroUrl(adEntity, adEntity.getEventInstallFaildUrlList());
        handleMacroUrl(adEntity, adEntity.getEventActiveUrlList());
    }

    @Override
    public List<String> handleMacroUrl(ZZAdEntity adEntity, List<String> oldUrlList) {
        // Null or empty input comes back exactly as given.
        if (adEntity == null || oldUrlList == null || oldUrlList.isEmpty()) {
            return oldUrlList;
        }
        int len = oldUrlList.size();
        // Entries are replaced by index and null or empty strings are skipped, so the caller's own
        // list object is changed and also returned. An unmodifiable list makes set throw
        // UnsupportedOperationException, which is not caught here.
        for (int i = 0; i < len; i++) {
            String item = oldUrlList.get(i);
            if (!TextUtils.isEmpty(item)) {
                oldUrlList.set(i, handleMacroUrl(adEntity, item));
            }
        }
        return oldUrlList;
    }

    @Override
    public String handleMacroUrl(ZZAdEntity adEntity, String oldUrl) {
        if (adEntity == null || TextUtils.isEmpty(oldUrl)) {
            return oldUrl;
        }
        try {
            // 处理点击坐标
            Map<String, Integer> clickCoordinatesMap = adEntity.getClickCoordinatesMap();
            // Without recorded click coordinates, the URL comes back untouched with its
            // placeholders still in it.
            if (clickCoordinatesMap == null || clickCoordinatesMap.isEmpty()) {
                return oldUrl;
            }
            // Each placeholder is replaced at every occurrence: DOWN_X from DX_R, DOWN_Y from
            // DY_R, UP_X from UX_R and UP_Y from UY_R. For example, "x=IT_CLK_PNT_DOWN_X" with
            // DX_R = 120 becomes "x=120". A missing key gives the text "null", since
            // String.valueOf(Object) receives a null Integer.
            if (oldUrl.indexOf("IT_CLK_PNT_DOWN_X") >= 0) {
                oldUrl = oldUrl.replace("IT_CLK_PNT_DOWN_X", String.valueOf(clickCoordinatesMap.get("DX_R")));
            }
            if (oldUrl.indexOf("IT_CLK_PNT_DOWN_Y") >= 0) {
                oldUrl = oldUrl.replace("IT_CLK_PNT_DOWN_Y", String.valueOf(clickCoordinatesMap.get("DY_R")));
            }
            if (oldUrl.indexOf("IT_CLK_PNT_UP_X") >= 0) {
                oldUrl = oldUrl.replace("IT_CLK_PNT_UP_X", String.valueOf(clickCoordinatesMap.get("UX_R")));
            }
            if (oldUrl.indexOf("IT_CLK_PNT_UP_Y") >= 0) {
                oldUrl = oldUrl.replace("IT_CLK_PNT_UP_Y", String.valueOf(clickCoordinatesMap.get("UY_R")));
            }
        } catch (Throwable e) {
            // On failure, the URL is returned with whatever replacements were already made.
            LogUtils.printStackTrace(e);
        }
        return oldUrl;
    }

    /**
     * 判断当前Dsp是不是科大讯飞
     */
    public static boolean isCurrentDsp(String dspId) {
        // An exact, case-sensitive match on the DSP id; a null id gives false.
        return "dsp_27040896".equals(dspId);
    }
}
