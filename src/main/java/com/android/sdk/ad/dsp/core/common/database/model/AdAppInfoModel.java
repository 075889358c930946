/*
 * Carries one row of the ad-app table: the dsp id, package name, download URL, APK hash and
 * directory, download method and id, install-prompt count and time, several timestamps, and a JSON
 * text of a ZZAdEntity in mExtInfo. conversionZZAdEntity builds a new row from an entity by
 * serializing it into mExtInfo. getZZAdEntity turns that text back into an entity on demand and
 * caches it in a field that is not persisted. Everything else is plain get and set with no checks.
 */
package com.android.sdk.ad.dsp.core.common.database.model;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import org.json.JSONObject;

/**
 * 广告APP数据库对应的Model
 */
public class AdAppInfoModel {

    /**
     * The two defined codes for mDownloadMethod; the setter accepts any int, so other values are
     * not rejected here.
     */
    public static final int DOWNLOAD_METHOD_SYS = 1;// 系统
    public static final int DOWNLOAD_METHOD_APP = 2;// 自己

    private int mId;
    private long mDownloadId;// 系统的下载ID
    private String mDspId;
    private String mPackageName;
    private String mDownloadUrl;
    private String mApkFileMD5;
    private String mApkFileDir;
    private int mDownloadMethod;// 下载方式
    private int mShowInstallCount;
    private long mShowInstallTime;
    /**
     * Written by conversionZZAdEntity from ZZAdEntity.generateJsonObjectToDB and read back by
     * getZZAdEntity through parseJsonObjectForDB.
     */
    private String mExtInfo;// 扩展信息(ZZAdEntity)
    private long mDownloadCompTime;
    private long mInstallTime;
    private long mSaveTime;

    // ------------------------------------------------------------------------------
    // 非数据库字段

    private ZZAdEntity mZZAdEntity;

    // ------------------------------------------------------------------------------

    // region getter or setter

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public String getDspId() {
        return mDspId;
    }

    public void setDspId(String dspId) {
        this.mDspId = dspId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getApkFileMD5() {
        return mApkFileMD5;
    }

    public void setApkFileMD5(String apkFileMD5) {
        this.mApkFileMD5 = apkFileMD5;
    }

    public String getApkFileDir() {
        return mApkFileDir;
    }

    public void setApkFileDir(String apkFileDir) {
        this.mApkFileDir = apkFileDir;
    }

    public int getDownloadMethod() {
        return mDownloadMethod;
    }

    public void setDownloadMethod(int downloadMethod) {
        this.mDownloadMethod = downloadMethod;
    }

    public int getShowInstallCount() {
        return mShowInstallCount;
    }

    public void setShowInstallCount(int showInstallCount) {
        this.mShowInstallCount = showInstallCount;
    }

    public long getShowInstallTime() {
        return mShowInstallTime;
    }

    public void setShowInstallTime(long showInstallTime) {
        this.mShowInstallTime = showInstallTime;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    public void setExtInfo(String extInfo) {
        this.mExtInfo = extInfo;
    }

    public long getDownloadCompTime() {
        return mDownloadCompTime;
    }

    public void setDownloadCompTime(long downloadCompTime) {
        this.mDownloadCompTime = downloadCompTime;
    }

    public long getInstallTime() {
        return mInstallTime;
    }

    public void setInstallTime(long installTime) {
        this.mInstallTime = installTime;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        this.mSaveTime = saveTime;
    }

    public ZZAdEntity getZZAdEntity() {
        // Parses only when no entity is cached and mExtInfo has text; with null or empty mExtInfo
        // the result is null. Once an entity is cached, later setExtInfo calls do not change what
        // is returned.
        if (mZZAdEntity == null && !TextUtils.isEmpty(mExtInfo)) {
            try {
                mZZAdEntity = ZZAdEntity.parseJsonObjectForDB(new JSONObject(mExtInfo));
                // A non-empty package name column takes precedence over the package name inside
                // the JSON.
                if (!TextUtils.isEmpty(mPackageName)) {
                    mZZAdEntity.setPackageName(mPackageName);
                }
            } catch (Exception e) {
                // A bad JSON string is only logged; the cache stays null, so the next call parses
                // again.
                LogUtils.printStackTrace(e);
            }
        }
        return mZZAdEntity;
    }

    // endregion

    /**
     * 转换ZZAdEntity到当前Model
     */
    public static AdAppInfoModel conversionZZAdEntity(ZZAdEntity zzAdEntity) {
        // A null entity yields null rather than an empty model, so callers must check the result.
        if (zzAdEntity == null) {
            return null;
        }
        AdAppInfoModel model = new AdAppInfoModel();
        model.setDspId(zzAdEntity.getDspId());
        model.setPackageName(zzAdEntity.getPackageName());
        model.setDownloadUrl(zzAdEntity.getDownloadUrl());
        model.setExtInfo(StringUtils.toString(ZZAdEntity.generateJsonObjectToDB(zzAdEntity)));
        // A fresh model starts with both times at 0; id, download id, file fields, download method
        // and the install-prompt fields keep their Java defaults of 0 or null.
        model.setDownloadCompTime(0L);
        model.setInstallTime(0L);
        return model;
    }
}
