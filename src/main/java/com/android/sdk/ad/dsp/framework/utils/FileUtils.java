/*
 * Static file helpers for an ad SDK: they delete, create, rename and check files, read streams
 * into bytes or UTF-8 text, save strings, bytes, bitmaps and streams to disk, hash a file with
 * MD5, and find and sweep cache folders. Text writes go from saveStringToSDFile to
 * saveByteToSDFile, which calls createNewFile to either wipe or keep the old file before it
 * appends. Cache folders come from getCacheDirectory, which tries external storage first and
 * internal storage second. deleteExpiredCacheFile passes four of those folders to
 * deleteExpiredFile with the expiry time from DownloadFileManager. No state is shared between
 * calls, and most methods catch their own exceptions and report failure through return values and
 * logs.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.download.DownloadFileManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * All members are static and keep no state, so calls can come in any order.
 */
public class FileUtils {

    /**
     * 删除文件
     */

    public static boolean deleteFile(String filePath) {
        // A null or empty path returns false without touching the file system, the same result as
        // a missing file.
        if (TextUtils.isEmpty(filePath))
            return false;

        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * 创建文件夹
     */

    public static boolean createFolder(String folderPath) {
        boolean success = false;
        try {

            File folder = new File(folderPath);
            // mkdirs also returns false when the folder already exists, so false here means either
            // a failure or a folder that is already present.
            success = folder.mkdirs();

        } catch (Throwable t) {
            LogUtils.printStackTrace(t);
        }
        return success;
    }

    public static File createNewFile(String fullFileName, boolean isAppend) {
        File file = new File(fullFileName);

        // When not appending, an existing file is deleted so the caller starts from an empty file.
        // If the file is absent, a sibling named with an extra ".png" suffix is deleted instead,
        // e.g. "a/b.jpg" removes "a/b.jpg.png".
        if (!isAppend) {
            if (file.exists()) {
                file.delete();

            } else {
                File imgFile = new File(fullFileName + ".png");
                if (imgFile.exists()) {
                    imgFile.delete();
                }
            }
        }

        // Parent folders are made first because createNewFile fails when the parent directory is
        // missing. Errors are only printed, so the returned File may still not exist.
        if (!file.exists()) {
            try {
                File f = file.getParentFile();
                if (f != null && !f.exists()) {
                    f.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * 重命名文件
     */

    public static boolean renameToNewFile(String from, String to) {
        boolean ret = false;
        try {
            File fFrom = new File(from);
            File fTo = new File(to);
            // The result comes straight from File.renameTo, so false covers both a failed move and
            // a missing source.
            ret = fFrom.renameTo(fTo);
        } catch (Throwable t) {
            LogUtils.printStackTrace(t);
        }
        return ret;
    }

    /**
     * @return true 文件存在 false 不存在
     */

    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;

        // Any exception from the existence check is swallowed and reported as false.
        boolean bfile = false;
        try {
            File file = new File(filePath);
            bfile = file.exists();
        } catch (Exception e) {
        }
        return bfile;
    }

    /**
     * 从SD卡文件中读取图片 如果获取失败则返回Null.
     */

    public static Bitmap loadImgFromSD(String fileName) {
        Bitmap bitm = null;
        try {
            // The bitmap is decoded only when the storage check passes and the file exists;
            // otherwise null is returned.
            if (SDCardUtils.isSDCardAvailable() && new File(fileName).exists()) {
                bitm = BitmapFactory.decodeFile(fileName);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitm;
    }

    public static boolean saveBitmapToSDFile(Bitmap bitmap, String path, Bitmap.CompressFormat compressFormat) {
        boolean result = true;
        try {
            // Passing false deletes any old file at the path first, so the compressed image
            // replaces it rather than being added to the end.
            createNewFile(path, false);
            OutputStream outStream = new FileOutputStream(path);
            // Quality 100 is the highest setting for lossy formats. The result is whatever
            // compress reports.
            result = bitmap.compress(compressFormat, 100, outStream);
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 保存String到文件
     */

    public static boolean saveStringToSDFile(String str, String fullFileName) {
        return saveStringToSDFile(str, fullFileName, false);
    }

    public static boolean saveStringToSDFile(String str, String fullFileName, boolean isApppend) {
        // An empty or null string returns false and leaves the file untouched.
        if (TextUtils.isEmpty(str))
            return false;
        try {
            byte[] buf = str.getBytes("UTF-8");
            return saveByteToSDFile(buf, fullFileName, isApppend);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存byte到文件
     */

    public static boolean saveByteToSDFile(byte[] buff, String fullFileName, boolean isapppend) {
        if (buff == null || TextUtils.isEmpty(fullFileName)) {
            return false;
        }
        boolean bSucc = false;
        try {
            File file = createNewFile(fullFileName, isapppend);
            // The stream always opens in append mode. Overwriting works only because createNewFile
            // has already deleted the old file when isapppend is false, so changing that call also
            // changes overwrite behaviour.
            FileOutputStream outputStream = new FileOutputStream(file, true);
            outputStream.write(buff);
            outputStream.flush();
            outputStream.close();
            // Success is set only after write, flush and close have all finished without an
            // exception.
            bSucc = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bSucc;
    }

    /**
     * 保存文件到SD卡
     */

    public static boolean saveFileToSdcard(String destFilePath, InputStream inputStream) {
        boolean ret = false;

        if (TextUtils.isEmpty(destFilePath) || null == inputStream) {
            return ret;
        }

        FileOutputStream fos = null;

        try {
            // The whole stream is read into memory before anything is written. If getByte returns
            // null, write throws, and that is caught and reported as false.
            byte[] bytes = getByte(inputStream);

            // Unlike saveByteToSDFile, this does not create parent folders, so the target
            // directory must already exist.
            File file = new File(destFilePath);

            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            ret = true;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
            fos = null;
        }
        return ret;
    }

    /**
     * 将输入流转化为byte
     */
    public static byte[] getByte(InputStream inputStream) {

        byte[] result = null;

        if (null == inputStream) {
            return null;
        }

        ByteArrayOutputStream outStream = null;

        try {
            // 1024 << 2 gives a 4096-byte read buffer.
            byte[] buffer = new byte[1024 << 2];
            int len = 0;
            outStream = new ByteArrayOutputStream();

            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            result = outStream.toByteArray();

        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            try {
                if (outStream != null) {
                    // Only the local byte buffer is closed here. The input stream is left open and
                    // stays the caller's to close.
                    outStream.close();
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
            outStream = null;
        }

        return result;
    }

    /**
     * 获取文件的MD5码
     */

    public static String getMD5(String uri) {
        String md5 = "";
        RandomAccessFile randomAccessFile = null;
        try {

            // A null or empty path and a missing file both return null. An exception during
            // hashing returns "" instead, so callers see two different failure values.
            if (TextUtils.isEmpty(uri))
                return null;

            File file = new File(uri);
            if (!file.exists()) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");

            randomAccessFile = new RandomAccessFile(file, "r");
            // 1048576 * 10 gives a 10 MiB read buffer, so large files are hashed in big chunks.
            byte buffer[] = new byte[1048576 * 10];
            int len;
            while ((len = randomAccessFile.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            // The signum 1 keeps the digest positive. toString(16) then drops leading zero digits,
            // so a digest whose first byte is 0x0a gives 31 hex characters, and the loop below
            // pads it back to 32.
            BigInteger bigInt = new BigInteger(1, md.digest());
            md5 = bigInt.toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }

        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }

        finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();

                } catch (Throwable t) {
                    LogUtils.printStackTrace(t);
                }
                randomAccessFile = null;
            }
        }
        return md5;
    }

    /**
     * @return true 递归删除缓存目录成功 false 递归删除缓存目录失败
     */

    public static boolean deleteExpiredCacheFile(Context context) {

        // The empty subfolder name resolves to the cache directory itself; it and the config,
        // image and apk folders are swept one by one, leaving other app files untouched.
        String cacheFolderPath = getCacheDirectory(context, "");
        // The same expiry time is applied to all four folders.
        long maxExpiredTime = DownloadFileManager.getCacheExpireTime();

        // The non-short-circuit & makes all four sweeps run even if an earlier one fails, and the
        // result is true only if every one returns true.
        return deleteExpiredFile(cacheFolderPath, maxExpiredTime, false)
                & deleteExpiredFile(getConfigCacheDirectory(context), maxExpiredTime, false)
                & deleteExpiredFile(getImageCacheDirectory(context), maxExpiredTime, false)
                & deleteExpiredFile(getApkCacheDirectory(context), maxExpiredTime, false);

    }

    public static String getConfigCacheDirectory(Context context) {
        // The trailing separator matters: getCacheDirectory appends another one, so the returned
        // path ends with a separator either way.
        return getCacheDirectory(context, "config" + File.separator);
    }

    public static String getImageCacheDirectory(Context context) {
        return getCacheDirectory(context, "image" + File.separator);
    }

    public static String getApkCacheDirectory(Context context) {
        return getCacheDirectory(context, "apk" + File.separator);
    }


    /**
     * 获取缓存目录，缓存目录路径末尾带File.separator
     * 缓存目录优先使用外部存储器，失败则使用内部存储器(Context.getCacheDir()或Context.getFilesDir())
     */
    private static String getCacheDirectory(Context context, String subFileName) {

        File cacheDir = getExternalCacheDirectory(context, subFileName);

        // Internal storage is tried only when every external choice has failed and returned null.
        if (cacheDir == null) {
            cacheDir = getInternalCacheDirectory(context, subFileName);
        }

        if (cacheDir == null) {
            LogUtils.e("DSP_UTILS", "<DSP工具>获取缓存目录失败, 手机未知异常.");
        } else if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                LogUtils.e("DSP_UTILS", "<DSP工具>获取缓存目录失败, 创建缓存目录失败.");
            }
        }

        // When no directory can be found, "" is returned. deleteExpiredFile treats an empty path
        // as nothing to delete and returns true.
        return cacheDir != null ? cacheDir.getPath() + File.separator : "";
    }

    /**
     * 外部缓存目录, 外部存储器：sdcard 下的 /Android/data/[app_package_name]/cache/...
     */
    private static File getExternalCacheDirectory(Context context, String subFileName) {

        File cacheDir = null;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // An empty subfolder uses the external cache directory itself. A named subfolder uses
            // the external files directory for that type instead, which is a different folder.
            if (TextUtils.isEmpty(subFileName)) {
                cacheDir = context.getExternalCacheDir();
            } else {
                cacheDir = context.getExternalFilesDir(subFileName);
            }

            if (cacheDir == null) {// 获取失败时使用sdcard下的默认路径
                cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + subFileName);
            }

            // If creation fails, the code tries two fallback roots under the storage root, one
            // after the other, before giving up with null.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                LogUtils.e("DSP_UTILS", "<DSP工具>获取外部存储目录失败, 创建外部存储目录[" + cacheDir.getPath() + "]失败, 重新创建备用目录.");
                cacheDir = new File(Environment.getExternalStorageDirectory(), "Android1/data/" + context.getPackageName() + "/cache/" + subFileName);
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    LogUtils.e("DSP_UTILS", "<DSP工具>获取外部存储目录失败, 创建外部存储目录[" + cacheDir.getPath() + "]失败, 重新创建备用目录.");
                    cacheDir = new File(Environment.getExternalStorageDirectory(), "Android2/data/" + context.getPackageName() + "/cache/" + subFileName);
                    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                        LogUtils.e("DSP_UTILS", "<DSP工具>获取外部存储目录失败, 创建外部存储目录[" + cacheDir.getPath() + "]失败, 终止目录创建.");
                        cacheDir = null;
                    }
                }
            }

        } else {
            // If external storage is not mounted, null is returned at once so the caller falls
            // back to internal storage.
            LogUtils.e("DSP_UTILS", "<DSP工具>获取外部存储目录失败, sdcard不存在或sdcard挂载失败.");
            cacheDir = null;
        }


        return cacheDir;
    }

    /**
     * 内部缓存目录, 内部存储器：/data/data/[app_package_name]/cache/...
     */
    private static File getInternalCacheDirectory(Context context, String subFileName) {

        File cacheDir;

        // Same split as the external case: an empty name uses the cache directory, and a named one
        // becomes a subfolder of the internal files directory.
        if (TextUtils.isEmpty(subFileName)) {
            cacheDir = context.getCacheDir();
        } else {
            cacheDir = new File(context.getFilesDir(), subFileName);
        }

        if (cacheDir == null) {
            LogUtils.e("DSP_UTILS", "<DSP工具>获取内存缓存目录失败, 未知错误.");
        } else if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            LogUtils.e("DSP_UTILS", "<DSP工具>获取内存缓存目录失败, 创建内存缓存目录失败.");
        }

        return cacheDir;
    }

    /**
     * 把InputStream 转化为String
     *
     * @return String
     */
    public static String inputStream2String(InputStream inputStream) {

        String result = null;

        ByteArrayOutputStream outputStream = null;

        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;

            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            // Bytes are decoded as UTF-8. Any failure, including a null stream, is logged and
            // gives null.
            result = new String(outputStream.toByteArray(), "UTF-8");

        } catch (Throwable t) {
            LogUtils.printStackTrace(t);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (Throwable t) {
                LogUtils.printStackTrace(t);
            }

        }
        return result;
    }

    /**
     * @param deleteFilePath  删除文件目录
     * @param maxExpiredTime  过期时间，最小1小时
     * @param isSaveDirectory 是否保存文件夹
     * @return true: Success. false: Fail.
     */

    public static boolean deleteExpiredFile(String deleteFilePath, long maxExpiredTime, boolean isSaveDirectory) {

        // 文件过期时间最小一个小时
        if (TextUtils.isEmpty(deleteFilePath) || maxExpiredTime < 60 * 60 * 1000) {
            // The guard rejects an empty path or an expiry under 3,600,000 ms. For example, 30
            // minutes (1,800,000) is refused, and true is returned because nothing was deleted.
            LogUtils.d("DSP_UTILS", "<DSP工具>删除文件[" + deleteFilePath + "]失败, 文件过期时长[" + maxExpiredTime + "]少于一个小时.");
            return true;// 未进行删除操作, 返回true.
        }

        try {

            File file = new File(deleteFilePath);

            if (!file.exists()) {
                LogUtils.d("DSP_UTILS", "<DSP工具>删除文件[" + deleteFilePath + "]失败, 要删除的文件不存在.");
                return true;
            }

            if (file.isFile()) {
                // Math.abs makes a file whose timestamp is in the future count its distance from
                // now as its age too.
                long expiredTime = Math.abs(System.currentTimeMillis() - file.lastModified());
                if (expiredTime >= maxExpiredTime) {
                    boolean success = file.delete();
                    LogUtils.d("DSP_UTILS", "<DSP工具>删除过期文件:" + file.getPath() + (success ? "成功" : "失败") + ", 文件保存时间:" + file.lastModified() + ", 失效时长:" + expiredTime);
                    return success;
                }
            }

            // A plain file that has not expired yet is not a directory, so it reaches the else
            // branch and returns false.
            if (file.isDirectory()) {

                File[] childs = file.listFiles();

                // Expired child files are deleted, and their results, along with those of the
                // recursive calls, are only logged, so the method can still return true after some
                // deletions have failed.
                for (File childFile : childs) {
                    if (childFile != null) {
                        if (childFile.isFile()) {
                            long expiredTime = Math.abs(System.currentTimeMillis() - childFile.lastModified());
                            if (expiredTime >= maxExpiredTime) {
                                boolean success = childFile.delete();
                                LogUtils.d("DSP_UTILS", "<DSP工具>删除过期文件:" + childFile.getPath() + (success ? "成功" : "失败") + ", 文件保存时间:" + childFile.lastModified() + ", 失效时长:" + expiredTime);
                            }
                        } else if (childFile.isDirectory()) {
                            deleteExpiredFile(childFile.getAbsolutePath(), maxExpiredTime, isSaveDirectory);
                        }
                    }
                }
                // The folder is removed only after its contents have been swept, and only if it
                // ended up empty and isSaveDirectory is false.
                if (!isSaveDirectory && file.isDirectory() && (file.listFiles() == null || file.listFiles().length <= 0)) {
                    file.delete();
                }
            } else {
                return false;
            }

            return true;

        } catch (Throwable t) {
            // Any throwable during the sweep is logged and leads to false.
            LogUtils.u("DSP", "<DSP工具>清理本地过期缓存文件异常.", t);
        }

        return false;
    }


    public static void close(Closeable closeable) {
        // A null argument is ignored, and any error from close is swallowed silently.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {

            }
        }
    }
}
