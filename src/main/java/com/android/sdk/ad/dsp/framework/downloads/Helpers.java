package com.android.sdk.ad.dsp.framework.downloads;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Random;

/**
 * Dsp文件下载框架的工具方法.
 */
class Helpers {

    public static Random sRandom = new Random(System.currentTimeMillis());

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(SystemFacade system) {
        return system.getActiveNetworkType() != null;
    }

    /**
     * 外部存储是否已挂载
     */
    public static boolean isExternalMediaMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 文件所在的文件系统根目录: 外部存储目录或数据目录
     */
    public static File getFilesystemRoot(String path) {
        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage != null && path.startsWith(externalStorage.getPath())) {
            return externalStorage;
        }
        return Environment.getDataDirectory();
    }

    /**
     * 文件系统中可用的字节数
     */
    public static long getAvailableBytes(File root) {
        StatFs stat = new StatFs(root.getPath());
        return (long) stat.getBlockSize() * ((long) stat.getAvailableBlocks() - 4);
    }

    /**
     * 下载文件名是否有效: 绝对路径且不含上级目录
     */
    public static boolean isFileNameValid(String fileName) {
        return fileName.startsWith(File.separator) && !fileName.contains(".." + File.separator);
    }
}
