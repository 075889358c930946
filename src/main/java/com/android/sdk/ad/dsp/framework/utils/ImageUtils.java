/*
 * Loads ad images as Bitmaps, first from a local file and otherwise by downloading over HTTP, and
 * converts between Bitmap, Drawable and InputStream. loadImage tries getBitmapFromSDCard with the
 * given path and falls back to downloadNetworkImageToSdcard. When external storage is mounted,
 * that download writes the stream to the caller's path or to one from getAdImagePath and decodes
 * the saved file; otherwise it decodes the network stream directly. The conversion helpers catch
 * Throwable and return null on failure, so callers must null-check each result.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

public class ImageUtils {

    /**
     * Connect timeout in milliseconds (10 s), applied to each HttpURLConnection before the stream
     * is opened.
     */
    private static final int CONNECT_TIME_OUT = 10000;

    /**
     * Read timeout in milliseconds (30 s); a longer stall while opening the stream surfaces as
     * SocketTimeoutException and is logged.
     */
    private static final int READ_TIME_OUT = 30000;

    /**
     * 远程下载网络图片, 或者从缓存中获取本地图片
     *
     * @param context
     * @param networkImageUrl
     * @param localImagePath
     * @return
     */
    public static Bitmap loadImage(Context context, String networkImageUrl, String localImagePath) {
        // A missing URL yields null even when a usable local file exists, so the cache is never
        // read without a URL.
        if (TextUtils.isEmpty(networkImageUrl)) {
            return null;
        }

        Bitmap bitmap = null;
        // An empty local path skips the cache check; the download step then derives a path from
        // the URL's hash.
        if (!TextUtils.isEmpty(localImagePath)) {
            bitmap = getBitmapFromSDCard(localImagePath);
        }

        if (bitmap != null) {
            LogUtils.d(
                    LogUtils.LOG_TAG_UTILS,
                    "<DSP工具>从本地加载图片[" + networkImageUrl + "]成功, 文件路径[" + localImagePath + "].");
        } else {
            // 网络下载图片, 并且把图片保存到指定路径
            bitmap = downloadNetworkImageToSdcard(context, networkImageUrl, localImagePath);
        }
        return bitmap;
    }


    /**
     * 从SD卡中加载图片
     *
     * @param imagePath
     * @return
     */
    public static Bitmap getBitmapFromSDCard(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        final File imageFile = new File(imagePath);
        // Missing paths and directories return null without attempting a decode.
        if (!imageFile.exists() || !imageFile.isFile()) {
            return null;
        }
        // The first decode runs as is; on OutOfMemoryError a GC is requested and the decode is
        // retried exactly once, after which null is returned. decodeFile itself also returns null
        // for data it cannot decode.
        try {
            return BitmapFactory.decodeFile(imagePath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        try {
            return BitmapFactory.decodeFile(imagePath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过SD卡或者内存流缓存图片
     *
     * @return
     */
    private static Bitmap downloadNetworkImageToSdcard(Context context, String networkImageUrl,
            String localImagePath) {
        LogUtils.d(
                LogUtils.LOG_TAG_UTILS,
                "<DSP工具>开始下载网络图片[" + networkImageUrl + "], 保存路径[" + localImagePath + "].");

        Bitmap bitmap = null;
        // No context, no URL, or NetworkUtils reporting no usable network returns null without
        // opening a connection.
        if (context == null || TextUtils.isEmpty(networkImageUrl)
                || !NetworkUtils.isNetworkOK(context)) {
            return bitmap;
        }

        // A derived path lets the image be cached even when the caller gave none, e.g. a URL whose
        // hashCode is 12345 maps to the image cache directory followed by "12345".
        if (TextUtils.isEmpty(localImagePath)) {
            localImagePath = getAdImagePath(context, networkImageUrl);
        }

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        // Any failure in this block leaves inputStream null, so the method logs and returns null.
        // The catch order routes timeouts and handshake failures to their own messages before the
        // generic Exception branch.
        try {
            URL url = new URL(networkImageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            inputStream = conn.getInputStream();
        } catch (OutOfMemoryError e) {
            LogUtils.e(
                    LogUtils.LOG_TAG_UTILS,
                    "<DSP工具>下载网络图片[" + networkImageUrl + "]异常, 内存溢出.", e);
            System.gc();
        } catch (SocketTimeoutException e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>下载网络图片[" + networkImageUrl + "]异常, Socket超时.", e);
        } catch (SSLHandshakeException e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>下载网络图片[" + networkImageUrl + "]异常, 缺少安全证书.",
                    e);
        } catch (Exception e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>下载网络图片[" + networkImageUrl + "]异常.", e);
        }

        if (inputStream != null) {
            // Saving first and then decoding the file means the returned bitmap is read back from
            // disk; without a path or mounted storage the stream is decoded in memory and nothing
            // is cached.
            if (!TextUtils.isEmpty(localImagePath) && SDCardUtils.isSDCardAvailable()) {
                // 从网络下载图片并把图片保存到SD卡目录下
                FileUtils.saveFileToSdcard(localImagePath, inputStream);
                bitmap = BitmapFactory.decodeFile(localImagePath);
            } else {
                // 直接从网络流解码图片
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            // 关闭资源
            try {
                // The stream and connection are released here, after decoding has consumed the
                // stream.
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory and returns a stream over those bytes.
     * JPEG has no alpha channel, so transparency is not preserved. Null input or any error gives
     * null.
     */
    public static InputStream bitmap2InputStream(Bitmap bm) {
        try {
            if (bm != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                return new ByteArrayInputStream(baos.toByteArray());
            }
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return null;
    }

    public static InputStream drawable2InputStream(Drawable d) {
        // A null drawable or failed rendering passes through as null, and bitmap2InputStream then
        // returns null too.
        Bitmap bitmap = drawable2Bitmap(d);
        return bitmap2InputStream(bitmap);
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            // 取 drawable 的长宽
            int w = drawable.getIntrinsicWidth();
            // Non-opaque drawables get ARGB_8888 to keep alpha, opaque ones RGB_565 at two bytes
            // per pixel. A drawable with no intrinsic size reports -1, which makes createBitmap
            // throw; the catch then returns null.
            int h = drawable.getIntrinsicHeight();

            // 取 drawable 的颜色格式
            Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            // 建立对应 bitmap
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            // 建立对应 bitmap 的画布
            Canvas canvas = new Canvas(bitmap);
            // draw paints only inside the drawable's bounds, so without this step a drawable with
            // empty bounds would leave the bitmap blank.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // 把 drawable 内容画到画布中
            drawable.draw(canvas);
            return bitmap;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }

        return null;
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            return new BitmapDrawable(bitmap);
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return null;
    }

    /**
     * Ignores null and swallows any error from recycle; the bitmap must not be drawn after this
     * call.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 获取图片的缓存路径, 缓存路径以广告链接的哈希值作为文件名
     */
    public static String getAdImagePath(Context context, String imageUrl) {
        // The file name is the decimal String.hashCode of the URL. It can start with a minus sign,
        // and URLs with equal hashes map to the same file.
        String imageName = String.valueOf(imageUrl.hashCode());
        return FileUtils.getImageCacheDirectory(context) + imageName;
    }

}
