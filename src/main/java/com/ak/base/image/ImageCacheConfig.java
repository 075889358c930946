package com.ak.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.ak.base.hash.HashUtils;
import com.ak.base.log.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * ImageWorker's two caches: bitmaps in memory up to memoryBytes, and their PNG files on disk up
 * to diskBytes, both keyed by the image's address.
 */
public final class ImageCacheConfig {

    private final File directory;
    private final long diskBytes;
    private final LruCache<String, Bitmap> memoryCache;
    private DiskCache diskCache;

    public ImageCacheConfig(File directory, int memoryBytes, long diskBytes) {
        this.directory = directory;
        this.diskBytes = diskBytes;
        this.memoryCache = new LruCache<String, Bitmap>(memoryBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Opens the disk cache; does disk work, so ImageWorker calls it off the main thread.
     */
    public final synchronized void init() {
        if (diskCache == null) {
            try {
                diskCache = new DiskCache(directory, diskBytes);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }
    }

    public final Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }

    public final Bitmap getDiskBitmap(String key) {
        init();
        try {
            File file = diskCache == null ? null : diskCache.get(HashUtils.hash(key));
            return file == null ? null : BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public final void putBitmap(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        init();
        if (diskCache == null) {
            return;
        }
        try {
            String diskKey = HashUtils.hash(key);
            if (diskCache.get(diskKey) == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                diskCache.put(diskKey, out.toByteArray());
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Decodes a local image, given as a file:// address or a plain path; null for anything else.
     */
    public static Bitmap decodeBitmap(String data) {
        String path = data.startsWith("file://") ? data.substring("file://".length()) : data;
        if (!new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public final synchronized void flush() {
        try {
            if (diskCache != null) {
                diskCache.flush();
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Empties both caches; the disk cache opens again empty.
     */
    public final synchronized void clear() {
        memoryCache.evictAll();
        if (diskCache != null) {
            diskCache.delete();
            diskCache = null;
        }
        init();
    }

    public final void release() {
        memoryCache.evictAll();
    }

    public final synchronized void close() {
        if (diskCache != null) {
            diskCache.close();
            diskCache = null;
        }
    }
}
