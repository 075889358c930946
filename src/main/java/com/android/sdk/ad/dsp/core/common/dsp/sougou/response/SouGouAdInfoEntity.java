/*
 * Holds one ad item from this DSP's JSON reply and turns JSON into such items. parseJsonArray
 * walks an array, passes each element to parseJsonObject, and keeps the non-null results.
 * parseJsonObject reads each field with a default: 0 for id, and -1 for type, standardId and
 * posId. It places the picture according to the ad type: types 0 and 2 keep image1 as the icon,
 * and every other type keeps the first non-empty of image1, image2 and image3 as the large image.
 * The type constants are read by SouGouResponseEntity to choose an action type.
 */
package com.android.sdk.ad.dsp.core.common.dsp.sougou.response;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件描述: 定义搜狗返回的广告信息
 */
public class SouGouAdInfoEntity {
	/** 广告类型:  非游戏*/
	protected static final int AD_TYPE_NON_GAMES = 0;
	/** 广告类型:  浏览*/
	protected static final int AD_TYPE_BROWER = 1;
	/** 广告类型:  游戏*/
	protected static final int AD_TYPE_GAMES = 2;

	/** 广告id */
	private long mAdId;
	
	/** 广告标题 */
	private String mTitle;
	
	/** 广告描述 */
	private String mSummary;

	/** url链接 */
	private String mLinkUrl;
	
	/** 上报链接 */
	private String mTrackUrl;
	
	/** 包名 */
	private String mPackageName;
	
	/**apkMD5 */
	private String mApkMD5;
	
	/** 广告包版本 */
	private String mAppVersion;

	/** 广告类型*/
	private int mAdType;
	
	/** 广告icon图标 */
	private String mIconUrl;
	
	/**广告大图 */
	private String mImageUrl;
	
	/** 标准id */
	private int mStandardId;
	
	/** 推广位id */
	private int mPosId;

	public long getAdId() {
		return mAdId;
	}

	public void setAdId(long adId) {
		this.mAdId = adId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSummary() {
		return mSummary;
	}

	public void setSummary(String summary) {
		this.mSummary = summary;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.mLinkUrl = linkUrl;
	}

	public String getTrackUrl() {
		return mTrackUrl;
	}

	public void setTrackUrl(String trackUrl) {
		this.mTrackUrl = trackUrl;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public String getApkMD5() {
		return mApkMD5;
	}

	public void setApkMD5(String apkMD5) {
		this.mApkMD5 = apkMD5;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public void setAppVersion(String appVersion) {
		this.mAppVersion = appVersion;
	}

	public int getAdType() {
		return mAdType;
	}

	public void setAdType(int adType) {
		this.mAdType = adType;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public int getStandardId() {
		return mStandardId;
	}

	public void setStandardId(int standardId) {
		this.mStandardId = standardId;
	}

	public int getPosId() {
		return mPosId;
	}

	public void setPosId(int posId) {
		this.mPosId = posId;
	}

	/**
	 * 将JSONArray转换为SouGouAdInfoEntity集合对象
	 *
	 * @param jsonArray
	 * @return SouGouAdInfoEntity集合对象
	 */
	public static List<SouGouAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
		// A null or empty array gives null, not an empty list.
		if (jsonArray != null && jsonArray.length() > 0) {
			List<SouGouAdInfoEntity> listInfo = new ArrayList<SouGouAdInfoEntity>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// An element that is not a JSON object comes back as null and is skipped, so the
				// list can be shorter than the array, or even empty.
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				SouGouAdInfoEntity adInfoEntity = parseJsonObject(jsonObj);
				if (adInfoEntity != null) {
					listInfo.add(adInfoEntity);
				}
			}
			return listInfo;
		}
		return null;
	}

	/**
	 * 将JSONObject转换为SouGouAdInfoEntity对象
	 *
	 * @param jsonObj
	 * @return SouGouAdInfoEntity对象
	 */
	public static SouGouAdInfoEntity parseJsonObject(JSONObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}
		SouGouAdInfoEntity adInfodto = new SouGouAdInfoEntity();

		// A missing id becomes 0.
		adInfodto.setAdId(jsonObj.optLong("id", 0));

		adInfodto.setTitle(JSONUtils.optString(jsonObj, "title"));
		adInfodto.setSummary(JSONUtils.optString(jsonObj, "summary"));
		adInfodto.setLinkUrl(JSONUtils.optString(jsonObj, "link"));
		adInfodto.setTrackUrl(JSONUtils.optString(jsonObj, "trackUrl"));
		adInfodto.setPackageName(JSONUtils.optString(jsonObj, "packageName"));
		adInfodto.setApkMD5(JSONUtils.optString(jsonObj, "md5"));
		adInfodto.setAppVersion(JSONUtils.optString(jsonObj, "version"));
		// A missing type becomes -1. That value falls into the else branch, so the icon stays null
		// and a large image is searched for instead.
		adInfodto.setAdType(jsonObj.optInt("type", -1));
		// 分类:0普通应用，1WEB, 2游戏
		if(adInfodto.getAdType() == AD_TYPE_NON_GAMES || adInfodto.getAdType() == AD_TYPE_GAMES){
			//普通应用 和 游戏需要展示icon
			adInfodto.setIconUrl(JSONUtils.optString(jsonObj, "image1"));
		}else{
			// Fallback order, e.g. image1 empty and image2 "b.jpg" gives image URL "b.jpg", and
			// image3 is not used; if all three are empty, the image URL stays empty.
			adInfodto.setImageUrl(JSONUtils.optString(jsonObj, "image1"));
			if (TextUtils.isEmpty(adInfodto.getImageUrl())) {
				adInfodto.setImageUrl(JSONUtils.optString(jsonObj, "image2"));
			}
			if (TextUtils.isEmpty(adInfodto.getImageUrl())) {
				adInfodto.setImageUrl(JSONUtils.optString(jsonObj, "image3"));
			}
		}
		// Missing standardId or posId becomes -1.
		adInfodto.setStandardId(jsonObj.optInt("standardId", -1));
		adInfodto.setPosId(jsonObj.optInt("posId", -1));
		
		return adInfodto;
	}
}
