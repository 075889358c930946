/*
 * Builds and posts an ad request for one ad source, using the config held in the inherited
 * mDspConfigInfoEntity. sendAdRequest has createRequestParam fill an Ad360RequestEntity tree: app
 * info, a device with a single device-id entry, a single ad slot, and user, network and location
 * fields. These values come from the config and from ZZHttpParameUtils. The tree is turned into
 * JSON by Ad360RequestEntity.generateJsonObject, then stringified, logged and posted with the
 * inherited mRequestCallback. getResponseEntity hands out a new Ad360ResponseEntity on every call.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360;

import android.content.Context;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ad360.request.Ad360AdSlotEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ad360.request.Ad360AppEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ad360.request.Ad360DeviceEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ad360.request.Ad360DeviceIdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ad360.request.Ad360RequestEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ad360.response.Ad360ResponseEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.MD5Utils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Ad360Mananger extends BaseAdManager {


    @Override
    public void sendAdRequest(String url) {
        // The body string is built before logging, so the log line shows exactly what is posted.
        // When the config is null, createRequestParam returns null and that null is what reaches
        // StringUtils.toString.
        String adParameter = StringUtils.toString(createRequestParam(getContext(), mDspConfigInfoEntity));
        // The null check puts the text "null" in the log instead of dereferencing a missing
        // config.
        LogUtils.i("DSP",
                "<广告拉取>" + "360DSP[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() :
                        "null") + "]广告请求链接[" + url + "]" + ", 参数::->" + adParameter);
        // The header map passed here is the null from createRequestHeader, so this class supplies
        // no custom headers.
        ZZHttpRequestUtils.sendHttpRequestForPost(getContext(), createRequestHeader(), url, adParameter, mRequestCallback);
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        return new Ad360ResponseEntity();
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        // Returns null. No request headers are defined for this ad source.
        return null;
    }

    @Override
    public String getDspName() {
        return "360";
    }

    /**
     * Static, so it can be checked without an instance. The literal is the receiver of equals, so
     * a null id simply gives false, and the match is exact and case-sensitive.
     */
    public static boolean isCurrentDsp(String dspId) {
        return "dsp_21343060".equals(dspId);
    }

    /**
     * 创建请求广告参数
     */
    private static JSONObject createRequestParam(Context context, DspConfigInfoEntity mDspConfigInfoEntity) {
        // With no config there is nothing to describe, so it logs and returns null instead of
        // building an empty request.
        if (mDspConfigInfoEntity == null) {
            LogUtils.u("DSP", "<DSP拉取>创建360Dsp请求参数失败, Dsp配置信息对象为空.");
            return null;
        }

        Ad360RequestEntity requestEntity = new Ad360RequestEntity();
        // Both bid and uid are the lowercased MD5 of an identifier plus the package name plus
        // System.currentTimeMillis(), so both change on every request. Any Throwable thrown below
        // is logged and swallowed. Fields set before the failure are still serialized at the end,
        // so a half-built request can be sent.
        try {
            // Bid Request ID
            requestEntity.setBid(StringUtils.toLowerCase(MD5Utils.encode(ZZHttpParameUtils.getIMSI(context) +
                    mDspConfigInfoEntity.getPackageName() + System.currentTimeMillis())));

            //App Info[应用信息]
            Ad360AppEntity app = new Ad360AppEntity();
            // App name, package and version name are copied straight from the config.
            app.setAppName(mDspConfigInfoEntity.getAppName());
            app.setPackageName(mDspConfigInfoEntity.getPackageName());
            app.setAppVersion(mDspConfigInfoEntity.getAppVersionName());
            requestEntity.setApp(app);

            //Device Info[设备信息]
            Ad360DeviceEntity device = new Ad360DeviceEntity();
            Ad360DeviceIdEntity deviceId = new Ad360DeviceIdEntity();
            // The device id is lowercased before sending. Type and hash code are fixed constants,
            // and exactly one id entry goes into the list.
            deviceId.setDeviceId(StringUtils.toLowerCase(ZZHttpParameUtils.getDeviceId(context)));
            deviceId.setDeviceIdType(1);
            deviceId.setHashType(0);
            List<Ad360DeviceIdEntity> deviceIdList = new ArrayList<>();
            deviceIdList.add(deviceId);
            device.setDeviceIdList(deviceIdList);
            // OS type is the constant 2 for every request.
            device.setOsType(2);
            device.setOsVersion(ZZHttpParameUtils.getSystemRelease());
            device.setBrand(ZZHttpParameUtils.getSystemBrand());
            device.setModel(ZZHttpParameUtils.getSystemModel());
            // isPhone true gives device type 2, otherwise 1.
            device.setDeviceType(ZZHttpParameUtils.isPhone(context) ? 2 : 1);
            // Index 0 is taken as width and index 1 as height. An array shorter than two throws
            // into the catch before the device is attached.
            int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
            device.setScreenWidth(screenSize[0]);
            device.setScreenHeight(screenSize[1]);
            device.setScreenDensity(ZZHttpParameUtils.getScreenDensity(context));
            // Landscape gives orientation 2, any other orientation gives 1.
            device.setScreenOrientation(ZZHttpParameUtils.isOrientationLandscape(context) ? 2 : 1);
            // Provider types 1, 2 and 3 each map to their own fixed carrier id, and any other
            // value, for example 0, sends carrier 0.
            int networkOperatorId = ZZHttpParameUtils.getProviderType(context);
            if (networkOperatorId == 1) {//中国移动
                device.setCarrierId(70120);
            } else if (networkOperatorId == 2) {//中国联通
                device.setCarrierId(70123);
            } else if (networkOperatorId == 3) {//中国电信
                device.setCarrierId(70121);
            } else {
                device.setCarrierId(0);
            }
            // The device is attached only after all its fields are set. A failure above leaves the
            // request with no device, and the "device" key is then left out of the JSON.
            requestEntity.setDevice(device);

            //Adspace Infos[广告位信息]
            List<Ad360AdSlotEntity> adspaceList = new ArrayList<>();
            Ad360AdSlotEntity adspace = new Ad360AdSlotEntity();
            adspace.setAdspaceId(mDspConfigInfoEntity.getAdSoltId());
            // The config ad type is converted by convAdsTypeForDspConfigInfo. For example, config
            // type 3 becomes slot type 6.
            adspace.setAdspaceType(Ad360AdSlotEntity.convAdsTypeForDspConfigInfo(mDspConfigInfoEntity.getDspType()));
            // Config type 1 gives position 1, and every other type gives 2.
            adspace.setAdspacePosition(mDspConfigInfoEntity.getDspType() == 1 ? 1 : 2);
            adspace.setAllowedHtml(false);
            // Size is fixed at 720x360 whatever the screen. The slot also asks for one impression
            // and disallows HTML.
            adspace.setWidth(720);
            adspace.setHeight(360);
            adspace.setImpressionNum(1);
            adspaceList.add(adspace);
            requestEntity.setAdspaceList(adspaceList);

            //Uid
            requestEntity.setUid(StringUtils.toLowerCase(MD5Utils.encode(ZZHttpParameUtils.getIMEI(context) + mDspConfigInfoEntity.getPackageName() + ".AppMain" +
                    System.currentTimeMillis())));
            requestEntity.setIp(ZZHttpParameUtils.getIP());
            requestEntity.setUserAgent(ZZHttpParameUtils.getUserAgent(context));
            // Network types 1 to 4 pass through unchanged, and anything else, for example 5 or -1,
            // is sent as 0.
            int netType = ZZHttpParameUtils.getNetworkType(context);
            if (netType == 1) {
                requestEntity.setNetworkType(1);
            } else if (netType == 2) {
                requestEntity.setNetworkType(2);
            } else if (netType == 3) {
                requestEntity.setNetworkType(3);
            } else if (netType == 4) {
                requestEntity.setNetworkType(4);
            } else {
                requestEntity.setNetworkType(0);
            }
            Double[] location = ZZHttpParameUtils.getLocation(context);
            // Location is set only for a non-null array with at least two entries, longitude
            // first. Otherwise both stay at their 0.0 defaults and are still serialized as 0.
            if (location != null && location.length >= 2) {
                requestEntity.setLongitude(location[0].doubleValue());
                requestEntity.setLatitude(location[1].doubleValue());
            }
        } catch (Throwable t) {
            LogUtils.u("DSP", "<DSP拉取>构造360Dsp请求广告参数异常.", t);
        }

        // Runs even after a caught failure, serializing whatever was filled in.
        return Ad360RequestEntity.generateJsonObject(requestEntity);

    }

}
