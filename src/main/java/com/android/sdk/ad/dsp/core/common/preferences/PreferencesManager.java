/*
 * Keeps one SharedPreferences file, named by PREF_SAVE_FILE_NAME, behind a lazily created
 * singleton with typed put and get pairs for int, long, boolean and String. getInstance builds the
 * instance with double-checked locking and then calls init on every call. init opens the
 * preferences only once DspAdManager can supply a non-null Context. Until that happens, every put
 * returns false and every get returns the caller's default. Writes use commit, so they run
 * synchronously and report whether they reached storage.
 */
package com.android.sdk.ad.dsp.core.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;

/**
 * 描述：SharePreferences存储管理
 */
public class PreferencesManager {
	/**
	 * Name of the private preferences file, opened through Context.getSharedPreferences in init.
	 */
	public static final String PREF_SAVE_FILE_NAME = "zz_dsp";
	/**
	 * Key constants for values stored in this file; this class never reads them itself, so their
	 * meaning is set by the code that passes them in.
	 */
	public static final String PREF_KEY_LAST_SIMULATION_TIME = "last_simulation_time";
	public static final String PREF_KEY_SIM_SHOW_TIME = "sim_show_time";
	public static final String PREF_KEY_LAST_HANDLE_INSTALL_TIME = "last_load_handle_install_time";
	public static final String PREF_KEY_LAST_LOAD_DSP_CONFIG_TIME = "last_load_dsp_config_time";
	public static final String PREF_KEY_LAST_UPLOAD_AD_INFO_TIME = "last_upload_ad_info_time";
	public static final String PREF_KEY_LAST_UPLOAD_STATISTICS_TIME = "last_upload_statistics_time";
	public static final String PREF_KEY_LAST_UPLOAD_LOG_TIME = "last_upload_log_time";
	public static final String PREF_KEY_LAST_UPLOAD_TRACK_TIME = "last_upload_track_time";

	/**
	 * Stays null until init finds a Context, which is why every accessor checks it before use.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
	 * constructed instance.
	 */
	private volatile static PreferencesManager sInstance;

	private PreferencesManager() {
	}

	/**
	 * init runs on every call, not just on creation, so an instance made before the SDK had a
	 * Context picks up its preferences on a later call.
	 */
	public static PreferencesManager getInstance() {
		if (sInstance == null) {
			synchronized (PreferencesManager.class) {
				if (sInstance == null) {
					sInstance = new PreferencesManager();
				}
			}
		}
		if (sInstance != null) {
			sInstance.init();
		}
		return sInstance;
	}

    /**
	 * 得到SharePreference
	 */
    private void init() {
        // Only the first lookup with a non-null Context opens the file; after that the field is
        // set and later calls do nothing.
        if (mSharedPreferences == null) {
            Context context = DspAdManager.getInstance().getContext();
            if (context != null) {
                mSharedPreferences = context.getSharedPreferences(PREF_SAVE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
    }

	/**
	 * 存储整型数据
	 *
	 * @param key   KEY
	 * @param value VALUE
	 * @return true:成功 false:失败
	 */
	public boolean putIntValue(String key, int value) {
		// A missing preferences object or an empty key returns false without writing anything.
		if (mSharedPreferences == null || TextUtils.isEmpty(key)) {
			return false;
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns its success, which becomes this method's result.
		return editor.commit();
	}

	/**
	 * 获得整型数据
	 *
	 * @param key          KEY
	 * @param defaultValue 默认值
	 * @return VALUE
	 */
	public int getIntValue(String key, int defaultValue) {
		// Falls back to defaultValue both when preferences are unavailable and when the key is
		// absent from the file.
		if (mSharedPreferences == null || TextUtils.isEmpty(key)) {
			return defaultValue;
		}
		return mSharedPreferences.getInt(key, defaultValue);
	}

	/**
	 * 存储长整型数据
	 *
	 * @param key   KEY
	 * @param value VALUE
	 * @return true:成功 false:失败
	 */
	public boolean putLongValue(String key, long value) {
		if (mSharedPreferences == null || TextUtils.isEmpty(key)) {
			return false;
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * 获得长整型数据
	 *
	 * @param key          KEY
	 * @param defaultValue 默认值
	 * @return VALUE
	 */
	public Long getLongValue(String key, long defaultValue) {
		// The primitive result is boxed into Long, so callers get a non-null object even on the
		// default path.
		if (mSharedPreferences == null || TextUtils.isEmpty(key)) {
			return defaultValue;
		}
		return mSharedPreferences.getLong(key, defaultValue);
	}

	/**
	 * 存储布尔数据
	 *
	 * @param key   KEY
	 * @param value VALUE
	 * @return true:成功 false:失败
	 */
	public boolean putBooleanValue(String key, boolean value) {
		if (mSharedPreferences == null || TextUtils.isEmpty(key)) {
			return false;
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * 获得布尔数据
	 *
	 * @param key          KEY
	 * @param defaultValue 默认值
	 * @return VALUE
	 */
	public Boolean getBooleanValue(String key, boolean defaultValue) {
		if (mSharedPreferences == null || TextUtils.isEmpty(key)) {
			return defaultValue;
		}
		return mSharedPreferences.getBoolean(key, defaultValue);
	}

	/**
	 * 存储String数据
	 *
	 * @param key   KEY
	 * @param value VALUE
	 * @return true:成功 false:失败
	 */
	public boolean putStringValue(String key, String value) {
		// Per SharedPreferences.Editor, a null value removes the key rather than storing null.
		if (mSharedPreferences == null || TextUtils.isEmpty(key)) {
			return false;
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * 获得String数据
	 *
	 * @param key          KEY
	 * @param defaultValue 默认值
	 * @return VALUE
	 */
	public String getStringValue(String key, String defaultValue) {
		if (mSharedPreferences == null || TextUtils.isEmpty(key)) {
			return defaultValue;
		}
		return mSharedPreferences.getString(key, defaultValue);
	}

}
