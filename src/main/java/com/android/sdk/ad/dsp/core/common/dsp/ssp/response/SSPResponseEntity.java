/*
 * Turns a parsed SSP response into the SDK's ZZAdEntity list. parseJsonObject must run first: it
 * stores the ad list parsed from the data array. generateZZAdEntityList then maps each stored
 * SSPAdInfoEntity, together with the DSP config passed in, onto a new ZZAdEntity. That mapping
 * keeps only the first icon and image URL, converts creative and interaction codes through the two
 * local tables, and copies the tracking URL lists when tracking is present.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ssp.response;

import android.content.Context;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SSPResponseEntity extends BaseResponseEntity {
    //广告信息列表
    private List<SSPAdInfoEntity> mAdInfoList;

    /**
     * Null until parseJsonObject has stored a list, and also null when the data array was missing,
     * not an array, or empty.
     */
    public List<SSPAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<SSPAdInfoEntity> mAdInfoList) {
        this.mAdInfoList = mAdInfoList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // A null object or a missing data key returns early, so any list stored by an earlier call
        // stays in place.
        if (jsonObject == null || !jsonObject.has("data")) {
            return;
        }
        // If data is present but is not an array, optJSONArray yields null and the stored list
        // becomes null.
        setAdInfoList(SSPAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("data")));
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity configInfo) {
        // A null or empty list logs an error and returns null rather than an empty list, so
        // callers must check for null.
        if (mAdInfoList == null || mAdInfoList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据爱告SSP响应广告对象生成ZZAdEntity对象失败, 爱告SSP响应广告列表为空.");
            return null;
        }
        // Otherwise the result is non-null and keeps the order of the ad list. Only null elements
        // are skipped, because generateZZAdEntity returns null for nothing else.
        List<ZZAdEntity> adEntityList = new ArrayList<ZZAdEntity>();
        for (SSPAdInfoEntity adInfo : mAdInfoList) {
            ZZAdEntity adEntity = generateZZAdEntity(adInfo, configInfo);
            if (adEntity != null) {
                adEntityList.add(adEntity);
            }
        }
        return adEntityList;
    }

    /**
     * Copies one ad onto a new ZZAdEntity. The view type is computed after the fields above it
     * have been set, and the partly filled entity is passed in, so moving those setters below that
     * call changes what getViewType receives.
     */
    private static ZZAdEntity generateZZAdEntity(SSPAdInfoEntity adInfo, DspConfigInfoEntity configInfo) {
        if (adInfo == null) {
            return null;
        }
        ZZAdEntity adEntity = new ZZAdEntity();
        adEntity.setAdId(adInfo.getAdId());
        // Maps the interaction code. For example, a missing interactionType is parsed as -1 and
        // becomes ACTION_TYPE_OTHER.
        adEntity.setActionType(getActionType(adInfo.getInteractionType()));
        adEntity.setTitle(adInfo.getTitle());
        adEntity.setDesc(adInfo.getDescription());
        adEntity.setImgUrl(adInfo.getImgUrl());
        adEntity.setWidth(adInfo.getWidth());
        adEntity.setHeight(adInfo.getHeight());
        adEntity.setIconUrl(adInfo.getIconSrc());
        adEntity.setPackageName(adInfo.getPackageName());
        // The version code is always -1, because the SSP entry supplies none.
        adEntity.setVersionCode(-1);
        adEntity.setHtml(adInfo.getHtmlContant());
        //落地页
        adEntity.setDetailUrl(adInfo.getTargetUrl());
        adEntity.setDeepLink(adInfo.getDeepLinkUrl());
        adEntity.setMobAdLogo(adInfo.getMobAdLogo());
        //下载链接
        adEntity.setDownloadUrl(adInfo.getDownloadUrl());
        //广告的样式
        adEntity.setViewType(getViewType(adInfo.getAdType(),
                convCreativeType(adInfo.getCreativeType()), adEntity, configInfo));
        //dsp配置信息
        adEntity.setDspConfigInfo(configInfo);
        //第二方数据
        adEntity.setSubDspId(adInfo.getSubDspId());
        adEntity.setSubDspAppId(adInfo.getSubDspAppId());
        // The adx DSP id and the DSP code below both come from the same dspCode value.
        adEntity.setAdxDspId(adInfo.getAdxDspId());
        adEntity.setAdxDspPkgName(adInfo.getAdxDspPkgName());
        adEntity.setReplaceWebViewPkgName(adInfo.isReplaceWebViewPkgName());
        adEntity.setDspCode(adInfo.getAdxDspId());
        // With no tracking object, none of the event lists is set, and the new ZZAdEntity keeps
        // whatever defaults it has.
        SSPEventTrackEntity eventTrack = adInfo.getTracking();
        if (eventTrack != null) {
            adEntity.setEventShowUrlList(eventTrack.getShowUrlList());
            adEntity.setEventClickUrlList(eventTrack.getClickUrlList());
            adEntity.setEventClickDeepLinkUrlList(eventTrack.getDeepLinkClickUrlList());
            // The open-event list is set to null, and the OPEN URLs are stored as the active-event
            // list a few lines below.
            adEntity.setEventOpenUrlList(null);
            adEntity.setEventStartDownloadUrlList(eventTrack.getDownloadUrlList());
            adEntity.setEventDownloadSuccessUrlList(eventTrack.getDownloadComplUrlList());
            adEntity.setEventStartInstallUrlList(eventTrack.getStartInstallUrlList());
            adEntity.setEventInstallSuccessUrlList(eventTrack.getInstallSuccessUrlList());
            adEntity.setEventActiveUrlList(eventTrack.getOpenUrlList());
            //D 类二次请求监测相关
            adEntity.setEventDSecondReqUrlList(eventTrack.getEventDSecondReqUrlList());
            adEntity.setEventDSecondReqFailUrlList(eventTrack.getEventDSecondReqFailUrlList());
            adEntity.setEventDSecondReqSuccessUrlList(eventTrack.getEventDSecondReqSuccessUrlList());
        }
        return adEntity;
    }

    // SSP 创意类型转换为 ZZAdEntity 创意类型
    private static int convCreativeType(int creativeType) {
        // Maps SSP creative codes to ZZAdEntity codes: 1→1, 2→20, 3→10, 6→30. Every other value,
        // including 0, 4, 5 and the -1 stored for a missing key, becomes -1.
        switch (creativeType) {
            case 1:
                return 1;
            case 2:
                return 20;
            case 3:
                return 10;
            case 6:
                return 30;
            case 0:
            default:
                return -1;
        }
    }

    // SSP 交互方式转换为 ZZAdEntity 行为类型
    private static int getActionType(int interactionType) {
        // Interaction 3 maps to the in-app browser action, 2 to download, 1 to the external
        // browser and 7 to the download second request. Any other value, including 0 and -1, maps
        // to ACTION_TYPE_OTHER.
        int actionType;
        switch (interactionType) {
            case SSPAdInfoEntity.INTERACTION_TYPE_APP:
                actionType = ZZAdEntity.ACTION_TYPE_BROWSER_INNER;
                break;
            case SSPAdInfoEntity.INTERACTION_TYPE_DOWNLOAD:
                actionType = ZZAdEntity.ACTION_TYPE_DOWNLOAD;
                break;
            case SSPAdInfoEntity.INTERACTION_TYPE_BROWSER:
                actionType = ZZAdEntity.ACTION_TYPE_BROWSER_OUTER;
                break;
            case SSPAdInfoEntity.INTERACTION_TYPE_DOWN_SECOND_REQ:
                actionType = ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ;
                break;
            case SSPAdInfoEntity.INTERACTION_TYPE_NO_INTERACTION:
            default:
                actionType = ZZAdEntity.ACTION_TYPE_OTHER;
                break;
        }
        return actionType;
    }
}
