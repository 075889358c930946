package com.ak.base.store;

import java.io.Closeable;

public final class StreamCloser {

    /**
     * Closes the stream, if any, ignoring the error of closing it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
