/*
 * Holds one ad item parsed from the response's list array. parseJsonArray walks the array and
 * calls parseJsonObject for each element, which reads every field with a default so that missing
 * keys never throw. BaiDuResponseEntity stores the resulting list and later turns each item into a
 * ZZAdEntity, choosing images, icon and URLs from these fields.
 */
package com.android.sdk.ad.dsp.core.common.dsp.baidu.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <百度>广告信息实体
 */
public class BaiDuAdInfoEntity {

    /*广告行为模式*/
    private int mAdMode;
    /*广告APPID*/
    private String mAppKey;
    /*应用名字 */
    private String mAppName;
    /*应用包名 */
    private String mAppPackageName;
    /*应用大小，字节数*/
    private long mAppFileSize;
    /*应用图标 */
    private String mAppIcon;
    /*应用小图标 */
    private String mIconSmall;
    /*广告推荐图640*100 */
    private String mBannerPic;
    /*广告推荐图828*341 */
    private String mBannerBigPic;
    /*应用下载url */
    private String mDownloadUrl;
    /*类别*/
    private String mCategory;
    /*直链*/
    private String mRealDownloadUrl;
    /*下载量 */
    private long mDownNum;
    /*点击url */
    private String mOpenUrl;
    /*广告平台类型 */
    private String mPlatform;
    /*描述*/
    private String mComment;
    /*版本号code */
    private int mVersionCode;
    /*包类型 */
    private int mPackageType;
    /*宣传图 600x500*/
    private String mScreenPic;
    /*宣传大图 320x480*/
    private String mScreenBigPic;
    /*星级 */
    private String mStarLevel;
    /*转化类型 */
    private String mTrans;
    /*版本名称 */
    private String mVersionName;
    /*应用价格 */
    private int mPrice;

    public int getAdMode() {
        return mAdMode;
    }

    public void setAdMode(int adMode) {
        mAdMode = adMode;
    }

    /**
     * The app key serves as the ad id of the generated ZZAdEntity and as app_key in its
     * download-tracking parameters.
     */
    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        mAppPackageName = appPackageName;
    }

    /**
     * Size in bytes as given by the response; 0 when the key is absent.
     */
    public long getAppFileSize() {
        return mAppFileSize;
    }

    public void setAppFileSize(long appFileSize) {
        mAppFileSize = appFileSize;
    }

    /**
     * The generated ad's icon prefers this value and uses getIconSmall only when this one is
     * empty.
     */
    public String getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(String appIcon) {
        mAppIcon = appIcon;
    }

    public String getIconSmall() {
        return mIconSmall;
    }

    public void setIconSmall(String iconSmall) {
        mIconSmall = iconSmall;
    }

    /**
     * Banner images are used when the DSP type is 1: the 828x341 big banner if it is non-empty,
     * otherwise this 640x100 one.
     */
    public String getBannerPic() {
        return mBannerPic;
    }

    public void setBannerPic(String bannerPic) {
        mBannerPic = bannerPic;
    }

    public String getBannerBigPic() {
        return mBannerBigPic;
    }

    public void setBannerBigPic(String bannerBigPic) {
        mBannerBigPic = bannerBigPic;
    }

    /**
     * Base URL for the click, download-complete and install tracking URLs built in the response
     * entity; when it is empty, none of those URLs is built.
     */
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    /**
     * Becomes the detail URL of the generated ad.
     */
    public String getRealDownloadUrl() {
        return mRealDownloadUrl;
    }

    public void setRealDownloadUrl(String realDownloadUrl) {
        mRealDownloadUrl = realDownloadUrl;
    }

    /**
     * Read from the downnum key with optInt and widened to long.
     */
    public long getDownNum() {
        return mDownNum;
    }

    public void setDownNum(long downNum) {
        mDownNum = downNum;
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    public void setOpenUrl(String openUrl) {
        mOpenUrl = openUrl;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public int getPackageType() {
        return mPackageType;
    }

    public void setmPackageType(int packageType) {
        mPackageType = packageType;
    }

    /**
     * Screen images are used for any DSP type other than 1: the 320x480 big image if it is
     * non-empty, otherwise this 600x500 one.
     */
    public String getScreenPic() {
        return mScreenPic;
    }

    public void setScreenPic(String screenPic) {
        mScreenPic = screenPic;
    }

    public String getScreenBigPic() {
        return mScreenBigPic;
    }

    public void setScreenBigPic(String screenBigPic) {
        mScreenBigPic = screenBigPic;
    }

    public String getStarLevel() {
        return mStarLevel;
    }

    public void setStarLevel(String starLevel) {
        mStarLevel = starLevel;
    }

    public String getTrans() {
        return mTrans;
    }

    public void setTrans(String trans) {
        mTrans = trans;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. A non-empty array can still
     * yield an empty list when none of its elements is an object.
     */
    public static List<BaiDuAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
        List<BaiDuAdInfoEntity> temp = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            temp = new ArrayList<BaiDuAdInfoEntity>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for elements that are not objects, and parseJsonObject
                // then returns null, so such elements are skipped without error.
                BaiDuAdInfoEntity adInfoModel = BaiDuAdInfoEntity.parseJsonObject(jsonArray.optJSONObject(i));
                if (adInfoModel != null) {
                    temp.add(adInfoModel);
                }
            }
        }
        return temp;
    }

    /**
     * Returns null only for null input. Otherwise every field is set, with numeric fields
     * defaulting to 0 and strings read through JSONUtils.optString.
     */
    public static BaiDuAdInfoEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        BaiDuAdInfoEntity entity = new BaiDuAdInfoEntity();
        entity.setAdMode(jsonObject.optInt("ad_mode", 0));
        entity.setAppKey(JSONUtils.optString(jsonObject, "app_key"));
        entity.setAppName(JSONUtils.optString(jsonObject, "app_name"));
        entity.setAppPackageName(JSONUtils.optString(jsonObject, "app_package"));
        entity.setAppFileSize(jsonObject.optLong("app_file_size", 0));
        entity.setAppIcon(JSONUtils.optString(jsonObject, "app_icon"));
        entity.setIconSmall(JSONUtils.optString(jsonObject, "icon_small"));
        entity.setBannerPic(JSONUtils.optString(jsonObject, "banner"));
        entity.setBannerBigPic(JSONUtils.optString(jsonObject, "banner1"));
        entity.setDownloadUrl(JSONUtils.optString(jsonObject, "download_url"));
        entity.setCategory(JSONUtils.optString(jsonObject, "category"));
        entity.setRealDownloadUrl(JSONUtils.optString(jsonObject, "real_dowload_url"));
        entity.setDownNum(jsonObject.optInt("downnum", 0));
        entity.setOpenUrl(JSONUtils.optString(jsonObject, "open_url"));
        entity.setPlatform(JSONUtils.optString(jsonObject, "platform"));
        entity.setComment(JSONUtils.optString(jsonObject, "comment"));
        entity.setVersionCode(jsonObject.optInt("version_code", 0));
        entity.setmPackageType(jsonObject.optInt("package_type", 0));
        entity.setScreenPic(JSONUtils.optString(jsonObject, "screen1"));
        entity.setScreenBigPic(JSONUtils.optString(jsonObject, "screen2"));
        entity.setStarLevel(JSONUtils.optString(jsonObject, "starlevel"));
        entity.setTrans(JSONUtils.optString(jsonObject, "trans"));
        entity.setVersionName(JSONUtils.optString(jsonObject, "version_name"));
        entity.setPrice(jsonObject.optInt("price", 0));
        return entity;
    }
}
