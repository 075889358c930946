package com.ak.torch.core.cache;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cache files newest first.
 */
final class CacheFileComparator implements Comparator<File> {

    @Override
    public final int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
