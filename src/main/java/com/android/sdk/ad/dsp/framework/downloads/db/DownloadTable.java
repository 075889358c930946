/*
 * Stores download tasks as rows of the SQLite table "downloads" and reads them back. It does this
 * through a lazily created singleton that holds the shared DataBaseHelper. Each public static
 * method calls createInstance with the given context before it uses sInstance, either directly or
 * through the method it delegates to. insertDownloadTask turns a DownloadManager.Request into a
 * row, and the id-list helpers build an "_id IN (...)" clause and pass it to the generic delete,
 * update and query methods. queryDownloadTask(Cursor) maps one row back to a DownloadInfo, and
 * callers must read -1 or null results as failure.
 */
package com.android.sdk.ad.dsp.framework.downloads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.database.DataBaseHelper;
import com.android.sdk.ad.dsp.framework.downloads.DownloadManager;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Instances carry only the database helper, and callers reach it through the static methods, which
 * go through the single shared instance.
 */
public class DownloadTable {

    /**
     * Volatile is needed for the double-checked locking in createInstance, so that another thread
     * never sees a reference to a partly built instance.
     */
    private static volatile DownloadTable sInstance;
    /**
     * Obtained from DataBaseHelper.getInstance, and used for every read and write this class
     * makes.
     */
    private DataBaseHelper mDatabaseHelper;

    private DownloadTable(Context context) {
        mDatabaseHelper = DataBaseHelper.getInstance(context);
    }

    /**
     * Only the first call builds the instance, so the context passed on later calls is ignored.
     * The outer null check skips the lock once the instance exists, and the inner check stops two
     * racing threads from each building one.
     */
    private static void createInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadTable.class) {
                if (sInstance == null) {
                    sInstance = new DownloadTable(context);
                }
            }
        }
    }

    /**
     * Every query, insert, update and delete in this class targets this table name, and
     * CREATE_TABLE_SQL creates it.
     */
    public static final String TABLE_NAME = "downloads";

    /**
     * This column autoincrements, so a larger id means a later insert, and the "_id DESC" ordering
     * relies on that.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ORIGINAL_URI = "original_uri";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_PKGNAME = "pkg_name";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_APP_ICON = "app_icon";
    public static final String COLUMN_NOTIFICATION_VISIBILITY = "notification_visibility";
    public static final String COLUMN_MIME_TYPE = "mime_type";
    public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
    public static final String COLUMN_ALLOW_ROAMING = "allow_roaming";
    public static final String COLUMN_INDEPENDENT_NOTICE = "independent_notice";
    public static final String COLUMN_DOWN_CACHE_PATH = "down_cache_path";
    /**
     * Holds the request headers as text, which the cursor mapper parses back into a JSONObject.
     */
    public static final String COLUMN_REQUEST_HEADERS = "request_headers";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    /**
     * insertDownloadTask writes 190 here for new rows, and queryDownloadStatusForId reads this
     * column alone.
     */
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";
    public static final String COLUMN_DOWN_TOTALTIME = "down_totaltime";
    public static final String COLUMN_RETRY_AFTER = "retry_after";
    public static final String COLUMN_DOWN_FAILED_COUNT = "down_failed_count";
    public static final String COLUMN_ETAG = "etag";
    public static final String COLUMN_CONTROL = "control";
    /**
     * Declared TEXT because its value is parsed as JSON when read, unlike the INTEGER total in the
     * next column.
     */
    public static final String COLUMN_SINGLE_DAY_CONSUM_SIZE = "single_day_consum_size";
    public static final String COLUMN_TOTAL_CONSUM_SIZE = "total_consum_size";
    public static final String COLUMN_EXT_INFO = "ext_info";
    public static final String COLUMN_LAST_MODIFIED_TIME = "last_modified_time";
    public static final String COLUMN_INSERT_TIME = "insert_time";


    /**
     * 当前下载任务表创建语句
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ORIGINAL_URI + " TEXT, "
            + COLUMN_URI + " TEXT, "
            + COLUMN_APP_ID + " TEXT, "
            + COLUMN_PKGNAME + " TEXT, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_DESC + " TEXT, "
            + COLUMN_APP_ICON + " TEXT, "
            + COLUMN_NOTIFICATION_VISIBILITY + " BOOLEAN, "
            + COLUMN_MIME_TYPE + " TEXT, "
            + COLUMN_ALLOWED_NETWORK_TYPES + " INTEGER, "
            + COLUMN_ALLOW_ROAMING + " BOOLEAN, "
            + COLUMN_INDEPENDENT_NOTICE + " BOOLEAN, "
            + COLUMN_DOWN_CACHE_PATH + " TEXT, "
            + COLUMN_REQUEST_HEADERS + " TEXT, "
            + COLUMN_TOTAL_BYTES + " INTEGER, "
            + COLUMN_STATUS + " INTEGER, "

            + COLUMN_CURRENT_BYTES + " INTEGER, "
            + COLUMN_DOWN_TOTALTIME + " INTEGER, "
            + COLUMN_RETRY_AFTER + " INTEGER, "
            + COLUMN_DOWN_FAILED_COUNT + " INTEGER, "
            + COLUMN_ETAG + " TEXT, "
            + COLUMN_CONTROL + " INTEGER, "

            + COLUMN_SINGLE_DAY_CONSUM_SIZE + " TEXT, "
            + COLUMN_TOTAL_CONSUM_SIZE + " INTEGER, "
            + COLUMN_EXT_INFO + " TEXT, "
            + COLUMN_LAST_MODIFIED_TIME + " INTEGER, "
            + COLUMN_INSERT_TIME + " INTEGER)";

    /**
     * The result is the row id from SQLiteDatabase.insert, which returns -1 when the insert fails.
     * The method also returns -1 for a null context, a null request, a request without a URI, or
     * any thrown error.
     */
    public static long insertDownloadTask(Context context, DownloadManager.Request request) {
        if (context == null) {
            return -1;
        }

        // The URI is required because both URI columns are filled from it.
        if (request == null || request.mUri == null) {
            return -1;
        }

        try {
            // This must run before sInstance is dereferenced below, or the first call in the
            // process would fail with a null pointer.
            createInstance(context);

            ContentValues values = new ContentValues();

            Uri downUri = request.mUri;
            // Both columns start equal. queryDownloadTaskForOriginalUri matches on original_uri,
            // while the list query reads uri into mDownUrl.
            values.put(COLUMN_ORIGINAL_URI, downUri.toString());
            values.put(COLUMN_URI, downUri.toString());

            // Optional text fields are put only when non-empty, so the column stays NULL
            // otherwise, and the cursor mapper then reads back null.
            if (!TextUtils.isEmpty(request.mAppId)) {
                values.put(COLUMN_APP_ID, request.mAppId);
            }

            if (!TextUtils.isEmpty(request.mPkgName)) {
                values.put(COLUMN_PKGNAME, request.mPkgName);
            }

            if (!TextUtils.isEmpty(request.mTitle)) {
                values.put(COLUMN_TITLE, request.mTitle.toString());
            }

            if (!TextUtils.isEmpty(request.mDescription)) {
                values.put(COLUMN_DESC, request.mDescription.toString());
            }

            if (request.mIconUri != null) {
                values.put(COLUMN_APP_ICON, request.mIconUri.toString());
            }

            // Unlike the optional fields above, the cache path is put even when it is null.
            values.put(COLUMN_DOWN_CACHE_PATH, request.mDownCachePath);
            // The headers are serialized here and parsed with JSONObject on read. If that text
            // does not parse, mRequestHeaders is simply left unset.
            values.put(COLUMN_REQUEST_HEADERS, StringUtils.toString(request.mRequestHeaders));

            if (!TextUtils.isEmpty(request.mMimeType)) {
                values.put(COLUMN_MIME_TYPE, request.mMimeType);
            }

            // The visibility is stored as one of two DownloadInfo constants rather than as true or
            // false, and it is read back with getInt.
            values.put(COLUMN_NOTIFICATION_VISIBILITY, request.mShowNotification ? DownloadInfo.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadInfo.VISIBILITY_HIDDEN);
            values.put(COLUMN_ALLOWED_NETWORK_TYPES, request.mAllowedNetworkTypes);
            // ContentValues stores these booleans as 1 or 0, which matches the "== 1" checks in
            // the cursor mapper.
            values.put(COLUMN_ALLOW_ROAMING, request.mRoamingAllowed);
            values.put(COLUMN_INDEPENDENT_NOTICE, request.mIsShowIndependentNotification);
            // New rows start with status 190.
            values.put(COLUMN_STATUS, 190);

            // A single timestamp feeds both columns, so a fresh row has last_modified_time equal
            // to insert_time until updateDownloadTask restamps it.
            long curMills = System.currentTimeMillis();
            values.put(COLUMN_LAST_MODIFIED_TIME, curMills);
            values.put(COLUMN_INSERT_TIME, curMills);

            long id = sInstance.mDatabaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
            LogUtils.d("DSP_DOWNLOAD", "<DSP下载>添加数据" +
                    ", 添加下载任务数据成功," +
                    " 发送下载任务数据变化广播.");
            return id;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return -1;
        }
    }

    /**
     * A null or empty id array returns -1 without touching the database. For example, ids 3 and 7
     * produce the clause " _id IN (3,7)" with no bound arguments.
     */
    public static int deleteDownloadTaskForId(Context context, long... ids) {
        if (ids == null || ids.length == 0) {
            return -1;
        }

        try {
            StringBuilder idBuilder = new StringBuilder(" ");
            idBuilder.append(COLUMN_ID).append(" IN (");
            for (long id : ids) {
                idBuilder.append(id).append(",");
            }
            // This strips the trailing comma after the last id, so "(3,7," becomes "(3,7" before
            // the closing parenthesis is added.
            if (idBuilder.lastIndexOf(",") > 0) {
                idBuilder.deleteCharAt(idBuilder.length() - 1);
            }
            idBuilder.append(")");

            // The ids are written straight into the clause as numbers, so no whereArgs are needed.
            return deleteDownloadTask(context, idBuilder.toString(), null);
        } catch (Throwable e) {
            LogUtils.e("DSP_DB", "<DSP下载>删除数据" +
                    ", 删除下载任务信息异常.", e);
        }
        return -1;
    }

    /**
     * This matches the uri column, not original_uri, and an empty uri returns -1 without running a
     * query.
     */
    public static int deleteDownloadTaskForUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return -1;
        } else {
            return deleteDownloadTask(context, " uri = ?", new String[]{uri});
        }
    }

    /**
     * 删除下载任务表数据
     *
     * @param context   {@link Context}
     * @param where     删除条件语句
     * @param whereArgs 删除条件语句值
     * @return 删除结果, >= 0 表示删除成功, -1表示表示删除异常
     */
    public static int deleteDownloadTask(Context context, String where, String[] whereArgs) {
        // The method returns the helper's count of deleted rows, or -1 if anything throws. The log
        // prints whereArgs with the array's default toString, so the argument values themselves do
        // not appear.
        try {
            createInstance(context);
            int deleteSize = sInstance.mDatabaseHelper.delete(TABLE_NAME, where, whereArgs);
            LogUtils.d("DSP_DB", "<DSP下载>删除数据" +
                    ", 删除下载任务信息成功, 删除条件[" + where + ", " + whereArgs + "]" +
                    ", 影响数据条数::->" + deleteSize);
            return deleteSize;
        } catch (Throwable e) {
            LogUtils.e("DSP_DB", "<DSP下载>删除数据" +
                    ", 删除下载任务信息异常, 删除条件[" + where + ", " + whereArgs + "].", e);
        }
        return -1;
    }

    /**
     * A null values object or an empty or null id list returns -1 before any SQL is built. A null
     * element in the list fails at longValue, which is caught and also yields -1.
     */
    public static int updateDownloadTaskForId(Context context, ContentValues values, List<Long> ids) {
        if (values == null || ids == null || ids.isEmpty()) {
            return -1;
        }

        StringBuilder builder = null;
        try {
            builder = new StringBuilder(" ");
            builder.append(COLUMN_ID).append(" IN (");
            for (Long id : ids) {
                builder.append(id.longValue()).append(",");
            }
            if (builder.lastIndexOf(",") > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append(")");
            // The clause is built the same way as in deleteDownloadTaskForId, for example " _id IN
            // (5)", and passed on with null arguments.
            return updateDownloadTask(context, values, builder.toString(), null);
        } catch (Throwable e) {
            LogUtils.e("DSP_DB", "<DSP下载>修改数据" +
                    ", 修改下载任务信息异常, 修改条件[" + builder + "].", e);
        }
        return -1;
    }

    /**
     * 修改当前下载任务表数据
     *
     * @param context   {@link Context}
     * @param values    修改值
     * @param where     修改条件语句
     * @param whereArgs 修改条件值
     * @return 修改结果, >= 0 表示修改成功, -1表示表示修改异常
     */
    public static synchronized int updateDownloadTask(Context context, ContentValues values, String where, String[] whereArgs) {
        // An empty where clause is refused, so this method can never update every row at once.
        if (values == null || TextUtils.isEmpty(where)) {
            return -1;
        }

        try {
            createInstance(context);
            // last_modified_time is added to the caller's ContentValues, so the caller's object is
            // changed too. Because the method is synchronized on the class, concurrent updates run
            // one at a time.
            values.put(COLUMN_LAST_MODIFIED_TIME, System.currentTimeMillis());
            return sInstance.mDatabaseHelper.update(TABLE_NAME, values, where, whereArgs);
        } catch (Throwable e) {
            LogUtils.e("DSP_DB", "<DSP下载>修改数据" +
                    ", 修改下载任务信息异常, 修改条件[" + where + ", " + whereArgs + "]" +
                    ", 修改值[" + values + "].", e);
        }
        return -1;
    }

    /**
     * queryDownloadTask sorts by _id DESC, so when several rows share the original URI, the newest
     * one is returned.
     */
    public static DownloadInfo queryDownloadTaskForOriginalUri(Context context, String originalUrl) {
        if (TextUtils.isEmpty(originalUrl)) {
            return null;
        }

        List<DownloadInfo> downInfos = queryDownloadTask(context, " original_uri = ?", new String[]{originalUrl});
        if (downInfos != null && downInfos.size() > 0) {
            return downInfos.get(0);
        }

        return null;
    }

    /**
     * 查询下载任务的状态值
     *
     * @param context {@link Context}
     * @param downId  下载任务 id
     * @return 状态值, 无数据或查询异常时返回 -1
     */
    public static int queryDownloadStatusForId(Context context, long downId) {
        // The query asks only for the status column, so the cursor is read directly here rather
        // than through the cursor mapper, which expects the full set of columns.
        Cursor cursor = queryDownloadTaskForCursor(context,
                new String[]{COLUMN_STATUS},
                " _id = ?",
                new String[]{String.valueOf(downId)});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // A new cursor sits before the first row, so this single moveToNext lands on the
                // first match.
                if (cursor.moveToNext()) {
                    return cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
                }
            }
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        } finally {
            // Closing the cursor in finally also covers the early return, so the cursor is
            // released on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * A null ids array throws inside the try, and the method then returns null. The IN clause is
     * built as in the delete and update helpers.
     */
    public static List<DownloadInfo> queryDownloadTaskForId(Context context, long... ids) {
        StringBuilder builder = null;
        try {
            builder = new StringBuilder(" ");
            builder.append(COLUMN_ID).append(" IN (");
            for (long id : ids) {
                builder.append(id).append(",");
            }
            if (builder.lastIndexOf(",") > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append(")");
            return queryDownloadTask(context, builder.toString(), null);
        } catch (Throwable e) {
            LogUtils.e("DSP_DB", "<DSP下载>查询数据" +
                    ", 查询下载任务信息异常, 查询条件[" + builder + "].", e);
        }
        return null;
    }

    /**
     * 查询当前下载任务表数据
     *
     * @param context   {@link Context}
     * @param where     查询条语句
     * @param whereArgs 查询条件值
     * @return 查询结果, null 表示查询异常或无数据
     */
    public static List<DownloadInfo> queryDownloadTask(Context context, String where, String[] whereArgs) {
        // The projection leaves out original_uri and ext_info, so DownloadInfo objects built here
        // never carry those values. Rows come back newest first because of the "_id DESC"
        // ordering.
        Cursor cursor = null;
        try {
            createInstance(context);
            cursor = sInstance.mDatabaseHelper.getReadableDatabase().query(TABLE_NAME,
                    new String[]{COLUMN_ID, COLUMN_URI, COLUMN_APP_ID, COLUMN_PKGNAME, COLUMN_TITLE, COLUMN_DESC, COLUMN_APP_ICON,
                            COLUMN_NOTIFICATION_VISIBILITY, COLUMN_MIME_TYPE, COLUMN_ALLOWED_NETWORK_TYPES, COLUMN_ALLOW_ROAMING, COLUMN_INDEPENDENT_NOTICE,
                            COLUMN_DOWN_CACHE_PATH, COLUMN_REQUEST_HEADERS, COLUMN_TOTAL_BYTES, COLUMN_STATUS, COLUMN_CURRENT_BYTES, COLUMN_DOWN_TOTALTIME, COLUMN_RETRY_AFTER,
                            COLUMN_CONTROL, COLUMN_DOWN_FAILED_COUNT, COLUMN_ETAG,
                            COLUMN_SINGLE_DAY_CONSUM_SIZE, COLUMN_TOTAL_CONSUM_SIZE,
                            COLUMN_LAST_MODIFIED_TIME, COLUMN_INSERT_TIME}, where, whereArgs, null, null, " " + COLUMN_ID + " DESC");
            // No matching rows gives null rather than an empty list, so callers must check for
            // null, as queryDownloadTaskForOriginalUri does.
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            List<DownloadInfo> downloadInfos = new ArrayList<>();
            while (cursor.moveToNext()) {
                DownloadInfo downloadInfo = queryDownloadTask(cursor);
                if (downloadInfo != null) {
                    downloadInfos.add(downloadInfo);
                }
            }

            return downloadInfos;
        } catch (Throwable e) {
            LogUtils.e("DSP_DB", "<DSP下载>查询数据" +
                    ", 查询下载任务信息异常, 查询条件[" + where + ", " + whereArgs + "].", e);
        } finally {
            // Each row has already been copied into a DownloadInfo, so the list stays usable after
            // the cursor is closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * No projection, filter or sort direction is given, so this returns every column of every row,
     * sorted by _id ascending.
     */
    public static Cursor queryDownloadTaskForCursor(Context context) {
        return queryDownloadTaskForCursor(context, null, null, null);
    }

    /**
     * The default order is _id ascending, the opposite of the list query's "_id DESC".
     */
    public static Cursor queryDownloadTaskForCursor(Context context, String[] columns, String where, String[] whereArgs) {
        return queryDownloadTaskForCursor(context, columns, where, whereArgs, COLUMN_ID);
    }

    /**
     * The caller owns the returned cursor and must close it. On any error, the method returns null
     * instead of a cursor.
     */
    public static Cursor queryDownloadTaskForCursor(Context context, String[] columns, String where, String[] whereArgs, String orderBy) {
        try {
            createInstance(context);
            return sInstance.mDatabaseHelper.getReadableDatabase().query(TABLE_NAME,
                    columns, where, whereArgs, null, null, orderBy);
        } catch (Throwable e) {
            LogUtils.e("DSP_DB", "<DSP下载>查询数据" +
                    ", 查询下载任务Cursor异常.", e);
        }
        return null;
    }

    /**
     * 转换下载信息
     *
     * @param cursor {@link Cursor}
     * @return {@link DownloadInfo}
     */
    public static DownloadInfo queryDownloadTask(Cursor cursor) {
        // The mapper reads only the row the cursor currently points to, and it does not move the
        // cursor.
        if (cursor == null) {
            return null;
        }

        // The object is created before the try block, so a failure partway through still returns
        // it with the fields read so far. For example, a cursor that lacks _id makes
        // getColumnIndex return -1, and the first getter then throws, leaving every field at its
        // default.
        DownloadInfo downloadInfo = new DownloadInfo();

        try {
            downloadInfo.mDownId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
            downloadInfo.mDownUrl = cursor.getString(cursor.getColumnIndex(COLUMN_URI));
            downloadInfo.mAppId = cursor.getString(cursor.getColumnIndex(COLUMN_APP_ID));
            downloadInfo.mAppPkgName = cursor.getString(cursor.getColumnIndex(COLUMN_PKGNAME));
            downloadInfo.mTitle = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
            downloadInfo.mDesc = cursor.getString(cursor.getColumnIndex(COLUMN_DESC));
            downloadInfo.mAppIconUrl = cursor.getString(cursor.getColumnIndex(COLUMN_APP_ICON));
            downloadInfo.mNotificationVisibility = cursor.getInt(cursor.getColumnIndex(COLUMN_NOTIFICATION_VISIBILITY));
            downloadInfo.mMimeType = cursor.getString(cursor.getColumnIndex(COLUMN_MIME_TYPE));
            downloadInfo.mAllowedNetworkTypes = cursor.getInt(cursor.getColumnIndex(COLUMN_ALLOWED_NETWORK_TYPES));
            // The stored 1 or 0 becomes a boolean here, so any value other than 1 reads as false.
            downloadInfo.mAllowRoaming = cursor.getInt(cursor.getColumnIndex(COLUMN_ALLOW_ROAMING)) == 1 ? true : false;
            downloadInfo.mIsIndependentNotice = cursor.getInt(cursor.getColumnIndex(COLUMN_INDEPENDENT_NOTICE)) == 1 ? true : false;
            downloadInfo.mDownCachePath = cursor.getString(cursor.getColumnIndex(COLUMN_DOWN_CACHE_PATH));
            // This has its own try so that a NULL or unparsable header string skips only
            // mRequestHeaders, and the remaining columns are still read.
            try {
                downloadInfo.mRequestHeaders = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_HEADERS)));
            } catch (Throwable e) {
            }
            downloadInfo.mTotalBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_BYTES));
            downloadInfo.mStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
            downloadInfo.mCurrentBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_CURRENT_BYTES));
            downloadInfo.mDownTotalTime = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWN_TOTALTIME));
            downloadInfo.mRetryAfter = cursor.getLong(cursor.getColumnIndex(COLUMN_RETRY_AFTER));
            downloadInfo.mDownFailedCount = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWN_FAILED_COUNT));
            downloadInfo.mETag = cursor.getString(cursor.getColumnIndex(COLUMN_ETAG));
            downloadInfo.mControl = cursor.getInt(cursor.getColumnIndex(COLUMN_CONTROL));
            try {
                // The same isolation applies here: if this JSON fails to parse, only
                // mSingleDayConsumSize is left unset.
                downloadInfo.mSingleDayConsumSize = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_SINGLE_DAY_CONSUM_SIZE)));
            } catch (Throwable e) {
            }
            downloadInfo.mTotalConsumSize = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_CONSUM_SIZE));
            downloadInfo.mLastModifiedTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_TIME));
            downloadInfo.mInsertTime = cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_TIME));
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }

        // The object is returned even if reading failed partway, so callers receive a non-null
        // DownloadInfo whenever the cursor itself is non-null.
        return downloadInfo;
    }
}
