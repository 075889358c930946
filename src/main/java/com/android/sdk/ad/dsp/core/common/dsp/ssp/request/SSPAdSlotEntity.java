/*
 * Holds one ad-slot description for the SSP request and turns it into a JSON object. It also maps
 * the config's ad-type code onto the four ad-space types, with banner as the fallback.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ssp.request;

import org.json.JSONObject;

public class SSPAdSlotEntity {
	
	/**
	 * 广告类型: 横幅
	 **/
	public static final int AD_SPACE_TYPE_BANNER = 1;
	/**
	 * 广告类型: 插屏
	 **/
	public static final int AD_SPACE_TYPE_INTERSTITIAL = 2;
	/**
	 * 广告类型: 开屏
	 **/
	public static final int AD_SPACE_TYPE_OPENING = 3;
	/**
	 * 广告类型: 原生
	 **/
	public static final int AD_SPACE_TYPE_NATIVE = 4;
	
	/**
	 * 广告位置的宽
	 */
	private int mWidth;
	/**
	 * 广告位置的高
	 */
	private int mHeight;
	/**
	 * 底价
	 */
	private double mBidFloor;
	/**
	 * 广告类型
	 */
	private int mAdType;
	/**
	 * 广告平台提供的广告id
	 */
	private String mConfigId;
	
	public int getWidth() {
		return mWidth;
	}
	
	public void setWidth(int width) {
		mWidth = width;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public void setHeight(int height) {
		mHeight = height;
	}
	
	public double getBidFloor() {
		return mBidFloor;
	}
	
	public void setBidFloor(double bidFloor) {
		mBidFloor = bidFloor;
	}
	
	public int getAdType() {
		return mAdType;
	}
	
	public void setAdType(int adType) {
		mAdType = adType;
	}
	
	public String getConfigId() {
		return mConfigId;
	}
	
	public void setConfigId(String configId) {
		mConfigId = configId;
	}

	/**
	 * Null gives null, and the caller then drops the adslot key. org.json removes a key when put
	 * gets a null value, so a null config id leaves out configId.
	 */
	public static JSONObject generateJsonObject(SSPAdSlotEntity adSlotEntity) {
		if (adSlotEntity == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("width", adSlotEntity.getWidth());
			jsonObject.put("height", adSlotEntity.getHeight());
			jsonObject.put("bidfloor", adSlotEntity.getBidFloor());
			jsonObject.put("adType", adSlotEntity.getAdType());
			jsonObject.put("configId", adSlotEntity.getConfigId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Codes 1 to 4 pass through unchanged. Any other value, such as 0 or 7, becomes
	 * AD_SPACE_TYPE_BANNER.
	 */
	public static int convAdsTypeForDspConfigInfo(int dspAdsInfoType) {
		if (dspAdsInfoType == 1) {
			return AD_SPACE_TYPE_BANNER;
		} else if (dspAdsInfoType == 2) {
			return AD_SPACE_TYPE_INTERSTITIAL;
		} else if (dspAdsInfoType == 3) {
			return AD_SPACE_TYPE_OPENING;
		} else if (dspAdsInfoType == 4) {
			return AD_SPACE_TYPE_NATIVE;
		}
		return AD_SPACE_TYPE_BANNER;
	}
}
