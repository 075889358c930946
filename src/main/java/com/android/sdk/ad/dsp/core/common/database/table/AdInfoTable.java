/*
 * Stores ad-info strings in the AD_INFO SQLite table and hands them out in batches keyed by an
 * upload lot number. insertAdInfo adds rows whose lot number is left NULL. queryAdInfo stamps up
 * to limitRow of those NULL rows with a fresh lot number and reads them back, so later queryAdInfo
 * calls skip them. deleteAdInfo removes a whole lot by that number, and queryUploadFailInfo
 * returns every stamped row still present, grouped by lot. All calls go through one lazily created
 * instance that holds a shared DataBaseHelper.
 */
package com.android.sdk.ad.dsp.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.database.DataBaseHelper;
import com.android.sdk.ad.dsp.core.common.database.model.AdInfoModel;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前类功能描述:DSP广告信息表操作类
 */
public class AdInfoTable {

    /**
     * The table and its text column below share the same name, AD_INFO.
     */
    public static final String TABLE_NAME = "AD_INFO";

    public static final String PRIMARY_KEY_ID = "_ID";

    public static final String AD_INFO = "AD_INFO";
    /**
     * Column that is NULL until queryAdInfo claims the row, then holds the millisecond timestamp
     * string of that claim; queryUploadFailInfo groups by it and deleteAdInfo matches on it.
     */
    public static final String UPLOAD_LOT_NUMBER = "UPLOAD_LOT_NUMBER";
    /**
     * Insert time in epoch milliseconds, written by insertAdInfo; none of the queries in this
     * class read it.
     */
    public static final String SAVE_TIME = "SAVE_TIME";

    /**
     * The column for the lot number has no default, so a freshly inserted row starts with it NULL,
     * which is what queryAdInfo's claim looks for.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + PRIMARY_KEY_ID          + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + AD_INFO                        + " TEXT" + ", "
            + UPLOAD_LOT_NUMBER              + " TEXT" + ", "
            + SAVE_TIME                      + " NUMERIC)";

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile AdInfoTable sInstance;
    private DataBaseHelper mDatabaseHelper;
    private AdInfoTable() {
        // The helper is taken from the DspAdManager context when getInstance first builds the
        // instance.
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * Gets instance.
     * @return the instance
     */
    public static synchronized AdInfoTable getInstance() {
        // The method is already synchronized on the class, so the inner block re-enters the same
        // lock; either way only one instance is ever created.
        if (sInstance == null) {
            synchronized (AdInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new AdInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * Query upload fail info map.
     * @return the map
     */
    public Map<String/*UploadLotNumber*/, List<AdInfoModel>> queryUploadFailInfo() {
        // Stays null when no stamped row exists or the query throws, so callers must handle null
        // as well as an empty map.
        Map<String/*UploadLotNumber*/, List<AdInfoModel>> adInfoLists = null;
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.query(TABLE_NAME, new String[]{AD_INFO, UPLOAD_LOT_NUMBER}, UPLOAD_LOT_NUMBER + " IS NOT NULL", null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                adInfoLists = new HashMap<>();
                while (cursor.moveToNext()) {
                    AdInfoModel adInfo = new AdInfoModel();
                    adInfo.setAdInfo(cursor.getString(cursor.getColumnIndex(AD_INFO)));
                    adInfo.setUploadLotNumber(cursor.getString(cursor.getColumnIndex(UPLOAD_LOT_NUMBER)));
                    // IS NOT NULL still admits an empty string, so such rows are dropped here; if
                    // every row is empty the result is an empty, non-null map.
                    if (TextUtils.isEmpty(adInfo.getUploadLotNumber())) {
                        continue;
                    }
                    List<AdInfoModel> adInfoList = null;
                    // Builds one list per lot, e.g. rows (a,"111"), (b,"222"), (c,"111") give
                    // {"111":[a,c], "222":[b]}.
                    if ((adInfoList = adInfoLists.get(adInfo.getUploadLotNumber())) == null) {
                        adInfoList = new ArrayList<>();
                    }
                    adInfoList.add(adInfo);
                    adInfoLists.put(adInfo.getUploadLotNumber(), adInfoList);
                }
            }
        } catch (Throwable throwable) {
            LogUtils.u("DSP", "<DSP数据库>查询上传失败广告信息异常.", throwable);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adInfoLists;
    }

    /**
     * Query ad info map.
     * @param limitRow the limit row
     * @return the map
     */
    public synchronized Map<String/*UploadLotNumber*/, List<AdInfoModel>> queryAdInfo(int limitRow) {
        // Synchronized on this instance so one call's stamp-then-read pair cannot interleave with
        // another call's.
        HashMap<String/*UploadLotNumber*/, List<AdInfoModel>> allLotInfos = null;
            Cursor cursor = null;
            // Clamps the batch size to 1..100, e.g. 0 or 250 become 100 while 30 stays 30.
            if (limitRow <= 0 || limitRow > 100) {
                limitRow = 100;
            }
            try {
                // The current time in milliseconds becomes the lot number; it goes into the SQL
                // unquoted, and SQLite stores the numeric literal as text in this TEXT column, so
                // the string-bound query below matches it.
                String uploadLotNumber = String.valueOf(System.currentTimeMillis());
                // Claims the first limitRow unclaimed rows; the subquery has no ORDER BY, so
                // SQLite chooses which ones.
                mDatabaseHelper.getWritableDatabase().execSQL("UPDATE " + TABLE_NAME + " SET "
                        + UPLOAD_LOT_NUMBER
                        + " = " + uploadLotNumber
                        + " WHERE "
                        + PRIMARY_KEY_ID
                        + " IN (SELECT "
                        + PRIMARY_KEY_ID
                        + " FROM "
                        + TABLE_NAME
                        + " WHERE "
                        + UPLOAD_LOT_NUMBER
                        + " IS NULL LIMIT 0,"
                        + limitRow
                        + ")");
                // Reads back only the rows just stamped; only AD_INFO is selected, so the models
                // carry no lot number and the lot appears only as the map key.
                cursor = mDatabaseHelper.query(TABLE_NAME, new String[]{AD_INFO}, UPLOAD_LOT_NUMBER + " = ?", new String[]{uploadLotNumber}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    allLotInfos = new HashMap<>();
                    List<AdInfoModel> adInfoList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        AdInfoModel adInfo = new AdInfoModel();
                        adInfo.setAdInfo(cursor.getString(cursor.getColumnIndex(AD_INFO)));
                        adInfoList.add(adInfo);
                    }
                    // The map always has a single key, e.g. three rows stamped "X" give
                    // {"X":[r1,r2,r3]}; if no row was unclaimed the cursor is empty and null is
                    // returned.
                    allLotInfos.put(uploadLotNumber, adInfoList);
                }
            } catch (Throwable throwable) {
                LogUtils.u("DSP", "<DSP数据库>查询广告信息异常.", throwable);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        return allLotInfos;
    }

    /**
     * Insert ad info boolean.
     * @param adInfo the ad info
     * @return true：添加广告信息成功 false：添加广告信息失败
     */
    public boolean insertAdInfo(String adInfo) {
        // Null or empty input returns false without opening the database.
        if (TextUtils.isEmpty(adInfo)) {
            LogUtils.e("DSP_DB", "<DSP数据库>添加广告信息失败, 广告信息为空.");
            return false;
        }
        SQLiteDatabase db = null;
            try {
                db = mDatabaseHelper.getWritableDatabase();
                // The return true inside the try runs before finally; the commit happens in
                // endTransaction there, because setTransactionSuccessful has already marked the
                // transaction.
                db.beginTransaction();
                ContentValues contentValues = new ContentValues();
                contentValues.put(AD_INFO, adInfo);
                contentValues.put(SAVE_TIME, System.currentTimeMillis());
                // UPLOAD_LOT_NUMBER is not set, so the row is stored NULL and becomes eligible for
                // the next queryAdInfo.
                db.insert(TABLE_NAME, null, contentValues);
                db.setTransactionSuccessful();

                LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 添加广告信息成功, 广告信息::->" + adInfo);
                return true;
            } catch (Throwable throwable) {
                LogUtils.u("DSP", "<DSP数据库>数据统计, 添加广告信息到DB异常., 广告信息::->" + adInfo, throwable);
            } finally {
                if (db != null) {
                    try {
                        // Wrapped so an error while ending the transaction is printed instead of
                        // being thrown out of finally, where it would replace the method's return
                        // value.
                        db.endTransaction();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
    }

    /**
     * Delete ad info boolean.
     * @param uploadLotNumber the upload lot number
     * @return true：删除锁定广告信息成功 false：删除锁定广告信息失败
     */
    public boolean deleteAdInfo(String uploadLotNumber) {
        // A null or empty lot number returns false without running any delete.
        if (TextUtils.isEmpty(uploadLotNumber)) {
            LogUtils.e("DSP_DB", "<DSP数据库>广告信息, 删除锁定广告信息失败, 删除数据条件上传批次号为空.");
            return false;
        }
            try {
                int rowEffect = mDatabaseHelper.delete(TABLE_NAME, UPLOAD_LOT_NUMBER + " = ?", new String[]{uploadLotNumber});
                LogUtils.d("DSP_DB", "<DSP数据库>广告信息, 删除锁定广告信息成功["
                        + "批次号:"
                        + uploadLotNumber
                        + "], 影响数据条数::->"
                        + rowEffect);
                // False when no row matched, e.g. a lot that was already deleted.
                return rowEffect > 0;
            } catch (Throwable throwable) {
                LogUtils.u("DSP", "<DSP数据库>删除广告信息异常.", throwable);
                return false;
            }
    }
}
