/*
 * Turns a parsed 360 DSP bid response into ZZAdEntity objects that the rest of the SDK can show
 * and track. parseJsonObject fills the bid id and the ad-slot list from JSON, and
 * generateZZAdEntityList must run after it, since it reads that list. It walks every creative of
 * every slot and hands each one to generateZZAdEntity, which copies the native title, description,
 * image, logo, package data, landing links and event tracking URLs across. The small static
 * helpers map the 360 interaction, open and creative-type strings onto the SDK's own constants.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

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

public class Ad360ResponseEntity extends BaseResponseEntity {
    private String mBid;//广告招募唯一ID
    private List<Ad360AdSlotEntity> mAdsList;//广告列表

    public String getBid() {
        return mBid;
    }

    public void setBid(String mBid) {
        this.mBid = mBid;
    }

    public List<Ad360AdSlotEntity> getAdsList() {
        return mAdsList;
    }

    public void setAdsList(List<Ad360AdSlotEntity> mAdsList) {
        this.mAdsList = mAdsList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // A null object leaves both fields untouched, so a fresh instance keeps a null bid and a
        // null ad list.
        if (jsonObject == null) {
            return;
        }

        this.setBid(JSONUtils.optString(jsonObject, "bid"));
        // The ad list is only replaced when the "ads" key exists; if it is absent, mAdsList keeps
        // its previous value, which is null on a new instance.
        if (jsonObject.has("ads")) {
            this.setAdsList(Ad360AdSlotEntity.parseJsonArray(jsonObject.optJSONArray("ads")));
        }
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfo) {
        // Returns null rather than an empty list, so callers must handle null both for a missing
        // config and for an empty ad list.
        if (dspConfigInfo == null) {
            LogUtils.e("DSP", "<DSP拉取>根据360响应广告对象生成ZZAdEntity对象失败, Dsp配置信息对象[" + dspConfigInfo + "]为空.");
            return null;
        }

        if (mAdsList == null || mAdsList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据360响应广告对象生成ZZAdEntity对象失败, 360响应广告列表为空.");
            return null;
        }

        // When slots exist but none yields a creative, the result is an empty list, not null.
        List<ZZAdEntity> zzAdEntityList = new ArrayList<>();
        for (Ad360AdSlotEntity adSlot : mAdsList) {
            // Null slots and slots without creatives are skipped, and the null check is done first
            // so that adSlot.getAdspaceId() below is never called on null.
            List<Ad360CreativeEntity> creativeList = (adSlot != null ? adSlot.getCreativeList() : null);
            if (creativeList == null || creativeList.isEmpty()) {
                continue;
            }

            String adSpaceId = adSlot.getAdspaceId();
            for (Ad360CreativeEntity creative : creativeList) {
                // Every creative in a slot becomes its own entity; a slot with three creatives
                // gives up to three entries, minus any creative that comes back as null.
                ZZAdEntity adEntity = generateZZAdEntity(adSpaceId, creative, dspConfigInfo);
                if (adEntity != null) {
                    zzAdEntityList.add(adEntity);
                }
            }
        }

        return zzAdEntityList;
    }

    /**
     * Walks creative → adm → native → img one step at a time and falls back to null at each
     * missing level, so a creative without an adm still gives an entity with an id, action type,
     * package, links and tracking lists. The adSpaceId argument is not read in this method.
     */
    private static ZZAdEntity generateZZAdEntity(String adSpaceId, Ad360CreativeEntity creative, DspConfigInfoEntity dspConfig) {
        if (creative == null || dspConfig == null) {
            return null;
        }

        Ad360AdmEntity adm = creative.getAdm();
        Ad360NativeEntity nativeCreative = (adm != null ? adm.getNative() : null);
        Ad360ImgEntity img = (nativeCreative != null ? nativeCreative.getImg() : null);
        Ad360InteractionObjectEntity interactionObject = creative.getInteractionObject();
        ZZAdEntity adEntity = new ZZAdEntity();
        // String.valueOf turns the banner id into text, so an id of 12345 becomes "12345".
        adEntity.setAdId(String.valueOf(creative.getBannerId()));
        adEntity.setActionType(getActionType(creative));
        adEntity.setTitle(getTitle(nativeCreative));
        adEntity.setDesc(nativeCreative != null ? nativeCreative.getDesc() : null);
        adEntity.setImgUrl(img != null ? img.getUrl() : null);
        adEntity.setWidth(img != null ? img.getWidth() : null);
        adEntity.setHeight(img != null ? img.getHeight() : null);
        adEntity.setIconUrl(nativeCreative != null ? nativeCreative.getLogo() : null);
        adEntity.setPackageName(creative.getPackageName());
        adEntity.setVersionCode(creative.getVersionCode());
        adEntity.setDetailUrl(interactionObject != null ? interactionObject.getUrl() : null);
        adEntity.setDeepLink(interactionObject != null ? interactionObject.getDeepLink() : null);
        // The download URL is the same interaction URL as the detail URL, so download ads and
        // browse ads share a single link.
        adEntity.setDownloadUrl(adEntity.getDetailUrl());

        // The 360 admType string is first mapped to an SDK creative code and then passed, together
        // with the half-built entity and config, to getViewType to pick the final view type.
        int viewType = convCreativeType(creative.getAdmType());
        adEntity.setViewType(getViewType(viewType, adEntity, dspConfig));

        adEntity.setDspConfigInfo(dspConfig);

        List<Ad360EventTrackEntity> eventTrackList = creative.getEventTrackList();
        if (eventTrackList != null && !eventTrackList.isEmpty()) {
            String eventType;
            for (Ad360EventTrackEntity eventTrack : eventTrackList) {
                if (eventTrack == null) {
                    continue;
                }

                // Each track is matched by its exact upper-case event type, and types not listed
                // here are ignored. If two tracks share a type, the setter runs once for each, in
                // list order.
                eventType = StringUtils.toString(eventTrack.getEventType());
                if ("SHOW".equals(eventType)) {
                    adEntity.setEventShowUrlList(eventTrack.getNotifyUrlList());
                } else if ("CLICK".equals(eventType)) {
                    adEntity.setEventClickUrlList(eventTrack.getNotifyUrlList());
                } else if ("OPEN".equals(eventType)) {
                    adEntity.setEventOpenUrlList(eventTrack.getNotifyUrlList());
                } else if ("BEGIN_DOWNLOAD".equals(eventType)) {
                    adEntity.setEventStartDownloadUrlList(eventTrack.getNotifyUrlList());
                } else if ("DOWNLOAD".equals(eventType)) {
                    adEntity.setEventDownloadSuccessUrlList(eventTrack.getNotifyUrlList());
                } else if ("INSTALL".equals(eventType)) {
                    adEntity.setEventInstallSuccessUrlList(eventTrack.getNotifyUrlList());
                } else if ("ACTIVE".equals(eventType)) {
                    adEntity.setEventActiveUrlList(eventTrack.getNotifyUrlList());
                }
            }
        }

        return adEntity;
    }

    /**
     * NO_INTERACTION, unknown interaction types, and BROWSE with an unrecognised or missing open
     * type all end up as ACTION_TYPE_OTHER.
     */
    private static int getActionType(Ad360CreativeEntity byCreativeResponseEntity) {
        //交互类型[NO_INTERACTION: 展示; BROWSE: 跳转; DOWNLOAD: 下载]
        String interactionType = StringUtils.toString(byCreativeResponseEntity.getInteractionType());
        if ("NO_INTERACTION".equals(interactionType)) {
            //展示
            return ZZAdEntity.ACTION_TYPE_OTHER;
        } else if ("BROWSE".equals(interactionType)) {
            //跳转类型[INNER: 应用内打开; OUTER: 应用外打开; ALL: 应用内和应用外都试下]
            String openType = StringUtils.toString(byCreativeResponseEntity.getOpenType());
            // "ALL" (try both in-app and outside) is treated like "OUTER", so only "INNER" gives
            // the in-app browser type.
            if ("ALL".equals(openType)) {
                return ZZAdEntity.ACTION_TYPE_BROWSER_OUTER;
            } else if ("INNER".equals(openType)) {
                return ZZAdEntity.ACTION_TYPE_BROWSER_INNER;
            } else if ("OUTER".equals(openType)) {
                return ZZAdEntity.ACTION_TYPE_BROWSER_OUTER;
            }
        } else if ("DOWNLOAD".equals(interactionType)) {
            return ZZAdEntity.ACTION_TYPE_DOWNLOAD;
        }

        return ZZAdEntity.ACTION_TYPE_OTHER;
    }

    /**
     * Returns null when the native object or its title is missing, so the entity title is then
     * null.
     */
    private static String getTitle(Ad360NativeEntity byAdmEntity) {
        Ad360TitleEntity title = (byAdmEntity != null ? byAdmEntity.getTitle() : null);
        return title != null ? title.getText() : null;
    }

    private static int convCreativeType(String byAdType) {
        // Maps "0" → 20, "1" → 30 and "3" → 40. An empty or null string, and any other value such
        // as "2", gives -1.
        if (TextUtils.isEmpty(byAdType)) {
            return -1;
        }

        if ("0".equals(byAdType)) {
            return 20;
        } else if ("1".equals(byAdType)) {
            return 30;
        } else if ("3".equals(byAdType)) {
            return 40;
        } else {
            return -1;
        }
    }
}
