/*
 * Holds one row of the tracking table: a numeric id, a track id, the track info text, an int track
 * type and a save time. Values are stored exactly as set, and the class defines no track type
 * codes, so any int is kept.
 */
package com.android.sdk.ad.dsp.core.common.database.model;

/**
 * 跟踪信息数据库对应的Model
 */
public class TrackInfoModel {

    private int mId;
    private String mTrackId;
    private String mTrackInfo;
    private int mTrackType;
    private long mSaveTime;

    // region getter or setter

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTrackId() {
        return mTrackId;
    }

    public void setTrackId(String trackId) {
        this.mTrackId = trackId;
    }

    public String getTrackInfo() {
        return mTrackInfo;
    }

    public void setTrackInfo(String trackInfo) {
        this.mTrackInfo = trackInfo;
    }

    public int getTrackType() {
        return mTrackType;
    }

    public void setTrackType(int trackType) {
        this.mTrackType = trackType;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        this.mSaveTime = saveTime;
    }

    // endregion
}
