/*
 * Stores and reads records of downloaded advertised app packages in one SQLite table, through a
 * lazily created singleton that wraps a shared DataBaseHelper. Each query builds a WHERE string
 * with its argument list, copies every cursor row into a new AdAppInfoModel, and returns null
 * rather than an empty list when no row matches or an error occurs. Inserting first deletes any
 * row with the same download ID, inside a transaction. Updates write only the fields that are set,
 * and deletes remove rows by primary key or drop older downloads of the same DSP and package.
 * Every error is logged and turned into null or false, never rethrown.
 */
package com.android.sdk.ad.dsp.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.database.DataBaseHelper;
import com.android.sdk.ad.dsp.core.common.database.model.AdAppInfoModel;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告应用信息表
 */
public class AdAppInfoTable {

    public static final String TABLE_NAME = "AD_APP_INFO";
    // 表主键ID
    public static final String PRIMARY_KEY_ID = "_ID";
    // 下载ID
    public static final String DOWNLOAD_ID = "DOWNLOAD_ID";
    // Dsp标识ID
    public static final String DSP_ID = "DSP_ID";
    // 应用包名
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    // 应用下载URL
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    // Apk文件MD5
    public static final String APK_FILE_MD5 = "APK_FILE_MD5";
    // Apk文件路径
    public static final String APK_FILE_DIR = "APK_FILE_DIR";
    // 下载方式
    public static final String DOWNLOAD_METHOD = "DOWNLOAD_METHOD";
    // 显示安装提示的次数
    public static final String SHOW_INSTALL_COUNT = "SHOW_INSTALL_COUNT";
    // 显示安装提示的时间
    public static final String SHOW_INSTALL_TIME = "SHOW_INSTALL_TIME";
    // 扩展信息
    public static final String EXT_INFO = "EXT_INFO";
    // App下载完成时间
    public static final String DOWNLOAD_COMP_TIME = "DOWNLOAD_COMP_TIME";
    // App安装完成时间
    public static final String INSTALL_TIME = "INSTALL_TIME";
    // 保存时间
    public static final String SAVE_TIME = "SAVE_TIME";

    /**
     * The primary key is an autoincrement integer, so inserts leave _ID unset and let SQLite
     * assign it. Counts and millisecond timestamps use NUMERIC columns. IF NOT EXISTS lets this
     * statement run again on an existing database without error.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DOWNLOAD_ID + " NUMERIC, " +
            DSP_ID + " TEXT, " +
            PACKAGE_NAME + " TEXT, " +
            DOWNLOAD_URL + " TEXT, " +
            APK_FILE_MD5 + " TEXT, " +
            APK_FILE_DIR + " TEXT, " +
            SHOW_INSTALL_COUNT + " NUMERIC, " +
            SHOW_INSTALL_TIME + " NUMERIC, " +
            EXT_INFO + " TEXT, " +
            DOWNLOAD_COMP_TIME + " NUMERIC, " +
            INSTALL_TIME + " NUMERIC, " +
            SAVE_TIME + " NUMERIC" +
            ")";

    /**
     * The helper is bound once, in the constructor, so every table operation goes through the same
     * DataBaseHelper instance.
     */
    private DataBaseHelper mDatabaseHelper;
    /**
     * Volatile so that a thread reading the field without the lock sees a fully built instance.
     */
    private static volatile AdAppInfoTable sInstance;
    private AdAppInfoTable(){
        // Takes the context that DspAdManager holds at the time of the first getInstance call, so
        // the manager must already have a context by then.
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * 获取实例
     */
    public static synchronized AdAppInfoTable getInstance(){
        // The method is synchronized and also locks the class inside, so at most one instance is
        // ever built.
        if(sInstance == null){
            synchronized (AdAppInfoTable.class){
                if(sInstance == null){
                    sInstance = new AdAppInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * 查询已安装的广告应用信息
     */
    public List<AdAppInfoModel> queryPKGAdAppInfo(){
        Cursor cursor = null;
        List<AdAppInfoModel> adAppInfoModelList = null;
        try{
            // The " 1=1" seed lets every later filter be added as " AND ..." without checking
            // whether it is the first one.
            StringBuffer conds = new StringBuffer(" 1=1");
            List<String> condsValue = new ArrayList<>();
            // No values are added to condsValue, so the only real filter is the appended
            // INSTALL_TIME > 0 clause. That clause keeps rows whose install time has been
            // recorded.
            String where = StringUtils.toString(conds);
            where = where + " AND " + INSTALL_TIME + " > 0";
            String[] selectionArgs = StringUtils.listConvertStringArray(condsValue);
            cursor = mDatabaseHelper.query(
                    TABLE_NAME,
                    new String[]{PRIMARY_KEY_ID, DOWNLOAD_ID, DSP_ID, PACKAGE_NAME, DOWNLOAD_URL, APK_FILE_MD5,
                                 APK_FILE_DIR, SHOW_INSTALL_COUNT, SHOW_INSTALL_TIME, EXT_INFO,
                                 DOWNLOAD_COMP_TIME, INSTALL_TIME, SAVE_TIME},
                            where,
                            selectionArgs,
                    null,
                    null,
                    null);
            // The list is created only when at least one row comes back, so the caller gets null,
            // not an empty list, when nothing matches.
            if(cursor != null && cursor.getCount() > 0){
                adAppInfoModelList = new ArrayList<>();
                // DOWNLOAD_METHOD is not selected in this query, so the models returned here keep
                // the model's default download method.
                while(cursor.moveToNext()){
                    AdAppInfoModel adAppInfoModel = new AdAppInfoModel();
                    adAppInfoModel.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    adAppInfoModel.setDownloadId(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID)));
                    adAppInfoModel.setDspId(cursor.getString(cursor.getColumnIndex(DSP_ID)));
                    adAppInfoModel.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                    adAppInfoModel.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
                    adAppInfoModel.setApkFileMD5(cursor.getString(cursor.getColumnIndex(APK_FILE_MD5)));
                    adAppInfoModel.setApkFileDir(cursor.getString(cursor.getColumnIndex(APK_FILE_DIR)));
                    adAppInfoModel.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    adAppInfoModel.setShowInstallTime(cursor.getLong(cursor.getColumnIndex(SHOW_INSTALL_TIME)));
                    adAppInfoModel.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));
                    adAppInfoModel.setDownloadCompTime(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_COMP_TIME)));
                    adAppInfoModel.setInstallTime(cursor.getLong(cursor.getColumnIndex(INSTALL_TIME)));
                    adAppInfoModel.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                    adAppInfoModelList.add(adAppInfoModel);
                }
            }
        }catch (Throwable e){
            // Any failure, including a bad column lookup, is logged and falls through to return
            // whatever list was built so far, or null.
            LogUtils.u("DSP", "<数据库>查询广告应用信息异常!", e);
        }finally {
            // Closing in finally releases the cursor both on success and after an exception in the
            // loop.
            if(cursor != null) {
                cursor.close();
            }
        }
        return adAppInfoModelList;
    }

    /**
     * 按条件查询广告应用信息
     */
    public List<AdAppInfoModel> queryAdAppInfo(AdAppInfoModel whereCondsAdAppInfo){
        Cursor cursor = null;
        List<AdAppInfoModel> adAppInfoModelList = null;
        try{
            StringBuffer conds = new StringBuffer(" 1=1");
            List<String> condsValue = new ArrayList<>();
            // A null condition adds no filters, so the query returns every row in the table.
            if(whereCondsAdAppInfo != null){
                if(!TextUtils.isEmpty(whereCondsAdAppInfo.getPackageName())){
                    // Each non-empty field adds one placeholder and one value in the same order.
                    // For example, package "p" with download ID 5 gives " 1=1 AND PACKAGE_NAME = ?
                    // AND DOWNLOAD_ID = ?" with the arguments ["p", "5"].
                    conds.append(" AND ").append(PACKAGE_NAME).append(" = ?");
                    condsValue.add(whereCondsAdAppInfo.getPackageName());
                }
                if(!TextUtils.isEmpty(whereCondsAdAppInfo.getDownloadUrl())){
                    conds.append(" AND ").append(DOWNLOAD_URL).append(" = ?");
                    condsValue.add(whereCondsAdAppInfo.getDownloadUrl());
                }
                // A download ID of zero or less means the filter is not set, so zero cannot be
                // searched for.
                if(whereCondsAdAppInfo.getDownloadId() > 0){
                    conds.append(" AND ").append(DOWNLOAD_ID).append(" = ?");
                    condsValue.add(String.valueOf(whereCondsAdAppInfo.getDownloadId()));
                }
                if(whereCondsAdAppInfo.getDownloadMethod() > 0){
                    // 下载方式2按相等匹配, 其他下载方式均排除方式2
                    if(whereCondsAdAppInfo.getDownloadMethod() == AdAppInfoModel.DOWNLOAD_METHOD_APP){
                        conds.append(" AND ").append(DOWNLOAD_METHOD).append(" = ?");
                        condsValue.add(String.valueOf(whereCondsAdAppInfo.getDownloadMethod()));
                    }else{
                        // The bound value here is DOWNLOAD_METHOD_APP, not the requested method.
                        // So any other positive method keeps all rows whose method differs from
                        // it. Under SQL comparison rules, rows with a NULL method fail both the =
                        // and the != test.
                        conds.append(" AND ").append(DOWNLOAD_METHOD).append(" != ?");
                        condsValue.add(String.valueOf(AdAppInfoModel.DOWNLOAD_METHOD_APP));
                    }
                }
            }
            String where = StringUtils.toString(conds);
            String[] selectionArgs = StringUtils.listConvertStringArray(condsValue);
            cursor = mDatabaseHelper.query(
                    TABLE_NAME,
                    new String[]{PRIMARY_KEY_ID, DOWNLOAD_ID, DSP_ID, PACKAGE_NAME, DOWNLOAD_URL, APK_FILE_MD5,
                                 APK_FILE_DIR, DOWNLOAD_METHOD, SHOW_INSTALL_COUNT, SHOW_INSTALL_TIME, EXT_INFO,
                                 DOWNLOAD_COMP_TIME, INSTALL_TIME, SAVE_TIME},
                            where,
                            selectionArgs,
                    null,
                    null,
                    null);
            // As in the other queries, the list stays null when no row matches.
            if(cursor != null && cursor.getCount() > 0){
                adAppInfoModelList = new ArrayList<>();
                while(cursor.moveToNext()){
                    AdAppInfoModel adAppInfoModel = new AdAppInfoModel();
                    adAppInfoModel.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    adAppInfoModel.setDownloadId(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID)));
                    adAppInfoModel.setDspId(cursor.getString(cursor.getColumnIndex(DSP_ID)));
                    adAppInfoModel.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                    adAppInfoModel.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
                    adAppInfoModel.setApkFileMD5(cursor.getString(cursor.getColumnIndex(APK_FILE_MD5)));
                    adAppInfoModel.setApkFileDir(cursor.getString(cursor.getColumnIndex(APK_FILE_DIR)));
                    adAppInfoModel.setDownloadMethod(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_METHOD)));
                    adAppInfoModel.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    adAppInfoModel.setShowInstallTime(cursor.getLong(cursor.getColumnIndex(SHOW_INSTALL_TIME)));
                    adAppInfoModel.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));
                    adAppInfoModel.setDownloadCompTime(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_COMP_TIME)));
                    adAppInfoModel.setInstallTime(cursor.getLong(cursor.getColumnIndex(INSTALL_TIME)));
                    adAppInfoModel.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                    adAppInfoModelList.add(adAppInfoModel);
                }
            }
        }catch (Throwable e){
            LogUtils.u("DSP", "<DSP数据库>查询广告应用信息异常.", e);
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return adAppInfoModelList;
    }

    /**
     * 查询可安装的安装包信息
     */
    public List<AdAppInfoModel> queryCanInstalledAppInfo(){
        // Only the columns needed to offer an install are read. Download ID, DSP ID, package name,
        // URL and the time fields stay at the model's defaults.
        Cursor cursor = null;
        List<AdAppInfoModel> adAppInfoModelList = null;
        try{
            // The filter does not look at INSTALL_TIME, so rows are returned whether or not an
            // install time has been recorded.
            cursor = mDatabaseHelper.query(
                    TABLE_NAME,
                    new String[]{PRIMARY_KEY_ID, APK_FILE_MD5, APK_FILE_DIR, DOWNLOAD_METHOD,
                                 SHOW_INSTALL_COUNT, SHOW_INSTALL_TIME, EXT_INFO},
                    // 下载完成的,APK路径视作是可安装的
                    " " + APK_FILE_DIR + " IS NOT NULL AND " + DOWNLOAD_COMP_TIME + " > 0",
                    null,
                    null,
                    null,
                    null);
            // The list is returned as null when no row qualifies or when the query throws.
            if(cursor != null && cursor.getCount() > 0){
                adAppInfoModelList = new ArrayList<>();
                while(cursor.moveToNext()){
                    AdAppInfoModel adAppInfoModel = new AdAppInfoModel();
                    adAppInfoModel.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    adAppInfoModel.setApkFileMD5(cursor.getString(cursor.getColumnIndex(APK_FILE_MD5)));
                    adAppInfoModel.setApkFileDir(cursor.getString(cursor.getColumnIndex(APK_FILE_DIR)));
                    adAppInfoModel.setDownloadMethod(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_METHOD)));
                    adAppInfoModel.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    adAppInfoModel.setShowInstallTime(cursor.getLong(cursor.getColumnIndex(SHOW_INSTALL_TIME)));
                    adAppInfoModel.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));
                    adAppInfoModelList.add(adAppInfoModel);
                }
            }
        }catch (Throwable e){
            LogUtils.u("DSP", "<DSP数据库>查询可安装广告应用信息异常.", e);
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return adAppInfoModelList;
    }

    /**
     * 添加广告应用信息, 先删除相同下载ID的旧记录
     * @param downloadId 下载ID
     * @param adAppInfoModel 广告应用信息
     * @return 是否成功
     */
    public boolean insertAdAppInfo(long downloadId, AdAppInfoModel adAppInfoModel){
        // A null model is rejected before any database access, so no transaction is opened.
        if(adAppInfoModel == null){
            return false;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try{
            sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
            // The delete and the insert below share one transaction, so an existing row for this
            // download ID is replaced only if the new row is written.
            sqLiteDatabase.beginTransaction();
            ContentValues contentValues = new ContentValues();
            // The downloadId argument is stored, not the model's own download ID, so the argument
            // decides which row is replaced.
            contentValues.put(DOWNLOAD_ID, downloadId);
            contentValues.put(DSP_ID, adAppInfoModel.getDspId());
            contentValues.put(PACKAGE_NAME, adAppInfoModel.getPackageName());
            contentValues.put(DOWNLOAD_URL, adAppInfoModel.getDownloadUrl());
            contentValues.put(APK_FILE_MD5, adAppInfoModel.getApkFileMD5());
            contentValues.put(APK_FILE_DIR, adAppInfoModel.getApkFileDir());
            contentValues.put(DOWNLOAD_METHOD, adAppInfoModel.getDownloadMethod());
            contentValues.put(SHOW_INSTALL_COUNT, adAppInfoModel.getShowInstallCount());
            contentValues.put(SHOW_INSTALL_TIME, adAppInfoModel.getShowInstallTime());
            contentValues.put(EXT_INFO, adAppInfoModel.getExtInfo());
            contentValues.put(DOWNLOAD_COMP_TIME, adAppInfoModel.getDownloadCompTime());
            contentValues.put(INSTALL_TIME, adAppInfoModel.getInstallTime());
            // SAVE_TIME always comes from the current clock, and any save time on the model is
            // ignored.
            contentValues.put(SAVE_TIME, System.currentTimeMillis());
            sqLiteDatabase.delete(TABLE_NAME, " " + DOWNLOAD_ID + " = ?",
                    new String[]{String.valueOf(downloadId)});
            // Returning before setTransactionSuccessful makes endTransaction in finally roll back
            // the delete as well, so a failed insert leaves the old row in place.
            if(sqLiteDatabase.insert(TABLE_NAME, null, contentValues) == -1){
                return false;
            }
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        }catch (Throwable e){
            LogUtils.u("DSP", "<DSP数据库>添加广告应用信息异常.", e);
            return false;
        }finally {
            if(sqLiteDatabase != null){
                try{
                    // The transaction is ended on every path that obtained the database. Errors
                    // from ending it are printed and do not change the value already being
                    // returned.
                    sqLiteDatabase.endTransaction();
                }catch (Throwable closeErr){
                    closeErr.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新广告应用信息
     * @param adAppInfoModel 条件是 id或下载地址必须存在
     *                       非空字段才会更新
     * @return 是否成功
     */
    public boolean updateAdAppInfo(AdAppInfoModel adAppInfoModel){
        // A row can be targeted by primary key or by download URL, so the update is refused only
        // when both are missing.
        if(adAppInfoModel == null ||
                (TextUtils.isEmpty(adAppInfoModel.getDownloadUrl()) &&
                        adAppInfoModel.getId() <= 0)){
            LogUtils.e("DSP_DB", "<DSP数据库>修改广告应用包名失败, 要修改的信息["+(adAppInfoModel)
                    +"]或条件参数下载链接["+(adAppInfoModel == null ? "null" : adAppInfoModel.getDownloadUrl())
                    +"]且主键ID["+(adAppInfoModel == null ? "null" : adAppInfoModel.getId())
                    +"]为空.");
            return false;
        }
        try{
            ContentValues contentValues = new ContentValues();
            // Fields are written only when non-empty or positive. This means an update cannot
            // clear a text field or reset a count or time to zero.
            if(!TextUtils.isEmpty(adAppInfoModel.getPackageName())){
                contentValues.put(PACKAGE_NAME, adAppInfoModel.getPackageName());
            }
            if(!TextUtils.isEmpty(adAppInfoModel.getApkFileDir())){
                contentValues.put(APK_FILE_DIR, adAppInfoModel.getApkFileDir());
            }
            if(!TextUtils.isEmpty(adAppInfoModel.getApkFileMD5())){
                contentValues.put(APK_FILE_MD5, adAppInfoModel.getApkFileMD5());
            }
            if(!TextUtils.isEmpty(adAppInfoModel.getExtInfo())){
                contentValues.put(EXT_INFO, adAppInfoModel.getExtInfo());
            }
            if(adAppInfoModel.getShowInstallCount() > 0){
                contentValues.put(SHOW_INSTALL_COUNT, adAppInfoModel.getShowInstallCount());
            }
            if(adAppInfoModel.getShowInstallTime() > 0){
                contentValues.put(SHOW_INSTALL_TIME, adAppInfoModel.getShowInstallTime());
            }
            if(adAppInfoModel.getDownloadCompTime() > 0){
                contentValues.put(DOWNLOAD_COMP_TIME, adAppInfoModel.getDownloadCompTime());
            }
            if(adAppInfoModel.getInstallTime() > 0){
                contentValues.put(INSTALL_TIME, adAppInfoModel.getInstallTime());
            }
            // A positive ID takes precedence. When the ID is set, the download URL is ignored as a
            // condition even if present, and only that single row is updated.
            if(adAppInfoModel.getId() > 0){
                mDatabaseHelper.update(TABLE_NAME,
                        contentValues,
                        " " + PRIMARY_KEY_ID + " = ?",
                        new String[]{String.valueOf(adAppInfoModel.getId())});
            }else{
                // Matching by URL updates every row that shares the URL, which can be more than
                // one.
                mDatabaseHelper.update(TABLE_NAME,
                        contentValues,
                        " " + DOWNLOAD_URL + " = ?",
                        new String[]{adAppInfoModel.getDownloadUrl()});
            }
            // The number of affected rows is not checked, so true is returned even when no row
            // matched.
            return true;
        }catch (Throwable e){
            LogUtils.u("DSP", "<DSP数据库>修改广告应用信息失败.", e);
            return false;
        }
    }

    /**
     * 删除旧的广告应用信息
     * @param dspId dsp标识ID
     * @param packageName 应用包名
     * @param downloadIdNot 排除的下载ID
     * @return 是否成功<br/>
     * 内部删除异常走catch也是返回false,不能依赖此值判断是否删除了旧的记录，需要判断是否有异常跟true
     */
    public boolean deleteOldAdAppInfo(String dspId, String packageName, long downloadIdNot){
        // All three arguments are required, so the delete never widens to every DSP, every package
        // or every download.
        if(TextUtils.isEmpty(dspId) || TextUtils.isEmpty(packageName) || downloadIdNot <= 0){
            LogUtils.e("DSP_DB", "<DSP数据库>删除旧的广告应用信息失败, 删除参数DspId["
                    + (dspId) + "]或包名[" + (packageName) + "]或下载Id["
                    + (downloadIdNot) + "]为空.");
            return false;
        }
        try{
            // This removes the other downloads of the same DSP and package while keeping the row
            // for downloadIdNot. For example, DSP "d", package "p" and ID 9 delete the rows with
            // IDs 4 and 7 for "d"/"p", but leave row 9.
            int delCount = mDatabaseHelper.delete(TABLE_NAME,
                    " " + DSP_ID + " = ? AND " + PACKAGE_NAME + " = ? AND " + DOWNLOAD_ID + " != ?",
                    new String[]{dspId, packageName, String.valueOf(downloadIdNot)});
            // False covers three different outcomes: invalid arguments, no older rows to delete,
            // and an exception.
            return delCount > 0;
        }catch (Throwable e){
            LogUtils.u("DSP", "<DSP数据库>删除旧的广告应用信息失败, 删除DspId["
                    +dspId+"], 包名["+packageName+"], 下载Id["+downloadIdNot+"].", e);
            return false;
        }
    }

    /**
     * 删除广告应用信息
     * @param id 主键ID
     * @return 是否成功
     */
    public boolean deleteAdAppInfo(int id){
        // Non-positive IDs are rejected here before a one-element list is built for the list
        // overload.
        if(id <= 0){ return false; }
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        return deleteAdAppInfo(ids);
    }

    /**
     * 删除广告应用信息
     * @param ids 主键ID集合
     * @return 是否成功
     */
    public boolean deleteAdAppInfo(List<Integer> ids){
        if(ids == null || ids.isEmpty()){
            return false;
        }
        try{
            // The IDs are written directly into the SQL text instead of being bound as arguments.
            // For example, [3, 7] becomes " _ID IN (3,7)" after the trailing comma is dropped.
            StringBuffer where = new StringBuffer(" " + PRIMARY_KEY_ID + " IN (");
            for(Integer id : ids){
                where.append(id);
                where.append(",");
            }
            // The loop leaves exactly one trailing comma after the last ID, and this step removes
            // it before the closing parenthesis is added.
            if(where.indexOf(",") > 0){// 有数据
                where.deleteCharAt(where.length() - 1);
            }
            where.append(")");
            int delCount = mDatabaseHelper.delete(TABLE_NAME,
                    where.toString(), null);
            // True only when at least one listed ID existed. If some IDs are missing, the others
            // are still deleted and the result is true.
            return delCount > 0;
        }catch (Throwable e){
            LogUtils.u("DSP", "<DSP数据库>删除广告应用信息失败.", e);
            return false;
        }
    }
}
