/*
 * Parses this DSP's ad reply and turns its items into the SDK's common ZZAdEntity objects.
 * parseJsonObject must run first. It URL-decodes the data object and stores its requestId and the
 * parsed adList, and generateZZAdEntityList then reads that stored state to build one ZZAdEntity
 * per item. The detail, download and show-tracking URLs of each entity get the same "__"-prefixed
 * device parameters appended; getSplicingParam builds these with the stored requestId.
 * getActionType maps the item type to a download, outer-browser or other action.
 */
package com.android.sdk.ad.dsp.core.common.dsp.sougou.response;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件描述: 定义搜狗返回的广告请求响应数据
 */
public class SouGouResponseEntity extends BaseResponseEntity {
	/** 请求标识 */
	private String mRequestId;
	/** 广告信息集合数据*/
	private List<SouGouAdInfoEntity> mAdInfoList;
	
	public String getRequestId() {
		return mRequestId;
	}

	public void setRequestId(String requestId) {
		this.mRequestId = requestId;
	}

	public List<SouGouAdInfoEntity> getAdInfoList() {
		return mAdInfoList;
	}

	public void setAdInfoList(List<SouGouAdInfoEntity> volist) {
		this.mAdInfoList = volist;
	}


	@Override
	public void parseJsonObject(JSONObject resFromServer) {
		if(resFromServer == null){
			return;
		}
		JSONObject datajson = null;
		// Parsing goes ahead whenever the reply has a data key, whatever its code value.
		if ((resFromServer.optInt("code", -1) == 0 && resFromServer.has("data")) || resFromServer.has("data")) {
			try {
				// The data object is turned to text, URL-decoded and parsed again. If decoding or
				// re-parsing throws, the undecoded data object is used instead.
				String jsonString = StringUtils.toString(resFromServer.optJSONObject("data"));
				String decodeStr = URLDecoder.decode(jsonString, "UTF-8");
				datajson = new JSONObject(decodeStr);
			} catch (Exception e) {
				LogUtils.e("DSP", "<DSP拉取>对搜狗Dsp响应广告数据进行URLDecoder异常.", e);
				datajson = resFromServer.optJSONObject("data");
			}
			
			setRequestId(JSONUtils.optString(datajson, "requestId"));
			
			// Without an adList key, the stored list keeps its earlier value, which is null on a
			// new entity.
			if (datajson != null && datajson.has("adList")) {
				setAdInfoList(SouGouAdInfoEntity.parseJsonArray(datajson.optJSONArray("adList")));
			}
		}
	}
	
	/**
	 * 根据广告请求响应数据集生成ZZAdEntity广告对象
	 * 
	 * @return ZZAdEntity对象列表
	 */
	@Override
	public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfo) {
		// A missing config or an empty ad list returns null rather than an empty list.
		if (dspConfigInfo == null) {
			LogUtils.e("DSP", "<DSP拉取>根据搜狗广告响应对象生成ZZAdEntity对象失败, Dsp配置信息对象[" + dspConfigInfo + "]为空.");
			return null;
		}
		
		if (mAdInfoList == null || mAdInfoList.isEmpty()) {
			LogUtils.e("DSP", "<DSP拉取>根据搜狗广告响应对象生成ZZAdEntity对象失败, 广告信息列表为空.");
			return null;
		}
		
		List<ZZAdEntity> zzAdList = new ArrayList<>();
		ZZAdEntity zzAdEntity = null;
		// Every entity gets the same stored requestId in its appended parameters.
		for (SouGouAdInfoEntity adInfo : mAdInfoList) {
			zzAdEntity = generateZZAdEntity(context, getRequestId(), adInfo, dspConfigInfo);
			if (zzAdEntity != null) {
				zzAdList.add(zzAdEntity);
			}
		}
		return zzAdList;
	}

	/**
	 * 生成ZZAdEntity广告对象
	 *
	 * @return ZZAdEntity对象
	 */
	private static ZZAdEntity generateZZAdEntity(Context context, String requestId, SouGouAdInfoEntity adInfo,
												 DspConfigInfoEntity dspConfigInfo) {
		if (adInfo == null || dspConfigInfo == null) {
			LogUtils.e("DSP", "<DSP拉取>根据搜狗响应广告对象生成ZZAdEntity对象失败, " +
					"搜狗广告信息对象[" + adInfo + "]或Dsp配置信息对象[" + dspConfigInfo + "]为空.");
			return null;
		}

		ZZAdEntity zzAdEntity = new ZZAdEntity();
		// The numeric id is stored as text, e.g. "0" when the reply had no id.
		zzAdEntity.setAdId(String.valueOf(adInfo.getAdId()));
		zzAdEntity.setActionType(getActionType(adInfo.getAdType()));
		zzAdEntity.setTitle(adInfo.getTitle());
		zzAdEntity.setDesc(adInfo.getSummary());
		zzAdEntity.setIconUrl(adInfo.getIconUrl());
		zzAdEntity.setImgUrl(adInfo.getImageUrl());
		zzAdEntity.setPackageName(adInfo.getPackageName());

		// 拼接额外的上报相关字段
		String splicingParam = getSplicingParam(context, requestId);
		zzAdEntity.setDetailUrl(addSplicingParamToUrl(adInfo.getLinkUrl(), splicingParam));
		// The download URL is the same string as the detail URL.
		zzAdEntity.setDownloadUrl(zzAdEntity.getDetailUrl());
		zzAdEntity.setViewType(getViewType(-1, zzAdEntity, dspConfigInfo));
		zzAdEntity.setDspConfigInfo(dspConfigInfo);
		// 生成展示url，设置到广告中
		List<String> showTrackingUrlList = new ArrayList<>();
		// The list always holds exactly one entry. An empty trackUrl is added as it came, with no
		// parameters, because addSplicingParamToUrl returns empty sources unchanged.
		showTrackingUrlList.add(addSplicingParamToUrl(adInfo.getTrackUrl(), splicingParam));
		zzAdEntity.setEventShowUrlList(showTrackingUrlList);
		return zzAdEntity;
	}

	/***
	 * 给url增加参数
	 *
	 * @param srcUrl
	 * @param param
	 * @return
	 */
	private static String addSplicingParamToUrl(String srcUrl, String param) {
		// An empty URL or an empty parameter string returns srcUrl untouched, including null.
		if (TextUtils.isEmpty(srcUrl) || TextUtils.isEmpty(param)) {
			return srcUrl;
		}

		StringBuffer dstUrl = new StringBuffer(srcUrl);
		// A URL with no "?" gets "?" before the parameters; one that already has a query gets "&",
		// e.g. "a?x=1" becomes "a?x=1&__catalogId=...".
		if (srcUrl.indexOf("?") < 0) {
			dstUrl.append("?");
		} else {
			dstUrl.append("&");
		}
		dstUrl.append(param);
		return dstUrl.toString();
	}

	/**
	 * 获取媒体侧sdk 实际展示时调用的某些接口和上报接口的拼写参数
	 *
	 * @return
	 */
	private static String getSplicingParam(Context context, String requestId) {
		// Parameters always appear in a fixed order. catalogId, browser, lng and lat are always
		// sent with empty values.
		StringBuffer data = new StringBuffer();

		data.append("__catalogId=");
		data.append("");
		data.append("&");

		data.append("__terminal=");
		// TODO terminal暂时写死1表示android
		data.append(1);
		data.append("&");

		data.append("__model=");
		data.append(encodeParam(ZZHttpParameUtils.getSystemModel()));
		data.append("&");

		data.append("__os=");
		data.append(ZZHttpParameUtils.getSystemRelease());

		// Unlike the request, resolution is always present here, falling back to "0*0" when the
		// screen size is unknown.
		int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
		if (screenSize != null && screenSize.length >= 2) {
			data.append("&");
			data.append("__resolution=");
			data.append(String.valueOf(screenSize[0] + "*" + screenSize[1]));
		} else {
			data.append("&");
			data.append("__resolution=");
			data.append("0*0");
		}

		// 暂时写空
		data.append("&");
		data.append("__browser=");
		data.append("");

		data.append("&");
		data.append("__requestId=");
		// requestId is URL-encoded because it contains the config's platform and position ids as
		// given.
		data.append(encodeParam(requestId));

		data.append("&");
		data.append("__deviceId=");
		// deviceId here is filled from getAndroidId, while the ad request fills it from
		// getDeviceId.
		data.append(ZZHttpParameUtils.getAndroidId(context));

		data.append("&");
		data.append("__mac=");
		data.append(ZZHttpParameUtils.getMacAddress(context));

		// 将本地网络类型转换为搜狗的网络类型取值
		int netType = 1;
		switch (ZZHttpParameUtils.getNetworkType(context)) {
			case 1:
				netType = 6;
				break;
			case 2:
				netType = 2;
				break;
			case 3:
				netType = 3;
				break;
			case 4:
				netType = 4;
				break;
			default:
				break;
		}
		data.append("&");
		data.append("__network=");
		data.append(netType);

		// 经纬度留空
		data.append("&");
		data.append("__lng=");
		data.append("");
		data.append("&");
		data.append("__lat=");
		data.append("");

		data.append("&");
		data.append("__imei=");
		data.append(ZZHttpParameUtils.getIMEI(context));

		return StringUtils.toString(data);
	}


	private static String encodeParam(String value) {
		// A null value returns null, which StringBuffer.append writes as the text "null".
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * 获取搜狗交互数据
	 * @param adType
	 * @return
	 */
	private static int getActionType(int adType) {
		// Types 0 and 2 both map to download, type 1 to an outer-browser action, and anything
		// else, including the -1 default, to the other action.
		switch (adType) {
			case SouGouAdInfoEntity.AD_TYPE_NON_GAMES:
				//0、"普通应用"
				return ZZAdEntity.ACTION_TYPE_DOWNLOAD;
			case SouGouAdInfoEntity.AD_TYPE_BROWER:
				//1、"WEB"
				return ZZAdEntity.ACTION_TYPE_BROWSER_OUTER;
			case SouGouAdInfoEntity.AD_TYPE_GAMES:
				//2、"游戏"
				return ZZAdEntity.ACTION_TYPE_DOWNLOAD;
			default:
				return ZZAdEntity.ACTION_TYPE_OTHER;
		}
	}
}
