/*
 * Holds one ad record from the batch_ma array of a KDXF meta reply. parseJsonArray walks the array
 * and calls parseJsonObject for each element. That call copies text, image, size, link and deep
 * link fields, plus six tracking URL arrays read through KDXFResponseEntity.parseEventUrl.
 * KDXFJsonEntity reads these getters to build one ZZAdEntity per record. Width and height default
 * to -1 when w or h is missing or not numeric.
 */
package com.android.sdk.ad.dsp.core.common.dsp.kdxf.response.json;

import com.android.sdk.ad.dsp.core.common.dsp.kdxf.response.KDXFResponseEntity;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <科大讯飞广告数据对象>
 */
public class KDXFMaterialEntity {

    ////////////
    // 对应json中各个字段
    ////////////

    // 广告类型: download(推广应用广告), redirect(跳转广告), brand(品牌广告), deeplink(Deeplink广告)
    private String mAdType;

    // 客户端包名 当ADTYPE=deeplink时, 返回此字段
    private String mPackageName;

    // 标题
    private String mTitle;

    // 副标题
    private String mSubTitle;

    // 按钮文字
    private String mClickText;

    // 右侧图标地址
    private String mRightIconUrl;

    // 广告素材宽度
    private int mAdWidth;

    // 广告素材高度
    private int mAdHeight;

    // 图片素材地址
    private String mImageUrl;

    // icon图标地址
    private String mIconUrl;

    // 跳转地址url
    private String mLandingUrl;

    // deeplink唤醒 当ADTYPE=deeplink时, 返回此字段
    private String mDeepLink;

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

    // 广告来源标记
    private String mAdSourceMark;

    ////////////
    // getter/setter
    ////////////

    public String getAdType() {
        return mAdType;
    }

    public void setAdType(String adType) {
        mAdType = adType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * This becomes the description of the ZZAdEntity built from this record.
     */
    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    /**
     * This is copied unchanged into the click text of the ZZAdEntity.
     */
    public String getClickText() {
        return mClickText;
    }

    public void setClickText(String clickText) {
        mClickText = clickText;
    }

    /**
     * KDXFJsonEntity uses this as the icon when icon is empty, and always when the view type is
     * 42.
     */
    public String getRightIconUrl() {
        return mRightIconUrl;
    }

    public void setRightIconUrl(String rightIconUrl) {
        mRightIconUrl = rightIconUrl;
    }

    /**
     * This is -1 when w was missing or not numeric, and it is passed straight to the ZZAdEntity
     * width.
     */
    public int getAdWidth() {
        return mAdWidth;
    }

    public void setAdWidth(int adWidth) {
        mAdWidth = adWidth;
    }

    /**
     * This is -1 when h was missing or not numeric, and it is passed straight to the ZZAdEntity
     * height.
     */
    public int getAdHeight() {
        return mAdHeight;
    }

    public void setAdHeight(int adHeight) {
        mAdHeight = adHeight;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * An empty value here makes the ZZAdEntity fall back to the right icon URL.
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * This becomes both the detail URL and the download URL of the ZZAdEntity.
     */
    public String getLandingUrl() {
        return mLandingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        mLandingUrl = landingUrl;
    }

    /**
     * This is copied into the ZZAdEntity deep link whatever the adtype.
     */
    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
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

    public String getAdSourceMark() {
        return mAdSourceMark;
    }

    public void setAdSourceMark(String adSourceMark) {
        mAdSourceMark = adSourceMark;
    }

    ////////////
    // 自定义方法: 根据json数据, 生成本地数据对象{@link KDXFMaterialEntity}
    ////////////

    /**
     * <根据json数据, 生成本地数据对象列表>
     *
     * @param jsonArray {@link JSONArray}
     * @return 本地数据对象列表{@link List}
     */
    public static List<KDXFMaterialEntity> parseJsonArray(JSONArray jsonArray) {
        // Null comes back for a null or empty array, so an empty batch_ma and a missing one look
        // the same to callers.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<KDXFMaterialEntity> kdxfMaterialEntityList = new ArrayList<>();
        KDXFMaterialEntity materialEntity;
        // Elements that are not objects come back null from optJSONObject and are dropped, so
        // [{...}, 5, {...}] gives two entities, in their original order.
        for (int i = 0; i < jsonArray.length(); i++) {
            materialEntity = parseJsonObject(jsonArray.optJSONObject(i));
            if (materialEntity != null) {
                kdxfMaterialEntityList.add(materialEntity);
            }
        }
        // This can be an empty list, not null, when no element was an object.
        return kdxfMaterialEntityList;
    }

    /**
     * <根据json数据, 生成本地数据对象>
     *
     * @param jsonObject {@link JSONObject}
     * @return 本地数据对象{@link KDXFMaterialEntity}
     */
    public static KDXFMaterialEntity parseJsonObject(JSONObject jsonObject) {
        // Null in gives null out. Any non-null object yields an entity, even when every key is
        // missing.
        if (jsonObject == null) {
            return null;
        }

        KDXFMaterialEntity materialEntity = new KDXFMaterialEntity();
        materialEntity.setAdType(JSONUtils.optString(jsonObject, "adtype"));
        materialEntity.setPackageName(JSONUtils.optString(jsonObject, "package_name"));
        materialEntity.setTitle(JSONUtils.optString(jsonObject, "title"));
        materialEntity.setSubTitle(JSONUtils.optString(jsonObject, "sub_title"));
        materialEntity.setClickText(JSONUtils.optString(jsonObject, "click_text"));
        materialEntity.setRightIconUrl(JSONUtils.optString(jsonObject, "right_icon_url"));
        // optInt falls back to -1 when w or h is missing or not numeric, and the same -1 appears
        // later in the ZZAdEntity size.
        materialEntity.setAdWidth(jsonObject.optInt("w", -1));
        materialEntity.setAdHeight(jsonObject.optInt("h", -1));
        materialEntity.setImageUrl(JSONUtils.optString(jsonObject, "image"));
        materialEntity.setIconUrl(JSONUtils.optString(jsonObject, "icon"));
        materialEntity.setLandingUrl(JSONUtils.optString(jsonObject, "landing_url"));
        materialEntity.setDeepLink(JSONUtils.optString(jsonObject, "deep_link"));

        // Each tracking array is read on its own, and a missing or empty key leaves only that list
        // null.
        materialEntity.setImprUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "impr_url"));
        materialEntity.setClickUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "click_url"));
        materialEntity.setInstDownStartUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_downstart_url"));
        materialEntity.setInstDownSuccUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_downsucc_url"));
        materialEntity.setInstInstallStartUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_installstart_url"));
        materialEntity.setInstInstallSuccUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_installsucc_url"));

        materialEntity.setAdSourceMark(JSONUtils.optString(jsonObject, "ad_source_mark"));

        return materialEntity;
    }

}
