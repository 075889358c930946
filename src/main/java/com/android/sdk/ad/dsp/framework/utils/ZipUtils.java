/*
 * Extracts zip archives from disk into a directory, converts strings to and from gzip, and
 * computes a CRC32 of a string's UTF-8 bytes. encodeZip and the String decodeZip are inverses: the
 * text goes from UTF-8 to gzip bytes to an ISO-8859-1 string, and back the same way. The string
 * helpers log failures and return null, while file extraction and getCRC throw.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * Entry names are joined to outputZipDir by plain concatenation, so the directory needs a
     * trailing separator. "/data/out/" plus "a/b.txt" gives "/data/out/a/b.txt", but "/data/out"
     * would give "/data/outa/b.txt". Existing files are overwritten.
     */
    public static void decodeZip(String sourceZipFileName, String outputZipDir) throws Exception {
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        BufferedOutputStream bos = null;
        try {
            inputStream = new FileInputStream(sourceZipFileName);
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                int count = 0;
                byte data[] = new byte[4096];
                String entryName = zipEntry.getName();
                // An entry with a ".." segment stops the whole extraction with IOException. Files
                // already written stay on disk.
                if (hasParentSegment(entryName)) {
                    throw new IOException("Invalid zip entry: " + entryName);
                }
                String outPath = outputZipDir + entryName;
                File file = new File(outPath);
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent directories are created here because a file entry can appear without
                    // a directory entry before it.
                    File dirFile = new File(file.getParent());
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos, 4096);
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each file gets only its own bytes. getNextEntry then moves to the next
                    // entry.
                    while ((count = zipInputStream.read(data, 0, 4096)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.flush();
                    bos.close();
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            throw e;
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (zipInputStream != null) {
                zipInputStream.close();
            }
        }
    }

    /**
     * Splitting on both "/" and "\\" catches "a/../b" and "a\\..\\b". Names like "..a" or "a.."
     * pass, because only whole segments are compared.
     */
    private static boolean hasParentSegment(String entryName) {
        if (entryName == null) {
            return false;
        }
        for (String segment : entryName.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public static String decodeZip(String zipStr) {
        if (TextUtils.isEmpty(zipStr)) {
            return null;
        }
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream gzipInputStream = null;
        try {
            int read = 0;
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(zipStr.getBytes("ISO-8859-1"));
            // The GZIPInputStream constructor reads the gzip header, so input that is not gzip
            // throws here and the method returns null.
            gzipInputStream = new GZIPInputStream(in);
            byte[] buf = new byte[256];
            while ((read = gzipInputStream.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            // The decompressed bytes are read as UTF-8, matching the charset encodeZip writes
            // with.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (Exception e2) {
                    LogUtils.printStackTrace(e2);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    LogUtils.printStackTrace(e2);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    LogUtils.printStackTrace(e2);
                }
            }
        }
        return null;
    }

    /**
     * Example: "hi" becomes its UTF-8 bytes, then a gzip stream starting 0x1f 0x8b, then one char
     * per byte. Empty input gives an empty string here, while decodeZip gives null for it.
     */
    public static String encodeZip(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        try {
            String result = null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = null;
            try {
                // close(), not flush(), writes the gzip trailer. out is read only after the
                // finally block closes the stream, so the result is complete. If write fails, the
                // partial output is still converted and returned.
                gzipOutputStream = new GZIPOutputStream(out);
                gzipOutputStream.write(source.getBytes("UTF-8"));
                gzipOutputStream.flush();
            } catch (Exception x) {
                x.printStackTrace();
            } finally {
                if (gzipOutputStream != null) {
                    try {
                        gzipOutputStream.close();
                    } catch (Exception e2) {
                    }
                }
            }
            result = out.toString("ISO-8859-1");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * null or empty input throws NullPointerException instead of returning a checksum. Otherwise
     * the result is the unsigned 32-bit CRC held in a long, from 0 to 4294967295.
     */
    public static long getCRC(String value) throws Throwable {
        if (TextUtils.isEmpty(value)) {
            throw new NullPointerException("DATA MUST NOT EMPTY");
        }
        CRC32 crc32 = new CRC32();
        crc32.update(value.getBytes("UTF-8"));
        return crc32.getValue();
    }

}
