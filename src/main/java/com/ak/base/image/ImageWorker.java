/*
 * Loads bitmaps into ImageViews off the UI thread, trying the ImageCacheConfig memory cache, then
 * its disk cache, then a local decode, then an HTTP download, and storing any result back in the
 * cache under String.valueOf(data). Each view is tied to its in-flight task by an AsyncDrawable
 * placeholder that holds a weak reference to the task. Tasks compare that reference with
 * themselves, so a reused view neither gets a stale bitmap nor starts duplicate work. Cache
 * maintenance runs on a CacheAsyncTask chosen by an integer code, and subclasses supply
 * processBitmap for BitmapWorkerTask.
 */
package com.ak.base.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.widget.ImageView;

import com.ak.async.TaskExecutor;
import com.ak.base.store.StreamCloser;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class wraps up completing some arbitrary long running work when loading a
 * bitmap to an ImageView.
 */
public abstract class ImageWorker {

    protected Resources resources;
    /**
     * Placeholder image drawn inside the AsyncDrawable while a load runs; null until
     * setLoadingBitmap is called.
     */
    private Bitmap loadingBitmap;
    private final Object lock = new Object();

    /**
     * While null, every cache lookup, store and maintenance step is skipped; releaseCache sets it
     * back to null.
     */
    private ImageCacheConfig imageCache;

    /**
     * Runs one cache operation off the UI thread, chosen by the first parameter: 0 clear, 1 flush,
     * 2 init, 3 release, 4 close, and any other integer does nothing. A first parameter that is
     * not an Integer fails the cast.
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            switch ((Integer) params[0]) {
                case 0: {
                    clearCache();
                    break;
                }
                case 1: {
                    flushCache();
                    break;
                }
                case 2: {
                    initCache();
                    break;
                }
                case 3: {
                    releaseCache();
                    break;
                }
                case 4: {
                    closeCache();
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Abstract method to load bitmap in background
     */
    protected abstract Bitmap processBitmap(Object data);

    protected ImageWorker(Context context) {
        resources = context.getResources();
    }

    /**
     * Class wrapping the in-flight work, allows a handle to be maintained to it.
     * so that
     * can be cancelled if necessary.
     */
    private static final class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the view's drawable does not keep an abandoned task alive; once the task is
         * collected the view counts as having no task.
         */
        private final WeakReference<AsyncTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, AsyncTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<AsyncTask>(bitmapWorkerTask);
        }

        public final AsyncTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * 异步加载本地缓存远程图片,先读本地，读不到连网
     */
    public final void loadImage(Object data, ImageView imageView, OnImageLoadedListener onImageLoadedListener) {
        // Null data leaves the view unchanged and never calls the listener.
        if (data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (imageCache != null) {
            bitmap = imageCache.getBitmap(String.valueOf(data));
        }
        // A memory hit is applied at once on the calling thread, and the listener gets success
        // true.
        if (bitmap != null) {
            // Bitmap found in memory cache
            imageView.setImageBitmap(bitmap);
            if (onImageLoadedListener != null) {
                onImageLoadedListener.onImageLoaded(bitmap, true);
            }
            return;
        } else {
            boolean canUse = true;
            // In the shown code only this method attaches an AsyncDrawable, and it always holds a
            // BitmapDownloadTask.
            final BitmapDownloadTask oldWorkTask = (BitmapDownloadTask) getBitmapWorkerTask(imageView);
            if (oldWorkTask != null) {
                final String bitmapData = oldWorkTask.url;
                if (bitmapData != null && bitmapData.equals(data)) {
                    // The same work is already in progress
                    canUse = false;
                } else {
                    // Cancel previous task
                    oldWorkTask.cancel(true);
                    Log.d("ImageWorker", "cancelPotentialWork - cancelled work for " + data);
                }
            }
            if (canUse) {
                // Start downloading bitmap data in the background
                final BitmapDownloadTask task = new BitmapDownloadTask(String.valueOf(data), imageView, onImageLoadedListener);
                // The placeholder must be set before the task starts, because the task's
                // getAttachedImageView only returns the view while its drawable still points at
                // that task.
                final Drawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
                task.executeOnExecutor(TaskExecutor.executor);
            }
        }
    }

    /**
     * Task that resolves one URL through disk cache, local decode and download, and shows the
     * result only if the view still belongs to it.
     */
    private class BitmapDownloadTask extends AsyncTask<Object, Integer, Bitmap> {
        private final String url;
        private final WeakReference<ImageView> imageViewReference;
        private final OnImageLoadedListener mOnImageLoadedListener;

        /**
         * With no view, getAttachedImageView is always null, so the disk-cache step is skipped and
         * nothing is shown; decode, download and caching still run.
         */
        public BitmapDownloadTask(String url) {
            this.url = url;
            this.imageViewReference = null;
            this.mOnImageLoadedListener = null;
        }

        public BitmapDownloadTask(String url, ImageView imageView, OnImageLoadedListener onImageLoadedListener) {
            this.url = url;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.mOnImageLoadedListener = onImageLoadedListener;
        }

        /**
         * Background processing.
         */
        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap;
            String dataString = String.valueOf(url);

            synchronized (lock) {
                bitmap = null;
            }
            try {
                // The disk lookup runs only while this task still owns a live view.
                if (imageCache != null && !isCancelled() && getAttachedImageView() != null) {
                    bitmap = imageCache.getDiskBitmap(dataString);
                }
                // Each later source is tried only when the previous one gave null and the task is
                // not cancelled.
                if (bitmap == null && !isCancelled()) {//加载本地缓存
                    bitmap = ImageCacheConfig.decodeBitmap(dataString);
                }
                if (bitmap == null && !isCancelled()) {//加载远程
                    bitmap = downloadBitmap(url);
                }
            } catch (OutOfMemoryError e) {
                Log.w("ImageWorker", "BitmapWorkerTask doInBackground exeception ", e);
            }

            // The result is cached even if the task was cancelled meanwhile, so a later request
            // for the same key can hit memory.
            if (bitmap != null) {
                if (imageCache != null) {
                    imageCache.putBitmap(dataString, bitmap);
                }
            }
            Log.d("ImageWorker", "doInBackground - finished work by download");
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (isCancelled()) {
                bitmap = null;
            }
            // A recycled view that has since started another load returns null here, so the bitmap
            // is not set and succ stays false.
            final ImageView imageView = getAttachedImageView();
            boolean succ = false;
            if (bitmap != null && imageView != null) {
                Log.d("ImageWorker", "onPostExecute - setting bitmap");
                succ = true;
                imageView.setImageBitmap(bitmap);
            }
            // The listener is called whether or not the bitmap was set; bitmap can be non-null
            // while succ is false.
            if (mOnImageLoadedListener != null) {
                mOnImageLoadedListener.onImageLoaded(bitmap, succ);
            }
            Log.e("ImageWorker", "downloadtask bitmap: " + bitmap);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the
         * ImageView's task still points to this task as well. Returns null
         * otherwise.
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = null;
            if (imageViewReference != null) {
                imageView = imageViewReference.get();
                final BitmapDownloadTask bitmapWorkerTask = (BitmapDownloadTask) getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask) {
                    return imageView;
                }
            }

            return null;
        }
    }

    /**
     * Loads a bitmap through the cache or {@link #processBitmap(Object)}.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private Object mData;
        private final WeakReference<ImageView> imageViewReference;
        private final OnImageLoadedListener mOnImageLoadedListener;

        /**
         * Without a listener, only the view is updated.
         */
        public BitmapWorkerTask(Object data, ImageView imageView) {
            mData = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.mOnImageLoadedListener = null;
        }

        public BitmapWorkerTask(Object data, ImageView imageView, OnImageLoadedListener onImageLoadedListener) {
            mData = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.mOnImageLoadedListener = onImageLoadedListener;
        }

        /**
         * Background processing.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            Log.d("ImageWorker", "doInBackground - starting work");

            Bitmap bitmap;
            String dataString = String.valueOf(mData);

            synchronized (lock) {
                bitmap = null;
            }
            try {
                if (imageCache != null && !isCancelled() && getAttachedImageView() != null) {
                    bitmap = imageCache.getDiskBitmap(dataString);
                }
                // Unlike the download task, processBitmap is skipped once the view no longer
                // belongs to this task.
                if (bitmap == null && !isCancelled() && getAttachedImageView() != null) {
                    bitmap = processBitmap(mData);
                }
            } catch (OutOfMemoryError e) {
                Log.w("ImageWorker", "BitmapWorkerTask doInBackground exeception ", e);
            }

            if (bitmap != null) {
                if (imageCache != null) {
                    imageCache.putBitmap(dataString, bitmap);
                }
            }

            Log.d("ImageWorker", "doInBackground - finished work");
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            final ImageView imageView = getAttachedImageView();
            boolean succ = false;

            if (bitmap != null && imageView != null) {
                Log.d("ImageWorker", "onPostExecute - setting bitmap");
                succ = true;

                imageView.setImageBitmap(bitmap);
            }
            if (mOnImageLoadedListener != null) {
                mOnImageLoadedListener.onImageLoaded(bitmap, succ);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the
         * ImageView's task still points to this task as well. Returns null
         * otherwise.
         */
        private ImageView getAttachedImageView() {
            // Both constructors set the reference, so it is never null here.
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) getBitmapWorkerTask(imageView);
            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }

    }

    /**
     * Called when loading has finished; success tells whether the bitmap was
     * set on the ImageView.
     */
    public interface OnImageLoadedListener {
        /**
         * success is false whenever the bitmap was not placed in the view.
         */
        public void onImageLoaded(Bitmap bitmap, boolean success);
    }

    @WorkerThread
    public final Bitmap getBitmapSync(Object data) {
        if (data == null) {
            return null;
        }

        Bitmap bitmap = null;
        if (imageCache != null) {
            bitmap = imageCache.getBitmap(String.valueOf(data));
        }
        if (bitmap != null) {
            return bitmap;
        }

        try {
            String dataString = String.valueOf(data);
            bitmap = imageCache != null ? imageCache.getDiskBitmap(dataString) : null;
            if (bitmap == null && dataString.startsWith("file://")) {//加载本地缓存
                bitmap = ImageCacheConfig.decodeBitmap(dataString);
            }
            if (bitmap == null && dataString.startsWith("http")) {//加载远程
                bitmap = downloadBitmap(dataString);
            }
            if (bitmap != null && imageCache != null) {
                imageCache.putBitmap(dataString, bitmap);
            }
        } catch (OutOfMemoryError e) {
            Log.w("ImageWorker", "loadImageSync exeception ", e);
        }
        return bitmap;
    }

    /**
     * Set placeholder bitmap that shows when the the background thread is
     * running.
     */
    public final void setLoadingBitmap(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    /**
     * Installing a cache queues code 1, a flush, on AsyncTask's default executor; it does not
     * queue an init.
     */
    public final void setImageCache(ImageCacheConfig cacheParams) {
        imageCache = cacheParams;
        new CacheAsyncTask().execute(1);
    }

    /**
     * Download a bitmap from a URL.
     *
     * @param urlString The URL to fetch
     * @return The decoded bitmap, or null on failure
     */
    private static Bitmap downloadBitmap(String urlString) {
        // Connect and read each time out after 5000 ms. Any response other than 200, a redirect
        // included, gives null, as do undecodable data and any exception. The finally block closes
        // the stream and disconnects even on the early return.
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            int responsecode = urlConnection.getResponseCode();
            if (responsecode != 200) {
                return null;
            }
            in = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            StreamCloser.closeQuietly(in);

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated
     * with this imageView. null if there is none active.
     */
    private static AsyncTask getBitmapWorkerTask(ImageView imageView) {
        // Returns null for a null view, for a drawable other than AsyncDrawable (for example once
        // setImageBitmap has replaced the placeholder), or for a task that has been collected.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Each cache wrapper does nothing while imageCache is null; CacheAsyncTask runs them off the
     * UI thread.
     */
    protected final void flushCache() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    protected final void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    protected final void initCache() {
        if (imageCache != null) {
            imageCache.init();
        }
    }

    protected final void releaseCache() {
        if (imageCache != null) {
            imageCache.release();
            // Later loads bypass caching entirely until setImageCache installs a new cache.
            imageCache = null;
        }
    }

    protected final void closeCache() {
        if (imageCache != null) {
            imageCache.close();
        }
    }
}
