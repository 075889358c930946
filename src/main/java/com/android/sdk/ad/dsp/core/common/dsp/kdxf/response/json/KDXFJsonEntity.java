/*
 * Carries the meta-type reply from KDXF, which holds a session id, a batch count and a list of
 * material records, and turns those records into ZZAdEntity objects. parseJsonObject reads
 * sessionid and batch_cnt and hands the batch_ma array to KDXFMaterialEntity.parseJsonArray.
 * generateZZAdEntityList then makes one ZZAdEntity per non-null material, in array order, filling
 * text, images, size, links and tracking lists from each record.
 */
package com.android.sdk.ad.dsp.core.common.dsp.kdxf.response.json;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.kdxf.response.KDXFResponseEntity;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <科大讯飞Json格式的广告信息对象>
 */
public class KDXFJsonEntity {

    ////////////
    // 对应json中各个字段
    ////////////

    // sessionid - string
    private String mSessionId;

    // 请求的广告数目
    private int mBatchCnt;

    // 广告列表 {@link KDXFMaterialEntity}
    private List<KDXFMaterialEntity> mMaterialList;

    ////////////
    // getter/setter
    ////////////

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    /**
     * This is -1 when batch_cnt was missing or not a number. Nothing here compares it with the
     * size of the material list.
     */
    public int getBatchCnt() {
        return mBatchCnt;
    }

    public void setBatchCnt(int batchCnt) {
        mBatchCnt = batchCnt;
    }

    /**
     * This is null when batch_ma was absent, not an array, or empty.
     */
    public List<KDXFMaterialEntity> getMaterialList() {
        return mMaterialList;
    }

    public void setMaterialList(List<KDXFMaterialEntity> materialList) {
        mMaterialList = materialList;
    }

    ////////////
    // 自定义方法: 根据json数据, 生成本地数据对象{@link KDXFJsonEntity}
    ////////////

    /**
     * <根据json数据, 生成本地数据对象>
     *
     * @param jsonObject {@link JSONObject}
     * @return 本地数据对象{@link KDXFJsonEntity}
     */
    public static KDXFJsonEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        KDXFJsonEntity jsonEntity = new KDXFJsonEntity();
        jsonEntity.setSessionId(JSONUtils.optString(jsonObject, "sessionid"));
        // A missing or non-numeric batch_cnt reads as -1.
        jsonEntity.setBatchCnt(jsonObject.optInt("batch_cnt", -1));
        // Without batch_ma the list stays null. A value that is not an array also ends as null,
        // because optJSONArray returns null and parseJsonArray returns null for that.
        if (jsonObject.has("batch_ma")) {
            jsonEntity.setMaterialList(KDXFMaterialEntity.parseJsonArray(jsonObject.optJSONArray("batch_ma")));
        }

        return jsonEntity;
    }

    /**
     * <根据科大讯飞响应的Json格式数据, 生成{@link ZZAdEntity}实体>
     *
     * @param jsonObject {@link KDXFJsonEntity}
     * @param configEntity  {@link DspConfigInfoEntity}
     * @return {@link ZZAdEntity}对象列表{@link List}
     */
    public static List<ZZAdEntity> generateZZAdEntityList(KDXFJsonEntity jsonObject, DspConfigInfoEntity configEntity) {
        // Both arguments must be non-null; otherwise the failure is logged and null is returned.
        if (jsonObject == null || configEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>根据科大讯飞响应的Json格式数据生成ZZAdEntity类型失败, KDXFJsonEntity["
                    + jsonObject + "]或DspConfigInfoEntity[" + configEntity + "]为空.");
            return null;
        }
        final List<KDXFMaterialEntity> materialList = jsonObject.getMaterialList();
        // A null or empty material list gives null rather than an empty list, the same result
        // callers see for a failed parse.
        if (materialList == null || materialList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据科大讯飞响应的Json格式数据生成ZZAdEntity类型失败, 广告信息列表为空.");
            return null;
        }

        List<ZZAdEntity> zzAdEntityList = new ArrayList<>();
        for (KDXFMaterialEntity material : materialList) {
            // parseJsonArray already drops null elements, so this skip matters only for lists set
            // through setMaterialList.
            if (material == null) {
                continue;
            }
            final ZZAdEntity zzAdEntity = new ZZAdEntity();
            // adId, 解析的数据里暂时没有找到
            zzAdEntity.setAdId("");
            zzAdEntity.setActionType(KDXFResponseEntity.getActionType(material.getAdType()));
            zzAdEntity.setTitle(material.getTitle());
            zzAdEntity.setDesc(material.getSubTitle());
            zzAdEntity.setImgUrl(material.getImageUrl());
            zzAdEntity.setWidth(material.getAdWidth());
            zzAdEntity.setHeight(material.getAdHeight());
            zzAdEntity.setIconUrl(material.getIconUrl());
            // The icon falls back to right_icon_url when icon is empty. For example, icon "" with
            // right_icon_url "r.png" gives r.png.
            if (TextUtils.isEmpty(material.getIconUrl())) {
                zzAdEntity.setIconUrl(material.getRightIconUrl());
            }
            zzAdEntity.setPackageName(material.getPackageName());
            // Meta ads carry no version code or markup, so -1 and "" are set.
            zzAdEntity.setVersionCode(-1);
            zzAdEntity.setHtml("");
            // The landing URL serves as both the detail URL and the download URL, so it must be
            // set before the download URL line reads it back.
            zzAdEntity.setDetailUrl(material.getLandingUrl());
            zzAdEntity.setDeepLink(material.getDeepLink());
            // downloadUrl字段使用detailUrl
            zzAdEntity.setDownloadUrl(zzAdEntity.getDetailUrl());
            zzAdEntity.setClickText(material.getClickText());

            // viewType类型赋值
            zzAdEntity.setViewType(BaseResponseEntity.getViewType(-1, zzAdEntity, configEntity));
            // When the view type computed above is 42, the right icon replaces the icon chosen
            // earlier, even when icon was present. getViewType itself saw the earlier icon, not
            // this final one.
            if (zzAdEntity.getViewType() == 42) {
                // 该样式使用right_icon_url作为图标
                zzAdEntity.setIconUrl(material.getRightIconUrl());
            }
            // The config is attached after the view type is chosen, the same order the html path
            // uses.
            zzAdEntity.setDspConfigInfo(configEntity);

            // 统计相关事件: json广告提供展示, 点击, 下载开始, 下载完成, 安装完成事件
            zzAdEntity.setEventShowUrlList(StatisticsUtils.createEventUrlForGet(material.getImprUrlList()));
            zzAdEntity.setEventClickUrlList(StatisticsUtils.createEventUrlForGet(material.getClickUrlList()));
            // Meta replies supply no open-event URLs, so this list stays null.
            zzAdEntity.setEventOpenUrlList(null);
            zzAdEntity.setEventStartDownloadUrlList(StatisticsUtils.createEventUrlForGet(material.getInstDownStartUrlList()));
            zzAdEntity.setEventDownloadSuccessUrlList(StatisticsUtils.createEventUrlForGet(material.getInstDownSuccUrlList()));
            zzAdEntity.setEventInstallSuccessUrlList(StatisticsUtils.createEventUrlForGet(material.getInstInstallSuccUrlList()));
            // 科大讯飞广告无激活事件监测地址
            zzAdEntity.setEventActiveUrlList(null);

            zzAdEntityList.add(zzAdEntity);
        }

        // This can be an empty list when every entry was null, unlike the null returned above for
        // an empty material list.
        return zzAdEntityList;
    }

}
