package com.ak.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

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
     * Shows the image at the address in the view; nothing before init.
     */
    public static void display(String url, ImageView view) {
        display(url, view, null);
    }

    /**
     * Shows the image at the address in the view and tells the listener how it went; nothing
     * before init.
     */
    public static synchronized void display(String url, ImageView view, ImageWorker.OnImageLoadedListener listener) {
        if (worker != null) {
            worker.loadImage(url, view, listener);
        }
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
