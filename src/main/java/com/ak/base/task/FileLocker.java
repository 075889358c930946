package com.ak.base.task;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * An exclusive lock on a file, shared by every process and thread that locks the same path.
 */
final class FileLocker {

    private final String path;
    private RandomAccessFile file;
    private FileLock lock;

    FileLocker(String path) {
        this.path = path;
    }

    /**
     * False when another holder has the lock; throws when the file cannot be opened.
     */
    final boolean tryLock() throws Exception {
        file = new RandomAccessFile(path, "rw");
        try {
            lock = file.getChannel().tryLock();
        } catch (OverlappingFileLockException e) {
            lock = null;
        }
        if (lock == null) {
            file.close();
            file = null;
            return false;
        }
        return true;
    }

    final void unlock() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (file != null) {
                file.close();
            }
        } catch (Throwable ignored) {
        }
        lock = null;
        file = null;
    }
}
