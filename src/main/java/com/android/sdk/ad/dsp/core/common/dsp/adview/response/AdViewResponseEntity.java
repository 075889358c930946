/*
 * Reads an AdView response (status code, message and ad array) and turns each ad into the SDK's
 * common ZZAdEntity. parseJsonObject must run first to fill mAdInfoList, and
 * generateZZAdEntityList then maps each AdViewAdInfoEntity in turn. For each ad it takes native or
 * plain fields by creative type, parses the size text, maps the action and creative types, and
 * copies the tracking URL lists that AdViewAdInfoEntity has already prepared. The DSP
 * configuration passed in is attached to every generated entity.
 */
package com.android.sdk.ad.dsp.core.common.dsp.adview.response;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdViewResponseEntity extends BaseResponseEntity {

    //返回成功
    private static final int RESPONSE_SUCCESS = 1;

    //资源码（1-成功，其他-失败）
    private int mRes;

    //返回失败时提示信息
    private String mMessage;

    //广告信息列表
    private List<AdViewAdInfoEntity> mAdInfoList;

    /**
     * 获取广告信息列表
     */
    public List<AdViewAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    /**
     * 设置广告信息列表
     */
    public void setAdInfoList(List<AdViewAdInfoEntity> adInfoList) {
        this.mAdInfoList = adInfoList;
    }

    /**
     * 解析JSON对象
     */
    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // A missing "res" gives 0, which counts as failure.
        mRes = jsonObject.optInt("res", 0);
        mMessage = JSONUtils.optString(jsonObject, "mg");
        // Ads are parsed even when res is not 1; the failure is only logged, so a failed response
        // that contains ads still produces entities.
        if(jsonObject.has("ad")){
            setAdInfoList(AdViewAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("ad")));
        }

        if(mRes != RESPONSE_SUCCESS){
            LogUtils.u("DSP", "<DSP拉取>解析AdView响应广告数据失败, 下行返回失败(res != 1), 原因:" + mMessage);
        }
    }

    /**
     * 根据广告请求时缓存的Dsp配置信息和广告响应对象, 生成ZZAdEntity队列
     */
    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspObj) {
        // Returns null, not an empty list, when the config is missing or there are no ads.
        if(dspObj == null){
            LogUtils.e("DSP", "<DSP拉取>根据AdView广告响应对象生成ZZAdEntity对象失败, Dsp配置信息对象[" + dspObj
                    + "]为空.");
            return null;
        }
        if(mAdInfoList == null || mAdInfoList.isEmpty()){
            LogUtils.e("DSP", "<DSP拉取>根据AdView广告响应对象生成ZZAdEntity对象失败, 广告信息列表为空.");
            return null;
        }
        List<ZZAdEntity> resultList = new ArrayList<>();
        ZZAdEntity zzAdEntity;
        for (AdViewAdInfoEntity adInfo : mAdInfoList) {
            // Ads that fail to build are skipped, so the result can be shorter than the ad list.
            zzAdEntity = generateZZAdEntity(context, adInfo, dspObj);
            if (zzAdEntity != null) {
                resultList.add(zzAdEntity);
            }
        }
        return resultList;
    }

    /**
     * 根据AdView广告请求时缓存的DSP信息和AdView广告响应对象, 生成 ZZAdEntity 对象
     */
    private static ZZAdEntity generateZZAdEntity(Context context, AdViewAdInfoEntity adInfo, DspConfigInfoEntity dspObj) {
        if (adInfo == null || dspObj == null) {
            LogUtils.e("DSP", "<DSP拉取>根据AdView响应广告对象生成ZZAdEntity对象失败, AdView广告信息对象[" + adInfo
                    + "]或Dsp配置信息对象[" + dspObj + "]为空.");
            return null;
        }
        ZZAdEntity zzAdEntity = new ZZAdEntity();

        //动作类型
        zzAdEntity.setActionType(getActionType(adInfo.getActionType(), adInfo.getAlType()));

        // Native ads take their texts and images only from the native block, so if that block is
        // null the title, description, icon and image stay unset.
        if(adInfo.getCreativeType() == AdViewAdInfoEntity.CREATIVE_TYPE_NATIVE){
            //原生类广告信息
            AdViewNativeEntity nativeObj = adInfo.getNative();
            if(nativeObj != null){
                zzAdEntity.setTitle(nativeObj.getTitle());
                zzAdEntity.setDesc(nativeObj.getDesc());
                // A missing icon becomes an empty string rather than null.
                zzAdEntity.setIconUrl(nativeObj.getIcon() != null ? nativeObj.getIcon().getUrl() : "");
                //取第一张原生图片
                AdViewImageEntity rawImg = nativeObj.getImageList() == null || nativeObj.getImageList().isEmpty() ?
                        null : nativeObj.getImageList().get(0);
                zzAdEntity.setImgUrl(rawImg != null ? rawImg.getUrl() : "");
            }
        }else{
            //其他类广告信息
            zzAdEntity.setTitle(adInfo.getTitle());
            zzAdEntity.setDesc(adInfo.getContent());
            zzAdEntity.setIconUrl(adInfo.getIconUrl());
            // Only the first picture URL is used, and an absent or empty list gives an empty
            // string.
            zzAdEntity.setImgUrl(adInfo.getPicUrlList() == null || adInfo.getPicUrlList().isEmpty() ? "" : adInfo.getPicUrlList().get(0));
        }

        //广告宽高信息
        String sizeStr = StringUtils.toLowerCase(adInfo.getSize());
        if (!TextUtils.isEmpty(sizeStr) && sizeStr.indexOf("x") > 0) {
            String[] sizeData = sizeStr.split("x");
            zzAdEntity.setWidth(sizeData.length > 0 ? StringUtils.toInteger(sizeData[0], 0) : 0);
            zzAdEntity.setHeight(sizeData.length > 1 ? StringUtils.toInteger(sizeData[1], 0) : 0);
        }

        //Html广告使用到的Html代码
        zzAdEntity.setHtml(adInfo.getHtmlCode());

        //下载详情、深度链接地址
        zzAdEntity.setDetailUrl(adInfo.getDetailUrl());
        zzAdEntity.setDeepLink(adInfo.getDeepLinkUrl());
        // The download URL is the same as the detail URL.
        zzAdEntity.setDownloadUrl(zzAdEntity.getDetailUrl());

        //展示类型
        zzAdEntity.setViewType(getViewType(convCreativeType(adInfo.getCreativeType()), zzAdEntity, dspObj));
        zzAdEntity.setDspConfigInfo(dspObj);

        //事件监测相关地址
        zzAdEntity.setEventShowUrlMap(adInfo.getShowUrlMap());
        zzAdEntity.setEventClickUrlList(adInfo.getClickUrlList());
        zzAdEntity.setEventStartDownloadUrlList(adInfo.getDownStartUrlList());
        zzAdEntity.setEventDownloadSuccessUrlList(adInfo.getDownSuccUrlList());
        zzAdEntity.setEventInstallSuccessUrlList(adInfo.getInstallSuccUrlList());
        zzAdEntity.setEventActiveUrlList(adInfo.getActiveUrlList());
        return zzAdEntity;
    }

    /**
     * AdView响应的广告素材类型转化为具体的广告类型
     */
    private static int convCreativeType(int creativeType){
        // Creative types not listed here map to -1.
        switch(creativeType){
            case AdViewAdInfoEntity.CREATIVE_TYPE_TEXT:
                return 1;
            case AdViewAdInfoEntity.CREATIVE_TYPE_BANNER_IMAGE:
                return 22;
            case AdViewAdInfoEntity.CREATIVE_TYPE_IMAGE_TEXT:
                return 10;
            case AdViewAdInfoEntity.CREATIVE_TYPE_INTERSTITIAL_IMAGE:
                return 23;
            case AdViewAdInfoEntity.CREATIVE_TYPE_HTML:
                return 30;
            case AdViewAdInfoEntity.CREATIVE_TYPE_OPENING_IMAGE:
                return 24;
            case AdViewAdInfoEntity.CREATIVE_TYPE_NATIVE:
                return 40;
            default:
                return -1;
        }
    }

    /**
     * 获取AdView下载类型转化为OS类型
     */
    private static int getActionType(int rawActionType, int alType) {
        // Any action other than 1 or 2 maps to ACTION_TYPE_OTHER; altype matters only for download
        // actions.
        if (AdViewAdInfoEntity.ACTION_TYPE_BROWER == rawActionType) {
            return ZZAdEntity.ACTION_TYPE_BROWSER_OUTER;
        } else if (AdViewAdInfoEntity.ACTION_TYPE_DOWNLOAD == rawActionType) {
            if (alType == 1) {
                return ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ;
            } else {
                return ZZAdEntity.ACTION_TYPE_DOWNLOAD;
            }
        } else {
            return ZZAdEntity.ACTION_TYPE_OTHER;
        }
    }

}
