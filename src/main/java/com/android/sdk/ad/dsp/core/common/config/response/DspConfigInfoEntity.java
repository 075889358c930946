package com.android.sdk.ad.dsp.core.common.config.response;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.database.model.DspConfigInfoModel;
import com.android.sdk.ad.dsp.core.common.database.table.DspConfigInfoTable;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 一条Dsp配置信息: 服务器下发的配置(存于Dsp配置信息表的CONFIG_INFO字段)以及筛选时计算的权重和取值区间.
 */
public class DspConfigInfoEntity implements Serializable, Comparable<DspConfigInfoEntity> {

    private String mConfigId;           // 配置Id
    private String mDspId;              // DspId
    private int mDspType;               // 广告形式 1: 横幅, 2: 插屏, 3: 开屏, 4: 原生
    private String mAdSoltId;           // 广告位Id
    private String mAppId;              // 应用Id
    private String mAdUrl;              // 广告请求链接
    private String mApiKey;             // ApiKey
    private String mSecretKey;          // SecretKey
    private String mAppName;            // 应用名称
    private String mPackageName;        // 应用包名
    private String mAppVersionName;     // 应用版本名
    private String mAppVersionCode;     // 应用版本号
    private String mDitch;              // 渠道
    private String mDspAppId;           // Dsp分配的应用Id
    private String mPosId;              // Dsp分配的广告位Id
    private String mPlatformId;         // Dsp分配的平台Id
    private String mToKen;              // Dsp分配的Token
    private String mEventUrl;           // 事件上报链接
    private String mAvailablePeriod;    // 展示时间段, eg: 08:00-12:00,14:00-22:00, 为空表示全天
    private int mPriority;              // 优先级 5-10
    private boolean mOpenSecondReq;     // 是否开启二次请求
    private boolean mImgEnableClick;    // 广告区域是否可点击
    private int mAutoStartRate;         // 自动打开比例
    private boolean mAutoStart;         // 是否自动打开
    private int mWeightValue;           // 权重值
    private int mStartPosition;         // 取值区间开始位置
    private int mEndPosition;           // 取值区间结束位置

    /**
     * 从Dsp配置信息表中查询广告组对应的Dsp配置信息
     */
    public static List<DspConfigInfoEntity> queryDspConfigInfoForDB(long groupId) {
        List<DspConfigInfoEntity> list = new ArrayList<>();
        for (DspConfigInfoModel model : DspConfigInfoTable.getInstance().queryDspConfigInfo(String.valueOf(groupId))) {
            try {
                list.add(parseJsonObject(new JSONObject(model.getConfigInfo())));
            } catch (Throwable e) {
                LogUtils.e("DSP_CONFIG", "<DSP配置>解析Dsp配置信息[" + model.getConfigInfo() + "]异常.", e);
            }
        }
        return list;
    }

    /**
     * 解析服务器下发的一条Dsp配置信息
     */
    public static DspConfigInfoEntity parseJsonObject(JSONObject object) {
        DspConfigInfoEntity entity = new DspConfigInfoEntity();
        entity.mConfigId = JSONUtils.optString(object, "configid");
        entity.mDspId = JSONUtils.optString(object, "dspId");
        entity.mDspType = object.optInt("dspType", 0);
        entity.mAdSoltId = JSONUtils.optString(object, "adsoltid");
        entity.mAppId = JSONUtils.optString(object, "appId");
        entity.mAdUrl = JSONUtils.optString(object, "adUrl");
        entity.mApiKey = JSONUtils.optString(object, "apiKey");
        entity.mSecretKey = JSONUtils.optString(object, "secretKey");
        entity.mAppName = JSONUtils.optString(object, "appName");
        entity.mPackageName = JSONUtils.optString(object, "packageName");
        entity.mAppVersionName = JSONUtils.optString(object, "appVersionName");
        entity.mAppVersionCode = JSONUtils.optString(object, "appVersionCode");
        entity.mDitch = JSONUtils.optString(object, "ditch");
        entity.mDspAppId = JSONUtils.optString(object, "dspAppId");
        entity.mPosId = JSONUtils.optString(object, "posId");
        entity.mPlatformId = JSONUtils.optString(object, "platformId");
        entity.mToKen = JSONUtils.optString(object, "token");
        entity.mEventUrl = JSONUtils.optString(object, "eventUrl");
        entity.mAvailablePeriod = JSONUtils.optString(object, "availablePeriod");
        entity.mPriority = object.optInt("priority", 0);
        entity.mOpenSecondReq = object.optBoolean("openSecondReq", false);
        entity.mImgEnableClick = object.optBoolean("imgEnableClick", false);
        entity.mAutoStartRate = object.optInt("autoStartRate", 0);
        entity.mAutoStart = object.optBoolean("autoStart", false);
        return entity;
    }

    /**
     * 当前时间是否在展示时间段内
     */
    public boolean isAvailablePeriod() {
        if (TextUtils.isEmpty(mAvailablePeriod)) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        for (String period : mAvailablePeriod.split(",")) {
            String[] times = period.trim().split("-");
            if (times.length == 2 && toMinutes(times[0]) <= now && now <= toMinutes(times[1])) {
                return true;
            }
        }
        return false;
    }

    // HH:mm转换成分钟数
    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    /**
     * 按优先级降序排序
     */
    @Override
    public int compareTo(DspConfigInfoEntity another) {
        return Integer.valueOf(another.mPriority).compareTo(mPriority);
    }

    @Override
    public String toString() {
        return "DspConfigInfoEntity[configId=" + mConfigId + ", dspId=" + mDspId + ", dspType=" + mDspType
                + ", adSoltId=" + mAdSoltId + ", priority=" + mPriority + ", adUrl=" + mAdUrl
                + ", availablePeriod=" + mAvailablePeriod + "]";
    }

    public String getConfigId() {
        return mConfigId;
    }

    public void setConfigId(String configId) {
        this.mConfigId = configId;
    }

    public String getDspId() {
        return mDspId;
    }

    public void setDspId(String dspId) {
        this.mDspId = dspId;
    }

    public int getDspType() {
        return mDspType;
    }

    public void setDspType(int dspType) {
        this.mDspType = dspType;
    }

    public String getAdSoltId() {
        return mAdSoltId;
    }

    public void setAdSoltId(String adSoltId) {
        this.mAdSoltId = adSoltId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAdUrl() {
        return mAdUrl;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public String getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getDitch() {
        return mDitch;
    }

    public String getDspAppId() {
        return mDspAppId;
    }

    public String getPosId() {
        return mPosId;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public String getToKen() {
        return mToKen;
    }

    public String getEventUrl() {
        return mEventUrl;
    }

    public String getAvailablePeriod() {
        return mAvailablePeriod;
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean isOpenSecondReq() {
        return mOpenSecondReq;
    }

    public boolean isImgEnableClick() {
        return mImgEnableClick;
    }

    public int getAutoStartRate() {
        return mAutoStartRate;
    }

    public void setAutoStartRate(int autoStartRate) {
        this.mAutoStartRate = autoStartRate;
    }

    public boolean isAutoStart() {
        return mAutoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.mAutoStart = autoStart;
    }

    public int getWeightValue() {
        return mWeightValue;
    }

    public void setWeightValue(int weightValue) {
        this.mWeightValue = weightValue;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(int startPosition) {
        this.mStartPosition = startPosition;
    }

    public int getEndPosition() {
        return mEndPosition;
    }

    public void setEndPosition(int endPosition) {
        this.mEndPosition = endPosition;
    }
}
