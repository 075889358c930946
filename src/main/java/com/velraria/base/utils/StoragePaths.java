package com.velraria.base.utils;

import com.ak.base.app.AppContext;

import java.io.File;

/**
 * The folders the utilities keep their files in, under the app's private files folder. Each path
 * ends with a separator.
 */
public final class StoragePaths {

    public static String getBaseDir() {
        return AppContext.getContext().getFilesDir().getPath() + File.separator;
    }

    /**
     * Where key-value files go when their owner names no folder.
     */
    public static String defaultDirectory() {
        return getBaseDir() + "prefs" + File.separator;
    }
}
