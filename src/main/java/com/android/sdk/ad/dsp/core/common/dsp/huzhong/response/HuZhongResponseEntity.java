/*
 * Parses a whole ad response and converts its ads into ZZAdEntity objects. parseJsonObject must
 * run first: it reads ext.use_clickid to set the second-request flag, then hands the "ad" array to
 * the ad-info parser to fill mAdInfoList. generateZZAdEntityList then maps each stored ad through
 * generateZZAdEntity. That method chooses the target field for src by mime, maps action codes and
 * creative types, and copies the tracking links across unchanged.
 */
package com.android.sdk.ad.dsp.core.common.dsp.huzhong.response;

import android.content.Context;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HuZhongResponseEntity extends BaseResponseEntity {

    /**
     * Null until parseJsonObject sees a non-empty "ad" array. The ad-info parser also returns null
     * for an empty array.
     */
    private List<HuZhongAdInfoEntity> mAdInfoList;

    public HuZhongResponseEntity() {

    }

    public List<HuZhongAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<HuZhongAdInfoEntity> mAdInfoList) {
        this.mAdInfoList = mAdInfoList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        // Defaults to false. It becomes true only if "ext" is an object whose use_clickid is
        // exactly 1, so {"ext":{"use_clickid":2}} gives false. One flag covers every ad in the
        // response.
        boolean bIsSecondReq = false;
        if (jsonObject.has("ext")) {
            JSONObject extObject = jsonObject.optJSONObject("ext");
            bIsSecondReq = null != extObject && extObject.optInt("use_clickid", 0) == 1;
        }
        // If "ad" is missing, mAdInfoList keeps whatever value it already had.
        if (jsonObject.has("ad")) {
            setAdInfoList(HuZhongAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("ad"), bIsSecondReq));
        }
    }

    /**
     * Returns null, not an empty list, when the config is null or no ads were parsed. Entries for
     * which generateZZAdEntity returns null are dropped.
     */
    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfo) {
        if (null == dspConfigInfo) {
            LogUtils.e("DSP", "<DSP拉取>根据互众广告响应对象生成ZZAdEntity对象失败, Dsp配置信息对象[" + dspConfigInfo + "]为空.");
            return null;
        }
        if (null == mAdInfoList || mAdInfoList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据互众广告响应对象生成ZZAdEntity对象失败, 广告信息列表为空.");
            return null;
        }
        List<ZZAdEntity> entityList = new ArrayList<>();
        for (HuZhongAdInfoEntity entity : mAdInfoList) {
            ZZAdEntity tmpEntity = generateZZAdEntity(context, entity, dspConfigInfo);
            if (null != tmpEntity) {
                entityList.add(tmpEntity);
            }
        }
        return entityList;
    }

    private static ZZAdEntity generateZZAdEntity(Context context, HuZhongAdInfoEntity adInfoEntity, DspConfigInfoEntity dspConfigInfo) {
        if (null == adInfoEntity || null == dspConfigInfo) {
            LogUtils.e("DSP", "<DSP拉取>根据互众响应广告对象生成ZZAdEntity对象失败, 互众广告信息对象["
                    + adInfoEntity + "]或Dsp配置信息对象[" + dspConfigInfo + "]为空.");
            return null;
        }
        ZZAdEntity entity = new ZZAdEntity();
        entity.setAdId(adInfoEntity.getAdId());
        entity.setActionType(getActionType(adInfoEntity.getActionType(), adInfoEntity.isSecondReq()));
        // The mime decides where src goes. "icon" sets iconUrl and "c" sets html. Anything else,
        // including image types, "txt", unknown or null mimes, sets imgUrl.
        if (HuZhongAdInfoEntity.isIcon(adInfoEntity.getMime())) {
            entity.setIconUrl(adInfoEntity.getSrc());
        } else if (HuZhongAdInfoEntity.isHtml(adInfoEntity.getMime())) {
            entity.setHtml(adInfoEntity.getSrc());
        } else {
            entity.setImgUrl(adInfoEntity.getSrc());
        }
        entity.setTitle(adInfoEntity.getTitle());
        entity.setDesc(adInfoEntity.getDesc());
        entity.setWidth(adInfoEntity.getWidth());
        entity.setHeight(adInfoEntity.getHeight());
        // Falls back to "" when the ad had no usable "app" object.
        entity.setPackageName(null != adInfoEntity.getAppInfo() ? adInfoEntity.getAppInfo().getPackageName() : "");
        entity.setDetailUrl(adInfoEntity.getDetailUrl());
        entity.setDeepLink(adInfoEntity.getDeepLinkUrl());
        // The same "url" value is used as both the detail URL and the download URL.
        entity.setDownloadUrl(adInfoEntity.getDetailUrl());
        // Runs after the creative, size and link fields are set on entity, which getViewType
        // receives along with the converted creative type and the config.
        entity.setViewType(getViewType(convCreativeType(adInfoEntity.getMime()), entity, dspConfigInfo));
        entity.setDspConfigInfo(dspConfigInfo);
        entity.setEventShowUrlMap(adInfoEntity.getShowUrlMap());
        entity.setEventClickUrlList(adInfoEntity.getClickUrlList());
        entity.setEventClickDeepLinkUrlList(adInfoEntity.getClickDeepLinkUrlList());
        entity.setEventStartDownloadUrlList(adInfoEntity.getDownStartUrlList());
        entity.setEventDownloadSuccessUrlList(adInfoEntity.getDownSuccUrlList());
        entity.setEventStartInstallUrlList(adInfoEntity.getInstallStartUrlList());
        entity.setEventInstallSuccessUrlList(adInfoEntity.getInstallSuccUrlList());
        return entity;
    }

    /**
     * Maps the mime string to a fixed code: image types give 20, "icon" 10, "txt" 1, "c" 30, and
     * anything else -1. Because the checks are case-sensitive, "jpg" gives 20 but "JPG" gives -1.
     */
    private static int convCreativeType(String creativeType) {
        if (HuZhongAdInfoEntity.isImage(creativeType)) {
            return 20;
        } else if (HuZhongAdInfoEntity.isIcon(creativeType)) {
            return 10;
        } else if (HuZhongAdInfoEntity.isTxt(creativeType)) {
            return 1;
        } else if (HuZhongAdInfoEntity.isHtml(creativeType)) {
            return 30;
        }
        return -1;
    }

    /**
     * Action 0 maps to the download action, or to its second-request variant when the flag is set.
     * Action 1 maps to the inner-browser action whatever the flag. Every other value maps to the
     * "other" action. For example, action 0 with use_clickid 1 gives
     * ACTION_TYPE_DOWNLOAD_SECOND_REQ.
     */
    private static int getActionType(int actionType, boolean isSecondReq) {
        if (actionType == HuZhongAdInfoEntity.ACTION_TYPE_DOWNLOAD) {
            return isSecondReq ? ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ : ZZAdEntity.ACTION_TYPE_DOWNLOAD;
        } else if (HuZhongAdInfoEntity.ACTION_TYPE_BROWSE_INNER == actionType) {
            return ZZAdEntity.ACTION_TYPE_BROWSER_INNER;
        }
        return ZZAdEntity.ACTION_TYPE_OTHER;
    }
}
