/*
 * Collects the top-level fields of the SSP ad request, with a nested device and ad slot, and turns
 * them into the JSON body that sendAdRequest posts. Callers set fields through the setters and
 * then call generateJsonObject, which calls the device and slot helpers for the nested objects.
 * The JSON keys are written here and differ from the field names, for example mid, appid, adslot
 * and ua.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ssp.request;

import android.content.Context;

import org.json.JSONObject;

/**
 * Plain holder that createRequestParam fills field by field.
 */
public class SSPRequestEntity {
	
	/**
	 * 用户ID
	 **/
	private String mMId;
	/**
	 * 应用ID	
	 **/
	private String mAppId;
	/**
	 * 渠道 ID
	 **/
	private String mChannelId;
	/**
	 * 子渠道 ID
	 **/
	private String mSubChannelId;
	/**
	 * 客户端地理位置信息
	 **/
	private JSONObject mGeoStr;
	/**
	 * 手机imei信息
	 **/
	private String mImei;
	/**
	 * 手机imsi信息
	 **/
	private String mImsi;
	/**
	 * 网络类型
	 **/
	private String mNetwork;
	/**
	 * 卡类型
	 **/
	private String mCardType;
	/**
	 * 运营商信息
	 **/
	private String mSimOp;
	/**
	 * 设备信息
	 **/
	private SSPDeviceEntity mDevice;
	/**
	 * 广告位信息
	 **/
	private SSPAdSlotEntity mAdspaces;
	/**
	 * 版本
	 */
	private String mVersion;
	
	public String getMId() {
		return mMId;
	}

	public void setMId(String mid) {
		mMId = mid;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	public String getSubChannelId() {
		return mSubChannelId;
	}

	public void setSubChannelId(String subChannelId) {
		mSubChannelId = subChannelId;
	}
	
	public JSONObject getGeoStr() {
		return mGeoStr;
	}
	
	public void setGeoStr(JSONObject geoStr) {
		mGeoStr = geoStr;
	}
	
	public String getImei() {
		return mImei;
	}
	
	public void setImei(String imei) {
		mImei = imei;
	}
	
	public String getImsi() {
		return mImsi;
	}
	
	public void setImsi(String imsi) {
		mImsi = imsi;
	}
	
	public String getNetwork() {
		return mNetwork;
	}
	
	public void setNetwork(String network) {
		mNetwork = network;
	}

	public String getCardType() {
		return mCardType;
	}

	public void setCardType(String cardType) {
		mCardType = cardType;
	}

	public String getSimOp() {
		return mSimOp;
	}

	public void setSimOp(String simOp) {
		mSimOp = simOp;
	}
	
	public SSPDeviceEntity getDevice() {
		return mDevice;
	}

	public void setDevice(SSPDeviceEntity device) {
		mDevice = device;
	}

	public SSPAdSlotEntity getAdspaces() {
		return mAdspaces;
	}

	public void setAdspaces(SSPAdSlotEntity adspaces) {
		mAdspaces = adspaces;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	/**
	 * Builds a new object on each call. A null entity returns null, and null fields or nested
	 * objects are left out, because org.json drops a key when put gets null.
	 */
	public static JSONObject generateJsonObject(Context context, SSPRequestEntity entity) {
		if (entity == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mid", entity.getMId());
			jsonObject.put("appid", entity.getAppId());
			jsonObject.put("channelId", entity.getChannelId());
			jsonObject.put("subChannelId", entity.getSubChannelId());
			jsonObject.put("geoStr", entity.getGeoStr());
			jsonObject.put("imei", entity.getImei());
			jsonObject.put("imsi", entity.getImsi());
			jsonObject.put("network", entity.getNetwork());
			jsonObject.put("cardType", entity.getCardType());
			jsonObject.put("simOp", entity.getSimOp());
			// Nested objects come from the helpers' own generateJsonObject, and each helper
			// returns null when its part was never set.
			jsonObject.put("device", SSPDeviceEntity.generateJsonObject(entity.getDevice()));
			jsonObject.put("adslot", SSPAdSlotEntity.generateJsonObject(entity.getAdspaces()));
			jsonObject.put("version", "9.9.9");
			// Needs a non-null context. A NullPointerException here is caught below, which leaves
			// out pkgName and versionDate but keeps the keys already added.
			jsonObject.put("pkgName", context.getPackageName());
			jsonObject.put("versionDate", "20180104");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
