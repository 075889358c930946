/*
 * Accumulates per-ad event counts in a SQLite table and hands them out in upload batches tagged
 * with a lot number. insertStatisticsInfo merges an event into the one row for that ad that has no
 * lot yet, kept as a JSON array of type/count objects built by createEventInfo, or inserts a new
 * row. queryStatisticsInfo stamps up to a capped number of unbatched rows with a fresh lot number
 * and returns them keyed by it. deleteStatisticsInfo removes a whole lot. queryUploadFailInfo
 * groups every row still carrying a lot, that is batches stamped but not yet deleted. Once a row
 * has a lot, later events for the same ad start a new row.
 */
package com.zz.sdk.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.StatisticsInfoModel;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计信息表
 */
public class StatisticsInfoTable {

	/** 表名 */
	public static final String TABLE_NAME = "STATISTICS_INFO";

	/** 主键ID */
	public static final String PRIMARY_KEY_ID = "_ID";

	/** 广告信息 */
	public static final String AD_INFO = "AD_INFO";

	/** 事件信息 */
	public static final String EVENT_INFO = "EVENT_INFO";

	/** 上传批次号 */
	public static final String UPLOAD_LOT_NUMBER = "UPLOAD_LOT_NUMBER";

	/** 保存时间 */
	public static final String SAVE_TIME = "SAVE_TIME";

	/** 建表语句 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + AD_INFO + " TEXT, " + EVENT_INFO
			+ " TEXT, " + UPLOAD_LOT_NUMBER + " TEXT, " + SAVE_TIME + " NUMERIC)";

	/**
	 * Obtained once in the constructor and used by every query, update, insert and delete here.
	 */
	private DataBaseHelper mDatabaseHelper;

	/** 单例对象 */
	private static volatile StatisticsInfoTable sInstance;

	private StatisticsInfoTable() {
		mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
	}

	/**
	 * 获取单例对象
	 * 
	 * @return 返回表工具对象
	 */
	public static synchronized StatisticsInfoTable getInstance() {
		// Same check-lock-recheck pattern as the other table classes; the volatile field publishes
		// the built instance.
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
	 * 查询上传失败的数据
	 * 
	 * @return List列表
	 */
	public Map<String, List<StatisticsInfoModel>> queryUploadFailInfo() {
		// Stays null when no stamped rows exist.
		Map<String, List<StatisticsInfoModel>> map = null;
		List<StatisticsInfoModel> list = null;
		Cursor cs = null;
		try {
			String[] columns = { AD_INFO, EVENT_INFO, UPLOAD_LOT_NUMBER };
			// No ordering or limit, so every row carrying a lot is read in one pass.
			cs = mDatabaseHelper.query(TABLE_NAME, columns, " " + UPLOAD_LOT_NUMBER + " IS NOT NULL", null,
					null, null, null);
			if (cs != null && cs.getCount() > 0) {
				map = new HashMap<String, List<StatisticsInfoModel>>();
				StatisticsInfoModel model = null;
				while (cs.moveToNext()) {
					model = new StatisticsInfoModel();
					model.setAdInfo(cs.getString(cs.getColumnIndex(AD_INFO)));
					model.setEventInfo(cs.getString(cs.getColumnIndex(EVENT_INFO)));
					model.setUploadLotNumber(cs.getString(cs.getColumnIndex(UPLOAD_LOT_NUMBER)));

					// An empty-string lot passes IS NOT NULL, so it is filtered out here.
					if (TextUtils.isEmpty(model.getUploadLotNumber())) {
						continue;
					}

					// Groups rows by lot: rows with lots A, A, B give {A:[r1,r2], B:[r3]}; the put
					// is what stores a newly created list.
					list = map.get(model.getUploadLotNumber());
					if (list == null) {
						list = new ArrayList<StatisticsInfoModel>();
					}
					list.add(model);
					map.put(model.getUploadLotNumber(), list);
				}
			}
		} catch (Throwable e) {
			// An error mid-loop returns the partially filled map.
			LogUtils.u("DSP", "<DSP数据库>查询上传失败统计数据异常.", e);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return map;
	}

	/**
	 * 查询统计信息
	 * 
	 * @param limit 分页参数
	 * @return 统计信息列表
	 */
	public Map<String, List<StatisticsInfoModel>> queryStatisticsInfo(int limit) {
		// The whole stamp-then-read sequence runs under this object's lock, so two calls on the
		// singleton never interleave their update and select.
		synchronized (this) {
			Map<String, List<StatisticsInfoModel>> map = null;

			// 判断是否使用默认分页参数
			if (limit <= 0 || limit > 100) {
				limit = 100;
			}

			Cursor cs = null;
			List<StatisticsInfoModel> list = null;
			try {
				// The lot number is the decimal string of the current epoch milliseconds.
				String uploadLotNumber = String.valueOf(System.currentTimeMillis());

				// 为未锁定的数据打上本次上传批次号
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				// The lot is written as a bare numeric literal, but the column has TEXT affinity,
				// so SQLite stores it as text and the string comparison below matches. The
				// subquery has no ORDER BY, so which unbatched rows are picked is not fixed by the
				// query.
				String strSQL = "UPDATE " + TABLE_NAME + " SET " + UPLOAD_LOT_NUMBER + " = "
						+ uploadLotNumber + " WHERE " + PRIMARY_KEY_ID + " IN (SELECT " + PRIMARY_KEY_ID
						+ " FROM " + TABLE_NAME + " WHERE " + UPLOAD_LOT_NUMBER + " IS NULL LIMIT 0,"
						+ limit + ")";
				db.execSQL(strSQL);

				String[] columns = { AD_INFO, EVENT_INFO };
				// Reads only the rows stamped by this call; lots stamped earlier come back through
				// queryUploadFailInfo.
				cs = mDatabaseHelper.query(TABLE_NAME, columns, " " + UPLOAD_LOT_NUMBER + " = ?",
						new String[] { uploadLotNumber }, null, null, null);

				StatisticsInfoModel model = null;
				// If the update stamped nothing, the map stays null; otherwise it holds exactly
				// one entry keyed by this lot.
				if (cs != null && cs.getCount() > 0) {
					map = new HashMap<String, List<StatisticsInfoModel>>();
					list = new ArrayList<StatisticsInfoModel>();
					while (cs.moveToNext()) {
						model = new StatisticsInfoModel();
						model.setAdInfo(cs.getString(cs.getColumnIndex(AD_INFO)));
						model.setEventInfo(cs.getString(cs.getColumnIndex(EVENT_INFO)));
						list.add(model);
					}
					map.put(uploadLotNumber, list);
				}
			} catch (Throwable e) {
				// There is no transaction around the update, so an error after it leaves rows
				// stamped; they then show up in queryUploadFailInfo.
				LogUtils.u("DSP", "<DSP数据库>查询统计信息异常.", e);
			} finally {
				if (cs != null) {
					cs.close();
				}
			}
			return map;
		}
	}

	/**
	 * 添加统计信息
	 * 
	 * @param adInfo
	 *            广告信息
	 * @param eventType
	 *            事件类型
	 * @return true:成功, false:失败
	 */
	public boolean insertStatisticsInfo(String adInfo, String eventType) {
		// Both the ad info and the event type are required.
		if (TextUtils.isEmpty(adInfo) || TextUtils.isEmpty(eventType)) {
			LogUtils.e("DSP_DB", "<DSP数据库>添加统计数据失败, 事件类型:[" + eventType + "]或广告信息:[" + adInfo + "]为空.");
			return false;
		}

		SQLiteDatabase db = null;
		Cursor cs = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			// Makes the lookup and the following update or insert one unit; endTransaction rolls
			// back unless setTransactionSuccessful was reached.
			db.beginTransaction();

			ContentValues cv = new ContentValues();
			// Matches only the unbatched row for this ad, so rows already handed out in a lot are
			// never altered.
			cs = db.query(TABLE_NAME, new String[] { PRIMARY_KEY_ID, AD_INFO, EVENT_INFO },
					" " + AD_INFO + " = ? AND " + UPLOAD_LOT_NUMBER + " IS NULL",
					new String[] { adInfo }, null, null, null);
			// Merge case: an existing [{"type":"A","count":2}] with event type A becomes count 3
			// on the first matching row.
			if (cs != null && cs.moveToNext()) {
				int id = cs.getInt(cs.getColumnIndex(PRIMARY_KEY_ID));
				cv.put(EVENT_INFO, createEventInfo(eventType, cs.getString(cs.getColumnIndex(EVENT_INFO))));

				db.update(TABLE_NAME, cv, " " + PRIMARY_KEY_ID + " = ?", new String[] { String.valueOf(id) });
			} else {
				cv.put(AD_INFO, adInfo);
				cv.put(EVENT_INFO, createEventInfo(eventType, null));
				// The save time is set only when inserting, so merges keep the row's original
				// time.
				cv.put(SAVE_TIME, System.currentTimeMillis());

				db.insert(TABLE_NAME, null, cv);
			}
			db.setTransactionSuccessful();
			LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 添加统计数据成功, " + "事件类型:[" + eventType + "], 广告信息::->"
					+ adInfo);
			return true;
		} catch (Throwable e) {
			LogUtils.u("DSP", "<DSP数据库>数据统计, 添加统计信息到DB异常!, 事件类型:[" + eventType
					+ "], 广告信息::->" + adInfo, e);
			return false;
		} finally {
			if (cs != null) {
				cs.close();
			}

			// Runs after the return value is decided; an error while ending the transaction is
			// printed and does not change it.
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Throwable e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 创建事件类型数据
	 * 
	 * @param type
	 *            事件类型
	 * @param eventInfo
	 *            当前事件信息
	 * @return 新的事件信息
	 */
	private String createEventInfo(String type, String eventInfo) {
		// An empty type leaves the stored value unchanged.
		if (TextUtils.isEmpty(type)) {
			return eventInfo;
		}

		JSONArray jArr = null;
		// If the stored text does not parse as a JSON array, it falls back to an empty array,
		// which drops the earlier counts.
		if (!TextUtils.isEmpty(eventInfo)) {
			try {
				jArr = new JSONArray(eventInfo);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}

		if (jArr == null) {
			jArr = new JSONArray();
		}

		// 查找对应的事件类型, 找到则数量加1
		JSONObject jObj = null;
		int len = jArr.length();
		if (len > 0) {
			// The first object whose "type" equals the event gets its "count" raised by one, with
			// a missing count treated as 0; elements that are not objects throw and are skipped.
			for (int index = 0; index < len; index++) {
				try {
					jObj = jArr.getJSONObject(index);
					if (type.equals(JSONUtils.optString(jObj, "type"))) {
						jObj.put("count", jObj.optInt("count", 0) + 1);
						return jArr.toString();
					}
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
		}

		// 未找到, 则增加当前事件类型, 默认数量为1
		try {
			JSONObject newObj = new JSONObject();
			newObj.put("type", type);
			newObj.put("count", 1);
			jArr.put(newObj);
		} catch (Exception e) {
			LogUtils.u("DSP", "<DSP数据库>创建统计事件类型数据失败, 事件类型:" + type + ", 事件信息:" + eventInfo,
					e);
		}

		return jArr.toString();
	}

	/**
	 * 删除统计信息
	 * 
	 * @return true:成功, false:失败
	 */
	public boolean deleteStatisticsInfo(String uploadLotNumber) {
		// Deletes every row of the given lot; true only if at least one row was removed.
		if (TextUtils.isEmpty(uploadLotNumber)) {
			LogUtils.e("DSP_DB", "<DSP数据库>数据统计, 删除锁定统计数据失败, 删除数据条件上传批次号为空.");
			return false;
		}

		try {
			int effect = mDatabaseHelper.delete(TABLE_NAME, " " + UPLOAD_LOT_NUMBER + " = ?",
					new String[] { uploadLotNumber });
			LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 删除锁定统计数据成功[批次号:" + uploadLotNumber + "], "
					+ "影响数据条数::->" + effect);
			if (effect > 0) {
				return true;
			}
		} catch (Throwable e) {
			LogUtils.u("DSP", "<DSP数据库>删除统计信息异常.", e);
		}

		return false;
	}
}
