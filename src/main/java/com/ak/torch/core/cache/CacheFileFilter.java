package com.ak.torch.core.cache;

import java.io.File;
import java.io.FileFilter;

/**
 * The cache files whose names start with the prefix (every cache file for no prefix).
 */
final class CacheFileFilter implements FileFilter {

    private final String namePrefix;

    CacheFileFilter(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public final boolean accept(File file) {
        return file.isFile() && (namePrefix == null || file.getName().startsWith(namePrefix));
    }
}
