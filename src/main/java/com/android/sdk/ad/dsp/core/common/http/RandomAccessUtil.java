package com.android.sdk.ad.dsp.core.common.http;

import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessUtil {

    public static String readString(final File path) {
        try {
            if (path.exists()) {
                if (path.isFile()) {
                    RandomAccessFile random = new RandomAccessFile(path, "");
                    try {
                        return random.readUTF();
                    } finally {
                        random.close();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "" + path.getAbsolutePath() + "\t" + e);
        }
        return null;
    }


    public static void writeString(final File path, final String str) {
        try {
            createFile(path);

            RandomAccessFile random = new RandomAccessFile(path, "");
            try {
                random.writeUTF(str);
            } finally {
                random.close();
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "" + path.getAbsolutePath() + "\t" + e);
        }
    }


    public static long readLong(final File path, final long position) {
        try {
            if (path.exists()) {
                if (path.isFile()) {
                    RandomAccessFile random = new RandomAccessFile(path, "");

                    try {
                        random.seek(position);
                        return random.readLong();
                    } finally {
                        random.close();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "" + path.getAbsolutePath() + "\t" + e);
        }
        return 0;
    }

    public static void writeLong(final File path, final long position, final long buffer) {
        try {
            createFile(path);

            RandomAccessFile random = new RandomAccessFile(path, "");
            try {
                random.seek(position);
                random.writeLong(buffer);
            } finally {
                random.close();
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "" + path.getAbsolutePath() + "\t" + e);
        }
    }

    private static void createFile(final File path) throws Throwable {
        final File folder = path.getParentFile();
        createFolder(folder);
    }

    private static void createFolder(final File path) throws Throwable {
        if (!path.isDirectory()) {
            if (!path.mkdirs()) {
                throw new IOException("CREATE FOLDER FAILED: " + path.getPath());
            }
        }
    }
}
