/*
 * Holds one row of the log table: a numeric id, a tag, the log text and a save time. Each getter
 * returns exactly what its setter last stored, and untouched fields keep their Java defaults of 0
 * or null.
 */
package com.android.sdk.ad.dsp.core.common.database.model;

/**
 * 对应log数据库的Model
 */
public class LogInfoModel {

    private int mId;
    private String mLogTag;
    private String mLogInfo;
    private long mSaveTime;

    // region getter or setter

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getLogTag() {
        return mLogTag;
    }

    public void setLogTag(String logTag) {
        this.mLogTag = logTag;
    }

    public String getLogInfo() {
        return mLogInfo;
    }

    public void setLogInfo(String logInfo) {
        this.mLogInfo = logInfo;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        this.mSaveTime = saveTime;
    }

    // endregion
}
