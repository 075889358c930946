/*
 * Holds one row of the dsp configuration table. It is keyed by a numeric id and also carries a
 * config id with a numeric config version, the dsp and app ids, a priority, a customer type, a
 * save time, and three text columns. It is a plain holder: every setter stores its argument
 * unchanged, and no field is validated, parsed or derived from another.
 */
package com.android.sdk.ad.dsp.core.common.database.model;

/**
 * Dsp配置信息数据库对应的Model
 */
public class DspConfigInfoModel {

    private int mId;
    private String mConfigId;
    private long mConfigVersion;
    private String mDspId;
    private String mAppId;
    /**
     * Any int is accepted; this class imposes no range or sort order.
     */
    private int mPriority;
    /**
     * Stored and returned as opaque text; nothing here parses it.
     */
    private String mConfigInfo;
    /**
     * Kept as one string; this class never splits it into separate ids.
     */
    private String mAdGroupIds;
    private int mCustomerType;
    private String mSimCountInfo;
    private long mSaveTime;

    // region getter or setter

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getConfigId() {
        return mConfigId;
    }

    public void setConfigId(String configId) {
        this.mConfigId = configId;
    }

    public long getConfigVersion() {
        return mConfigVersion;
    }

    public void setConfigVersion(long configVersion) {
        this.mConfigVersion = configVersion;
    }

    public String getDspId() {
        return mDspId;
    }

    public void setDspId(String dspId) {
        this.mDspId = dspId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public String getConfigInfo() {
        return mConfigInfo;
    }

    public void setConfigInfo(String configInfo) {
        this.mConfigInfo = configInfo;
    }

    public String getAdGroupIds() {
        return mAdGroupIds;
    }

    public void setAdGroupIds(String adGroupIds) {
        this.mAdGroupIds = adGroupIds;
    }

    public int getCustomerType() {
        return mCustomerType;
    }

    public void setCustomerType(int customerType) {
        this.mCustomerType = customerType;
    }

    public String getSimCountInfo() {
        return mSimCountInfo;
    }

    public void setSimCountInfo(String simCountInfo) {
        this.mSimCountInfo = simCountInfo;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        this.mSaveTime = saveTime;
    }

    // endregion
}
