/*
 * Stores records of downloaded ad apps in one SQLite table and maps rows to and from
 * AdAppInfoModel objects. A lazily created singleton holds a DataBaseHelper built from the context
 * that DspAdManager supplies. Every read and write goes through that helper or its writable
 * database. The three query methods build a WHERE clause, copy each cursor row into a new model,
 * and return null rather than an empty list when nothing matches or an error is thrown. The write
 * methods catch any Throwable, log it and return false, so callers learn the outcome only from the
 * boolean result.
 */
package com.zz.sdk.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.AdAppInfoModel;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告应用信息表
 *
 */
public class AdAppInfoTable {

    /******************* 静态字段 **********************/
    private static volatile AdAppInfoTable sInstance;

    /******************* 表名 **********************/
    /**
     * 广告应用信息表
     */
    public static final String TABLE_NAME = "AD_APP_INFO";

    /******************* 表字段名 **********************/
    public static final String PRIMARY_KEY_ID = "_ID";//自增主键

    /**
     * Dsp下载请求id, 长整型
     */
    public static final String DOWNLOAD_ID = "DOWNLOAD_ID";
    /**
     * Dsp请求标识, 字串
     */
    public static final String DSP_ID = "DSP_ID";
    /**
     * Dsp应用包名, 字串
     */
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    /**
     * 广告Dsp下载地址, 字串
     */
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";

    /**
     * 下载的Dsp应用的Apk文件的md5信息, 字串
     */
    public static final String APK_FILE_MD5 = "APK_FILE_MD5";
    /**
     * 下载的Dsp应用的Apk文件路径, 字串
     */
    public static final String APK_FILE_DIR = "APK_FILE_DIR";

    /**
     * 下载的DSP 应用的下载方式
     */
    public static final String DOWNLOAD_METHOD = "DOWNLOAD_METHOD";
    /**
     * 应用弹出安装提示次数, 数字
     */
    public static final String SHOW_INSTALL_COUNT = "SHOW_INSTALL_COUNT";
    /**
     * 应用弹出安装提示时间戳, 数字
     */
    public static final String SHOW_INSTALL_TIME = "SHOW_INSTALL_TIME";

    /**
     * 下载的Dsp应用的额外数据信息, 字串
     */
    public static final String EXT_INFO = "EXT_INFO";
    /**
     * 下载的Dsp应用的下载完成时间戳, 数字
     */
    public static final String DOWNLOAD_COMP_TIME = "DOWNLOAD_COMP_TIME";
    /**
     * 下载的Dsp应用安装完成时间戳, 数字
     */
    public static final String INSTALL_TIME = "INSTALL_TIME";
    /**
     * 当前dsp广告应用对应记录的保存时间戳
     */
    public static final String SAVE_TIME = "SAVE_TIME";


    /******************* 建表SQL语句 **********************/
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("//TABLE_NAME
            + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "//PRIMARY_KEY_ID
            + DOWNLOAD_ID + " NUMERIC, "//DOWNLOAD_ID
            + DSP_ID + " TEXT, "//DSP_ID
            + PACKAGE_NAME + " TEXT, "//PACKAGE_NAME
            + DOWNLOAD_URL + " TEXT, "//DOWNLOAD_URL
            + APK_FILE_MD5 + " TEXT, "//APK_FILE_MD5
            + APK_FILE_DIR + " TEXT, "//APK_FILE_DIR
            + SHOW_INSTALL_COUNT + " NUMERIC, "//SHOW_INSTALL_COUNT
            + SHOW_INSTALL_TIME + " NUMERIC, "//SHOW_INSTALL_TIME
            + EXT_INFO + " TEXT, "//EXT_INFO
            + DOWNLOAD_COMP_TIME + " NUMERIC, "//DOWNLOAD_COMP_TIME
            + INSTALL_TIME + " NUMERIC, "//INSTALL_TIME
            + SAVE_TIME + " NUMERIC)";//SAVE_TIME

    /******************* 实例字段 **********************/
    private DataBaseHelper mDatabaseHelper;//数据库操作工具

    /******************* 构造方法 **********************/

    /**
    * 创建一个新的实例 .
    */
    private AdAppInfoTable() {
        // The helper is resolved once, when the singleton is first created, using the context
        // DspAdManager holds at that moment; every later operation reuses this same helper.
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static synchronized AdAppInfoTable getInstance() {
        // Both the synchronized method and the inner block lock on the class object, so only one
        // thread at a time can reach the creation step and at most one instance is ever built; the
        // field is volatile, so the stored reference is visible to other threads.
        if (sInstance == null) {
            synchronized (AdAppInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new AdAppInfoTable();
                }
            }
        }
        return sInstance;
    }

    /******************* 表操作 **********************/
    /**
     * 获取已记录安装时间的广告应用信息
     * @return 已安装的广告应用信息
     */
    public List<AdAppInfoModel> queryPKGAdAppInfo() {
        Cursor cursor = null;
        // The list stays null unless at least one row comes back, so callers must check for null
        // rather than for an empty list.
        List<AdAppInfoModel> resultList = null;
        try {
            // Starting the clause with " 1=1" lets every condition be appended as " AND ..."
            // without tracking which one comes first. No arguments are added here, so the final
            // clause is " 1=1 AND INSTALL_TIME > 0" with an empty argument array.
            StringBuffer selectionSB = new StringBuffer(" 1=1");
            List<String> selectionArgLs = new ArrayList<String>();
            String selection = StringUtils.toString(selectionSB);
            String[] selectionArgs = StringUtils.listConvertStringArray(selectionArgLs);
            // Only rows whose install timestamp is above zero match; rows holding 0 or NULL there
            // fail the SQL comparison and are left out.
            cursor = mDatabaseHelper.query(TABLE_NAME,
                                           new String[] {
                                           PRIMARY_KEY_ID, DOWNLOAD_ID, DSP_ID, PACKAGE_NAME,
                                           DOWNLOAD_URL, APK_FILE_MD5, APK_FILE_DIR,
                                           SHOW_INSTALL_COUNT, SHOW_INSTALL_TIME, EXT_INFO,
                                           DOWNLOAD_COMP_TIME, INSTALL_TIME, SAVE_TIME },
                                           selection + " AND " + INSTALL_TIME + " > 0",
                                           selectionArgs, null, null, null);

            // Checking getCount before creating the list is what makes an empty result come back
            // as null.
            if (cursor != null && cursor.getCount() > 0) {
                resultList = new ArrayList<AdAppInfoModel>();
                AdAppInfoModel messageModel = null;
                // The cursor starts before the first row, so moveToNext visits each row exactly
                // once, and a fresh model is created on each pass so list entries never share
                // state.
                while (cursor.moveToNext()) {
                    messageModel = new AdAppInfoModel();
                    // Columns are looked up by name, so the order of the projection array does not
                    // matter; this projection leaves out DOWNLOAD_METHOD, so models returned here
                    // keep the model's default for that field.
                    messageModel.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    messageModel.setDownloadId(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID)));
                    messageModel.setDspId(cursor.getString(cursor.getColumnIndex(DSP_ID)));
                    messageModel.setPackageName(cursor.getString(cursor
                                    .getColumnIndex(PACKAGE_NAME)));
                    messageModel.setDownloadUrl(cursor.getString(cursor
                                    .getColumnIndex(DOWNLOAD_URL)));
                    messageModel.setApkFileMD5(cursor.getString(cursor
                            .getColumnIndex(APK_FILE_MD5)));
                    messageModel.setApkFileDir(cursor.getString(cursor
                            .getColumnIndex(APK_FILE_DIR)));
                    messageModel.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    messageModel.setShowInstallTime(cursor.getLong(cursor
                            .getColumnIndex(SHOW_INSTALL_TIME)));
                    messageModel.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));
                    messageModel.setDownloadCompTime(cursor.getLong(cursor
                            .getColumnIndex(DOWNLOAD_COMP_TIME)));
                    messageModel.setInstallTime(cursor.getLong(cursor.getColumnIndex(INSTALL_TIME)));
                    messageModel.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                    resultList.add(messageModel);
                }
            }
        } catch (Throwable e) {
            // Any failure, including a column missing from the table, is logged and swallowed; the
            // method still returns resultList, which can be a partly filled list if a row failed
            // partway through the loop.
            LogUtils.u("DSP", "<数据库>查询广告应用信息异常!", e);
        } finally {
            // Closing in finally releases the cursor on both the normal path and the failing path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * 获取广告应用信息, 根据查询条件查询.
     * @param queryParam 查询参数对象
     * @return 查询到的广告应用信息
     */
    public List<AdAppInfoModel> queryAdAppInfo(AdAppInfoModel queryParam) {
        Cursor cursor = null;
        List<AdAppInfoModel> resultList = null;
        try {
            // Each non-empty string or positive number in queryParam adds one "= ?" condition and
            // its bound value. For example, package "a.b" with download id 5 gives " 1=1 AND
            // PACKAGE_NAME = ? AND DOWNLOAD_ID = ?" with arguments ["a.b", "5"]. A null queryParam
            // leaves only " 1=1", which matches every row.
            StringBuffer selectionSB = new StringBuffer(" 1=1");
            List<String> selectionArgLs = new ArrayList<String>();
            //构建查询语句
            if (queryParam != null) {
                //包名
                if (!TextUtils.isEmpty(queryParam.getPackageName())) {
                    // TextUtils.isEmpty treats null and "" alike, so either value leaves the
                    // package name unfiltered.
                    selectionSB.append(" AND ");
                    selectionSB.append(PACKAGE_NAME);
                    selectionSB.append(" = ?");
                    selectionArgLs.add(queryParam.getPackageName());
                }
                //下载的Url
                if (!TextUtils.isEmpty(queryParam.getDownloadUrl())) {
                    selectionSB.append(" AND ");
                    selectionSB.append(DOWNLOAD_URL);
                    selectionSB.append(" = ?");
                    selectionArgLs.add(queryParam.getDownloadUrl());
                }
                //下载的id
                if (queryParam.getDownloadId() > 0) {
                    selectionSB.append(" AND ");
                    selectionSB.append(DOWNLOAD_ID);
                    selectionSB.append(" = ?");
                    selectionArgLs.add(String.valueOf(queryParam.getDownloadId()));
                }
                //下载方式
                if (queryParam.getDownloadMethod() > 0) {
                    //下载方式为2
                    if (queryParam.getDownloadMethod() == 2) {
                        // A download method of 2 selects rows equal to 2. Any other positive
                        // value, such as 1 or 3, is not matched exactly; it selects every row
                        // whose method differs from 2. Under SQL rules, rows holding NULL in that
                        // column satisfy neither form.
                        selectionSB.append(" AND ");
                        selectionSB.append(DOWNLOAD_METHOD);
                        selectionSB.append(" = ?");
                        selectionArgLs.add(String.valueOf(queryParam.getDownloadMethod()));
                    } else {
                    //下载方式非2
                        selectionSB.append(" AND ");
                        selectionSB.append(DOWNLOAD_METHOD);
                        selectionSB.append(" != ?");
                        selectionArgLs.add(String.valueOf(2));
                    }
                }
            }
            String selection = StringUtils.toString(selectionSB);
            // The argument array keeps the order in which values were appended, which must match
            // the order of the "?" placeholders in the selection.
            String[] selectionArgs = StringUtils.listConvertStringArray(selectionArgLs);

            // Unlike queryPKGAdAppInfo, this projection includes DOWNLOAD_METHOD, so models
            // returned here carry the stored download method.
            cursor = mDatabaseHelper.query(TABLE_NAME,
                                           new String[] {
                                           PRIMARY_KEY_ID, DOWNLOAD_ID, DSP_ID, PACKAGE_NAME,
                                           DOWNLOAD_URL, APK_FILE_MD5, APK_FILE_DIR,
                                           DOWNLOAD_METHOD, SHOW_INSTALL_COUNT, SHOW_INSTALL_TIME,
                                           EXT_INFO, DOWNLOAD_COMP_TIME, INSTALL_TIME, SAVE_TIME },
                                           selection,
                                           selectionArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                resultList = new ArrayList<AdAppInfoModel>();
                AdAppInfoModel messageModel = null;
                while (cursor.moveToNext()) {
                    messageModel = new AdAppInfoModel();
                    messageModel.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    messageModel.setDownloadId(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID)));
                    messageModel.setDspId(cursor.getString(cursor.getColumnIndex(DSP_ID)));
                    messageModel.setPackageName(cursor.getString(cursor
                                    .getColumnIndex(PACKAGE_NAME)));
                    messageModel
                                    .setDownloadUrl(cursor.getString(cursor
                                                    .getColumnIndex(DOWNLOAD_URL)));
                    messageModel.setApkFileMD5(cursor.getString(cursor
                            .getColumnIndex(APK_FILE_MD5)));
                    messageModel.setApkFileDir(cursor.getString(cursor
                            .getColumnIndex(APK_FILE_DIR)));

                    messageModel.setDownloadMethod(cursor.getInt(cursor
                            .getColumnIndex(DOWNLOAD_METHOD)));
                    messageModel.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    messageModel.setShowInstallTime(cursor.getLong(cursor
                            .getColumnIndex(SHOW_INSTALL_TIME)));
                    messageModel.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));
                    messageModel.setDownloadCompTime(cursor.getLong(cursor
                            .getColumnIndex(DOWNLOAD_COMP_TIME)));
                    messageModel.setInstallTime(cursor.getLong(cursor.getColumnIndex(INSTALL_TIME)));
                    messageModel.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                    resultList.add(messageModel);
                }
            }
        } catch (Throwable e) {
            // A failure is handled the same way as in queryPKGAdAppInfo: it is logged, and the
            // current list, which may be null or partly filled, is returned.
            LogUtils.u("DSP", "<DSP数据库>查询广告应用信息异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * 获取可安装的广告应用信息.
     * <br>即apk文件路径存在且已下载完成的数据.
     *
     * @return 可安装的广告应用信息
     */
    public List<AdAppInfoModel> queryCanInstalledAppInfo() {
        Cursor cursor = null;
        List<AdAppInfoModel> resultList = null;
        try {
            // A row counts as installable when an APK path is stored and the download-completion
            // time is positive. The condition has no placeholders, so the argument array is null.
            cursor = mDatabaseHelper.query(TABLE_NAME,
                                           new String[] {
                                           PRIMARY_KEY_ID, APK_FILE_MD5, APK_FILE_DIR,
                                           DOWNLOAD_METHOD, SHOW_INSTALL_COUNT,
                                           SHOW_INSTALL_TIME, EXT_INFO },
                                           " " + APK_FILE_DIR + " IS NOT NULL AND "
                                                           + DOWNLOAD_COMP_TIME + " > 0", null,
                                                           null, null, null);

            // Only seven columns are read, so package name, download URL, DSP id, download id and
            // the timestamps stay at the model's defaults, and callers cannot rely on them.
            if (cursor != null && cursor.getCount() > 0) {
                resultList = new ArrayList<AdAppInfoModel>();
                AdAppInfoModel messageModel = null;
                while (cursor.moveToNext()) {
                    messageModel = new AdAppInfoModel();
                    messageModel.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    messageModel.setApkFileMD5(cursor.getString(cursor
                            .getColumnIndex(APK_FILE_MD5)));
                    messageModel.setApkFileDir(cursor.getString(cursor
                            .getColumnIndex(APK_FILE_DIR)));
                    messageModel.setDownloadMethod(cursor.getInt(cursor
                            .getColumnIndex(DOWNLOAD_METHOD)));
                    messageModel.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    messageModel.setShowInstallTime(cursor.getLong(cursor
                            .getColumnIndex(SHOW_INSTALL_TIME)));
                    messageModel.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));
                    resultList.add(messageModel);
                }
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>查询可安装广告应用信息异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * 添加广告应用信息
     * @param downloadId DSP广告应用下载id
     * @param adAppModel DSP广告应用信息实体对象
     * @return true:存储广告应用信息成功;false:失败
     */
    public boolean insertAdAppInfo(long downloadId, AdAppInfoModel adAppModel) {
        // A null model is rejected before the database is opened.
        if (adAppModel == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            // The transaction groups the delete and the insert below, so either both take effect
            // or neither does.
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            // The downloadId parameter is stored, not any download id held inside adAppModel, and
            // the delete below keys on this same value.
            cv.put(DOWNLOAD_ID, downloadId);
            cv.put(DSP_ID, adAppModel.getDspId());
            cv.put(PACKAGE_NAME, adAppModel.getPackageName());
            cv.put(DOWNLOAD_URL, adAppModel.getDownloadUrl());
            cv.put(APK_FILE_MD5, adAppModel.getApkFileMD5());
            cv.put(APK_FILE_DIR, adAppModel.getApkFileDir());
            cv.put(DOWNLOAD_METHOD, adAppModel.getDownloadMethod());
            cv.put(SHOW_INSTALL_COUNT, adAppModel.getShowInstallCount());
            cv.put(SHOW_INSTALL_TIME, adAppModel.getShowInstallTime());
            cv.put(EXT_INFO, adAppModel.getExtInfo());
            cv.put(DOWNLOAD_COMP_TIME, adAppModel.getDownloadCompTime());
            cv.put(INSTALL_TIME, adAppModel.getInstallTime());
            // SAVE_TIME is always the current time in milliseconds, whatever the model holds.
            cv.put(SAVE_TIME, System.currentTimeMillis());//当前保存语句时间
            //先删除数据
            db.delete(TABLE_NAME, " " + DOWNLOAD_ID + " = ?", new String[] {
            String.valueOf(downloadId) });
            // The delete just before this removes any row with the same download id, so each
            // download id keeps at most one record. If the insert returns -1, the method returns
            // before the success mark, and endTransaction then rolls back the delete too, so the
            // old row survives.
            if (db.insert(TABLE_NAME, null, cv) == -1) {
                return false;
            }
            // Only this mark lets endTransaction in the finally block commit both the delete and
            // the insert.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // On an exception the transaction was never marked successful, so ending it discards
            // every change made inside it.
            LogUtils.u("DSP", "<DSP数据库>添加广告应用信息异常.", e);
            return false;
        } finally {
            // A failure while ending the transaction is only printed; it does not change the value
            // the method returns.
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 修改DSP广告应用表数据.
     * <br><p>只更新参数对象中非空或大于0的字段,
     * <br>有主键ID时按主键ID修改, 否则按下载链接修改.
     *
     * @param modfiyParam 修改的参数对象
     * @return true:修改DSP广告应用信息成功;false:失败
     */
    public boolean updateAdAppInfo(AdAppInfoModel modfiyParam) {

        // A row key is required: either a non-empty download URL or a positive primary key id; a
        // null parameter is rejected here as well, and the log message guards each getter against
        // null.
        if (modfiyParam == null
            || (TextUtils.isEmpty(modfiyParam.getDownloadUrl()) &&
                            modfiyParam.getId() <= 0)) {
            LogUtils.e("DSP_DB", "<DSP数据库>修改广告应用包名失败, 要修改的信息[" + modfiyParam 
                      + "]或条件参数下载链接["+((modfiyParam != null) ? modfiyParam.getDownloadUrl() :"null")
                      + "]且主键ID["+((modfiyParam != null) ? modfiyParam.getId() :"null")+"]为空.");
            return false;
        }

        try {
            // Only non-empty strings and positive numbers are copied, so this method can never
            // clear a field or reset it to 0. For example, a showInstallCount of 0 leaves the
            // stored count unchanged. Download URL, DSP id, download id and download method are
            // never written here.
            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(modfiyParam.getPackageName())) {
                cv.put(PACKAGE_NAME, modfiyParam.getPackageName());
            }
            if (!TextUtils.isEmpty(modfiyParam.getApkFileDir())) {
                cv.put(APK_FILE_DIR, modfiyParam.getApkFileDir());
            }
            if (!TextUtils.isEmpty(modfiyParam.getApkFileMD5())) {
                cv.put(APK_FILE_MD5, modfiyParam.getApkFileMD5());
            }
            if (!TextUtils.isEmpty(modfiyParam.getExtInfo())) {
                cv.put(EXT_INFO, modfiyParam.getExtInfo());
            }
            if (modfiyParam.getShowInstallCount() > 0) {
                cv.put(SHOW_INSTALL_COUNT, modfiyParam.getShowInstallCount());
            }
            if (modfiyParam.getShowInstallTime() > 0) {
                cv.put(SHOW_INSTALL_TIME, modfiyParam.getShowInstallTime());
            }
            if (modfiyParam.getDownloadCompTime() > 0) {
                cv.put(DOWNLOAD_COMP_TIME, modfiyParam.getDownloadCompTime());
            }
            if (modfiyParam.getInstallTime() > 0) {
                cv.put(INSTALL_TIME, modfiyParam.getInstallTime());
            }
            // The primary key takes precedence: when the id is positive, the URL is ignored even
            // if it is set. Otherwise every row sharing that download URL is updated, which can be
            // more than one row.
            if (modfiyParam.getId() > 0) {
                mDatabaseHelper.update(TABLE_NAME, cv, " " + PRIMARY_KEY_ID + " = ?", 
                                       new String[] { String.valueOf(modfiyParam.getId())});
            } else {
                mDatabaseHelper.update(TABLE_NAME, cv, " " + DOWNLOAD_URL + " = ?", 
                                       new String[] { modfiyParam.getDownloadUrl()});
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>修改广告应用信息失败.", e);
            return false;
        }
        // True is returned whenever no exception occurs, even if no row matched, because the
        // update count is not checked.
        return true;
    }

    /**
     * 删除旧的同Dsp同APP下载的广告应用记录.<br>
     *      只保留下载Id为newDownloadId的记录.
     *
     * @param dspId Dsp的标识键
     * @param packageName 广告应用包名
     * @param newDownloadId 要保留的下载Id
     * @return true:删除DSP应用所对应的旧记录成功;false:失败
     */
    public boolean deleteOldAdAppInfo(String dspId, String packageName, long newDownloadId) {
        // An empty DSP id, an empty package name or a non-positive download id is rejected before
        // any delete runs.
        if (TextUtils.isEmpty(dspId) || TextUtils.isEmpty(packageName)
            || newDownloadId <= 0) {
            LogUtils.e("DSP_DB", "<DSP数据库>删除旧的广告应用信息失败, 删除参数DspId[" + dspId
                              + "]或包名[" + packageName + "]或下载Id["+newDownloadId+"]为空.");
            return false;
        }

        try {

            // Removes every row with the same DSP id and package name except those carrying
            // newDownloadId. For example, if such rows have download ids 4, 9 and 12 and
            // newDownloadId is 12, the rows with ids 4 and 9 are deleted.
            int delRow = mDatabaseHelper.delete(TABLE_NAME, " " + DSP_ID + " = ? AND "
                                                            + PACKAGE_NAME + " = ? AND "
                                                            + DOWNLOAD_ID + " != ?",
                                                        new String[] { dspId, packageName, String.valueOf(newDownloadId)});

            // False is also returned when there was nothing old to delete, so false does not
            // always mean an error.
            return (delRow > 0);
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>删除旧的广告应用信息失败, 删除DspId["+dspId+"], 包名["+packageName+"], 下载Id["+newDownloadId+"].", e);
        }
        return false;
    }

    /**
     * 删除DSP广告应用表数据
     * @param primaryId 主键ID
     * @return true:删除DSP应用信息成功;false:失败
     */
    public boolean deleteAdAppInfo(int primaryId) {

        // Non-positive ids are rejected here; a valid id is wrapped in a one-element list so
        // single and batch deletes share the same code path.
        if (primaryId <= 0) {
            return false;
        }
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(primaryId);
        return deleteAdAppInfo(ids);
    }

    /**
     * 删除DSP广告应用表数据
     * @param listIds 主键id集合
     * @return true:删除DSP应用信息成功;false:失败
     */
    public boolean deleteAdAppInfo(List<Integer> listIds) {
        // A null or empty list returns false without touching the database.
        if (listIds == null || listIds.isEmpty()) {
            return false;
        }
        try {
            // Ids are written straight into the SQL text, with no bound arguments. For ids [3, 7],
            // the loop builds " _ID IN (3,7," and the steps below turn it into " _ID IN (3,7)".
            StringBuffer params = new StringBuffer(" " + PRIMARY_KEY_ID + " IN (");
            for (Integer id : listIds) {
                params.append(id);
                params.append(",");
            }
            // Drops the trailing comma left by the loop so the IN list is valid SQL.
            if (params.indexOf(",") > 0) {
                params.deleteCharAt(params.length() - 1);
            }
            params.append(")");
            int delRow = mDatabaseHelper.delete(TABLE_NAME, params.toString(), null);
            // True only if at least one row was deleted; ids with no matching row are simply not
            // matched by IN.
            return (delRow > 0);
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>删除广告应用信息失败.", e);
        }
        return false;
    }
}
