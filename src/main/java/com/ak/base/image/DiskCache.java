package com.ak.base.image;

import com.ak.async.TaskExecutor;
import com.ak.base.store.StreamCloser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded folder of cache files kept in least-recently-used order. The journal records
 * each file written (CLEAN key size), read (READ key) or removed (REMOVE key); it is rebuilt when
 * most of its lines are stale, and the oldest files go when the folder outgrows its size.
 */
final class DiskCache {

    private static final String JOURNAL = "journal";

    private final File directory;
    private final long maxSize;
    private long size;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);

    Writer journal;
    int redundantOpCount;

    DiskCache(File directory, long maxSize) throws IOException {
        this.directory = directory;
        this.maxSize = maxSize;
        directory.mkdirs();
        readJournal();
        rebuildJournal();
    }

    private void readJournal() throws IOException {
        File file = new File(directory, JOURNAL);
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.split(" ");
                if (parts.length == 3 && parts[0].equals("CLEAN")) {
                    Long old = entries.put(parts[1], Long.parseLong(parts[2]));
                    size += Long.parseLong(parts[2]) - (old == null ? 0 : old);
                } else if (parts.length == 2 && parts[0].equals("REMOVE")) {
                    Long old = entries.remove(parts[1]);
                    size -= old == null ? 0 : old;
                } else if (parts.length == 2 && parts[0].equals("READ")) {
                    entries.get(parts[1]);
                }
            }
        } finally {
            StreamCloser.closeQuietly(reader);
        }
    }

    /**
     * Writes a journal holding only the current files, replacing the old one.
     */
    synchronized void rebuildJournal() throws IOException {
        StreamCloser.closeQuietly(journal);
        File tmp = new File(directory, JOURNAL + ".tmp");
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8));
        try {
            for (Map.Entry<String, Long> entry : entries.entrySet()) {
                writer.write("CLEAN " + entry.getKey() + " " + entry.getValue() + "\n");
            }
        } finally {
            writer.close();
        }
        File file = new File(directory, JOURNAL);
        if (!tmp.renameTo(file)) {
            throw new IOException("rename failed: " + tmp);
        }
        journal = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
    }

    /**
     * The journal is rebuilt once it has 2000 stale lines and more stale lines than files.
     */
    boolean needsRebuild() {
        return redundantOpCount >= 2000 && redundantOpCount >= entries.size();
    }

    synchronized void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Long>> iterator = entries.entrySet().iterator();
        ArrayList<String> evicted = new ArrayList<>();
        while (size > maxSize && iterator.hasNext()) {
            Map.Entry<String, Long> eldest = iterator.next();
            size -= eldest.getValue();
            evicted.add(eldest.getKey());
            iterator.remove();
        }
        for (String key : evicted) {
            new File(directory, key).delete();
            journal.write("REMOVE " + key + "\n");
            redundantOpCount++;
        }
    }

    /**
     * The cached file of the key, or null.
     */
    synchronized File get(String key) throws IOException {
        if (journal == null || !entries.containsKey(key)) {
            return null;
        }
        File file = new File(directory, key);
        if (!file.exists()) {
            remove(key);
            return null;
        }
        redundantOpCount++;
        journal.write("READ " + key + "\n");
        scheduleCleanup();
        return file;
    }

    /**
     * Stores the bytes as the key's file.
     */
    synchronized void put(String key, byte[] data) throws IOException {
        if (journal == null) {
            return;
        }
        File tmp = new File(directory, key + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(new File(directory, key))) {
            throw new IOException("rename failed: " + tmp);
        }
        Long old = entries.put(key, (long) data.length);
        if (old != null) {
            size -= old;
            redundantOpCount++;
        }
        size += data.length;
        journal.write("CLEAN " + key + " " + data.length + "\n");
        journal.flush();
        scheduleCleanup();
    }

    private void remove(String key) throws IOException {
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
            redundantOpCount++;
            journal.write("REMOVE " + key + "\n");
        }
    }

    private void scheduleCleanup() {
        if (size > maxSize || needsRebuild()) {
            TaskExecutor.executor.submit(new DiskCacheCallable(this));
        }
    }

    synchronized void flush() throws IOException {
        if (journal != null) {
            journal.flush();
        }
    }

    synchronized void close() {
        StreamCloser.closeQuietly(journal);
        journal = null;
    }

    /**
     * Closes the cache and deletes every file in it.
     */
    synchronized void delete() {
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        entries.clear();
        size = 0;
        redundantOpCount = 0;
    }
}
