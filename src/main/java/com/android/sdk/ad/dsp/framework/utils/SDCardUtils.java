/*
 * Reports on external storage: whether it is mounted, its root path, and the free space there and
 * in the data directory. Sizes come back as raw byte counts, or as a locale-formatted string from
 * getSDAvailableSize.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class SDCardUtils {

    public static String getSDAvailableSize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free bytes are block size times available blocks, both held in longs. For example,
        // 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000 bytes, which would overflow an
        // int.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    public static long getAvailableExtSpace() {
        long size = 0;
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            // File.getFreeSpace counts all unallocated bytes, which can exceed what the app may
            // actually write. The method returns 0 when the directory is null or the size is
            // unknown.
            size = file.getFreeSpace();
        }
        return size;
    }

    public static long getAvailableDataSpace() {
        long size = 0;
        File file = Environment.getDataDirectory();
        if (file != null) {
            size = file.getFreeSpace();
        }
        return size;
    }

    /**
     * SD卡是否可用
     */
    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts as available, so read-only mounts return false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * SD卡的路径
     *
     * @return
     */
    public static String getSDCardPath() {
        // Any error returns "" rather than null.
        try {
            return Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return "";
    }

}
