/*
 * Background maintenance job for a DiskCache: under the cache's monitor it trims the cache to size
 * and rebuilds the journal when needed.
 */
package com.ak.base.image;

import java.io.IOException;
import java.util.concurrent.Callable;

final class DiskCacheCallable implements Callable {

    private DiskCache cache;

    DiskCacheCallable(DiskCache diskCache) {
        this.cache = diskCache;
    }

    @Override
    public final Object call() throws IOException {
        return doCache();
    }

    private Void doCache() throws IOException {

        // Does nothing once the journal is null; a rebuild resets the redundant-operation count.
        synchronized (cache) {
            if (cache.journal == null) {
                return null;
            }
            cache.trimToSize();
            if (cache.needsRebuild()) {
                cache.rebuildJournal();
                cache.redundantOpCount = 0;
            }
        }

        return null;

    }

}
