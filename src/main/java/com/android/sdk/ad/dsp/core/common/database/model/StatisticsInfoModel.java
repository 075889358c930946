/*
 * Holds one row of the table for ad views and ad events: a numeric id, the ad info and the event
 * info as separate text columns, an upload lot number and a save time. All fields are plain get
 * and set values; nothing links the two text columns or checks their content.
 */
package com.android.sdk.ad.dsp.core.common.database.model;

/**
 * 广告查看信息和广告事件行为数据库对应的Model
 */
public class StatisticsInfoModel {

    private int mId;
    private String mAdInfo;
    private String mEventInfo;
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

    public String getEventInfo() {
        return mEventInfo;
    }

    public void setEventInfo(String eventInfo) {
        this.mEventInfo = eventInfo;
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
