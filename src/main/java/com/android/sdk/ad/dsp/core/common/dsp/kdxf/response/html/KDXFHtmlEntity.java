/*
 * Carries the html-type ad from a KDXF reply and converts it into a single ZZAdEntity.
 * parseJsonObject copies adtype, html and package_name, plus six tracking URL arrays read through
 * KDXFResponseEntity.parseEventUrl, all from the top-level reply object. generateZZAdEntityList
 * then builds one ZZAdEntity from it. The markup is carried whole, the text and image fields are
 * blank, the size is -1, and five of the six URL lists become event lists. A reply without markup
 * yields null instead of an entity.
 */
package com.android.sdk.ad.dsp.core.common.dsp.kdxf.response.html;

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
 * <科大讯飞Html格式的广告信息对象>
 */
public class KDXFHtmlEntity {

    ////////////
    // 对应json中各个字段
    ////////////

    // 广告类型: download(推广应用广告), redirect(跳转广告), brand(品牌广告), deeplink(Deeplink广告)
    private String mAdType;

    // 物料模版
    private String mHtml;

    // 客户端包名 当ADTYPE=deeplink时, 返回此字段
    private String mPackageName;

    // 展示监测地址数组
    private List<String> mImprUrlList;

    // 点击监测地址数组
    private List<String> mClickUrlList;

    // 下载开始监测地址数组
    private List<String> mInstDownStartUrlList;

    // 下载完成监测地址数组
    private List<String> mInstDownSuccUrlList;

    // 安装开始监测地址数组
    private List<String> mInstInstallStartUrlList;

    // 安装完成监测地址数组
    private List<String> mInstInstallSuccUrlList;

    ////////////
    // getter/setter
    ////////////

    public String getAdType() {
        return mAdType;
    }

    public void setAdType(String adType) {
        mAdType = adType;
    }

    public String getHtml() {
        return mHtml;
    }

    public void setHtml(String html) {
        mHtml = html;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * This is null when impr_url was absent, not an array, or empty. The same holds for each
     * tracking URL list below.
     */
    public List<String> getImprUrlList() {
        return mImprUrlList;
    }

    public void setImprUrlList(List<String> imprUrlList) {
        mImprUrlList = imprUrlList;
    }

    public List<String> getClickUrlList() {
        return mClickUrlList;
    }

    public void setClickUrlList(List<String> clickUrlList) {
        mClickUrlList = clickUrlList;
    }

    public List<String> getInstDownStartUrlList() {
        return mInstDownStartUrlList;
    }

    public void setInstDownStartUrlList(List<String> instDownStartUrlList) {
        mInstDownStartUrlList = instDownStartUrlList;
    }

    public List<String> getInstDownSuccUrlList() {
        return mInstDownSuccUrlList;
    }

    public void setInstDownSuccUrlList(List<String> instDownSuccUrlList) {
        mInstDownSuccUrlList = instDownSuccUrlList;
    }

    public List<String> getInstInstallStartUrlList() {
        return mInstInstallStartUrlList;
    }

    public void setInstInstallStartUrlList(List<String> instInstallStartUrlList) {
        mInstInstallStartUrlList = instInstallStartUrlList;
    }

    public List<String> getInstInstallSuccUrlList() {
        return mInstInstallSuccUrlList;
    }

    public void setInstInstallSuccUrlList(List<String> instInstallSuccUrlList) {
        mInstInstallSuccUrlList = instInstallSuccUrlList;
    }

    ////////////
    // 自定义方法: 根据json数据, 生成本地数据对象{@link KDXFHtmlEntity}
    ////////////

    /**
     * <根据json数据, 生成本地数据对象>
     *
     * @param jsonObject {@link JSONObject}
     * @return 本地数据对象{@link KDXFHtmlEntity}
     */
    public static KDXFHtmlEntity parseJsonObject(JSONObject jsonObject) {
        // Null in gives null out. Any non-null object gives an entity, even when every key is
        // missing, so callers must check its fields and not just the object.
        if (jsonObject == null) {
            return null;
        }

        KDXFHtmlEntity htmlEntity = new KDXFHtmlEntity();
        htmlEntity.setAdType(JSONUtils.optString(jsonObject, "adtype"));
        htmlEntity.setHtml(JSONUtils.optString(jsonObject, "html"));
        htmlEntity.setPackageName(JSONUtils.optString(jsonObject, "package_name"));

        // The arrays are read independently, and a missing key leaves only that one list null.
        htmlEntity.setImprUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "impr_url"));
        htmlEntity.setClickUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "click_url"));
        htmlEntity.setInstDownStartUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_downstart_url"));
        htmlEntity.setInstDownSuccUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_downsucc_url"));
        htmlEntity.setInstInstallStartUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_installstart_url"));
        htmlEntity.setInstInstallSuccUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_installsucc_url"));

        return htmlEntity;
    }

    /**
     * <根据科大讯飞响应的Html格式数据, 生成{@link ZZAdEntity}实体>
     *
     * @param htmlObject   {@link KDXFHtmlEntity}
     * @param configEntity {@link DspConfigInfoEntity}
     * @return {@link ZZAdEntity}对象列表{@link List}
     */
    public static List<ZZAdEntity> generateZZAdEntityList(KDXFHtmlEntity htmlObject, DspConfigInfoEntity configEntity) {
        // Both arguments must be non-null. The log line prints whichever is missing as null.
        if (htmlObject == null || configEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>根据科大讯飞响应的Html格式数据生成ZZAdEntity类型失败, KDXFHtmlEntity["
                    + htmlObject + "]或DspConfigInfoEntity[" + configEntity + "]为空.");
            return null;
        }

        final String html = htmlObject.getHtml();
        // Markup is the one required field here: without it null is returned, even when an adtype
        // and tracking URLs were parsed.
        if (TextUtils.isEmpty(html)) {
            LogUtils.e("DSP", "<DSP拉取>根据科大讯飞响应的Html格式数据生成ZZAdEntity类型失败, Html代码为空.");
            return null;
        }

        List<ZZAdEntity> adEntityList = new ArrayList<>();

        // 生成ZZAdEntity对象
        final ZZAdEntity zzAdEntity = new ZZAdEntity();
        // adId, 解析的html里暂时没有找到
        zzAdEntity.setAdId("");
        // adtype maps through getActionType. For example, "download" gives ACTION_TYPE_DOWNLOAD
        // and "deeplink" gives ACTION_TYPE_OTHER.
        zzAdEntity.setActionType(KDXFResponseEntity.getActionType(htmlObject.getAdType()));
        zzAdEntity.setTitle("");
        zzAdEntity.setDesc("");
        zzAdEntity.setImgUrl("");
        // html广告宽高默认-1
        zzAdEntity.setWidth(-1);
        zzAdEntity.setHeight(-1);
        zzAdEntity.setIconUrl("");

        // The package name is copied as parsed, whatever the adtype.
        zzAdEntity.setPackageName(htmlObject.getPackageName());
        zzAdEntity.setVersionCode(-1); // html广告无此字段
        zzAdEntity.setHtml(html);

        // viewType类型赋值
        zzAdEntity.setViewType(BaseResponseEntity.getViewType(-1, zzAdEntity, configEntity));
        // getViewType runs after the html, size, action type and package name are set, so whatever
        // it reads from the entity is already in place. The config is attached only afterwards.
        zzAdEntity.setDspConfigInfo(configEntity);

        // 统计相关事件: html广告只提供以下事件监测地址数组
        zzAdEntity.setEventShowUrlList(StatisticsUtils.createEventUrlForGet(htmlObject.getImprUrlList()));
        // Tracking lists are converted one by one, so each may come from a null list when its key
        // was absent.
        zzAdEntity.setEventClickUrlList(StatisticsUtils.createEventUrlForGet(htmlObject.getClickUrlList()));
        // The html reply has no open-event URLs, so this list is set to null explicitly.
        zzAdEntity.setEventOpenUrlList(null);
        zzAdEntity.setEventStartDownloadUrlList(StatisticsUtils.createEventUrlForGet(htmlObject.getInstDownStartUrlList()));
        zzAdEntity.setEventDownloadSuccessUrlList(StatisticsUtils.createEventUrlForGet(htmlObject.getInstDownSuccUrlList()));
        // Only install-success URLs are passed on; the install-start list stays on this object.
        zzAdEntity.setEventInstallSuccessUrlList(StatisticsUtils.createEventUrlForGet(htmlObject.getInstInstallSuccUrlList()));
        // There are no active-event URLs either, so this list is null too.
        zzAdEntity.setEventActiveUrlList(null);

        adEntityList.add(zzAdEntity);
        // On this path the list always holds exactly one element.
        return adEntityList;
    }

}
