/*
 * Keeps tagged log strings in the LOG_INFO SQLite table and reads them back oldest first.
 * insertLogInfo appends a row with its tag and insert time. queryLogInfo reads up to limitRow rows
 * in ascending _ID order and returns full models, id included. deleteLogInfo removes rows by the
 * ids carried in such models. There is no claim step, so rows that were read but not deleted come
 * back on the next query; one lazily created instance holds a shared DataBaseHelper.
 */
package com.android.sdk.ad.dsp.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.database.DataBaseHelper;
import com.android.sdk.ad.dsp.core.common.database.model.LogInfoModel;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前类功能描述:DSP日志信息表操作类
 */
public class LogInfoTable {

    public static final String TABLE_NAME = "LOG_INFO";

    public static final String PRIMARY_KEY_ID = "_ID";

    /**
     * May hold NULL, since insertLogInfo checks only the log text.
     */
    public static final String LOG_TAG = "LOG_TAG";
    public static final String LOG_INFO = "LOG_INFO";
    /**
     * Epoch milliseconds from insertLogInfo, read back into the model's save time.
     */
    public static final String SAVE_TIME = "SAVE_TIME";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" +
            PRIMARY_KEY_ID            + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
            LOG_TAG                   + " TEXT" + ", " +
            LOG_INFO                  + " TEXT" + ", " +
            SAVE_TIME                 + " NUMERIC)";

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile LogInfoTable sInstance;
    private DataBaseHelper mDatabaseHelper;
    private LogInfoTable() {
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * Gets instance.
     * @return the instance
     */
    public static synchronized LogInfoTable getInstance() {
        // Re-enters the lock already held by the synchronized method; only one instance is ever
        // created.
        if (sInstance == null) {
            synchronized (LogInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new LogInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * Query log info list.
     * @param limitRow the limit row
     * @return the list
     */
    public synchronized List<LogInfoModel> queryLogInfo(int limitRow) {
        // Stays null when the table is empty or the query throws.
        List<LogInfoModel> logInfoList = null;
        Cursor cursor = null;
        // Clamps to 1..100, e.g. -5 becomes 100.
        if (limitRow <= 0 || limitRow > 100) {
            limitRow = 100;
        }
          try {
              // LIMIT ?,? binds offset 0 and count limitRow; with ids 1..8 and limitRow 5 the rows
              // with ids 1 to 5 are returned.
              cursor = mDatabaseHelper.getReadableDatabase().rawQuery(
                      "SELECT"
                              + " " + PRIMARY_KEY_ID
                              + ", " + LOG_TAG
                              + ", " + LOG_INFO
                              + ", " + SAVE_TIME
                              + " FROM " + TABLE_NAME
                              + " ORDER BY " + PRIMARY_KEY_ID + " ASC LIMIT ?,?",
                      new String[]{String.valueOf(0), String.valueOf(limitRow)});
              if (cursor != null && cursor.getCount() > 0) {
                  logInfoList = new ArrayList<>();
                  while (cursor.moveToNext()) {
                      LogInfoModel logInfo = new LogInfoModel();
                      // The id is kept on the model so deleteLogInfo can later remove exactly this
                      // row.
                      logInfo.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                      logInfo.setLogTag(cursor.getString(cursor.getColumnIndex(LOG_TAG)));
                      logInfo.setLogInfo(cursor.getString(cursor.getColumnIndex(LOG_INFO)));
                      logInfo.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                      logInfoList.add(logInfo);
                  }
              }
          } catch (Throwable throwable) {
              LogUtils.u("DSP", "<DSP数据库>查询日志信息异常.", throwable);
          } finally {
              if (cursor != null) {
                  cursor.close();
              }
          }
        return logInfoList;
    }

    /**
     * Insert log info boolean.
     * @param logTag the log tag
     * @param logInfo the log info
     * @return true：添加日志信息成功 false：添加日志信息失败
     */
    public boolean insertLogInfo(String logTag, String logInfo) {
        // Only the log text is required; a null or empty tag is stored as given.
        if (TextUtils.isEmpty(logInfo)) {
            LogUtils.e("DSP_DB", "<DSP数据库>添加日志信息失败, 日志信息为空.");
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            // The commit happens in the finally block's endTransaction, after
            // setTransactionSuccessful has marked the transaction and the return value is already
            // chosen.
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put(LOG_TAG, logTag);
            contentValues.put(LOG_INFO, logInfo);
            contentValues.put(SAVE_TIME, System.currentTimeMillis());
            db.insert(TABLE_NAME, null, contentValues);
            db.setTransactionSuccessful();

            LogUtils.d("DSP_DB", "<DSP数据库>日志信息, 添加日志信息成功, 日志Tag::->" + logTag + "======日志内容:" + logInfo);
            return true;
        } catch (Throwable throwable) {
            LogUtils.u("DSP", "<DSP数据库>日志信息, 添加日志信息到DB异常, 日志Tag::->" + logTag + "======日志内容:" + logInfo, throwable);
        } finally {
            if (db != null) {
                try {
                    // Keeps an error while ending the transaction from being thrown out of finally
                    // and replacing the return value.
                    db.endTransaction();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Delete log info boolean.
     * @param logInfos the log infos
     * @return true：删除日志信息成功 false：删除日志信息失败
     */
    public boolean deleteLogInfo(List<LogInfoModel> logInfos) {
        // Null or empty lists return false without touching the database.
        if (logInfos == null || logInfos.isEmpty()) {
            LogUtils.e("DSP_DB", "<DSP数据库>日志信息, 删除日志信息失败, 删除数据条件ID列表为空.");
            return false;
        }
        try {
            // Builds the WHERE clause inline with no bind arguments; ids are ints, so no quoting
            // is needed.
            StringBuffer ids = new StringBuffer(" ");
            ids.append(PRIMARY_KEY_ID);
            ids.append(" IN (");
            for (LogInfoModel logInfo : logInfos) {
                // Null entries are skipped and contribute no id.
                if (logInfo == null) {
                    continue;
                }
                ids.append(logInfo.getId());
                ids.append(",");
            }
            // Drops the trailing comma, e.g. " _ID IN (3,7," becomes " _ID IN (3,7" and then " _ID
            // IN (3,7)".
            if (ids.lastIndexOf(",") > 0) {
                ids.deleteCharAt(ids.length() - 1);
            }
            ids.append(")");
            int rowEffect = mDatabaseHelper.delete(TABLE_NAME, ids.toString(), null);
            LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 删除日志信息成功, 删除的日志ID[" + ids + "], 影响数据条数::->" + rowEffect);
            // True when at least one row was deleted; ids that are already gone give false.
            return rowEffect > 0;
        } catch (Throwable throwable) {
            LogUtils.u("DSP", "<DSP数据库>删除日志信息异常.", throwable);
            return false;
        }
    }
}
