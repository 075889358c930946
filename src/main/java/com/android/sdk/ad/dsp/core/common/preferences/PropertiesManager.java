/*
 * Stores key/value pairs as text in a java.util.Properties file inside the app's files directory.
 * Every static getter and setter first makes sure the singleton exists, which resolves the file
 * path and creates the file if it is missing. Getters reload the whole file each time and pass the
 * raw value to StringUtils for conversion with a fallback. Setters load the file, replace one key
 * with its string form, and rewrite the whole file. Only the path is cached, so each call reads
 * the file from disk.
 */
package com.android.sdk.ad.dsp.core.common.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesManager {
	public static final String CACHE_FILE_NAME = "media_pro_sdk";

	public static final String PROP_KEY_INIT_SDK_VERSION = "init_sdk_version";
	public static final String PROP_KEY_SDK_CONFIG_INFO = "sdk_config_info";

	/**
	 * Set once in the constructor; stays null if getFilesDir throws, and then every later read or
	 * write fails inside its try block and is logged.
	 */
	private String mCacheFilePath;

	private static volatile PropertiesManager sInstance;

	private PropertiesManager(Context context) {
		createCacheFile(context);
	}

	/**
	 * The Context is used only when the first instance is created; contexts passed on later calls
	 * are ignored.
	 */
	private static void createInstance(Context context) {
		if (sInstance == null) {
			synchronized (PropertiesManager.class) {
				if (sInstance == null) {
					sInstance = new PropertiesManager(context);
				}
			}
		}
	}

	/**
	 * getValue yields null when the key is absent or the file can't be read; StringUtils then
	 * converts the string and decides when def is returned.
	 */
	public static int getIntValue(Context context, String key, int def) {
		int result = StringUtils.toInteger(getValue(context, key), def);
		return result;
	}

	public static float getFloatValue(Context context, String key, float def) {
		float result = StringUtils.toFloat(getValue(context, key), def);
		return result;
	}

	public static long getLongValue(Context context, String key, long def) {
		long result = StringUtils.toLong(getValue(context, key), def);
		return result;
	}

	public static boolean getBooleanValue(Context context, String key, boolean def) {
		boolean result = StringUtils.toBoolean(getValue(context, key), def);
		return result;
	}

	public static String getStringValue(Context context, String key) {
		String result = StringUtils.toString(getValue(context, key));
		return result;
	}

	/**
	 * Reads the file fresh on every call; any failure, including a null path, is logged and turns
	 * into a null result.
	 */
	private static Object getValue(Context context, String key) {
		createInstance(context);
		Object result = null;

		InputStream inputStream = null;
		try {
			Properties prop = new Properties();
			File file = new File(sInstance.mCacheFilePath);
			inputStream = new FileInputStream(file);
			prop.load(inputStream);
			// putValue stores only strings, so the result here is a String or null.
			result = prop.get(key);
		} catch (Throwable e) {
			LogUtils.error("<文件>从Properties中通过Key:{} 读取值异常:{}", key, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable e) {
				}
			}
		}
		return result;
	}

	public static boolean putIntValue(Context context, String key, int value) {
		return putValue(context, key, value);
	}

	public static boolean putFloatValue(Context context, String key, float value) {
		return putValue(context, key, value);
	}

	public static boolean putLongValue(Context context, String key, long value) {
		return putValue(context, key, value);
	}

	public static boolean putBooleanValue(Context context, String key, boolean value) {
		return putValue(context, key, value);
	}

	public static boolean putStringValue(Context context, String key, String value) {
		return putValue(context, key, value);
	}

	/**
	 * A read-modify-write of the whole file: load all existing pairs, change one, store all of
	 * them.
	 */
	private static boolean putValue(Context context, String key, Object value) {
		createInstance(context);
		boolean result = false;

		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;

		try {
			Properties prop = new Properties();

			File file = new File(sInstance.mCacheFilePath);

			// Loading first keeps every other key when the file is rewritten; if the file is
			// missing, this throws and nothing is written.
			inputStream = new FileInputStream(file);
			prop.load(inputStream);

			// Properties.store requires String keys and values, so ints, floats, longs and
			// booleans are converted before being put.
			prop.put(key, StringUtils.toString(value));

			// Opening the output stream truncates the file, which is safe only because every pair
			// is already held in prop.
			outputStream = new FileOutputStream(file);
			prop.store(outputStream, null);

			result = true;
		} catch (Throwable e) {
			result = false;
			LogUtils.error("<文件>通过Properties写文件失败, Key:{} --- Value:{}", key, value, e);
		} finally {
			FileUtils.close(outputStream);
			FileUtils.close(inputStream);
		}

		return result;
	}

	/**
	 * Builds the path from the app's files directory and creates an empty file there if none
	 * exists; existing contents are left untouched.
	 */
	private void createCacheFile(Context context) {

		if (TextUtils.isEmpty(mCacheFilePath)) {
			try {
				mCacheFilePath = context.getFilesDir().getPath() + File.separator + CACHE_FILE_NAME;
			} catch (Throwable e) {
				LogUtils.error("<文件>获取Properties存储对应的文件路径异常:{}", e);
			}
		}
		if (!TextUtils.isEmpty(mCacheFilePath)) {
			File file = new File(mCacheFilePath);
			if (!file.exists()) {
				try {
					FileUtils.createNewFile(mCacheFilePath, true);
				} catch (Throwable e) {
					LogUtils.error("<文件>创建Properties存储文件异常:{}", e);
				}
			}
		}

	}

}
