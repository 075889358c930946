/*
 * Runs one download task on its own background thread. It streams an HTTP response into the task's
 * cache file, resumes from an existing partial file with a Range request, and records progress and
 * the outcome in the download table. run() loops over executeDownload, which prepares the file,
 * sends headers, checks the status code, reads headers and copies the body. A redirect is thrown
 * as RedirectDownload to restart the loop with the new URL, and every other stop is a StopRequest
 * carrying a status code. State lives across loop passes and InnerState for one pass only; run()
 * always finishes by cleaning up the file and writing the final status.
 */
package com.android.sdk.ad.dsp.framework.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.sdk.ad.dsp.framework.downloads.db.DownloadInfo;
import com.android.sdk.ad.dsp.framework.downloads.db.DownloadTable;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {

    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 系统封装类
     */
    private SystemFacade mSystemFacade;
    /**
     * 下载Info对象
     */
    private DownloadInfo mDownloadInfo;

    /**
     * 下载线程初始化
     *
     * @param context 上下文对象
     * @param facade  系统封装类对象
     * @param info    下载Info对象
     */
    public DownloadThread(Context context, SystemFacade facade, DownloadInfo info) {
        mContext = context;
        mSystemFacade = facade;
        // The same DownloadInfo reference is kept. run() writes its fields directly, and
        // checkPausedOrCanceled synchronizes on it, so changes made to mControl or mStatus while
        // the thread runs are seen here.
        mDownloadInfo = info;
    }

    /**
     * The main body of the thread
     */
    @Override
    public void run() {
        // Lowers this thread's priority so the copy loop competes less with foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // A task whose stored status is already 200 is not downloaded again. Returning here skips
        // the finally block below, so the database row and mHasActiveThread are left untouched.
        int downloadStatus = DownloadManager.queryDownloadStatusForId(mContext, mDownloadInfo.mDownId);
        if (downloadStatus == 200) {
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载任务已经完成, 不需要再进行下载, 下载Id:" + mDownloadInfo.mDownId + ", 下载链接:" + mDownloadInfo.mDownUrl);
            return;
        }
        // State is built once from the DownloadInfo and outlives the loop passes, so the redirect
        // count and the current request URL carry over between attempts.
        State state = new State(mDownloadInfo);
        // 491 remains the final status only when a Throwable other than StopRequest escapes, such
        // as a NumberFormatException from a non-numeric Content-Length. Success sets 200, and a
        // StopRequest supplies its own code.
        int finalStatus = 491;
        try {
            LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载开始, 下载链接[" + mDownloadInfo.mDownUrl + "].");
            boolean finished = false;
            // Each pass opens a fresh connection to state.mRequestUri. A RedirectDownload from
            // handleRedirect has already swapped in the new URL, so catching it just repeats the
            // pass. handleRedirect stops with 497 after five redirects, so the loop cannot run
            // forever on redirects.
            while (!finished) {
                // Connectivity is rechecked before every pass, including after a redirect.
                checkConnectivity(state);
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(state.mRequestUri);
                    conn = (HttpURLConnection) url.openConnection();
                    // Automatic redirects are off so that 3xx responses reach
                    // handleExceptionalStatus, where the redirect count is tracked and the new URL
                    // recorded.
                    conn.setInstanceFollowRedirects(false);
                    // Both timeouts are in milliseconds: 20 seconds for connecting and 20 seconds
                    // for each read.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    executeDownload(state, conn);
                    finished = true;
                } catch (RedirectDownload e2) {
                    e2.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载完成, 下载链接[" + mDownloadInfo.mDownUrl + "], 缓存目录[" + mDownloadInfo.mDownCachePath + "].");
            // Reached only after a pass returned normally, so permissions and sync are applied to
            // a file whose body passed the length check in handleEndOfStream and the APK check.
            finalizeDestinationFile(state);
            finalStatus = 200;
        } catch (StopRequest error) {
            finalStatus = error.mFinalStatus;
            Log.e("DSP_DOWNLOAD", "<DSP下载>下载失败, 错误码:" + finalStatus + ", 下载Id:" + mDownloadInfo.mDownId + ", 错误信息:" + error.getMessage(), error.getCause());
        } catch (Throwable t) {
            Log.e("DSP_DOWNLOAD", "<DSP下载>下载异常, 错误码:" + finalStatus + ", 下载Id:" + mDownloadInfo.mDownId + ", 下载链接:" + mDownloadInfo.mDownUrl + ".", t);
        } finally {
            // Runs on every path after the early return. cleanupDestination closes the stream and
            // may delete the file, then notifyDownloadCompleted persists finalStatus together with
            // the retry fields gathered in state.
            cleanupDestination(state, finalStatus);
            notifyDownloadCompleted(finalStatus, state.mCountRetry, state.mRetryAfter, state.mGotData, state.mNewUri, state.mMimeType);
            // Cleared last, after the database row has been updated.
            mDownloadInfo.mHasActiveThread = false;
        }
    }

    /**
     * Fully execute a single download request - setup and send the request,
     * handle the response, and transfer the data to the destination file.
     *
     * @param state      当前状态类
     * @param connection HttpUrlConnection
     * @throws StopRequest      抛出异常类
     * @throws RedirectDownload 重定向下载
     */
    private void executeDownload(State state, HttpURLConnection connection) throws StopRequest, RedirectDownload {
        LogUtils.i("DSP_DOWNLOAD", "<DSP下载>执行下载操作, 下载Id:" + mDownloadInfo.mDownId);
        // A new InnerState is made for each pass, so byte counts and header values are reset on
        // each redirect and rebuilt from the file on disk by setupDestinationFile.
        InnerState innerState = new InnerState();
        // The 4096-byte buffer caps each read, and hence each write and each step of progress.
        byte data[] = new byte[4096];
        // The order matters. setupDestinationFile decides whether this pass is a resume,
        // addRequestHeaders then adds Range and If-Match for it, and handleExceptionalStatus uses
        // the same flag to expect 206 instead of 200.
        setupDestinationFile(state, innerState);
        addRequestHeaders(innerState, connection);
        handleExceptionalStatus(state, innerState, connection);
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>通过下载链接[" + mDownloadInfo.mDownUrl + "]获取到下载连接对象[" + connection + "].");
        processResponseHeaders(state, innerState, connection);
        // mTotalBytes may have just been set from Content-Length by processResponseHeaders, or
        // kept from the database on a resume; -1 means unknown.
        boolean lengthKnown = mDownloadInfo.mTotalBytes != -1;
        String connectionCloseStr = connection.getHeaderField("Connection");
        boolean connectionCloseBool = "close".equalsIgnoreCase(connectionCloseStr);
        String transferEncoding = connection.getHeaderField("Transfer-Encoding");
        boolean transferEncodingBool = "chunked".equalsIgnoreCase(transferEncoding);
        // The body is read only when its end can be detected: a known length, a response carrying
        // Connection: close, or chunked encoding. Otherwise the download stops with 489.
        if (!(lengthKnown || connectionCloseBool || transferEncodingBool)) {
            throw new StopRequest(489,
                    "can't know size of download, giving up");
        }
        InputStream entityStream = openResponseEntity(state, connection);
        transferData(state, innerState, data, entityStream);
        // sanitizeMimeType lowercases the type and strips its parameters, so this equality matches
        // any header spelling of the APK type. An incomplete APK is deleted, and its row is reset
        // to zero bytes, zero failures and status 194, so the next attempt starts from scratch
        // instead of resuming.
        if (!TextUtils.isEmpty(state.mMimeType) && state.mMimeType.equals("application/vnd.android.package-archive")) {
            boolean fileComplete = DownloadUtils.isApkFileComplete(mContext, state.mFileName);
            if (!fileComplete) {
                DownloadUtils.deleteFile(state.mFileName);
                ContentValues values = new ContentValues();
                values.put("status", 194);
                values.put("current_bytes", 0);
                values.put("down_failed_count", 0);
                DownloadTable.updateDownloadTask(mContext, values, " _id = ?", new String[]{String.valueOf(mDownloadInfo.mDownId)});
                throw new StopRequest(194, "下载apk文件不完整, 重新开始下载.");
            }
        }
    }

    /**
     * Check the state of the network being used and stop the request if the
     * network can't be used for this download.
     *
     * @param state 当前状态
     */
    private void checkConnectivity(State state) throws StopRequest {
        // A return value of 1 from checkCanUseNetwork is the only one that lets the download go
        // on. Values 3 and 4 both map to status 196 and differ only in the flag passed to
        // notifyPauseDueToSize; every other value maps to 195. The message text comes from
        // DownloadInfo for the same value.
        int networkState = mDownloadInfo.checkCanUseNetwork();
        if (networkState != 1) {
            int status = 195;
            if (networkState == 3) {
                status = 196;
                mDownloadInfo.notifyPauseDueToSize(true);
            } else if (networkState == 4) {
                status = 196;
                mDownloadInfo.notifyPauseDueToSize(false);
            }
            throw new StopRequest(status, mDownloadInfo.getLogMessageForNetworkError(networkState));
        }
    }

    /**
     * Transfer as much data as possible from the HTTP response to the
     * destination file.
     *
     * @param state       current state of the download
     * @param innerState  state of reading HTTP entity
     * @param data        local buffer
     * @param entityStream stream for reading the HTTP response entity
     */
    private void transferData(State state, InnerState innerState, byte[] data, InputStream entityStream) throws StopRequest {
        // Loops until read returns -1. Each chunk is written, counted and perhaps reported before
        // pause or cancel is checked, so at most one more buffer is written after a pause request.
        for (; ; ) {
            int bytesRead = readFromResponse(state, innerState, data, entityStream);
            if (bytesRead == -1) {
                handleEndOfStream(state, innerState);
                return;
            }
            // In this class mGotData is used only in the log line of notifyDownloadCompleted.
            state.mGotData = true;
            writeDataToDestination(state, data, bytesRead);
            // mBytesSoFar includes bytes already on disk before a resume, because
            // setupDestinationFile seeded it with the file length.
            innerState.mBytesSoFar += bytesRead;
            reportProgress(state, innerState);

            checkPausedOrCanceled(state);
        }
    }

    /**
     * 处理下载完毕的文件
     *
     * @param state 当前下载状态
     * @throws StopRequest
     */
    private void finalizeDestinationFile(State state) throws StopRequest {
        try {
            // android.os.FileUtils is reached through reflection, and any failure is only logged,
            // so this step cannot change the outcome of the download.
            Class<?> fileUtilsClz = Class.forName("android.os.FileUtils");
            Method method = fileUtilsClz.getMethod("setPermissions", String.class, int.class, int.class, int.class);
            // 0644 is an octal literal: read and write for the owner, read for group and others.
            // The Class object is passed as the receiver, which Method.invoke ignores when the
            // method is static.
            method.invoke(fileUtilsClz, state.mFileName, 0644, -1, -1);
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        // Forces the written bytes to storage before run() sets the status to 200.
        syncDestination(state);
    }

    /**
     * Called just before the thread finishes, regardless of status, to take any
     * necessary action on the downloaded file.
     */
    private void cleanupDestination(State state, int finalStatus) {
        // The output stream is closed first on every outcome, so no descriptor stays open and the
        // file can be deleted.
        closeDestination(state);
        // Status 412 never deletes the file. For other codes the file is removed only when
        // Downloads.isStatusError reports an error; whatever survives is what setupDestinationFile
        // resumes from next time.
        if (finalStatus != 412 && !TextUtils.isEmpty(state.mFileName)) {
            boolean isStatusError = Downloads.isStatusError(finalStatus);
            if (isStatusError) {
                try {
                    File file = new File(state.mFileName);
                    file.delete();
                    LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载失败, 清理缓存文件, 下载Id[" + mDownloadInfo.mDownId + "], 状态[" + finalStatus + "], 文件路径[" + state.mFileName + "].");
                } catch (Throwable e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Sync the destination file to storage.
     */
    private void syncDestination(State state) {
        FileOutputStream downloadedFileStream = null;
        try {
            // Opening in append mode keeps the existing contents while obtaining a descriptor to
            // sync. All failures are logged and swallowed, so syncing never changes the final
            // status.
            downloadedFileStream = new FileOutputStream(state.mFileName, true);
            downloadedFileStream.getFD().sync();
        } catch (FileNotFoundException ex) {
            Log.w("DSP_DOWNLOAD", "file " + state.mFileName + " not found: " + ex);
        } catch (SyncFailedException ex) {
            Log.w("DSP_DOWNLOAD", "file " + state.mFileName + " sync failed: " + ex);
        } catch (IOException ex) {
            Log.w("DSP_DOWNLOAD", "IOException trying to sync " + state.mFileName + ": " + ex);
        } catch (RuntimeException ex) {
            Log.w("DSP_DOWNLOAD", "exception while syncing file: ", ex);
        } finally {
            if (downloadedFileStream != null) {
                try {
                    downloadedFileStream.close();
                } catch (IOException ex) {
                    Log.w("DSP_DOWNLOAD", "IOException while closing synced file: ", ex);
                } catch (RuntimeException ex) {
                    Log.w("DSP_DOWNLOAD", "exception while closing file: ", ex);
                }
            }
        }
    }

    /**
     * Close the destination output stream.
     */
    private void closeDestination(State state) {
        try {
            // Nulling the field tells writeDataToDestination to reopen the file, and makes a
            // second call here do nothing.
            if (state.mOutputStream != null) {
                state.mOutputStream.close();
                state.mOutputStream = null;
            }
        } catch (IOException ex) {
            if (Downloads.sIS_SHOW_LOG) {
                Log.v("DSP_DOWNLOAD", "exception when closing the file after download : " + ex);
            }
        }
    }

    /**
     * Check if the download has been paused or canceled, stopping the request
     * appropriately if it has been.
     */
    private void checkPausedOrCanceled(State state) throws StopRequest {
        // mControl is read under the DownloadInfo lock, and a value of 1 stops with status 193.
        // The cancel check on mStatus 490 below is done outside the lock.
        synchronized (mDownloadInfo) {
            if (mDownloadInfo.mControl == 1) {
                throw new StopRequest(193,
                        "download paused by owner");
            }
        }
        if (mDownloadInfo.mStatus == 490) {
            throw new StopRequest(490, "download canceled");
        }
    }

    /**
     * Report download progress through the database if necessary.
     */
    private void reportProgress(State state, InnerState innerState) {
        // Progress goes to the database only when more than 4096 bytes and more than 1500 ms have
        // passed since the last write. mTimeLastNotification starts at 0, so on the first check
        // only the byte test holds it back. Example: with 4096 bytes notified, reaching 12288
        // gives a delta of 8192, which qualifies once 1.5 s have also elapsed.
        long now = mSystemFacade.currentTimeMillis();
        if (innerState.mBytesSoFar - innerState.mBytesNotified > 4096L
                && now - innerState.mTimeLastNotification > 1500L) {
            ContentValues values = new ContentValues();
            values.put("current_bytes", innerState.mBytesSoFar);
            // Only the delta since the last report is added to the daily and total usage counters,
            // so bytes are not counted twice. Bytes left unreported when the stream ends or fails
            // are not added to these counters by this class.
            mDownloadInfo.increaseSizeOfSingleDay(innerState.mBytesSoFar - innerState.mBytesNotified);
            values.put("single_day_consum_size", StringUtils.toString(mDownloadInfo.mSingleDayConsumSize));
            mDownloadInfo.mTotalConsumSize += (innerState.mBytesSoFar - innerState.mBytesNotified);
            values.put("total_consum_size", mDownloadInfo.mTotalConsumSize);
            // Time accumulates only between two reports. The first report has no earlier
            // timestamp, so it adds no time and writes no down_totaltime.
            if (innerState.mTimeLastNotification > 0) {
                LogUtils.d("DSP_DOWNLOAD", "<DSP下载>更新文件下载进度, 下载Id[" + mDownloadInfo.mDownId + "], 下载总时长[" + (innerState.mTotalDownloadTime + (now - innerState.mTimeLastNotification)) + "].");
                innerState.mTotalDownloadTime += now - innerState.mTimeLastNotification;
                values.put("down_totaltime", innerState.mTotalDownloadTime);
            }
            DownloadTable.updateDownloadTask(mContext, values, " _id = ?",
                    new String[]{String.valueOf(mDownloadInfo.mDownId)});
            try {
                // The percentage divides by mTotalBytes as a float. The try block keeps a logging
                // failure from stopping the transfer.
                LogUtils.i("DSP_DOWNLOAD", "<DSP下载>更新文件下载进度, 下载Id[" + mDownloadInfo.mDownId + "], 下载进度[" + (int) (((float) innerState.mBytesSoFar / mDownloadInfo.mTotalBytes) * 100) + "%], 已下载大小["
                        + innerState.mHeaderContentLength + ", " + innerState.mBytesSoFar + "], 单日消耗[" + mDownloadInfo.mSingleDayConsumSize + "], 总消耗[" + mDownloadInfo.mTotalConsumSize
                        + "], 下载链接[" + mDownloadInfo.mDownUrl + "], 已下载时长[" + values.getAsLong("down_totaltime") + "].");
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
            // Both marks advance together, so the next delta and interval are measured from this
            // report.
            innerState.mBytesNotified = innerState.mBytesSoFar;
            innerState.mTimeLastNotification = now;
        }
    }

    /**
     * Write a data buffer to the destination file, stopping the request with
     * a matching status if writing fails.
     *
     * @param data 下载数据
     */
    private void writeDataToDestination(State state, byte[] data, int bytesRead) throws StopRequest {
        try {
            // The file is opened lazily in append mode because a resume arrives here with no open
            // stream: setupDestinationFile closed its own, and processResponseHeaders returns
            // before opening one.
            if (state.mOutputStream == null) {
                state.mOutputStream = new FileOutputStream(state.mFileName, true);
            }
            state.mOutputStream.write(data, 0, bytesRead);
        } catch (IOException ex) {
            // An IOException is classified in order: unmounted external media gives 499, free
            // space smaller than this chunk gives 498, and anything else gives 492.
            if (!Helpers.isExternalMediaMounted()) {
                throw new StopRequest(499,
                        "external media not mounted while writing destination file");
            }
            if (Helpers.getAvailableBytes(Helpers.getFilesystemRoot(state.mFileName)) < bytesRead) {
                throw new StopRequest(498,
                        "insufficient space while writing destination file", ex);
            }
            throw new StopRequest(492,
                    "while writing destination file: " + ex.toString(), ex);
        }
    }

    /**
     * Called when we've reached the end of the HTTP response stream, to update
     * the database and check for consistency.
     */
    private void handleEndOfStream(State state, InnerState innerState) throws StopRequest {
        ContentValues values = new ContentValues();
        values.put("current_bytes", innerState.mBytesSoFar);
        long now = mSystemFacade.currentTimeMillis();
        // Adds the time since the last progress report to the running total.
        innerState.mTotalDownloadTime += now - innerState.mTimeLastNotification;

        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>handleEndOfStream::->下载Id[" + mDownloadInfo.mDownId + "], 文件总长度["
                + innerState.mHeaderContentLength + "], 已下载长度[" + innerState.mBytesSoFar + "], 已下载总时长[" + innerState.mTotalDownloadTime + "].");

        values.put("down_totaltime", innerState.mTotalDownloadTime);

        // The byte count read becomes the total only when no Content-Length was read and, on a
        // resume, the stored mTotalBytes was -1.
        if (innerState.mHeaderContentLength == null) {
            values.put("total_bytes", innerState.mBytesSoFar);
        }
        DownloadTable.updateDownloadTask(mContext, values, " _id = ?",
                new String[]{String.valueOf(mDownloadInfo.mDownId)});

        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>handleEndOfStream::->根据下载Id[" + mDownloadInfo.mDownId + "]修改已下载大小[" + innerState.mBytesSoFar + "], 发送下载任务数据变化广播.");

        // The expected length covers the whole file, and mBytesSoFar includes bytes already on
        // disk. A resume from 400 bytes of a 1000-byte file must therefore read exactly 600 more.
        // A mismatch ends with the status from getFinalStatusForHttpError: 195 without network,
        // otherwise 194.
        boolean lengthMismatched = (innerState.mHeaderContentLength != null)
                && (innerState.mBytesSoFar != Integer.parseInt(innerState.mHeaderContentLength));
        if (lengthMismatched) {
            throw new StopRequest(getFinalStatusForHttpError(state), "closed socket before end of file");
        }
    }

    /**
     * Read some data from the HTTP response stream, handling I/O errors.
     *
     * @param data         buffer to use to read data
     * @param entityStream stream for reading the HTTP response entity
     * @return the number of bytes actually read or -1 if the end of the stream
     * has been reached
     */
    private int readFromResponse(State state, InnerState innerState, byte[] data, InputStream entityStream) throws StopRequest {
        try {
            // Returns the number of bytes read into data, at most its 4096 length, or -1 at the
            // end of the stream.
            return entityStream.read(data);
        } catch (IOException ex) {
            logNetworkState();
            // Before failing, the bytes reached so far are saved to current_bytes. The partial
            // file itself is left for cleanupDestination to judge.
            ContentValues values = new ContentValues();
            values.put("current_bytes", innerState.mBytesSoFar);
            DownloadTable.updateDownloadTask(mContext, values, " _id = ?", new String[]{String.valueOf(mDownloadInfo.mDownId)});
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>readFromResponse异常::->根据下载Id[" + mDownloadInfo.mDownId + "]修改已下载大小[" + innerState.mBytesSoFar + "].", ex);
            throw new StopRequest(getFinalStatusForHttpError(state),
                    "while reading response: " + ex.toString(), ex);
        }
    }

    /**
     * Open a stream for the HTTP response entity, handling I/O errors.
     *
     * @return an InputStream to read the response entity
     */
    private InputStream openResponseEntity(State state, HttpURLConnection connection) throws StopRequest {
        try {
            // An IOException here is mapped like a read failure: 195 without network, otherwise
            // 194.
            return connection.getInputStream();
        } catch (IOException ex) {
            logNetworkState();
            throw new StopRequest(getFinalStatusForHttpError(state),
                    "while getting entity: " + ex.toString(), ex);
        }
    }

    /**
     * Debug: 输出网络状态
     */
    private void logNetworkState() {
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>Net " + (Helpers.isNetworkAvailable(mSystemFacade) ? "Up" : "Down"));
    }

    /**
     * Read HTTP response headers and take appropriate action, including setting
     * up the destination file and updating the database.
     */
    private void processResponseHeaders(State state, InnerState innerState, HttpURLConnection connection) throws StopRequest {
        // A resume already has its length and ETag from the database and an existing file, so
        // nothing here is redone and the file is not truncated.
        if (innerState.mContinuingDownload) {
            return;
        }
        readResponseHeaders(state, innerState, connection);
        try {
            // The file is opened without append, so a fresh download truncates any stale file of
            // that name.
            state.mOutputStream = new FileOutputStream(state.mFileName);
        } catch (FileNotFoundException exc) {
            // A missing parent directory is created and the open is retried once. Any failure
            // after that stops with 492.
            try {
                File desFile = new File(state.mFileName);
                desFile.getParentFile().mkdirs();
                state.mOutputStream = new FileOutputStream(state.mFileName);
            } catch (Throwable e) {
                throw new StopRequest(492, "打开目标文件[" + state.mFileName + "]异常.", e);
            }
        }
        // This is a fallback for a total that is still unknown or zero. StringUtils.toLong with a
        // default of 0, combined with the positive check, means a missing or unusable header
        // leaves mTotalBytes unchanged.
        if (mDownloadInfo.mTotalBytes < 1) {
            long contentLength = 0;
            if (null != innerState) {
                contentLength = StringUtils.toLong(innerState.mHeaderContentLength, 0L);
            }
            if (contentLength > 0) {
                mDownloadInfo.mTotalBytes = contentLength;
            }
        }
        // The cache path, ETag, MIME type and total are written before any body byte, so a later
        // resume can send If-Match and know the full size.
        updateDatabaseFromHeaders(state, innerState);
        // Connectivity is checked again now that mTotalBytes may have been taken from the headers.
        checkConnectivity(state);
    }

    /**
     * Update necessary database fields based on values of HTTP response headers
     * that have been read.
     */
    private void updateDatabaseFromHeaders(State state, InnerState innerState) {
        ContentValues values = new ContentValues();
        values.put("down_cache_path", state.mFileName);
        if (innerState.mHeaderETag != null) {
            values.put("etag", innerState.mHeaderETag);
        }
        if (state.mMimeType != null) {
            values.put("mime_type", state.mMimeType);
        }
        values.put("total_bytes", mDownloadInfo.mTotalBytes);
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>根据响应头信息更新DB中下载任务::->根据下载Id[" + mDownloadInfo.mDownId + "]修改文件总大小[" + mDownloadInfo.mTotalBytes
                + "], 文件类型[" + state.mMimeType + "], 文件缓存路径[" + state.mFileName + "].");
        DownloadTable.updateDownloadTask(mContext, values, " _id = ?",
                new String[]{String.valueOf(mDownloadInfo.mDownId)});
    }

    /**
     * Read headers from the HTTP response and store them into local state.
     */
    private void readResponseHeaders(State state, InnerState innerState, HttpURLConnection connection) throws StopRequest {
        innerState.mHeaderContentDisposition = connection
                .getHeaderField("Content-Disposition");
        innerState.mHeaderContentLocation = connection
                .getHeaderField("Content-Location");
        // A MIME type already stored on the task takes precedence over the response's
        // Content-Type.
        if (TextUtils.isEmpty(state.mMimeType)) {
            state.mMimeType = sanitizeMimeType(connection
                    .getHeaderField("Content-Type"));
        }
        innerState.mHeaderETag = connection.getHeaderField("ETag");
        String transferEncoding = connection.getHeaderField("Transfer-Encoding");
        // Content-Length is ignored whenever any Transfer-Encoding header is present. That leaves
        // mHeaderContentLength null, so handleEndOfStream skips its length check. Long.parseLong
        // throws on a non-numeric value, which is not a StopRequest, so run() ends with 491.
        if (transferEncoding == null) {
            innerState.mHeaderContentLength = connection
                    .getHeaderField("Content-Length");
            if (innerState.mHeaderContentLength != null) {
                mDownloadInfo.mTotalBytes = Long.parseLong(innerState.mHeaderContentLength);
            }
        } else {
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>读取下载任务[" + mDownloadInfo.mDownId + "]响应头信息, 由于xfer编码而忽略内容长度.");
        }
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务[" + mDownloadInfo.mDownId + "]响应头信息, Content-Disposition[" + innerState.mHeaderContentDisposition + "].");
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务[" + mDownloadInfo.mDownId + "]响应头信息, Content-Length[" + innerState.mHeaderContentLength + "].");
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务[" + mDownloadInfo.mDownId + "]响应头信息, Content-Location[" + innerState.mHeaderContentLocation + "].");
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务[" + mDownloadInfo.mDownId + "]响应头信息, Content-Type[" + state.mMimeType + "].");
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务[" + mDownloadInfo.mDownId + "]响应头信息, ETag[" + innerState.mHeaderETag + "].");
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务[" + mDownloadInfo.mDownId + "]响应头信息, Transfer-Encoding[" + transferEncoding + "].");
    }

    /**
     * Check the HTTP response code, handling redirects and retryable statuses
     * and stopping the request on any other unexpected code.
     */
    private void handleExceptionalStatus(State state, InnerState innerState,
                                         HttpURLConnection connection) throws StopRequest, RedirectDownload {
        // -1 marks a response code that could not be read; below it is treated like 503 and
        // retried.
        int statusCode = -1;
        String errorMessage = "";
        try {
            statusCode = connection.getResponseCode();
        } catch (Throwable e) {
            errorMessage = "获取响应码异常, 等待重试操作" + ", 异常信息:" + e.getMessage();
        }
        LogUtils.i("DSP_DOWNLOAD", "<DSP下载>根据响应的Http状态码, 处理响应状态, 状态码[" + statusCode + "], 已重试次数[" + mDownloadInfo.mDownFailedCount + "].");
        // A resume sent a Range header, so only 206 is accepted; a fresh request needs 200.
        int expectedStatus = innerState.mContinuingDownload ? 206 : 200;
        if (statusCode == expectedStatus) {
            return;
        }
        // handleRedirect always throws, either RedirectDownload to retry with the new URL or
        // StopRequest.
        if (statusCode >= 300 && statusCode < 400) {
            handleRedirect(state, connection, statusCode);
        } else if (statusCode == -1 || statusCode == 503) {
            // The counter is an int, so this test holds for every value below Integer.MAX_VALUE,
            // and the retry branch is taken.
            if (mDownloadInfo.mDownFailedCount < Integer.MAX_VALUE) {
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "服务端响应返回码[" + statusCode + "], 稍后重试";
                }
                handleRetryableStatus(state, connection, errorMessage, null);
                return;
            }
        }
        // Codes that Downloads.isStatusError accepts are kept as the final status, and others are
        // remapped. A resumed request answered with 200, which per HTTP means the Range was
        // ignored, gives 489; anything else gives 494.
        int status = statusCode;
        if (!Downloads.isStatusError(statusCode)) {
            if (statusCode >= 300 && statusCode < 400) {
                status = 493;
            } else if (innerState.mContinuingDownload && statusCode == 200) {
                status = 489;
            } else {
                status = 494;
            }
        }
        throw new StopRequest(status, "下载任务Id[" + mDownloadInfo.mDownId + "]返回异常错误码:" + statusCode);
    }

    /**
     * Handle a 3xx redirect status.
     */
    private void handleRedirect(State state, HttpURLConnection connection, int statusCode) throws StopRequest, RedirectDownload {
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>处理重定向返回码::-> " + statusCode);
        // mRedirectCount starts at 0 and grows by one per redirect, so five redirects are followed
        // and the sixth 3xx stops with 497.
        if (state.mRedirectCount >= 5) {
            throw new StopRequest(497, "too many redirects");
        }
        String newUri;
        try {
            newUri = getRedirectUrl(state.mRequestUri, connection);
        } catch (Throwable e) {
            Log.e("DSP_DOWNLOAD", "<DSP下载>通过下载链接[" + mDownloadInfo.mDownUrl + ", " + state.mRequestUri + "]无法解析重定向URI.", e);
            throw new StopRequest(495, "Couldn't resolve redirect URI");
        }
        // mRequestUri drives the next loop pass, while mNewUri is kept so notifyDownloadCompleted
        // can store the final URL in the uri column.
        ++state.mRedirectCount;
        state.mRequestUri = newUri;
        state.mNewUri = newUri;
        throw new RedirectDownload();
    }

    /**
     * 返回重定向链接
     *
     * @param requestUrl     原始下载链接
     * @param httpConnection HttpURLConnection对象
     * @return 重定向下载链接
     * @throws Throwable 抛出异常
     */
    public static String getRedirectUrl(String requestUrl, HttpURLConnection httpConnection) throws Throwable {
        // With redirects disabled, getURL normally still equals the request URL, so the Location
        // header is used instead. It is looked up as Location first, then as location.
        String recvUrl = StringUtils.toString(httpConnection.getURL());
        if (TextUtils.isEmpty(recvUrl) || recvUrl.equals(requestUrl)) {
            recvUrl = httpConnection.getHeaderField("Location");
            if (TextUtils.isEmpty(recvUrl)) {
                recvUrl = httpConnection.getHeaderField("location");
            }
            if (!TextUtils.isEmpty(requestUrl)) {
                if (!recvUrl.startsWith("http://") && !recvUrl.startsWith("https://")) {
                    URL url = new URL(requestUrl);
                    recvUrl = url.getProtocol() + "://" + url.getHost() + recvUrl;
                }
            }
        }
        return recvUrl;
    }

    /**
     * Handle a status that we think is retryable.
     */
    private void handleRetryableStatus(State state, HttpURLConnection connection, String msg, Throwable throwable) throws StopRequest {
        // mCountRetry is set before the header is read, so it reaches notifyDownloadCompleted even
        // if parsing fails.
        state.mCountRetry = true;
        try {
            // Retry-After is read in seconds, clamped to 30 through 1800, given a random jitter
            // from Helpers.sRandom.nextInt(31), and converted to milliseconds. Example: a value of
            // 10 becomes 30 plus the jitter, then is multiplied by 1000. A missing header returns
            // -1, and 0 is stored.
            state.mRetryAfter = connection.getHeaderFieldInt("Retry-After", -1);
            if (state.mRetryAfter >= 0) {
                if (state.mRetryAfter < 30) {
                    state.mRetryAfter = 30;
                } else if (state.mRetryAfter > 1800) {
                    state.mRetryAfter = 1800;
                }
                state.mRetryAfter += Helpers.sRandom.nextInt(31);
                state.mRetryAfter *= 1000;
            } else {
                state.mRetryAfter = 0;
            }
            Log.e("DSP_DOWNLOAD", "<DSP下载>下载失败, 处理重试状态, 需等待(Retry-After)重试时长::->" + state.mRetryAfter);
        } catch (NumberFormatException e) {
        }
        // Always ends with status 194, carrying the message built by handleExceptionalStatus.
        throw new StopRequest(194, msg, throwable);
    }

    /**
     * Prepare to resume the download if possible.
     */
    private int getFinalStatusForHttpError(State state) {
        // Without network the status is 195. Otherwise mCountRetry is set and 194 is returned; 495
        // is returned only once mDownFailedCount has reached Integer.MAX_VALUE.
        if (!Helpers.isNetworkAvailable(mSystemFacade)) {
            return 195;
        } else {
            if (mDownloadInfo.mDownFailedCount < Integer.MAX_VALUE) {
                state.mCountRetry = true;
                return 194;
            } else {
                Log.w("DSP_DOWNLOAD", "reached max retries for " + mDownloadInfo.mDownId);
                return 495;
            }
        }
    }

    /**
     * Prepare the destination file, resuming from an already downloaded
     * partial file if one exists.
     */
    private void setupDestinationFile(State state, InnerState innerState) throws StopRequest {
        // An empty path skips all resume logic.
        if (!TextUtils.isEmpty(state.mFileName)) {
            if (!Helpers.isFileNameValid(state.mFileName)) {
                throw new StopRequest(492,
                        "found invalid internal destination filename");
            }
            File file = new File(state.mFileName);
            // A zero-length leftover is deleted, so the download starts fresh instead of resuming
            // at byte 0 with a Range header.
            if (file.exists()) {
                long fileLength = file.length();
                if (fileLength == 0) {
                    file.delete();
                } else {
                    try {
                        // The append open only proves the file can be written. The stream is
                        // closed again at the end of this method, and writeDataToDestination
                        // reopens it.
                        state.mOutputStream = new FileOutputStream(state.mFileName, true);
                    } catch (FileNotFoundException exc) {
                        throw new StopRequest(492,
                                "while opening destination for resuming: " + exc.toString(), exc);
                    }
                    // Seeding both counters with the file length makes the deltas in
                    // reportProgress count only newly downloaded bytes.
                    innerState.mBytesSoFar = fileLength;
                    innerState.mBytesNotified = innerState.mBytesSoFar;
                    // A stored total of -1 means unknown. mHeaderContentLength then stays null,
                    // which turns off the length check in handleEndOfStream.
                    if (mDownloadInfo.mTotalBytes != -1) {
                        innerState.mHeaderContentLength = Long.toString(mDownloadInfo.mTotalBytes);
                    }
                    // The ETag saved from the first response is reused for If-Match.
                    innerState.mHeaderETag = mDownloadInfo.mETag;
                    innerState.mContinuingDownload = true;
                    LogUtils.e("DSP_DOWNLOAD", "<DSP下载>本地已存在已下载的文件, 下载Id[" + mDownloadInfo.mDownId + "], 文件总大小[" + mDownloadInfo.mTotalBytes + "], 已下载文件大小["
                            + fileLength + "], 文件缓存路径[" + state.mFileName + "].");
                }
            }
        }
        // Closes the stream opened for the resume check, so every pass starts writing through a
        // stream opened later.
        if (state.mOutputStream != null) {
            closeDestination(state);
        }
    }

    /**
     * Add custom headers for this download to the HTTP request.
     */
    private void addRequestHeaders(InnerState innerState, HttpURLConnection connection) {
        // Task-specific headers are set first, so the fixed headers set after them replace any
        // entry with the same name.
        Map<String, String> reqHeaderMap = mDownloadInfo.getReqHeaderMap();
        if (reqHeaderMap != null && !reqHeaderMap.isEmpty()) {
            for (Map.Entry<String, String> entry : reqHeaderMap.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
                LogUtils.d("DSP_DOWNLOAD", "<DSP下载>为下载任务[" + mDownloadInfo.mDownId + "]添加请求头信息, Key[" + entry.getKey() + "], Value[" + entry.getValue() + "].");
            }
        }
        // identity asks for an unencoded body, so the bytes counted and written match
        // Content-Length and the Range offsets.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Connection", "close");
        if (innerState.mContinuingDownload) {
            if (!TextUtils.isEmpty(innerState.mHeaderETag)) {
                connection.setRequestProperty("If-Match", innerState.mHeaderETag);
                LogUtils.w("DSP_DOWNLOAD", "<DSP下载>为下载任务[" + mDownloadInfo.mDownId + "]添加请求头信息, Key[If-Match], Value[" + innerState.mHeaderETag + "].");
            }
            // The range is open-ended from the first missing byte: with 400 bytes on disk the
            // header is bytes=400-.
            connection.setRequestProperty("Range", "bytes=" + innerState.mBytesSoFar + "-");
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>为下载任务[" + mDownloadInfo.mDownId + "]添加请求头信息, Key[Range], Value[bytes=" + innerState.mBytesSoFar + "-].");
        }
    }

    /**
     * 通知下载完成
     * 设置修改状态, 文件类型, 重试间隔时间等
     *
     * @param status       状态
     * @param countRetry   是否为重试状态
     * @param retryAfter   重试时间间隔
     * @param gotData      是否下载到数据
     * @param newUri       新下载链接
     * @param downloadMime MIME 类型
     */
    private void notifyDownloadCompleted(int status, boolean countRetry, long retryAfter,
                                         boolean gotData, String newUri, String downloadMime) {
        ContentValues values = new ContentValues();
        // The final status, redirect target, MIME type, timestamp and retry delay are written both
        // to the in-memory DownloadInfo and to its row, in one update.
        mDownloadInfo.mStatus = status;
        values.put("status", mDownloadInfo.mStatus);
        if (!TextUtils.isEmpty(newUri)) {
            mDownloadInfo.mDownUrl = newUri;
            values.put("uri", mDownloadInfo.mDownUrl);
        }
        mDownloadInfo.mMimeType = downloadMime;
        values.put("mime_type", mDownloadInfo.mMimeType);
        mDownloadInfo.mLastModifiedTime = mSystemFacade.currentTimeMillis();
        values.put("last_modified_time", mDownloadInfo.mLastModifiedTime);
        mDownloadInfo.mRetryAfter = retryAfter;
        values.put("retry_after", mDownloadInfo.mRetryAfter);
        // down_failed_count is incremented on every call, whatever the status, including success.
        mDownloadInfo.mDownFailedCount++;
        values.put("down_failed_count", mDownloadInfo.mDownFailedCount);
        DownloadTable.updateDownloadTask(mContext, values, " _id = ?",
                new String[]{String.valueOf(mDownloadInfo.mDownId)});
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>处理下载完成流程::->根据下载Id[" + mDownloadInfo.mDownId + "]修改状态[" + mDownloadInfo.mStatus
                + "], 重试间隔时间[" + retryAfter + "], 连接失败次数[" + values.getAsInteger("down_failed_count") + "], 是否为重试状态[" + countRetry +
                "], 是否获取到数据[" + gotData + "], NumFailed[" + mDownloadInfo.mDownFailedCount + "].");
        // Runs after the row is written, so anything it reads from the table already has the new
        // status.
        DownloadManager.updateDownloadTask(mContext);
        // The completion intent is sent only for a status that Downloads.isStatusCompleted
        // accepts, and isStatusSuccess decides its success flag.
        if (Downloads.isStatusCompleted(mDownloadInfo.mStatus)) {
            mDownloadInfo.sendIntentIfRequested(mContext, Downloads.isStatusSuccess(mDownloadInfo.mStatus));
        }
    }

    /**
     * 特殊处理下载文件MIME格式
     *
     * @param mimeType 原始下载文件MIME类型
     * @return 特殊处理后的下载文件MIME类型
     */
    private static String sanitizeMimeType(String mimeType) {
        try {
            // Trims, lowercases with Locale.ENGLISH and drops everything from the first semicolon,
            // so " Text/HTML; charset=utf-8" becomes "text/html". A null input throws
            // NullPointerException on trim, which is caught so null is returned.
            mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
            final int semicolonIndex = mimeType.indexOf(';');
            if (semicolonIndex != -1) {
                mimeType = mimeType.substring(0, semicolonIndex);
            }
            return mimeType;
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * State for the entire download.
     */
    private static class State {
        /**
         * MIME 类型
         */
        public String mMimeType;
        /**
         * 请求的下载链接
         */
        public String mRequestUri;
        /**
         * 下载文件的本地缓存路径
         */
        public String mFileName;
        /**
         * LocalBuffer文件输出流
         */
        public FileOutputStream mOutputStream;
        /**
         * 表示是否需要重试的标识
         */
        public boolean mCountRetry = false;
        /**
         * 下载重试间隔时间
         */
        public long mRetryAfter = 0;
        /**
         * 下载重定向次数
         */
        public int mRedirectCount = 0;
        /**
         * 是否已获取到数据
         */
        public boolean mGotData = false;
        /**
         * 下载重定向链接
         */
        public String mNewUri;

        /**
         * State for the entire download.
         */
        public State(DownloadInfo downloadInfo) {
            // The stored MIME type is sanitized the same way as a header value, and the request
            // URL starts as the task's download URL.
            mMimeType = sanitizeMimeType(downloadInfo.mMimeType);
            mRequestUri = downloadInfo.mDownUrl;
            mFileName = downloadInfo.mDownCachePath;
        }
    }

    /**
     * State within executeDownload()
     */
    private static class InnerState {
        /**
         * The Content-Disposition of the HTTP header
         */
        public String mHeaderContentDisposition;
        /**
         * The Content-Location header
         */
        public String mHeaderContentLocation;
        /**
         * The content-length header
         */
        public String mHeaderContentLength;
        /**
         * The ETag of a previous partial download
         */
        public String mHeaderETag;
        /**
         * 已下载的字节数
         */
        public long mBytesSoFar = 0;
        /**
         * whether the current connection is a continuation of a prior request
         */
        public boolean mContinuingDownload = false;
        /**
         * 上次更新DB时已下载的字节数
         */
        public long mBytesNotified = 0;
        /**
         * Last time the DB was updated
         */
        public long mTimeLastNotification = 0;
        /**
         * 线程开始下载至停止下载耗费的总时长
         */
        public long mTotalDownloadTime = 0;
    }

    /**
     * Raised from methods called by executeDownload() to indicate that the
     * download should stop with the given final status.
     */
    private class StopRequest extends Throwable {
        /**
         * Thrown rather than returned, so any helper can end the download; run() takes
         * mFinalStatus as the task's final status.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 最终状态
         */
        public int mFinalStatus;

        /**
         * @param finalStatus 最终状态
         * @param message     描述
         */
        public StopRequest(int finalStatus, String message) {
            super(message);
            // The status is kept apart from the message, which is used only for logging.
            mFinalStatus = finalStatus;
        }

        /**
         * @param finalStatus 最终状态
         * @param message     描述
         * @param throwable   throwable
         */
        public StopRequest(int finalStatus, String message, Throwable throwable) {
            super(message, throwable);
            mFinalStatus = finalStatus;
        }
    }

    /**
     * Raised by executeDownload() when we need to re-execute the download with a modified request.
     */
    private class RedirectDownload extends Throwable {
        /**
         * Carries no data: handleRedirect updates State before throwing, and run() catches it only
         * to start another pass.
         */
        private static final long serialVersionUID = 1L;
    }
}
