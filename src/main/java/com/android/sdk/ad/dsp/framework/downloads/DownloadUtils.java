package com.android.sdk.ad.dsp.framework.downloads;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.utils.AppUtils;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;

/**
 * Dsp文件下载框架的文件方法.
 */
class DownloadUtils {

    /**
     * Apk文件是否完整(能解析出包名)
     */
    public static boolean isApkFileComplete(Context context, String apkFile) {
        return !TextUtils.isEmpty(AppUtils.isApkFileComplete(context, apkFile));
    }

    public static void deleteFile(String filePath) {
        FileUtils.deleteFile(filePath);
    }
}
