package com.ak.base.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The client's image loader: one ImageWorker over a memory and disk cache.
 */
public final class ImageLoader {

    private static ImageWorker worker;

    /**
     * Sets up the worker and its caches (the disk cache under the app's cache folder) once.
     */
    public static synchronized void init(Context context) {
        if (worker != null) {
            return;
        }
        worker = new UrlImageWorker(context);
        int memoryBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        worker.setImageCache(new ImageCacheConfig(new File(context.getCacheDir(), "torch_images"), memoryBytes, 20L * 1024 * 1024));
    }

    /**
     * Loads any image address through ImageWorker's cache, local-file and network steps.
     */
    private static final class UrlImageWorker extends ImageWorker {

        UrlImageWorker(Context context) {
            super(context);
        }

        @Override
        protected Bitmap processBitmap(Object data) {
            return getBitmapSync(data);
        }
    }
}
