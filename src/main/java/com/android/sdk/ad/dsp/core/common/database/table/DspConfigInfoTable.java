package com.android.sdk.ad.dsp.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.database.DataBaseHelper;
import com.android.sdk.ad.dsp.core.common.database.model.DspConfigInfoModel;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前类功能描述:Dsp配置信息表操作类
 */
public class DspConfigInfoTable {

    public static final String TABLE_NAME = "DSP_CONFIG_INFO";

    public static final String PRIMARY_KEY_ID = "_ID";

    public static final String CONFIG_ID = "CONFIG_ID";
    public static final String CONFIG_VERSION = "CONFIG_VERSION";
    public static final String DSP_ID = "DSP_ID";
    public static final String APP_ID = "APP_ID";
    public static final String PRIORITY = "PRIORITY";
    public static final String CONFIG_INFO = "CONFIG_INFO";
    public static final String AD_GROUP_IDS = "AD_GROUP_IDS";
    public static final String SAVE_TIME = "SAVE_TIME";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + PRIMARY_KEY_ID          + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + CONFIG_ID                      + " TEXT" + ", "
            + CONFIG_VERSION                 + " NUMERIC" + ", "
            + DSP_ID                         + " TEXT" + ", "
            + APP_ID                         + " TEXT" + ", "
            + PRIORITY                       + " INTEGER" + ", "
            + CONFIG_INFO                    + " TEXT" + ", "
            + AD_GROUP_IDS                   + " TEXT" + ", "
            + SAVE_TIME                      + " NUMERIC)";

    private static volatile DspConfigInfoTable sInstance;
    private DataBaseHelper mDatabaseHelper;

    private DspConfigInfoTable() {
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    public static DspConfigInfoTable getInstance() {
        if (sInstance == null) {
            synchronized (DspConfigInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new DspConfigInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * @return Dsp配置信息条数
     */
    public long queryDspConfigInfoCount() {
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.query(TABLE_NAME, new String[]{PRIMARY_KEY_ID}, null, null, null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>查询Dsp配置信息条数异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 查询Dsp配置信息
     *
     * @param groupId 广告组Id, 为null时查询全部配置信息; 否则查询广告组Id列表(逗号分隔)中含有该组Id的配置信息
     */
    public List<DspConfigInfoModel> queryDspConfigInfo(String groupId) {
        List<DspConfigInfoModel> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            if (groupId != null) {
                selection = "(',' || " + AD_GROUP_IDS + " || ',') LIKE ?";
                selectionArgs = new String[]{"%," + groupId + ",%"};
            }
            cursor = mDatabaseHelper.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                DspConfigInfoModel model = new DspConfigInfoModel();
                model.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                model.setConfigId(cursor.getString(cursor.getColumnIndex(CONFIG_ID)));
                model.setConfigVersion(cursor.getLong(cursor.getColumnIndex(CONFIG_VERSION)));
                model.setDspId(cursor.getString(cursor.getColumnIndex(DSP_ID)));
                model.setAppId(cursor.getString(cursor.getColumnIndex(APP_ID)));
                model.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                model.setConfigInfo(cursor.getString(cursor.getColumnIndex(CONFIG_INFO)));
                model.setAdGroupIds(cursor.getString(cursor.getColumnIndex(AD_GROUP_IDS)));
                model.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                infoList.add(model);
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>查询Dsp配置信息异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }

    /**
     * 用服务器返回的Dsp配置信息替换表中全部配置信息
     */
    public boolean replaceDspConfigInfo(List<DspConfigInfoModel> infoList) {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete(TABLE_NAME, null, null);
            for (DspConfigInfoModel model : infoList) {
                ContentValues values = new ContentValues();
                values.put(CONFIG_ID, model.getConfigId());
                values.put(CONFIG_VERSION, model.getConfigVersion());
                values.put(DSP_ID, model.getDspId());
                values.put(APP_ID, model.getAppId());
                values.put(PRIORITY, model.getPriority());
                values.put(CONFIG_INFO, model.getConfigInfo());
                values.put(AD_GROUP_IDS, model.getAdGroupIds());
                values.put(SAVE_TIME, model.getSaveTime());
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>保存Dsp配置信息异常.", e);
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
