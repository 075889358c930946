/*
 * Keeps tagged log text in a SQLite table behind a lazily created singleton whose constructor
 * takes its database helper from the DspAdManager context. insertLogInfo adds a row stamped with
 * the current time. queryLogInfo reads up to a capped number of rows, oldest id first.
 * deleteLogInfo removes rows by the ids of models, such as those the query returned. Every
 * operation catches and logs its own errors and reports failure as null or false instead of
 * throwing.
 */
package com.zz.sdk.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.LogInfoModel;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志信息表
 */
public class LogInfoTable {

	/** 表名 */
	public static final String TABLE_NAME = "LOG_INFO";

	/** 主键ID */
	public static final String PRIMARY_KEY_ID = "_ID";

	/** 日志TAG */
	public static final String LOG_TAG = "LOG_TAG";

	/** 日志信息 */
	public static final String LOG_INFO = "LOG_INFO";

	/** 保存时间 */
	public static final String SAVE_TIME = "SAVE_TIME";

	/** 建表语句 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + PRIMARY_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + LOG_TAG + " TEXT, " + LOG_INFO + " TEXT, "
			+ SAVE_TIME + " NUMERIC)";

	/**
	 * Obtained once in the constructor; every read, insert and delete of this table goes through
	 * it.
	 */
	private DataBaseHelper mDatabaseHelper;

	/** 单例对象 */
	private static volatile LogInfoTable sInstance;

	private LogInfoTable() {
		mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
	}

	/**
	 * 获取单例对象
	 * 
	 * @return 返回表工具对象
	 */
	public static synchronized LogInfoTable getInstance() {
		// Check, lock, then check again so only one instance is built; the field is volatile so
		// other threads see a fully built object.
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
	 * 查询log信息
	 * 
	 * @param limit 分页参数
	 * @return 查询到的log日志信息. 列表对象
	 */
	public List<LogInfoModel> queryLogInfo(int limit) {
		List<LogInfoModel> list = null;
		// Serializes concurrent queries on the singleton; insert and delete do not take this lock.
		synchronized (this) {

			// 判断是否使用默认分页参数
			if (limit <= 0 || limit > 100) {
				limit = 100;
			}

			Cursor cs = null;
			try {
				SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
				// The offset is always 0 and rows are ordered by ascending id, so a limit of 30
				// returns the 30 oldest rows still stored.
				cs = db.rawQuery("SELECT " + PRIMARY_KEY_ID + ", " + LOG_TAG + ", " + LOG_INFO + ", "
						+ SAVE_TIME + " FROM " + TABLE_NAME + " ORDER BY " + PRIMARY_KEY_ID
						+ " ASC LIMIT ?,?", new String[] { String.valueOf(0), String.valueOf(limit) });

				// With no rows the result stays null, not an empty list, so callers must check for
				// null.
				if (cs != null && cs.getCount() > 0) {
					list = new ArrayList<LogInfoModel>();
					LogInfoModel model = null;
					while (cs.moveToNext()) {
						model = new LogInfoModel();
						model.setId(cs.getInt(cs.getColumnIndex(PRIMARY_KEY_ID)));
						model.setLogTag(cs.getString(cs.getColumnIndex(LOG_TAG)));
						model.setLogInfo(cs.getString(cs.getColumnIndex(LOG_INFO)));
						model.setSaveTime(cs.getLong(cs.getColumnIndex(SAVE_TIME)));
						list.add(model);
					}
				}
			} catch (Throwable e) {
				// The list is created before the loop, so an error partway through returns the
				// rows read so far.
				LogUtils.u("DSP", "<DSP数据库>查询日志信息异常.", e);
			} finally {
				if (cs != null) {
					cs.close();
				}
			}
		}
		return list;
	}

	/**
	 * 添加日志信息
	 * 
	 * @param logTag
	 *            日志TAG
	 * @param logInfo
	 *            日志信息
	 * @return true:成功, false:失败
	 */
	public boolean insertLogInfo(String logTag, String logInfo) {
		// Only the info text is required; a null tag is accepted and stored as NULL.
		if (TextUtils.isEmpty(logInfo)) {
			LogUtils.e("DSP_DB", "<DSP数据库>添加日志信息失败, 日志信息为空.");
			return false;
		}

		try {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(LOG_TAG, logTag);
			cv.put(LOG_INFO, logInfo);
			// Epoch milliseconds, read back with getLong in queryLogInfo.
			cv.put(SAVE_TIME, System.currentTimeMillis());
			db.insert(TABLE_NAME, null, cv);
			LogUtils.d("DSP_DB", "<DSP数据库>日志信息, 添加日志信息成功, 日志Tag::->" + logTag + "======日志内容:" + logInfo);
			// True means no exception was thrown during the insert.
			return true;
		} catch (Throwable e) {
			LogUtils.u("DSP", "<DSP数据库>日志信息, 添加日志信息到DB异常, 日志Tag::->" + logTag + "======日志内容:"
					+ logInfo, e);
		}
		return false;
	}

	/**
	 * 删除日志信息
	 * 
	 * @param list
	 *            日志信息列表
	 * @return true:成功, false:失败
	 */
	public boolean deleteLogInfo(List<LogInfoModel> list) {
		if (list == null || list.isEmpty()) {
			LogUtils.e("DSP_DB", "<DSP数据库>日志信息, 删除日志信息失败, 删除数据条件ID列表为空.");
			return false;
		}

		try {
			// Builds a clause like " _ID IN (3,7,9)" from the model ids; null entries are skipped.
			StringBuffer whereClause = new StringBuffer(" ");
			whereClause.append(PRIMARY_KEY_ID);
			whereClause.append(" IN (");

			for (LogInfoModel model : list) {
				if (model == null) {
					continue;
				}
				whereClause.append(model.getId());
				whereClause.append(",");
			}

			// A comma exists only once an id has been appended, and it is then the last character,
			// so this trims the trailing separator.
			if (whereClause.lastIndexOf(",") > 0) {
				whereClause.deleteCharAt(whereClause.length() - 1);
			}

			whereClause.append(")");

			// The ids are ints placed directly in the clause, so no selection arguments are
			// passed.
			int effect = mDatabaseHelper.delete(TABLE_NAME, whereClause.toString(), null);
			LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 删除日志信息成功, 删除的日志ID[" + whereClause.toString() + "], "
					+ "影响数据条数::->" + effect);
			// Returns true only when at least one row was removed; a list matching no stored ids
			// gives false.
			if (effect > 0) {
				return true;
			}
		} catch (Throwable e) {
			LogUtils.u("DSP", "<DSP数据库>删除日志信息异常.", e);
		}

		return false;
	}
}
