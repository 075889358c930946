/*
 * Talks to one SSP ad source. It builds a JSON request from device, SIM, channel and ad-slot data,
 * posts it, and fills placeholders in the tracking URLs of ads that come back. sendAdRequest calls
 * createRequestParam, which fills SSPRequestEntity with its nested device and slot entities and
 * turns them into JSON through their generateJsonObject helpers. The handleMacroUrl overloads
 * nest: the map form calls the list form for each entry, and the list form calls the string form
 * for each URL. handleMacroUrlForDown runs that chain over the download, install and activation
 * URL lists of one ad.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ssp;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ssp.request.SSPAdSlotEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ssp.request.SSPDeviceEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ssp.request.SSPRequestEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ssp.response.SSPResponseEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class SSPManager extends BaseAdManager {

	/**
	 * Returns no headers, and sendAdRequest passes this null map straight to the POST helper.
	 */
	@Override
	protected Map<String, String> createRequestHeader() {
		return null;
	}
	
	@Override
	public String getDspName() {
		return "爱告";
	}
	
	@Override
	public void sendAdRequest(String url) {
		// The request body is built again on every call from the current context and the inherited
		// config entity.
		String params = StringUtils.toString(createRequestParam(getContext(), mDspConfigInfoEntity));
		LogUtils.i("DSP",
				"<广告拉取>爱告SSP[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null") + "]广告请求链接["
						+ url + "], 参数::->" + params);
		// The reply goes to the inherited mRequestCallback, and getResponseEntity supplies the
		// SSPResponseEntity used for it.
		ZZHttpRequestUtils.sendAGHttpRequestForPost(getContext(), createRequestHeader(), url, params, mRequestCallback);
	}
	
	@Override
	public BaseResponseEntity getResponseEntity() {
		return new SSPResponseEntity();
	}
	
	/**
	 * 广告下载
	 */
	@Override
	public void handleMacroUrlForDown(ZZAdEntity adEntity) {
		if (adEntity == null) {
			return;
		}
		// Setting the event time to 0 makes the string overload skip :ZZ_TIME_S:, so that
		// placeholder stays in every download and install URL filled here.
		adEntity.setEventTime(0);
		// The return values are not needed here, because the list overload writes each filled URL
		// back into the ad's own lists.
		handleMacroUrl(adEntity, adEntity.getEventStartDownloadUrlList());
		handleMacroUrl(adEntity, adEntity.getEventDownloadSuccessUrlList());
		handleMacroUrl(adEntity, adEntity.getEventDownloadFailUrlList());
		handleMacroUrl(adEntity, adEntity.getEventStartInstallUrlList());
		handleMacroUrl(adEntity, adEntity.getEventInstallSuccessUrlList());
		handleMacroUrl(adEntity, adEntity.getEventInstallFaildUrlList());
		handleMacroUrl(adEntity, adEntity.getEventActiveUrlList());
	}
	
	/**
	 * Builds a new map with the same keys, but its values are the same list objects, already
	 * changed in place by the list overload. Null, an empty map or a null ad return the input
	 * unchanged.
	 */
	@Override
	public Map<Long, List<String>> handleMacroUrl(ZZAdEntity adEntity, Map<Long, List<String>> urlsMap) {
		if (adEntity == null || urlsMap == null || urlsMap.isEmpty()) {
			return urlsMap;
		}
		try {
			Map<Long, List<String>> newUrlsMap = new HashMap<Long, List<String>>();
			Set<Entry<Long, List<String>>> entries = urlsMap.entrySet();
			Entry<Long, List<String>> entry = null;
			Iterator<Entry<Long, List<String>>> iterator = entries.iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				newUrlsMap.put(entry.getKey(), handleMacroUrl(adEntity, entry.getValue()));
			}
			return newUrlsMap;
		} catch (Throwable e) {
		}
		// Reached only when the loop throws, so the caller gets the original map, whose lists may
		// already be partly filled.
		return urlsMap;
	}

	@Override
	public List<String> handleMacroUrl(ZZAdEntity adEntity, List<String> urlList) {
		if (adEntity == null || urlList == null || urlList.isEmpty()) {
			return urlList;
		}
		String url = null;
		for (int i = 0; i < urlList.size(); i++) {
			url = urlList.get(i);
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			url = handleMacroUrl(adEntity, url);
			urlList.set(i, url);
		}
		return urlList;
	}

	@Override
	public String handleMacroUrl(ZZAdEntity adEntity, String url) {
		if (adEntity == null || TextUtils.isEmpty(url)) {
			return url;
		}
		try {
			Map<String, Integer> clickMap = adEntity.getClickCoordinatesMap();
			// With no click coordinates recorded, all eight touch placeholders stay in the URL. If
			// one key is missing from a non-empty map, String.valueOf inserts the text null.
			if (clickMap != null && !clickMap.isEmpty()) {
				// ZZ_DX_A TOUCH_DOWN_X   		DX_A down_x_A 	长按时按下的 x
				if (url.indexOf(":ZZ_DX_A:") >= 0) {
					url = url.replaceAll(":ZZ_DX_A:", String.valueOf(clickMap.get("DX_A")));
				}
				// ZZ_DY_A TOUCH_DOWN_Y        	DY_A down_y_A 	长按时按下的 y
				if (url.indexOf(":ZZ_DY_A:") >= 0) {
					url = url.replaceAll(":ZZ_DY_A:", String.valueOf(clickMap.get("DY_A")));
				}
				// ZZ_DX_R TOUCH_DOWN_X_REAL	DX_R down_x_R 	缩放数据相对于 adslot width
				if (url.indexOf(":ZZ_DX_R:") >= 0) {
					url = url.replaceAll(":ZZ_DX_R:", String.valueOf(clickMap.get("DX_R")));
				}
				// ZZ_DY_R TOUCH_DOWN_Y_REAL 	DY_R down_y_R 	缩放数据相对于 adslot height
				if (url.indexOf(":ZZ_DY_R:") >= 0) {
					url = url.replaceAll(":ZZ_DY_R:", String.valueOf(clickMap.get("DY_R")));
				}
				// ZZ_UX_A TOUCH_UP_X      UX_A up_x_A 	长按时抬起的 x
				if (url.indexOf(":ZZ_UX_A:") >= 0) {
					url = url.replaceAll(":ZZ_UX_A:", String.valueOf(clickMap.get("UX_A")));
				}
				// ZZ_UY_A TOUCH_UP_Y  UY_A up_y_A 长按时抬起的 y
				if (url.indexOf(":ZZ_UY_A:") >= 0) {
					url = url.replaceAll(":ZZ_UY_A:", String.valueOf(clickMap.get("UY_A")));
				}
				// ZZ_UX_R TOUCH_UP_X_REAL UX_R  up_x_R  缩放数据相对于 adslot width
				if (url.indexOf(":ZZ_UX_R:") >= 0) {
					url = url.replaceAll(":ZZ_UX_R:", String.valueOf(clickMap.get("UX_R")));
				}
				// ZZ_UY_R TOUCH_UP_Y_REAL UY_R  up_y_R  缩放数据相对于 adslot height
				if (url.indexOf(":ZZ_UY_R:") >= 0) {
					url = url.replaceAll(":ZZ_UY_R:", String.valueOf(clickMap.get("UY_R")));
				}
			}
			// ZZ_TIME_S 事件时间
			if (adEntity.getEventTime() > 0 && url.indexOf(":ZZ_TIME_S:") >= 0) {
				// Example: an event time of 1500 turns a=:ZZ_TIME_S: into a=1500.
				url = url.replaceAll(":ZZ_TIME_S:", String.valueOf(adEntity.getEventTime()));
			}
			// The click id is passed to replaceAll as the replacement, so any $ or \ in it would
			// be read as replacement syntax.
			if (!TextUtils.isEmpty(adEntity.getDownClickId()) && url.indexOf(":ZZ_DOWNLOAD_CLICK_ID:") >= 0) {
				url = url.replaceAll(":ZZ_DOWNLOAD_CLICK_ID:", adEntity.getDownClickId());
			}
			// Width Height
			if (url.indexOf(":ZZ_WIDTH:") >= 0 || url.indexOf(":ZZ_HEIGHT:") >= 0) {
				int width = 0, height = 0;
				// The image size is used only when the zoom scale lies strictly between 0 and 1.
				// Otherwise the ad-slot size is used, so a scale of 0 or 1 picks the slot.
				boolean isScale = adEntity.getWidthZoomScale() > 0 && adEntity.getWidthZoomScale() < 1;
				// Both placeholders are left in place when the chosen width is 0 or less. Example:
				// scale 0.5 and an image of 300 by 250 give width 300 and height 250.
				if ((isScale ? adEntity.mImgWidth : adEntity.mAdSlotWidth) > 0) {
					width = (isScale ? adEntity.mImgWidth : adEntity.mAdSlotWidth);
					height = (isScale ? adEntity.mImgHeight : adEntity.mAdSlotHeight);
					url = url.replace(":ZZ_WIDTH:", String.valueOf(width));
					url = url.replace(":ZZ_HEIGHT:", String.valueOf(height));
				}
			}
		} catch (Throwable e) {
			LogUtils.printStackTrace(e);
		}
		return url;
	}
	
	/**
	 * Errors are caught inside, so a JSON object is still returned. Any setter after the one that
	 * failed never runs, and those fields stay null or 0.
	 */
	private static JSONObject createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
		SSPRequestEntity sspRequestEntity = new SSPRequestEntity();
		try {
			sspRequestEntity.setMId(ZZHttpParameUtils.getMId(context));
			sspRequestEntity.setAppId(ZZHttpParameUtils.getAppId(context));
			sspRequestEntity.setChannelId(ZZHttpParameUtils.getChannelId(context));
			sspRequestEntity.setSubChannelId(ZZHttpParameUtils.getSubChannelId(context));
			sspRequestEntity.setGeoStr(ZZHttpParameUtils.getAGGeo());
			sspRequestEntity.setImei(ZZHttpParameUtils.getIMEI(context));
			sspRequestEntity.setImsi(ZZHttpParameUtils.getIMSI(context));
			sspRequestEntity.setNetwork(ZZHttpParameUtils.getNetworkName(context));
			sspRequestEntity.setCardType(ZZHttpParameUtils.getSimType(context));
			sspRequestEntity.setSimOp(ZZHttpParameUtils.getSimOperator(context));

			// Device
			SSPDeviceEntity deviceEntity = new SSPDeviceEntity();
			deviceEntity.setVendor(ZZHttpParameUtils.getSystemBrand());
			deviceEntity.setAndroidId(ZZHttpParameUtils.getAndroidId(context));
			deviceEntity.setMac(ZZHttpParameUtils.getMacAddress(context));
			deviceEntity.setUserAgent(ZZHttpParameUtils.getUserAgent(context));
			deviceEntity.setDpi(ZZHttpParameUtils.getScreenDensityDpi(context));
			sspRequestEntity.setDevice(deviceEntity);

			// AdSlot / Adspaces / AdRequest
			SSPAdSlotEntity slotEntity = new SSPAdSlotEntity();
			// Width, height and bid floor are always sent as 0. Only the ad type and config id
			// come from the config entity.
			slotEntity.setWidth(0);
			slotEntity.setHeight(0);
			slotEntity.setBidFloor(0);
			// A null config entity throws here. The catch logs it, and the request is sent without
			// an ad slot or version.
			slotEntity.setAdType(SSPAdSlotEntity.convAdsTypeForDspConfigInfo(dspConfigInfoEntity.getDspType()));
			slotEntity.setConfigId(dspConfigInfoEntity.getConfigId());
			sspRequestEntity.setAdspaces(slotEntity);

			sspRequestEntity.setVersion("2.4.5");
		} catch (Throwable e) {
			LogUtils.u("DSP", "<DSP拉取>构造爱告SSP请求广告参数异常.", e);
		}
		return SSPRequestEntity.generateJsonObject(context, sspRequestEntity);
	}

	/**
	 * Matches only this exact id, and null returns false.
	 */
	public static boolean isCurrentDsp(String dspId) {
		if ("dsp_23332323".equals(dspId)) {
			return true;
		}
		return false;
	}
}
