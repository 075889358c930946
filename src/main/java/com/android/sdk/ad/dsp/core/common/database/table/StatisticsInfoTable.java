/*
 * Stores per-ad event counters in an SQLite table and hands them out in upload batches.
 * insertStatisticsInfo either creates a row for an ad or adds to a per-type counter in that row's
 * JSON array, but it only touches rows that have no batch number yet. queryStatisticsInfo stamps
 * up to 100 such rows with a new batch number taken from the current time in milliseconds and
 * returns them keyed by that number. queryUploadFailInfo returns every row that already carries a
 * batch number, grouped by it, and deleteStatisticsInfo removes all rows of one batch. A row
 * therefore moves from open for counting, to locked in a batch, to deleted.
 */
package com.android.sdk.ad.dsp.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.database.DataBaseHelper;
import com.android.sdk.ad.dsp.core.common.database.model.StatisticsInfoModel;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计相关数据表
 *
 */
public class StatisticsInfoTable {
    /**
     * Table name shared by CREATE_TABLE_SQL and every query in this class.
     */
    public static final String TABLE_NAME = "STATISTICS_INFO";//广告展示点击等相关统计信息数据表名称
    //-----STATISTICS_INFO 表的相关信息
    public static final String PRIMARY_KEY_ID = "_ID";

    /**
     * insertStatisticsInfo looks up an open row by exact AD_INFO text, so later events for the
     * same ad string update one row instead of adding new ones.
     */
    public static final String AD_INFO = "AD_INFO";//----广告信息, 用来当做 key 标识用的

    /**
     * Holds a JSON array of {"type", "count"} objects built by createEventInfo.
     */
    public static final String EVENT_INFO = "EVENT_INFO";//-----统计类型以及相应的统计数据

    /**
     * NULL means the row is still open for counting; queryStatisticsInfo sets it to a millisecond
     * timestamp when it claims the row.
     */
    public static final String UPLOAD_LOT_NUMBER = "UPLOAD_LOT_NUMBER";//上传数据的批次号

    /**
     * Set only when a row is first inserted, in milliseconds; later updates leave it unchanged.
     */
    public static final String SAVE_TIME = "SAVE_TIME";// 需要上传的数据保存的时间

    /**
     * IF NOT EXISTS means running this again on an existing database does nothing.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AD_INFO + " TEXT, "
            + EVENT_INFO + " TEXT, "
            + UPLOAD_LOT_NUMBER + " TEXT, "
            + SAVE_TIME + " NUMERIC)";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile StatisticsInfoTable sInstance;

    //数据库访问类
    private DataBaseHelper mDatabaseHelper;

    /**
     * DspAdManager must already hold a context when the first instance is created, because the
     * helper is obtained from it here.
     */
    private StatisticsInfoTable() {
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * Creates the single instance lazily on the first call; both the method and the inner block
     * lock the class object.
     */
    public static synchronized StatisticsInfoTable getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * 查询上传失败的数据记录, 上传失败的数据记录的上传批次号不为空
     *
     * @return 需要上传的数据列表, key = 上传批次号, values = 批次号对应上传的数据列表
     */
    public Map<String, List<StatisticsInfoModel>> queryUploadFailInfo() {
        // Stays null when nothing matches or the query throws. It is an empty map when rows
        // matched but all had empty batch numbers.
        Map<String, List<StatisticsInfoModel>> statInfoList = null;
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.query(TABLE_NAME,
                    new String[]{AD_INFO, EVENT_INFO, UPLOAD_LOT_NUMBER},
                    " UPLOAD_LOT_NUMBER IS NOT NULL", null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                statInfoList = new HashMap<>();
                List<StatisticsInfoModel> statisticsInfoList;
                String uploadLotNum;
                // Example: rows with batch numbers A, B, A give {A: [row1, row3], B: [row2]}.
                while (cursor.moveToNext()) {//按批次号分组
                    StatisticsInfoModel statisticsInfo = new StatisticsInfoModel();
                    statisticsInfo.setAdInfo(cursor.getString(cursor.getColumnIndex(AD_INFO)));
                    statisticsInfo.setEventInfo(cursor.getString(cursor.getColumnIndex(EVENT_INFO)));
                    statisticsInfo.setUploadLotNumber(cursor.getString(cursor.getColumnIndex(UPLOAD_LOT_NUMBER)));
                    uploadLotNum = statisticsInfo.getUploadLotNumber();
                    // The SQL filter excludes NULL but not an empty string, which is skipped here.
                    if (TextUtils.isEmpty(uploadLotNum)) {
                        continue;
                    }
                    statisticsInfoList = statInfoList.get(uploadLotNum);
                    if (statisticsInfoList == null) {
                        statisticsInfoList = new ArrayList<>();
                    }
                    statisticsInfoList.add(statisticsInfo);
                    // Putting an existing list again changes nothing; the put is needed only for a
                    // newly created list.
                    statInfoList.put(uploadLotNum, statisticsInfoList);
                }
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>查询上传失败统计数据异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statInfoList;
    }

    /**
     * 统计信息数据查询
     *
     * @param limitCounts 查询数据限制条数
     * @return 统计数据List
     */
    public synchronized Map<String, List<StatisticsInfoModel>> queryStatisticsInfo(int limitCounts) {
        Cursor cursor = null;
        Map<String, List<StatisticsInfoModel>> statInfoList = null;
        // Clamps the limit, e.g. 0 or 150 become 100, while 50 stays 50.
        if (limitCounts <= 0 || limitCounts > 100) {
            limitCounts = 100;
        }
        try {
            //获取写数据库引用(为了获取上传数据之后立即锁定批次号)
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

            //本次上传的批次号
            String locNumString = String.valueOf(System.currentTimeMillis());
            // Claims up to limitCounts open rows by writing the batch number before reading them.
            // After this, insertStatisticsInfo, which only matches rows whose batch number is
            // NULL, no longer changes them, so the returned counts are fixed. Example: with 120
            // open rows and limit 100, 100 rows get the timestamp and 20 stay open.
            db.execSQL("UPDATE " + StatisticsInfoTable.TABLE_NAME + " SET "
                    + StatisticsInfoTable.UPLOAD_LOT_NUMBER + " = " + locNumString
                    + " WHERE " + StatisticsInfoTable.PRIMARY_KEY_ID + " IN (SELECT "
                    + StatisticsInfoTable.PRIMARY_KEY_ID + " FROM " + StatisticsInfoTable.TABLE_NAME
                    + " WHERE " + StatisticsInfoTable.UPLOAD_LOT_NUMBER + " IS NULL LIMIT 0,"
                    + limitCounts + ")");
            // Reads back exactly the rows stamped above. If no row was open, the cursor is empty
            // and the method returns null.
            cursor = mDatabaseHelper.query(StatisticsInfoTable.TABLE_NAME,
                    new String[]{StatisticsInfoTable.AD_INFO, StatisticsInfoTable.EVENT_INFO},
                    " " + StatisticsInfoTable.UPLOAD_LOT_NUMBER + " = ?", new String[]{locNumString},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                statInfoList = new HashMap<>();
                List<StatisticsInfoModel> statisticsInfoList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    StatisticsInfoModel statisticsInfo = new StatisticsInfoModel();
                    statisticsInfo.setAdInfo(cursor.getString(cursor.getColumnIndex(StatisticsInfoTable.AD_INFO)));
                    statisticsInfo.setEventInfo(cursor.getString(cursor.getColumnIndex(StatisticsInfoTable.EVENT_INFO)));
                    statisticsInfoList.add(statisticsInfo);
                }
                // The map built here always has the single key locNumString.
                statInfoList.put(locNumString, statisticsInfoList);//往map中添加数据
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>查询统计信息异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statInfoList;
    }

    /**
     * 添加或者更新统计信息到数据表
     *
     * @param adInfo    广告信息
     * @param eventType 事件类型
     */
    public boolean insertStatisticsInfo(String adInfo, String eventType) {
        // Both values are required: adInfo is the lookup key and eventType is the counter being
        // increased.
        if (TextUtils.isEmpty(adInfo) || TextUtils.isEmpty(eventType)) {
            LogUtils.e("DSP_DB", "<DSP数据库>添加统计数据失败, 事件类型:[" + eventType + "]"
                    + "或广告信息:[" + adInfo + "]为空.");
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            // The lookup and the following update or insert commit together, or not at all.
            db.beginTransaction();
            // Only open rows match, so rows already claimed by a batch are never changed here.
            String selection = " " + StatisticsInfoTable.AD_INFO + " = ? AND "
                    + StatisticsInfoTable.UPLOAD_LOT_NUMBER + " IS NULL";
            ContentValues contentValues = new ContentValues();
            cursor = db.query(StatisticsInfoTable.TABLE_NAME,
                    new String[]{StatisticsInfoTable.PRIMARY_KEY_ID, StatisticsInfoTable.AD_INFO,
                            StatisticsInfoTable.EVENT_INFO},
                    selection, new String[]{adInfo}, null, null, null);
            // Only the first matching row is used; its event JSON gets the increment.
            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(StatisticsInfoTable.PRIMARY_KEY_ID));
                String eventInfo = createEventInfo(eventType, cursor.getString(
                        cursor.getColumnIndex(StatisticsInfoTable.EVENT_INFO)));
                contentValues.put(StatisticsInfoTable.EVENT_INFO, eventInfo);
                db.update(StatisticsInfoTable.TABLE_NAME, contentValues,
                        " " + StatisticsInfoTable.PRIMARY_KEY_ID + " = ?",
                        new String[]{String.valueOf(id)});
            } else {
                contentValues.put(StatisticsInfoTable.AD_INFO, adInfo);
                contentValues.put(StatisticsInfoTable.EVENT_INFO, createEventInfo(eventType, null));
                contentValues.put(StatisticsInfoTable.SAVE_TIME, System.currentTimeMillis());
                db.insert(StatisticsInfoTable.TABLE_NAME, null, contentValues);
            }
            // Must run before endTransaction in finally, otherwise the changes are rolled back.
            db.setTransactionSuccessful();
            LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 添加统计数据成功, 事件类型:["
                    + eventType + "], 广告信息::->" + adInfo);
            return true;
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>数据统计, 添加统计信息到DB异常!, 事件类型:["
                    + eventType + "], 广告信息::->" + adInfo, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    // Commits if the transaction was marked successful; on the exception path it
                    // rolls back.
                    db.endTransaction();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建广告各事件的数据
     *
     * @param eventType 事件类型
     * @param eventInfo 事件数据
     * @return 最终事件数据
     */
    private String createEventInfo(String eventType, String eventInfo) {
        // With no event type, the existing event data is returned unchanged.
        if (TextUtils.isEmpty(eventType)) {
            return eventInfo;
        }
        JSONArray jsonArr = null;
        // Data that cannot be parsed is logged and replaced with a new array, so its old counts
        // are lost.
        if (!TextUtils.isEmpty(eventInfo)) {
            try {
                jsonArr = new JSONArray(eventInfo);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        if (jsonArr == null) {
            jsonArr = new JSONArray();
        }
        // Example: [{"type":"show","count":2}] with "show" becomes count 3; with "click",
        // {"type":"click","count":1} is appended instead.
        if (jsonArr.length() > 0) {//如果已经添加过, 只更新该事件的数量
            boolean updateSuccess = false;
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    JSONObject itemObj = jsonArr.getJSONObject(i);
                    String type = JSONUtils.optString(itemObj, "type");
                    if (eventType.equals(type)) {
                        // A missing count is treated as 0, so it becomes 1.
                        int count = itemObj.optInt("count", 0);
                        itemObj.put("count", count + 1);
                        updateSuccess = true;
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
            if (updateSuccess) {
                return jsonArr.toString();
            }
        }
        // Reached when the array is empty or no entry had the same type.
        try {//首次添加该事件, 追加到事件数组
            JSONObject itemObj = new JSONObject();
            itemObj.put("type", eventType);
            itemObj.put("count", 1);
            jsonArr.put(itemObj);
        } catch (Exception e) {
            LogUtils.u("DSP", "<DSP数据库>创建统计事件类型数据失败"
                    + ", 事件类型:" + eventType + ", 事件信息:" + eventInfo, e);
        }
        return jsonArr.toString();
    }

    /**
     * 删除上传数据
     *
     * @param uploadLotNumber 上传数据的批次号
     * @return 是否删除成功
     */
    public boolean deleteStatisticsInfo(String uploadLotNumber) {
        // An empty batch number would not identify a batch, so nothing is deleted.
        if (TextUtils.isEmpty(uploadLotNumber)) {
            LogUtils.e("DSP_DB", "<DSP数据库>数据统计, 删除锁定统计数据失败, 删除数据条件上传批次号为空.");
            return false;
        }
        boolean result = false;
        try {
            int rows = mDatabaseHelper.delete(TABLE_NAME, " " + UPLOAD_LOT_NUMBER + " = ?",
                    new String[]{uploadLotNumber});
            LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 删除锁定统计数据成功[批次号:" + uploadLotNumber
                    + "], 影响数据条数::->" + rows);
            // Returns false when no rows matched, even when no error occurred.
            result = rows > 0;
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>删除统计信息异常.", e);
        }
        return result;
    }
}
