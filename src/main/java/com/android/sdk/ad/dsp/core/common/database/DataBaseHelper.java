package com.android.sdk.ad.dsp.core.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.sdk.ad.dsp.core.common.database.table.AdAppInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.AdInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.DspConfigInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.LogInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.StatisticsInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.TrackInfoTable;
import com.android.sdk.ad.dsp.framework.downloads.db.DownloadTable;

/**
 * 当前类功能描述:DSP数据库, 创建DSP的所有数据表
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dsp_ad.db";
    private static final int DATABASE_VERSION = 2;

    private static volatile DataBaseHelper sInstance;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataBaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new DataBaseHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DspConfigInfoTable.CREATE_TABLE_SQL);
        db.execSQL(AdAppInfoTable.CREATE_TABLE_SQL);
        db.execSQL(AdInfoTable.CREATE_TABLE_SQL);
        db.execSQL(LogInfoTable.CREATE_TABLE_SQL);
        db.execSQL(StatisticsInfoTable.CREATE_TABLE_SQL);
        db.execSQL(TrackInfoTable.CREATE_TABLE_SQL);
        db.execSQL(DownloadTable.CREATE_TABLE_SQL);
        onUpgrade(db, 1, DATABASE_VERSION);
    }

    /**
     * 版本2: 广告应用信息表增加下载方式字段(1: 系统下载, 2: 自带下载)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + AdAppInfoTable.TABLE_NAME + " ADD COLUMN " + AdAppInfoTable.DOWNLOAD_METHOD + " NUMERIC");
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
