/*
 * Opens the download-task SQLite database through one shared helper at schema version 3 and keeps
 * its single table, downloadTask, in shape. New databases get the full table at once. Upgrades
 * from versions 1 and 2 add the missing columns in order, and a downgrade drops and recreates the
 * table, losing its rows. Write-ahead logging is switched on each time the database opens. The
 * database getters return null instead of throwing when opening fails, so callers must check for
 * null.
 */
package com.ak.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ak.base.app.AppContext;
import com.ak.download.DbConfig;

public final class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * Created eagerly at class load, which reads AppContext's context at that moment; getInstance
     * rebuilds the helper only if it is null.
     */
    private static DownloadDbHelper instance = new DownloadDbHelper();

    private DownloadDbHelper() {
        // Version 3 drives onCreate, onUpgrade and onDowngrade, so raising it needs a matching
        // upgrade case.
        super(AppContext.getContext(), DbConfig.DATABASE_NAME, null, 3);
    }

    public static synchronized DownloadDbHelper getInstance() {
        if (instance == null) {
            instance = new DownloadDbHelper();
        }
        return instance;
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // API 16+ uses the helper's setting and API 11 to 15 enable it on the open database; older
        // devices keep the default journal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows are lost; a downgrade rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS downloadTask;");
        onCreate(db);
    }

    @Nullable
    @Override
    public final SQLiteDatabase getWritableDatabase() {
        // Open errors are swallowed and reported as null.
        try {
            return super.getWritableDatabase();
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Nullable
    @Override
    public final SQLiteDatabase getReadableDatabase() {
        try {
            return super.getReadableDatabase();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 创建表
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // New databases get the version 3 columns at once, so onUpgrade never runs for them.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadTask(task_id integer PRIMARY KEY,mark_id text,url text,mime_type text,file_name text,file_path text,file_size integer,start_time integer,finish_time integer,status integer,need_restart integer,package_name text,extra text,extra_2 text,extra_3 text,extra_4 text,extra_5 text,app_md5 text,key text,tag text)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases fall through in order: starting from 1, control continues into case 2, so each
        // step runs once.
        switch (oldVersion) {
            case 1:
                // 添加4个预留字段及新字段key
                db.execSQL("ALTER TABLE downloadTask ADD extra_2 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_3 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_4 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_5 text;");
                db.execSQL("ALTER TABLE downloadTask ADD key text;");
                // Fills the new key column for existing rows; for example, url "u" and file_path
                // "/p" give key "u/p".
                db.execSQL("UPDATE downloadTask SET key=url||file_path;");
                // 继续执行版本2的升级
            case 2:
                // 添加app_md5字段
                db.execSQL("ALTER TABLE downloadTask ADD app_md5 text;");
                break;
        }
    }

}
