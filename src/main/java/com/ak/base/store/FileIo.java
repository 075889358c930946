package com.ak.base.store;

import com.ak.base.hash.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Whole-file text reads and writes in UTF-8.
 */
public final class FileIo {

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /**
     * Creates the file and its parent folders when missing; an existing file is left as it is.
     */
    public static void ensureFile(File file) throws IOException {
        if (file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("mkdirs failed: " + parent);
        }
        file.createNewFile();
    }

    public static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            StreamCloser.closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content with the text.
     */
    public static void write(File file, String text) throws IOException {
        ensureFile(file);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            StreamCloser.closeQuietly(out);
        }
    }

    /**
     * True when the file is there and its MD5 is the given one (in any case).
     */
    public static boolean checkMd5(File file, String md5) {
        try {
            return file.exists() && HashUtils.fileMd5(file).equalsIgnoreCase(md5);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A size in bytes as people read it: 512B, 1.50KB, 2.00MB.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
