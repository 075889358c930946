/*
 * Holds the device fields sent in the SSP request and writes them as a flat JSON object under the
 * keys vendor, androidId, mac, ua and dpi. SSPRequestEntity.generateJsonObject nests the result
 * under device.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ssp.request;

import org.json.JSONObject;

public class SSPDeviceEntity {
	
	/**
	 * 手机品牌
	 */
	private String mVendor;
	/**
	 * android ID
	 */
	private String mAndroidId;
	/**
	 * MAC address
	 */
	private String mMac;
	/**
	 * 设备的UA
	 */
	private String mUserAgent;
	/**
	 * 设备的像素密度
	 */
	private int mDpi;
	
	public String getVendor() {
		return mVendor;
	}
	
	public void setVendor(String vendor) {
		mVendor = vendor;
	}
	
	public String getAndroidId() {
		return mAndroidId;
	}
	
	public void setAndroidId(String androidId) {
		mAndroidId = androidId;
	}
	
	public String getMac() {
		return mMac;
	}
	
	public void setMac(String mac) {
		mMac = mac;
	}
	
	public String getUserAgent() {
		return mUserAgent;
	}
	
	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}
	
	public int getDpi() {
		return mDpi;
	}
	
	public void setDpi(int dpi) {
		mDpi = dpi;
	}
	
	/**
	 * Returns null for a null entity. Any null string field is left out of the object, because
	 * org.json removes a key when put is given null, while dpi is always written.
	 */
	public static JSONObject generateJsonObject(SSPDeviceEntity deviceEntity) {
		if (deviceEntity == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("vendor", deviceEntity.getVendor());
			jsonObject.put("androidId", deviceEntity.getAndroidId());
			jsonObject.put("mac", deviceEntity.getMac());
			jsonObject.put("ua", deviceEntity.getUserAgent());
			jsonObject.put("dpi", deviceEntity.getDpi());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
