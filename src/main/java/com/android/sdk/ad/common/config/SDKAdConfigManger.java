/*
 * Chooses which ad SDK's slot configuration to use for a request. The singleton keeps a list of
 * entries, first loaded from a value cached in preferences under sdk_config_info. reqAdConfigData
 * later replaces that list: it posts device and app parameters to the config service, then caches
 * and parses the answer. getSDKConfigInfo filters the list by SDK id, ad type and scene and picks
 * one match at random. When nothing matches, it walks to the next SDK id from getNextSDKId until
 * it finds a match, reaches the fallback id SDK_0005, or comes back to the starting id.
 */
package com.android.sdk.ad.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.AdConstants;
import com.android.sdk.ad.common.http.HttpPostManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.preferences.PropertiesManager;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class SDKAdConfigManger {
    private static SDKAdConfigManger sInstance = null;
    /**
     * Null when no cache existed, parsing failed, or the last response had no configs; every
     * lookup then falls back to a built SDK_0005 entry.
     */
    private List<SDKAdConfigInfoResp> mConfigInfoList;

    /**
     * The context is read only here, on first creation; a parse failure leaves the list null.
     */
    private SDKAdConfigManger(Context context) {
        // 加载本地缓存配置
        try {
            String cachedConfigJson =
                    PropertiesManager.getStringValue(context, "sdk_config_info");
            LogUtils.info("<配置>读取本地缓存SDK广告位配置信息:" + cachedConfigJson);
            if (!TextUtils.isEmpty(cachedConfigJson)) {
                mConfigInfoList =
                        SDKAdConfigInfoResp.parseConfigInfoList(new JSONObject(cachedConfigJson));
            }
        } catch (Throwable e) {
            LogUtils.error("<配置>解析本地缓存SDK广告位配置信息异常:{}", e);
        }
    }

    /**
     * Lazily creates the single instance with double-checked locking; once it exists, later
     * contexts have no effect.
     */
    private static void createInstance(Context context) {
        if (sInstance == null) {
            synchronized (SDKAdConfigManger.class) {
                if (sInstance == null) {
                    sInstance = new SDKAdConfigManger(context);
                }
            }
        }
    }

    /**
     * Starts the search with an empty sdkId, so the private overload uses preSDKId as the first
     * candidate.
     */
    public static SDKAdConfigInfoResp getSDKConfigInfo(Context context, String preSDKId,
                                                       int adType, String sceneId) {
        return getSDKConfigInfo(context, preSDKId, "", adType, sceneId);
    }

    /**
     * preSDKId is the starting SDK id and stays fixed across recursive calls; sdkId is the
     * candidate being tried. Returns null when preSDKId is empty, when the walk comes back to it,
     * or when getNextSDKId has no answer for adType.
     */
    private static SDKAdConfigInfoResp getSDKConfigInfo(Context context,
                                                        String preSDKId,
                                                        String sdkId,
                                                        int adType,
                                                        String sceneId) {
        createInstance(context);
        if (TextUtils.isEmpty(preSDKId) || preSDKId.equalsIgnoreCase(sdkId)) {
            LogUtils.info("<配置>未挑选到SDK广告配置:{}, {}, {}, {}", preSDKId, sdkId, adType, sceneId);
            return null;
        }

        sdkId = TextUtils.isEmpty(sdkId) ? preSDKId : sdkId;
        SDKAdConfigInfoResp curConfigInfo = null;

        // With no list, or when the candidate is SDK_0005, a fresh entry is built with only SDK
        // id, ad type and scene id set; its app id and slot id stay null.
        if (sInstance.mConfigInfoList == null || sInstance.mConfigInfoList.isEmpty()
                || "SDK_0005".equalsIgnoreCase(sdkId)) {
            // 动态添加DSP广告配置
            SDKAdConfigInfoResp configInfo = new SDKAdConfigInfoResp();
            configInfo.setSDKId("SDK_0005");
            configInfo.setAdType(adType);
            configInfo.setSceneId(sceneId);
            LogUtils.info("<配置>默认选中DSP广告:{}, {}, {}, {}", "SDK_0005", sdkId, adType,
                    sceneId);
            return configInfo;
        }

        List<SDKAdConfigInfoResp> list = new ArrayList<>();
        for (SDKAdConfigInfoResp item : sInstance.mConfigInfoList) {
            // The caller's adType is compared with the entry's server code after
            // getCustomizeAdType maps it. An empty sceneId accepts any scene.
            if (sdkId.equalsIgnoreCase(item.getSDKId())
                    && adType == getCustomizeAdType(item.getAdType())
                    && (TextUtils.isEmpty(sceneId) || sceneId.equalsIgnoreCase(item.getSceneId()))) {
                list.add(item);
            }
        }

        if (!list.isEmpty()) {
            if (list.size() > 1) {
                // A new Random on each call gives every match an equal chance; for example, three
                // matches yield index 0, 1 or 2.
                int index = new Random().nextInt(list.size());
                curConfigInfo = list.get(index);
                LogUtils.info(
                        "<配置>根据sdkId:{}, {}, {}挑选到:{} 个广告位配置, 再通过生成的随机数, 挑选到广告位配置:{}", sdkId, adType,
                        sceneId, index, curConfigInfo.getConfigId());
            } else {
                curConfigInfo = list.get(0);
            }
        }

        // For banner, interstitial, splash and native, the chain from getNextSDKId reaches
        // SDK_0005 at the latest, so the walk ends with its built entry. The reward video chain
        // lacks SDK_0005, so it can come back to preSDKId and return null. For example, a start at
        // SDK_0003 tries 0003, 0006, 0008 and 0001, and then 0003 again stops it.
        if (curConfigInfo == null) {
            String nextSDKId = getNextSDKId(sdkId, adType);
            if (TextUtils.isEmpty(nextSDKId)) {
                return null;
            }
            LogUtils.error("<配置>根据sdkId:{}, {}, {} 未挑选到相应广告位配置, 将使用新sdkId:{} 进行挑选配置.",
                    sdkId, adType, sceneId, nextSDKId);
            // 当前SDK未配置该广告形式, 挑选下一个SDK.
            return getSDKConfigInfo(context, preSDKId, nextSDKId, adType, sceneId);
        }

        LogUtils.info("<配置>根据sdkId:{}, {}, {} 挑选到广告位配置: {}, {}, {}.", sdkId, adType, sceneId,
                curConfigInfo.getConfigId(), curConfigInfo.getAppId(), curConfigInfo.getAdsoltId());
        return curConfigInfo;
    }

    /**
     * Maps the current SDK id to the next one to try for that ad type. An id outside a type's
     * chain restarts it at that chain's first id, and an unknown ad type returns an empty string,
     * which stops the search.
     */
    public static String getNextSDKId(String curSDKId, int adType) {
        switch (adType) {
            case AdConstants.AD_TYPE_BANNER:
                if ("SDK_0001".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0003";
                } else if ("SDK_0003".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0004";
                } else if ("SDK_0004".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0008";
                } else if ("SDK_0008".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0005";
                }
                return "SDK_0001"; // from the beginning and loop
            case AdConstants.AD_TYPE_INTERSTITIAL:
                if ("SDK_0001".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0003";
                } else if ("SDK_0003".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0008";
                } else if ("SDK_0008".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0005";
                }
                return "SDK_0001"; // from the beginning and loop
            case AdConstants.AD_TYPE_SPLASH:
                if ("SDK_0002".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0001";
                } else if ("SDK_0001".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0003";
                } else if ("SDK_0003".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0004";
                } else if ("SDK_0004".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0008";
                } else if ("SDK_0008".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0005";
                }
                return "SDK_0002"; // from the beginning and loop
            case AdConstants.AD_TYPE_NATIVE:
                if ("SDK_0002".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0001";
                } else if ("SDK_0001".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0003";
                } else if ("SDK_0003".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0004";
                } else if ("SDK_0004".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0007";
                } else if ("SDK_0007".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0008";
                } else if ("SDK_0008".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0005";
                }
                return "SDK_0002"; // from the beginning and loop
            case AdConstants.AD_TYPE_REWARD_VIDEO:
                if ("SDK_0001".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0003";
                } else if ("SDK_0003".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0006";
                } else if ("SDK_0006".equalsIgnoreCase(curSDKId)) {
                    return "SDK_0008";
                }
                return "SDK_0001"; // from the beginning and loop
            default:
                break;
        }

        LogUtils.error("<配置>根据当前SDKId:{}, AdType:{} 无法挑选出可展示的SDKId.", curSDKId, adType);
        return "";
    }


    /**
     * The result only replaces the list inside the callback, so lookups made before it arrives use
     * the cached list. A failed put is logged and the possibly partial object is still sent.
     */
    public static void reqAdConfigData(Context context) {
        createInstance(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", ZZHttpParameUtils.getMId(context));
            jsonObject.put("appid", ZZHttpParameUtils.getAppId(context));
            jsonObject.put("channelId", ZZHttpParameUtils.getChannelId(context));
            jsonObject.put("subChannelId", ZZHttpParameUtils.getSubChannelId(context));
            jsonObject.put("imei", ZZHttpParameUtils.getIMEI(context));
            jsonObject.put("imsi", ZZHttpParameUtils.getIMSI(context));
            jsonObject.put("mediaPkgName", context.getPackageName());
            jsonObject.put("version", "2.4.5");
        } catch (Throwable e) {
            LogUtils.error("<配置>创建上行参数异常:{}", e);
        }

        LogUtils.info("<配置>请求接口:{}, 上行参数:{}",
                "http://ia.adconfig.example/ps/getSdkOnlineMediaPkgConfig.do", jsonObject);
        HttpPostManager.sendAGHttpReq(context,
                "http://ia.adconfig.example/ps/getSdkOnlineMediaPkgConfig.do", HttpPostManager.METHEOD_POST,
                StringUtils.toString(jsonObject),
                new HttpPostManager.HttpCallback() {
                    @Override
                    public void onSuccee(String result) {
                        LogUtils.info("<配置>请求SDK广告配置信息完成:{}", result);
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // Any status other than ok leaves both the cache and the list
                            // unchanged.
                            if (!"ok".equalsIgnoreCase(jsonObj.optString("status", ""))) {
                                return;
                            }

                            JSONObject configInfo = null;
                            if (jsonObj.has("data")) {
                                configInfo = jsonObj.optJSONObject("data");
                            }

                            // The data object is cached before parsing, so the next process start
                            // loads the same configuration in the constructor. A response without
                            // data sets the list to null.
                            PropertiesManager.putStringValue(context, "sdk_config_info",
                                    StringUtils.toString(configInfo));

                            sInstance.mConfigInfoList =
                                    SDKAdConfigInfoResp.parseConfigInfoList(configInfo);
                        } catch (Throwable e) {
                            LogUtils.error("<配置>解析SDK广告配置异常:{}, {}", result, e);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtils.info("<配置>请求SDK广告配置信息失败:{}, {}", errorCode, errorMsg);
                    }
                });
    }

    /**
     * Converts the server's numeric adType code to AdConstants values. Codes 4 and 5 both mean
     * native, and any other code gives 0.
     */
    private static int getCustomizeAdType(int adType) {
        switch (adType) {
            case 1:
                return AdConstants.AD_TYPE_BANNER;
            case 2:
                return AdConstants.AD_TYPE_INTERSTITIAL;
            case 3:
                return AdConstants.AD_TYPE_SPLASH;
            case 4:
            case 5:
                return AdConstants.AD_TYPE_NATIVE;
            case 6:
                return AdConstants.AD_TYPE_REWARD_VIDEO;
            default:
                return 0;
        }
    }
}
