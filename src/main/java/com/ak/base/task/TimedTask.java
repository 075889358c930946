/*
 * A Task whose body runs at most once per interval, judged by a last-run time kept in a file named
 * from getKeyPrefix() plus the key. A companion "_locker" file taken through FileLocker serializes
 * the check between callers. execute runs onSingleRun only when tryAcquireRun reads and updates
 * the stamp under the lock and returns true.
 */
package com.ak.base.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.ak.base.store.FileIo;
import com.velraria.base.utils.Clock;

import java.io.File;

public abstract class TimedTask extends Task {

    private String key;
    private long intervalMillis;
    private File stampFile;
    private File lockFile;
    private boolean forceRun;

    public TimedTask(@NonNull String key, long intervalMillis) {
        this(key, intervalMillis, false);
    }

    public TimedTask(@NonNull String key, long intervalMillis, boolean forceRun) {
        this.key = key;
        this.intervalMillis = intervalMillis;
        this.forceRun = forceRun;
        // An empty key leaves stampFile and lockFile null; failures creating either file are
        // ignored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            stampFile = new File(getFullKey());
            FileIo.ensureFile(stampFile);

            lockFile = new File(getFullKey() + "_locker");
            FileIo.ensureFile(lockFile);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void execute() {
        if (!tryAcquireRun()) {
            ErrorLogger.log("singleRun OverTime False:" + key);
            return;
        }
        ErrorLogger.log("singleRun OverTime True:" + key);
        onSingleRun();
    }

    protected abstract void onSingleRun();

    protected abstract String getKeyPrefix();

    private String getFullKey() {
        return getKeyPrefix() + key;
    }

    /**
     * Returns false if the lock can't be taken or if reading, parsing or writing the stamp throws;
     * the lock is released on every path once taken. forceRun or an empty stamp writes the current
     * time and returns true. Otherwise strictly more than intervalMillis must pass: with interval
     * 60000 and stamp 1000, now 61001 writes 61001 and returns true, while now 61000 returns
     * false. The stamp is written before onSingleRun runs, so a failed run still counts.
     */
    private synchronized boolean tryAcquireRun() {

        FileLocker locker = new FileLocker(lockFile.getPath());

        boolean locked;

        try {
            locked = locker.tryLock();
        } catch (Throwable e) {
            return false;
        }

        if (!locked) {
            return false;
        }

        try {
            long currentTime = Clock.now();

            if (forceRun) {
                // 强制执行会将时间戳更新
                FileIo.write(stampFile, String.valueOf(currentTime));
                return true;
            }

            String time = FileIo.read(stampFile);

            if (!TextUtils.isEmpty(time)) {
                if (currentTime - Long.parseLong(time) > intervalMillis) { // 确保每次执行Task后，标志时间都会更新
                    FileIo.write(stampFile, String.valueOf(currentTime));
                    return true;
                }
            } else {
                FileIo.write(stampFile, String.valueOf(currentTime));
                return true;
            }

        } catch (Throwable ignored) {
            return false;
        } finally {
            locker.unlock();
        }
        return false;
    }

    public final boolean isStampPresent() {
        try {
            return FileIo.exists(stampFile);
        } catch (Throwable ignored) {
        }
        return false;
    }
}
