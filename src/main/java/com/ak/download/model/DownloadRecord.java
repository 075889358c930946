package com.ak.download.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One download task as the downloader keeps it (a row of the downloadTask table): what is fetched
 * and where to, for which ad and app, and how far it got.
 * <p>
 * Status: 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed.
 */
public final class DownloadRecord {

    private int id = -1;
    private final String url;
    private final String markId;
    private final String savePath;
    private final String fileName;
    private final String packageName;
    private final String appName;
    private final String title;
    private final String adKey;
    private final String channel;
    private String autoInstall;
    private volatile int status;
    private long fileSize;
    private long startTime;
    private long finishTime;
    private String md5 = "";
    private String version = "";
    private volatile int code;

    public DownloadRecord(String url, String markId, String savePath, String fileName, String packageName,
                          String appName, String channel, String adKey, String title, String autoInstall) {
        this.url = url;
        this.markId = markId;
        this.savePath = savePath;
        this.fileName = fileName;
        this.packageName = packageName;
        this.appName = appName;
        this.channel = channel;
        this.adKey = adKey;
        this.title = title;
        this.autoInstall = autoInstall;
    }

    public DownloadRecord(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndexOrThrow("url")), cursor.getString(cursor.getColumnIndexOrThrow("mark_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("file_path")), cursor.getString(cursor.getColumnIndexOrThrow("file_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("package_name")), cursor.getString(cursor.getColumnIndexOrThrow("extra_2")),
                cursor.getString(cursor.getColumnIndexOrThrow("tag")), cursor.getString(cursor.getColumnIndexOrThrow("key")),
                cursor.getString(cursor.getColumnIndexOrThrow("extra_3")), cursor.getString(cursor.getColumnIndexOrThrow("extra")));
        id = cursor.getInt(cursor.getColumnIndexOrThrow("task_id"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
        startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
        finishTime = cursor.getLong(cursor.getColumnIndexOrThrow("finish_time"));
        md5 = cursor.getString(cursor.getColumnIndexOrThrow("app_md5"));
        version = cursor.getString(cursor.getColumnIndexOrThrow("extra_4"));
    }

    /**
     * The row of the downloadTask table (without its id).
     */
    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("mark_id", markId);
        values.put("file_path", savePath);
        values.put("file_name", fileName);
        values.put("file_size", fileSize);
        values.put("start_time", startTime);
        values.put("finish_time", finishTime);
        values.put("status", status);
        values.put("package_name", packageName);
        values.put("extra", autoInstall);
        values.put("extra_2", appName);
        values.put("extra_3", title);
        values.put("extra_4", version);
        values.put("app_md5", md5);
        values.put("key", adKey);
        values.put("tag", channel);
        return values;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * The folder the file goes to, ending with a separator.
     */
    public final String getSavePath() {
        return savePath;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * The key of the ad the app is downloaded for.
     */
    public final String getAdKey() {
        return adKey;
    }

    public final String getChannel() {
        return channel;
    }

    /**
     * "true" for a download registered to install by itself when done.
     */
    public final String getAutoInstall() {
        return autoInstall;
    }

    public final void setAutoInstall(String autoInstall) {
        this.autoInstall = autoInstall;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * The MD5 of the finished file.
     */
    public final String getMd5() {
        return md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * The version name of the finished app.
     */
    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    /**
     * The HTTP status of the last request.
     */
    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }
}
