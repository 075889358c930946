package com.ak.torch.download.extend;

import com.ak.base.store.FileIo;
import com.ak.download.model.DownloadRecord;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Checks a finished download's file against the MD5 the downloader took of it.
 */
final class DownloadEvent implements Callable<Boolean> {
    private final String name;
    private final File file;
    private final DownloadRecord record;

    DownloadEvent(String name, File file, DownloadRecord record) {
        this.name = name;
        this.file = file;
        this.record = record;
    }

    @Override
    public final Boolean call() {
        return FileIo.checkMd5(file, record.getMd5());
    }

    @Override
    public final String toString() {
        return name + " " + file;
    }
}
