/*
 * Parses a DSP ad response and turns it into the SDK's common ZZAdEntity list. parseJsonObject
 * reads the state code and, when a "rows" key is present, the ad list. generateZZAdEntityList
 * returns null unless that list is set and non-empty, so parsing must come first. It maps each
 * ad's fields, picks an image by DSP type and attaches tracking URLs. Those URLs come from one
 * event body built by QiJiManager.createEventParame, which is re-stamped with a different
 * advert_state for each event before becoming a POST-style URL.
 */
package com.android.sdk.ad.dsp.core.common.dsp.qiji.response;

import android.content.Context;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.qiji.QiJiManager;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 麒迹Dsp广告响应对象
 */
public class QiJiResponseEntity extends BaseResponseEntity {

    /**
     * 广告类型: 浏览器
     */
    public static final int AD_TYPE_BROWSER = 2;
    /**
     * 广告类型: 下载
     */
    public static final int AD_TYPE_DOWNLOAD = 3;

    /**
     * 状态码
     */
    private int mState;

    /**
     * 麒迹广告列表对象
     */
    private List<QiJiAdInfoEntity> mAdInfoList;

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public List<QiJiAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<QiJiAdInfoEntity> adInfoList) {
        this.mAdInfoList = adInfoList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // -1 marks a state code that could not be read as an int.
        setState(jsonObject.optInt("state ",  -1));
        // Without a "rows" key the current list is kept; a "rows" value that is not a non-empty
        // array sets the list to null.
        if (jsonObject.has("rows")) {
            setAdInfoList(QiJiAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("rows")));
        }
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        if (context == null || dspConfigInfoEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>根据麒迹响应广告对象生成ZZAdEntity对象失败, "
                    + "Context[" + context + "]或Dsp配置信息对象[" + dspConfigInfoEntity + "]为空.");
            return null;
        }
        // Both a null list and an empty list count as having no ads, and the method returns null
        // rather than an empty list.
        if (mAdInfoList == null || mAdInfoList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据麒迹响应广告对象生成ZZAdEntity对象失败, "
                    + "麒迹响应广告数据为空.");
            return null;
        }
        List<ZZAdEntity> adEntityList = new ArrayList<>();
        for (QiJiAdInfoEntity adInfoEntity : mAdInfoList) {
            // Null entries are skipped, since setAdInfoList accepts any list and not only one from
            // parseJsonArray.
            if (adInfoEntity == null) {
                continue;
            }
            // 构造对象
            ZZAdEntity adEntity = new ZZAdEntity();
            adEntity.setAdId(adInfoEntity.getAdId());
            adEntity.setActionType(getActionType(adInfoEntity.getAdType()));
            adEntity.setTitle(adInfoEntity.getApkName());
            adEntity.setDesc(adInfoEntity.getMessage());
            // Size and version code are set to -1 and the HTML body to empty, because the response
            // provides none of them.
            adEntity.setWidth(-1);
            adEntity.setHeight(-1);
            adEntity.setIconUrl(adInfoEntity.getIconUrl());
            adEntity.setPackageName(adInfoEntity.getApkPackageName());
            adEntity.setVersionCode(-1);
            adEntity.setHtml("");
            adEntity.setDetailUrl(adInfoEntity.getLinkUrl());
            adEntity.setDownloadUrl(adInfoEntity.getApkUrl());
            adEntity.setDspConfigInfo(dspConfigInfoEntity);
            String imgUrl = "";
            // 根据Dsp类型选取图片
            switch (dspConfigInfoEntity.getDspType()) {
                case 1:
                case 4:
                    imgUrl = adInfoEntity.getBImageUrl();
                    break;
                case 2:
                case 3:
                    imgUrl = adInfoEntity.getCImageUrl();
                    break;
                default:
                    break;
            }
            adEntity.setImgUrl(imgUrl);
            adEntity.setViewType(getViewType(-1, adEntity, dspConfigInfoEntity));

            String eventUrl = dspConfigInfoEntity.getEventUrl();
            // One event body is built per ad with state "2006" and shared by every list below;
            // createEventUrl overwrites its advert_state before serializing, so the click URL
            // carries "4001" and the active URL "2003".
            JSONObject parame = QiJiManager.createEventParame(context, adInfoEntity, dspConfigInfoEntity, "2006");
            adEntity.setEventShowUrlList(createEventUrl(eventUrl, parame, "2006"));
            adEntity.setEventClickUrlList(createEventUrl(eventUrl, parame, "4001"));
            // Open and start-download events get no tracking URL.
            adEntity.setEventOpenUrlList(null);
            adEntity.setEventStartDownloadUrlList(null);
            adEntity.setEventDownloadSuccessUrlList(createEventUrl(eventUrl, parame, "2001"));
            adEntity.setEventInstallSuccessUrlList(createEventUrl(eventUrl, parame, "2002"));
            adEntity.setEventActiveUrlList(createEventUrl(eventUrl, parame, "2003"));

            adEntityList.add(adEntity);
        }
        return adEntityList;
    }

    /**
     * 生成监控链接
     *
     * @param eventUrl       监控链接
     * @param jsonObject 请求参数对象
     * @param advertState    广告事件
     * @return 监控链接队列, 链接中携带活动信息参数
     */
    private static List<String> createEventUrl(String eventUrl, JSONObject jsonObject, String advertState) {
        // The method always returns a list of exactly one URL, even when the state could not be
        // stamped into the body.
        List<String> eventUrlList = new ArrayList<>();
        String tempEventUrl = "";
        try {
            // The state goes into the "a" node when that node exists, matching where
            // createRequestParame put the event fields; if that put fails, or there is no "a"
            // node, the state is set at the top level.
            if (jsonObject.has("a")){
                try {
                    jsonObject.optJSONObject("a").put("advert_state", advertState);
                } catch (Throwable e) {
                    LogUtils.printStackTrace(e);
                    jsonObject.put("advert_state", advertState);
                }
            }else {
                jsonObject.put("advert_state", advertState);
            }

        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        // The body is serialized right after stamping, so this state is fixed into the URL and
        // later stamps on the same shared object do not change it.
        tempEventUrl = StringUtils.toString(jsonObject);
        // 采用POST方式生成上报链接
        tempEventUrl = StatisticsUtils.createEventUrlForPost(eventUrl, tempEventUrl);
        eventUrlList.add(tempEventUrl);
        return eventUrlList;
    }

    private static int getActionType(int adType) {
        // Type 2 maps to the outer-browser action, 1 or 3 to download, and anything else,
        // including the -1 used for a missing adtype, to the other action.
        if (AD_TYPE_BROWSER == adType) {
            return ZZAdEntity.ACTION_TYPE_BROWSER_OUTER;
        } else if (1 == adType || AD_TYPE_DOWNLOAD == adType) {
            return ZZAdEntity.ACTION_TYPE_DOWNLOAD;
        }

        return ZZAdEntity.ACTION_TYPE_OTHER;
    }

}
