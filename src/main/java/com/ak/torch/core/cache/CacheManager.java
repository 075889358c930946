/*
 * Keeps ads flagged for caching in two places: as JSON files in the cache directory, and in an
 * in-memory map from ad space id to a CacheEntry. saveAd writes a new file and adds the ad to
 * memory. getAd loads the disk files into memory on first use, then takes the next ad of the
 * requested space. removeAd drops an ad from both stores, and clearExpired deletes files older
 * than a week and loads the rest. saveAd and removeAd build the same file name: cache directory +
 * ad space id + ad id.
 */
package com.ak.torch.core.cache;

import android.text.TextUtils;

import com.ak.download.DownloadNotifier;
import com.ak.download.model.DownloadRecord;
import com.ak.base.log.ErrorLogger;
import com.ak.base.store.FileIo;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.core.pool.CacheEntry;
import com.ak.torch.core.dispatch.AdDispatcher;
import com.velraria.base.utils.Clock;
import com.velraria.base.utils.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class CacheManager {
    /**
     * 是否初始化过磁盘数据
     */
    private boolean diskLoaded = false;

    /**
     * 缓存广告数据容器
     */
    private ConcurrentHashMap<String, CacheEntry> memoryCache = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 存储广告
     */
    public final void saveAd(AdData2 adData) {
        // Only ads whose cache flag is exactly 1 are stored; a null ad or any other flag value is
        // ignored.
        if (adData == null || adData.getAdInfo().getCacheFlag() != 1) {
            return;
        }

        AdData2 data = adData.copy();
        // A null copy aborts the save.
        if (data == null) {
            return;
        }
        try {
            // Example: cache dir "/c/", space "s1" and ad id 42 give the path "/c/s142".
            String filePosition = StoragePaths.getCacheDir() + data.getMeta().adSpaceId + data.getAdInfo().getAdId() + "";
            File file = new File(filePosition);
            // An existing file means this space and ad pair was already saved, so neither the file
            // nor the memory entry is duplicated.
            if (!FileIo.exists(file)) {
                data.getMeta().markCached();

                FileIo.write(file, data.getJson().toString());

                // Memory is updated only after the write succeeds; an IOException skips this step
                // and is printed, not rethrown.
                cacheInMemory(data.getMeta().adSpaceId, data);

                new StringBuilder("cache content: ").append(data.getJson().toString());
                new StringBuilder("cache file: ").append(file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除超过7天的缓存，其余缓存载入内存
     */
    public final void clearExpired() {
        File[] files = listCacheFiles(null);
        // A null listing (missing directory or I/O error) or an empty one leaves nothing to do.
        if (files == null || files.length <= 0) {
            return;
        }
        long now = Clock.now();
        for (File file : files) {
            // 7 * 24 * 3600 * 1000 = 604,800,000 ms, one week, which still fits in an int. A file
            // last modified 8 days ago is deleted; one modified 6 days ago is loaded through
            // loadFromFile.
            if (now - file.lastModified() > 7 * 24 * 3600 * 1000) {
                file.delete();
            } else {
                loadFromFile(file);
            }
        }
    }

    /**
     * 列出缓存文件并排序
     */
    private static File[] listCacheFiles(final String namePrefix) {
        // listFiles returns null when the directory is missing or unreadable, and callers check
        // for that; a non-null listing is sorted with CacheFileComparator before it is returned.
        File[] files = new File(StoragePaths.getCacheDir()).listFiles(new CacheFileFilter(namePrefix));
        if (files != null) {
            new StringBuilder()
                    .append(namePrefix)
                    .append("loadCacheFile ")
                    .append(files.length);
            Arrays.sort(files, new CacheFileComparator());
        }
        return files;
    }

    /**
     * 从文件读取缓存并载入内存
     */
    private void loadFromFile(File file) {
        String fileContent = null;
        try {
            // A read or JSON error goes to the catch below, which logs it and leaves the file on
            // disk.
            fileContent = FileIo.read(file);
            JSONObject jsonObject = new JSONObject(fileContent);
            new StringBuilder("cached: ").append(jsonObject.toString());
            // Rebuilds the ad from the stored JSON. An ad that fails to rebuild or has no app
            // package name is skipped without deleting its file and without setting diskLoaded.
            AdData2 adData = AdDispatcher.getInstance().createAdData(1, jsonObject);
            if (adData == null || TextUtils.isEmpty(adData.getAdInfo().getApkInfo().packageName)) {
                return;
            }
            adData.getMeta().markCached();
            // The ad is kept only if its APK download record exists, the app is not installed, and
            // the downloaded file is still at save path + file name; otherwise the cache file is
            // deleted.
            DownloadRecord info = DownloadNotifier.getInstance().getDownloadInfo(adData.getAdInfo().getApkInfo().url);
            if (info != null && !PackageUtils.isAppInstalled(adData.getAdInfo().getApkInfo().packageName)
                    && new File(info.getSavePath() + info.getFileName()).exists()) {
                cacheInMemory(adData.getMeta().adSpaceId, adData);
                new StringBuilder("load from Sdcard。。。: ").append(adData.getJson().toString())
                        .append(adData.getAdInfo().getApkInfo().url);
            } else {
                new StringBuilder("缓存被删了： ").append(file.getAbsolutePath());
                file.delete();
            }
            // Reached for kept and deleted files alike, which stops getAd from rescanning.
            diskLoaded = true;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            e.printStackTrace();
        }
    }

    /**
     * 对外缓存接口
     */
    public final AdData2 getAd(final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The first call loads every listed disk file into memory, unless an earlier load already
        // set diskLoaded.
        if (!diskLoaded) {
            File[] files = listCacheFiles(null);
            if (files != null && files.length > 0) {
                for (File file : files) {
                    loadFromFile(file);
                }
            }
        }

        if (memoryCache == null || memoryCache.size() == 0) {
            return null;
        }
        // Returns what next() yields from the space's entry, but only when the entry holds at
        // least one ad. Putting the entry back keeps the map pointing at the same object.
        if (memoryCache.containsKey(key)) {
            CacheEntry cacheEntry = memoryCache.get(key);
            if (cacheEntry != null && cacheEntry.getAds().size() > 0) {
                new StringBuilder("get cached in the cache pool 1 ")
                        .append(cacheEntry.toString());
                AdData2 adData = cacheEntry.next();
                new StringBuilder("get cached in the cache pool 2 ")
                        .append(cacheEntry.toString());
                memoryCache.put(key, cacheEntry);
                return adData;
            }
        }
        return null;
    }

    /**
     * 将缓存记录到内存中
     */
    private void cacheInMemory(String adSpaceId, AdData2 newData) {
        // Creates the space's entry on first use, otherwise appends to the existing one.
        if (!memoryCache.containsKey(adSpaceId)) {
            CacheEntry entry = new CacheEntry();
            entry.add(newData);
            memoryCache.put(adSpaceId, entry);
        } else {
            CacheEntry cacheEntry = memoryCache.get(adSpaceId);
            if (cacheEntry != null) {
                cacheEntry.add(newData);
                memoryCache.put(adSpaceId, cacheEntry);
            }
        }
    }

    /**
     * 移除指定广告的缓存
     */
    public final void removeAd(AdData2 adData) {
        String adSpaceId = adData.getMeta().adSpaceId;
        // If the space has no memory entry, the method returns before the delete below, so the
        // disk file stays.
        if (memoryCache == null || !memoryCache.containsKey(adSpaceId)) {
            return;
        }
        CacheEntry entry = memoryCache.get(adSpaceId);
        if (entry != null) {
            entry.remove(adData);
            memoryCache.put(adSpaceId, entry);
        }
        // Same path as built in saveAd, so this deletes the file that saveAd wrote.
        File file = new File(StoragePaths.getCacheDir() + adSpaceId + adData.getAdInfo().getAdId() + "");
        if (FileIo.exists(file)) {
            file.delete();
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and only once, as JVM class initialization guarantees.
     */
    private static final class SingletonHolder {
        private static final CacheManager INSTANCE = new CacheManager();
    }
}
