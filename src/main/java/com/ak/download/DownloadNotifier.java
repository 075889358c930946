package com.ak.download;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.event.bus.Event;
import com.ak.base.event.bus.EventData;
import com.ak.base.event.bus.EventListener;
import com.ak.base.hash.HashUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.store.StreamCloser;
import com.ak.database.DownloadDbHelper;
import com.ak.download.model.DownloadRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The downloader: runs download tasks (at most DbConfig.MAX_TASKS at once, resuming a paused file
 * where it stopped), keeps them in the download database and tells its listeners of each change
 * with a DownloadStatus, on the downloading thread.
 */
public final class DownloadNotifier extends Event {

    private static final String TABLE = "downloadTask";
    private static volatile DownloadNotifier instance;

    private final List<DownloadRecord> records = new CopyOnWriteArrayList<>();
    private final Map<Integer, DownloadRunner> running = new ConcurrentHashMap<>();
    private final ExecutorService executor;

    public static DownloadNotifier getInstance() {
        if (instance == null) {
            synchronized (DownloadNotifier.class) {
                if (instance == null) {
                    instance = new DownloadNotifier();
                }
            }
        }
        return instance;
    }

    private DownloadNotifier() {
        executor = Executors.newFixedThreadPool(Math.max(1, DbConfig.MAX_TASKS), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "DownloadNotifier");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Tasks of an earlier run: one that was downloading when it ended is paused now.
        SQLiteDatabase db = DownloadDbHelper.getInstance().getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.query(TABLE, null, null, null, null, null, "task_id");
            try {
                while (cursor.moveToNext()) {
                    DownloadRecord record = new DownloadRecord(cursor);
                    if (record.getStatus() < 2) {
                        record.setStatus(2);
                    }
                    records.add(record);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Hands the listener the changes of the tasks of one channel.
     */
    public final void bind(final EventListener listener, final String channelId) {
        register(new EventListener() {
            @Override
            public void onEvent(Event event, EventData data) {
                if (TextUtils.equals(channelId, ((DownloadStatus) data.payload).task.getChannel())) {
                    listener.onEvent(event, data);
                }
            }
        });
    }

    /**
     * Starts a download for the ad, or goes on with the ad's earlier one (a finished file is
     * fetched anew). An empty file name is made from the link.
     */
    public final DownloadRecord createTask(String url, String markId, String saveDir, String fileName, String packageName,
                                           String appName, String channelId, String adKey, String title, String autoInstall) {
        DownloadRecord record = getTaskByKey(adKey);
        if (record == null) {
            record = new DownloadRecord(url, markId, saveDir, TextUtils.isEmpty(fileName) ? HashUtils.hash(url) + ".apk" : fileName,
                    packageName, appName, channelId, adKey, title, autoInstall);
            persist(record);
            records.add(record);
            notify(new DownloadStatus(record, 0, 0));
        } else if (record.getStatus() == 3) {
            new File(record.getSavePath() + record.getFileName()).delete();
        }
        start(record);
        return record;
    }

    public final DownloadRecord getTask(int id) {
        for (DownloadRecord record : records) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public final DownloadRecord getTaskByKey(String adKey) {
        for (DownloadRecord record : records) {
            if (TextUtils.equals(record.getAdKey(), adKey)) {
                return record;
            }
        }
        return null;
    }

    /**
     * The latest task of the app.
     */
    public final DownloadRecord getRecord(String packageName) {
        DownloadRecord found = null;
        for (DownloadRecord record : records) {
            if (TextUtils.equals(record.getPackageName(), packageName)) {
                found = record;
            }
        }
        return found;
    }

    /**
     * The latest task of the link.
     */
    public final DownloadRecord getDownloadInfo(String url) {
        DownloadRecord found = null;
        for (DownloadRecord record : records) {
            if (TextUtils.equals(record.getUrl(), url)) {
                found = record;
            }
        }
        return found;
    }

    /**
     * Keeps the task with the downloader's tasks, in place of one with its id.
     */
    public final void update(DownloadRecord record) {
        for (DownloadRecord old : records) {
            if (old.getId() == record.getId() && old != record) {
                records.remove(old);
            }
        }
        if (!records.contains(record)) {
            records.add(record);
        }
    }

    /**
     * Writes the task to the download database.
     */
    public final void persist(DownloadRecord record) {
        SQLiteDatabase db = DownloadDbHelper.getInstance().getWritableDatabase();
        if (db == null) {
            return;
        }
        if (record.getId() == -1) {
            record.setId((int) db.insert(TABLE, null, record.toValues()));
        } else {
            db.update(TABLE, record.toValues(), "task_id=?", new String[]{String.valueOf(record.getId())});
        }
    }

    /**
     * Stops a running task, keeping what it fetched; false when it was not running.
     */
    public final boolean pauseTask(DownloadRecord record) {
        DownloadRunner runner = running.remove(record.getId());
        if (runner == null) {
            return false;
        }
        runner.stopped = true;
        record.setStatus(2);
        persist(record);
        notify(new DownloadStatus(record, 4, runner.progress));
        return true;
    }

    /**
     * Goes on with a stopped task; false when it is running already.
     */
    public final boolean resumeTask(DownloadRecord record) {
        return start(record);
    }

    /**
     * Stops the task and drops it with its file.
     */
    public final void cancelTask(DownloadRecord record) {
        DownloadRunner runner = running.remove(record.getId());
        if (runner != null) {
            runner.stopped = true;
        }
        new File(record.getSavePath() + record.getFileName()).delete();
        SQLiteDatabase db = DownloadDbHelper.getInstance().getWritableDatabase();
        if (db != null) {
            db.delete(TABLE, "task_id=?", new String[]{String.valueOf(record.getId())});
        }
        records.remove(record);
        notify(new DownloadStatus(record, 8, 0));
    }

    private synchronized boolean start(DownloadRecord record) {
        if (running.containsKey(record.getId())) {
            return false;
        }
        DownloadRunner runner = new DownloadRunner(record);
        running.put(record.getId(), runner);
        executor.execute(runner);
        return true;
    }

    private void notify(DownloadStatus status) {
        markChanged();
        notifyListeners(status);
    }

    /**
     * Fetches one task's file, from where an earlier run stopped when the server takes a range.
     */
    private final class DownloadRunner implements Runnable {
        private final DownloadRecord record;
        volatile boolean stopped;
        volatile int progress;

        DownloadRunner(DownloadRecord record) {
            this.record = record;
        }

        private int percent(long done) {
            return record.getFileSize() > 0 ? (int) (done * 100 / record.getFileSize()) : 0;
        }

        @Override
        public final void run() {
            if (stopped) {
                return;
            }
            File file = new File(record.getSavePath() + record.getFileName());
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                file.getParentFile().mkdirs();
                long done = file.exists() ? file.length() : 0;
                connection = (HttpURLConnection) new URL(record.getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                record.setCode(connection.getResponseCode());
                if (record.getCode() == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (record.getCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + record.getCode());
                }
                long length = connection.getContentLengthLong();
                record.setFileSize(length < 0 ? -1 : done + length);
                record.setStatus(1);
                boolean first = record.getStartTime() == 0;
                if (first) {
                    record.setStartTime(System.currentTimeMillis());
                }
                persist(record);
                if (stopped) {
                    if (!running.containsKey(record.getId())) {
                        record.setStatus(2);
                        persist(record);
                    }
                    return;
                }
                progress = percent(done);
                if (first) {
                    DownloadNotifier.this.notify(new DownloadStatus(record, 2, progress));
                }
                DownloadNotifier.this.notify(new DownloadStatus(record, 3, progress));
                in = connection.getInputStream();
                out = new FileOutputStream(file, done > 0);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (stopped) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (percent(done) != progress) {
                        progress = percent(done);
                        DownloadNotifier.this.notify(new DownloadStatus(record, 5, progress));
                    }
                }
                out.close();
                if (stopped || running.remove(record.getId()) == null) {
                    return;
                }
                record.setStatus(3);
                record.setFinishTime(System.currentTimeMillis());
                record.setMd5(HashUtils.fileMd5(file));
                PackageInfo archive = AppContext.getContext().getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                if (archive != null && archive.versionName != null) {
                    record.setVersion(archive.versionName);
                }
                persist(record);
                DownloadNotifier.this.notify(new DownloadStatus(record, 6, 100));
            } catch (Exception e) {
                if (stopped || running.remove(record.getId()) == null) {
                    return;
                }
                ErrorLogger.log(e);
                record.setStatus(4);
                persist(record);
                DownloadStatus status = new DownloadStatus(record, 7, progress);
                status.errorCode = record.getCode();
                status.errorMessage = String.valueOf(e.getMessage());
                status.errorDetail = record.getUrl();
                DownloadNotifier.this.notify(status);
            } finally {
                StreamCloser.closeQuietly(out);
                StreamCloser.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
