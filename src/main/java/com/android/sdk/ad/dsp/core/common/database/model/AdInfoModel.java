/*
 * Holds one row of the ad request and fill table: a numeric id, the ad info as text, an upload lot
 * number and a save time. The fields are set and read as is, with no parsing, defaults or checks.
 */
package com.android.sdk.ad.dsp.core.common.database.model;

/**
 * 广告请求和填充信息数据库对应的Model
 */
public class AdInfoModel {

    private int mId;
    private String mAdInfo;
    private String mUploadLotNumber;
    private long mSaveTime;

    // region getter or setter

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getAdInfo() {
        return mAdInfo;
    }

    public void setAdInfo(String adInfo) {
        this.mAdInfo = adInfo;
    }

    public String getUploadLotNumber() {
        return mUploadLotNumber;
    }

    public void setUploadLotNumber(String uploadLotNumber) {
        this.mUploadLotNumber = uploadLotNumber;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        this.mSaveTime = saveTime;
    }

    // endregion
}
