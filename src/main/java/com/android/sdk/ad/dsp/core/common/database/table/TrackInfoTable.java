/*
 * Keeps track-log records in an SQLite table, with one row added per insert call. insertTrackInfo
 * appends a row with track type 1 and the save time, and updateTrackInfo rewrites the info of
 * every row with a given track id. queryTrackInfo returns the oldest rows, at most 100, including
 * their primary keys, and deleteTrackInfo deletes rows by those keys. Reading and then deleting
 * the returned models therefore removes exactly the rows that were read.
 */
package com.android.sdk.ad.dsp.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.database.DataBaseHelper;
import com.android.sdk.ad.dsp.core.common.database.model.TrackInfoModel;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告追踪日志相关数据表
 *
 */
public class TrackInfoTable {
    /**
     * Table name shared by CREATE_TABLE_SQL and all queries here.
     */
    public static final String TABLE_NAME = "TRACK_INFO";//广告追踪日志信息表名称
    //-----TRACK_INFO 表的相关信息
    public static final String PRIMARY_KEY_ID = "_ID";

    /**
     * Not unique: insertTrackInfo never checks for an existing id, and updateTrackInfo changes
     * every row carrying it.
     */
    public static final String TRACK_ID = "TRACK_ID";//追踪日志Id

    public static final String TRACK_INFO = "TRACK_INFO";//追踪日志信息

    /**
     * Always written as 1 by insertTrackInfo and not read by queryTrackInfo.
     */
    public static final String TRACK_TYPE = "TRACK_TYPE";//追踪日志类型

    public static final String SAVE_TIME = "SAVE_TIME";// 需要上传的数据保存的时间

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TRACK_ID + " TEXT, "
            + TRACK_INFO + " TEXT, "
            + TRACK_TYPE + " NUMERIC, "
            + SAVE_TIME + " NUMERIC)";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile TrackInfoTable sInstance;

    //数据库访问类
    private DataBaseHelper mDatabaseHelper;

    private TrackInfoTable() {
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * Creates the single instance lazily; requires DspAdManager to already hold a context.
     */
    public static synchronized TrackInfoTable getInstance() {
        if (sInstance == null) {
            synchronized (TrackInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new TrackInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * 追踪日志数据查询
     *
     * @param limitCounts 查询数据限制条数
     * @return 追踪日志数据List
     */
    public synchronized List<TrackInfoModel> queryTrackInfo(int limitCounts) {
        Cursor cursor = null;
        // Stays null when the table is empty or the query throws.
        List<TrackInfoModel> trackInfo = null;
        // Clamps the limit, e.g. -1 or 500 become 100.
        if (limitCounts <= 0 || limitCounts > 100) {
            limitCounts = 100;
        }
        try {
            SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
            // AUTOINCREMENT ids only grow, so ascending id order with LIMIT 0,n yields the n
            // oldest rows.
            String sql = "SELECT " + PRIMARY_KEY_ID + ", " + TRACK_ID + ", " +
                    TRACK_INFO + ", " + SAVE_TIME + " FROM " + TABLE_NAME + " ORDER BY " +
                    PRIMARY_KEY_ID + " ASC LIMIT ?,?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(0),
                    String.valueOf(limitCounts)});
            if (cursor != null && cursor.getCount() > 0) {
                trackInfo = new ArrayList<>();
                while (cursor.moveToNext()) {
                    TrackInfoModel trackInfoEntity = new TrackInfoModel();
                    // The primary key is kept so that deleteTrackInfo can target exactly these
                    // rows.
                    trackInfoEntity.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    trackInfoEntity.setTrackId(cursor.getString(cursor.getColumnIndex(TRACK_ID)));
                    trackInfoEntity.setTrackInfo(cursor.getString(cursor.getColumnIndex(TRACK_INFO)));
                    trackInfoEntity.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                    trackInfo.add(trackInfoEntity);
                }
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>查询追踪日志信息异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trackInfo;
    }

    /**
     * 追踪日志数据插入
     *
     * @param trackId   追踪日志id
     * @param trackInfo 追踪日志内容
     * @return 本次插入是否成功
     */
    public boolean insertTrackInfo(String trackId, String trackInfo) {
        // Only the track id is required; trackInfo may be null or empty.
        if (TextUtils.isEmpty(trackId)) {
            LogUtils.e("DSP_DB", "<DSP数据库>添加追踪日志信息失败, 追踪日志Id为空.");
            return false;
        }
        try {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(TrackInfoTable.TRACK_ID, trackId);
            contentValues.put(TrackInfoTable.TRACK_INFO, trackInfo);
            contentValues.put(TrackInfoTable.TRACK_TYPE, 1);
            contentValues.put(TrackInfoTable.SAVE_TIME, System.currentTimeMillis());
            // The row id returned by insert is not used, so the method returns true unless an
            // exception is thrown.
            db.insert(TrackInfoTable.TABLE_NAME, null, contentValues);
            LogUtils.d("DSP_DB", "<DSP数据库>追踪日志信息, " +
                    "添加追踪日志信息成功, 追踪日志Id::->" + trackId + "======日志内容:" + trackInfo);
            return true;
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>追踪日志信息, 添加追踪日志信息到DB异常, 追踪日志Id::->"
                    + trackId + "======日志内容:" + trackInfo, e);
            return false;
        }
    }

    /**
     * 更新追踪日志数据
     *
     * @param trackId   追踪日志id
     * @param trackInfo 追踪日志内容
     * @return 本次更新是否成功
     */
    public boolean updateTrackInfo(String trackId, String trackInfo) {
        if (TextUtils.isEmpty(trackId) || TextUtils.isEmpty(trackInfo)) {
            LogUtils.e("DSP_DB", "<DSP数据库>修改追踪日志信息失败, 追踪日志Id[" + trackId
                    + "]或追踪日志信息[" + trackInfo + "]为空.");
            return false;
        }
        try {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(TrackInfoTable.TRACK_INFO, trackInfo);
            // Matches all rows with this TRACK_ID and returns true even when none matched.
            db.update(TrackInfoTable.TABLE_NAME, contentValues,
                    " " + TrackInfoTable.TRACK_ID + " = ?", new String[]{trackId});
            LogUtils.d("DSP_DB", "<DSP数据库>追踪日志信息, " +
                    "添加追踪日志信息成功, 追踪日志Id::->" + trackId + "======日志内容:" + trackInfo);
            return true;
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>追踪日志信息, 修改追踪日志信息到DB异常, 追踪日志Id::->"
                    + trackId + "======日志内容:" + trackInfo, e);
            return false;
        }
    }

    /**
     * 删除追踪日志数据
     * @param trackIdList 删除的追踪日志数据条件
     * @return 是否删除成功
     */
    public boolean deleteTrackInfo(List<TrackInfoModel> trackIdList) {
        if (trackIdList == null || trackIdList.isEmpty()) {
            LogUtils.e("DSP_DB", "<DSP数据库>追踪日志信息, 删除追踪日志信息失败, 删除数据条件列表为空.");
            return false;
        }
        boolean result = false;
        try {
            // Builds a clause such as " _ID IN (3,7,9)" from the model ids; null entries are
            // skipped.
            StringBuffer ids = new StringBuffer(" ");
            ids.append(PRIMARY_KEY_ID);
            ids.append(" IN (");
            for (TrackInfoModel tk : trackIdList) {
                if (tk == null) {
                    continue;
                }
                ids.append(tk.getId());
                ids.append(",");
            }
            // Strips the trailing comma left by the loop, e.g. "3,7," becomes "3,7".
            if ((ids.lastIndexOf(",") > 0)) {
                ids.deleteCharAt(ids.length() - 1);
            }
            ids.append(")");
            int rows = mDatabaseHelper.delete(TABLE_NAME, ids.toString(), null);
            LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 删除追踪日志信息成功, 删除的ID[" + ids
                    + "], 影响数据条数::->" + rows);
            // True only when at least one row was actually deleted.
            result = rows > 0;
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>删除追踪日志信息异常.", e);
        }
        return result;
    }
}
